/*
 * Supplies key-manager hooks for AES-CTR with HMAC AEAD keys: the key type URL, parsing of
 * serialized key bytes, validation of a parsed key, and a factory bound to the combined format
 * type. The static helper h nests AES-CTR and HMAC parameter objects into one combined key format
 * and pairs it with a variant. Validation checks one field of the key against 0, then passes the
 * two sub-keys from w() and x() to separate static validators.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AesCtrHmacAeadKeyManager extends t25 {
    // Builds the key format for an AES-CTR + HMAC AEAD key; the HMAC key size is fixed at 32 bytes.
    public static q25 h(int keySizeBytes, int ivSizeBytes,
                        int hmacKeySizeBytes, int tagSizeBytes, int hashType, int variant) {
        wd5 aesCtrKeyFormatBuilder = t65.y();

        wd5 aesCtrParamsBuilder = w65.w();
        // Each setter on a builder's p is preceded by the same guard: if q is set, g() is called
        // and q is cleared before p is mutated.
        if (aesCtrParamsBuilder.q) { aesCtrParamsBuilder.g(); aesCtrParamsBuilder.q = false; }
        w65.z((w65) aesCtrParamsBuilder.p, ivSizeBytes);
        // The inner parameters are finished with i() first, so the built object and not its
        // builder is nested into the outer format.
        w65 aesCtr = (w65) aesCtrParamsBuilder.i();
        if (aesCtrKeyFormatBuilder.q) { aesCtrKeyFormatBuilder.g(); aesCtrKeyFormatBuilder.q = false; }
        t65.B((t65) aesCtrKeyFormatBuilder.p, aesCtr);
        if (aesCtrKeyFormatBuilder.q) { aesCtrKeyFormatBuilder.g(); aesCtrKeyFormatBuilder.q = false; }
        t65.C((t65) aesCtrKeyFormatBuilder.p, keySizeBytes);
        t65 keyFormat = (t65) aesCtrKeyFormatBuilder.i();

        wd5 hmacKeyFormatBuilder = e95.y();

        wd5 hmacParamsBuilder = h95.w();
        if (hmacParamsBuilder.q) { hmacParamsBuilder.g(); hmacParamsBuilder.q = false; }
        h95.B((h95) hmacParamsBuilder.p, hashType);
        if (hmacParamsBuilder.q) { hmacParamsBuilder.g(); hmacParamsBuilder.q = false; }
        h95.z((h95) hmacParamsBuilder.p, tagSizeBytes);
        h95 hmacParams = (h95) hmacParamsBuilder.i();
        if (hmacKeyFormatBuilder.q) { hmacKeyFormatBuilder.g(); hmacKeyFormatBuilder.q = false; }
        e95.B((e95) hmacKeyFormatBuilder.p, hmacParams);
        if (hmacKeyFormatBuilder.q) { hmacKeyFormatBuilder.g(); hmacKeyFormatBuilder.q = false; }
        e95.C((e95) hmacKeyFormatBuilder.p, 32);
        e95 hmacKeyFormat = (e95) hmacKeyFormatBuilder.i();

        wd5 formatBuilder = n65.y();
        if (formatBuilder.q) { formatBuilder.g(); formatBuilder.q = false; }
        n65.A((n65) formatBuilder.p, keyFormat);
        if (formatBuilder.q) { formatBuilder.g(); formatBuilder.q = false; }
        n65.B((n65) formatBuilder.p, hmacKeyFormat);
        n65 format = (n65) formatBuilder.i();

        // The variant argument is passed through unchanged next to the combined format.
        return new q25<>(format, variant);
    }

    @Override
    public final String a() {
        return "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
    }

    @Override
    public final ef5 b(yc5 keyBytes) {
        return k65.y(keyBytes, md5.a());
    }

    @Override
    public final void c(ef5 msg) throws GeneralSecurityException {
        k65 key = (k65) msg;
        ac5.b(key.v(), 0);

        // The instances created here are discarded, because both validators are called as static
        // methods.
        new u35();
        u35.h(key.w());

        new t55();
        t55.h(key.x());
    }

    public AesCtrHmacAeadKeyManager() {
        super(k65.class, new p35(g25.class));
    }

    @Override
    public final r25<n65, k65> f() {
        // The returned factory is tied to this manager and accepts n65 formats, the type that h
        // builds.
        return new q35(this, n65.class);
    }

    @Override
    public final int g() {
        return 3;
    }
}
