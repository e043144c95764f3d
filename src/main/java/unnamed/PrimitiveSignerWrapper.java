/*
 * Signs with the primary entry of a PrimitiveSet. The output is the primary's identifier followed
 * by its signature; for example, a 5-byte identifier and a 64-byte signature give 69 bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * Uses the primary primitive of a set and prefixes its output with the primary's identifier.
 */
public final class PrimitiveSignerWrapper implements Signer {

    public final PrimitiveSet<Signer> primitiveSet;

    public PrimitiveSignerWrapper(PrimitiveSet primitiveSet) {
        this.primitiveSet = primitiveSet;
    }

    @Override
    public final byte[] sign(byte[] data, byte[] additionalData) throws GeneralSecurityException {
        return AdLog.concat(primitiveSet.primary.getIdentifier(),
                ((Signer) primitiveSet.primary.primitive).sign(data, additionalData));
    }
}
