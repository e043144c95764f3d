/*
 * Handles the Tink KmsEnvelopeAeadKey type: it parses ha5 keys from bytes, checks them through
 * ac5.b, and supplies an n45 built from itself and ja5.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KmsEnvelopeAeadKeyTypeHandler extends t25 {
    public KmsEnvelopeAeadKeyTypeHandler() {
        super(ha5.class, new m45(g25.class));
    }

    @Override
    public final String a() {
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }

    @Override
    public final ef5 b(yc5 bytes) {
        return ha5.x(bytes, md5.a());
    }

    @Override
    public final void c(ef5 key) throws GeneralSecurityException {
        // Any GeneralSecurityException from ac5.b propagates to the caller.
        ac5.b(((ha5) key).v(), 0);
    }


    @Override
    public final int g() {
        return 6;
    }


    @Override
    public final r25<ja5, ha5> f() {
        return new n45(this, ja5.class);
    }
}
