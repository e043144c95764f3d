/*
 * Message with an int flags field and a ByteReader data field, built on ProtoMessage. A static
 * block creates and registers the shared default instance, which parseFrom and newBuilder start
 * from. dynamicMethod answers the base class's requests by number. setData and resetFlags are
 * static mutators that take the target message.
 */
package unnamed;

public final class VersionedBytes extends ProtoMessage<VersionedBytes, VersionedBytesBuilder> implements MessageAccessor {
    private static final VersionedBytes DEFAULT_INSTANCE;
    private int flags_;
    private ByteReader data_;


    public VersionedBytes() {
        this.data_ = ByteReader.EMPTY;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // The switch runs on method - 1: method 1 returns the byte 1, 3 returns schema info built
        // from DEFAULT_INSTANCE, 4 a new message, 5 a new builder, 6 DEFAULT_INSTANCE, and 2 or
        // any other number returns null; for example, method 4 gives index 3 and a new
        // VersionedBytes.
        int index = method - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new VersionedBytesBuilder(null);
                }
                return new VersionedBytes();
            }
            return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        return (byte) 1;
    }

    public static VersionedBytes parseFrom(ByteReader byteReader, ExtensionLookup registry) {
        return (VersionedBytes) ProtoMessage.parsePartialFrom(DEFAULT_INSTANCE, byteReader, registry);
    }

    public static void setData(VersionedBytes message, ByteReader byteReader) {
        message.data_ = byteReader;
    }

    public static void resetFlags(VersionedBytes message) {
        message.flags_ = 0;
    }

    public static VersionedBytesBuilder newBuilder() {
        return (VersionedBytesBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        VersionedBytes instance = new VersionedBytes();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefaultInstance(VersionedBytes.class, instance);
    }

    public static VersionedBytes getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getFlags() {
        return this.flags_;
    }

    public final ByteReader getData() {
        return this.data_;
    }
}
