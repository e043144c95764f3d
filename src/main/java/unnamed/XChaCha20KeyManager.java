/*
 * Key manager for XChaCha20-Poly1305 keys: it lists named templates, parses key formats from bytes
 * and generates new keys holding 32 random bytes of key material.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class XChaCha20KeyManager extends KeyManagerBase {

    public XChaCha20KeyManager(XChaChaKeyTypeManager manager, Class<XChaChaKeyFormat> clazz) {
        super(clazz);
    }

    @Override
    public final void validateKey(ProtoMessage protoMessage) {
        XChaChaKeyFormat format = (XChaChaKeyFormat) protoMessage;
    }

    @Override
    public final Map<String, q25<XChaChaKeyFormat>> keyTemplates() {
        // Returns a new unmodifiable map on each call. Both templates share the default key format
        // and differ only in the second value passed, 1 versus 3.
        HashMap<String, q25<XChaChaKeyFormat>> hashMap = new HashMap<>();
        hashMap.put("XCHACHA20_POLY1305", new q25<>(XChaChaKeyFormat.getDefaultInstance(), 1));
        hashMap.put("XCHACHA20_POLY1305_RAW", new q25<>(XChaChaKeyFormat.getDefaultInstance(), 3));
        return Collections.unmodifiableMap(hashMap);
    }

    @Override
    public final ProtoMessage parseKey(ByteReader reader) {
        return XChaChaKeyFormat.parseFrom(reader, md5.a());
    }

    @Override
    public final Object generateKey(ProtoMessage protoMessage) {
        XChaChaKeyFormat format = (XChaChaKeyFormat) protoMessage;
        ProtoBuilder builder = XChaChaKey.newBuilder();
        // Once the builder has built, it copies its instance before each change, so the mutations
        // below never touch a message already handed out.
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        XChaChaKey.initVersion((XChaChaKey) builder.instance);
        // The version is set before the key value. The 32 random bytes are copied into a
        // ByteReader and then stored as the key value.
        byte[] bytes = RandomBytes.nextBytes(32);
        ByteReader keyValue = ByteReader.copyFrom(bytes, 0, bytes.length);
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        XChaChaKey.setKeyValue((XChaChaKey) builder.instance, keyValue);
        return (XChaChaKey) builder.build();
    }
}
