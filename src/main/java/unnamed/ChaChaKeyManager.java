/*
 * Key manager that creates new key messages from 32 fresh random bytes and parses serialized keys
 * of its proto type. New keys are assembled on a builder in three steps: parameters first, then
 * the key value, then build(). keyTemplates exposes two named templates that share the same key
 * format and differ only in their integer argument; the returned map cannot be modified.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ChaChaKeyManager extends KeyManagerBase {
    @Override
    public final Object createKey(ProtoMessage chaChaKeyProto) {
        ChaChaKeyProto chaChaKeyProto2 = (ChaChaKeyProto) chaChaKeyProto;
        ProtoBuilder builder = ChaChaKeyFormat.newBuilder();
        // The builder may share its message. copyOnWrite makes a private copy before the first
        // mutation, and clearing needsCopy stops a second copy.
        if (builder.needsCopy) {
            builder.copyOnWrite();
            builder.needsCopy = false;
        }
        ChaChaKeyFormat.setParams((ChaChaKeyFormat) builder.message);
        byte[] keyBytes = RandomBytes.generate(32);
        int length = keyBytes.length;
        // The reader spans the whole array, from offset 0 to its length of 32.
        ByteReader keyValue = ByteReader.wrap(keyBytes, 0, length);
        if (builder.needsCopy) {
            builder.copyOnWrite();
            builder.needsCopy = false;
        }
        ChaChaKeyFormat.setKeyValue((ChaChaKeyFormat) builder.message, keyValue);
        return (ChaChaKeyFormat) builder.build();
    }

    public ChaChaKeyManager(KeyFactoryRegistry keyFactoryRegistry, Class cls) {
        super(cls);
    }

    @Override
    public final void validateKey(ProtoMessage chaChaKeyProto) {
        ChaChaKeyProto keyFormat = (ChaChaKeyProto) chaChaKeyProto;
    }

    @Override
    public final ProtoMessage parseKey(ByteReader bytes) {
        // Parsing uses an empty extension registry, so no extensions are recognised.
        return ChaChaKeyProto.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final Map<String, KeyTemplate<ChaChaKeyProto>> keyTemplates() {
        HashMap hashMap = new HashMap();
        hashMap.put("CHACHA20_POLY1305", new KeyTemplate(ChaChaKeyProto.createKeyFormat(), 1));
        hashMap.put("CHACHA20_POLY1305_RAW", new KeyTemplate(ChaChaKeyProto.createKeyFormat(), 3));
        return Collections.unmodifiableMap(hashMap);
    }
}
