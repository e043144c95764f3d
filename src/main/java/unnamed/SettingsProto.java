/*
 * Protobuf-lite message with one settings submessage and an int bit field. A shared default
 * instance is created and registered with GeneratedMessageLite when the class loads, and parsing
 * and builders start from it.
 */
package unnamed;

public final class SettingsProto extends GeneratedMessageLite<SettingsProto, SettingsBuilder> implements MessageOrBuilder {
    private static final SettingsProto DEFAULT_INSTANCE;
    private int bitField;
    private SettingsMessage settings;
    static {
        SettingsProto settingsProto = new SettingsProto();
        DEFAULT_INSTANCE = settingsProto;
        GeneratedMessageLite.registerDefaultInstance(SettingsProto.class, settingsProto);
    }
    public static void setDefaultFlags(SettingsProto settingsProto) {
        // Overwrites the whole bit field with 32 rather than setting a single bit.
        settingsProto.bitField = 32;
    }
    public static void setSettings(SettingsProto settingsProto, SettingsMessage settingsMessage) {
        // getClass throws a NullPointerException on a null message before the field is assigned.
        settingsMessage.getClass();
        settingsProto.settings = settingsMessage;
    }
    public static SettingsProto parseFrom(ByteReader byteReader, ExtensionRegistryLite extensionRegistryLite) {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteReader, extensionRegistryLite);
    }
    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    public static SettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getBitField() {
        return this.bitField;
    }

    public final SettingsMessage getSettings() {
        SettingsMessage settingsMessage = this.settings;
        // Never returns null: an unset field reads as the submessage's default instance.
        return settingsMessage == null ? SettingsMessage.getDefaultInstance() : settingsMessage;
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The request code is shifted down by one. For shifted values 0, 2, 3, 4 and 5 it returns
        // byte 1, the message info, a new message, a new builder and the default instance. Any
        // other value returns null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        if (i2 == 3) {
            return new SettingsProto();
        }
        if (i2 == 4) {
            return new SettingsBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }
}
