/*
 * Contract for a byte-array transform that takes an int argument and may throw
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface CipherTransform {
    public byte[] process(byte[] data, int n) throws GeneralSecurityException;
}
