/*
 * Computes a SHA-1 digest of a package's single signing certificate through the package manager of
 * a shared context holder. The digest helper makes two attempts to create the algorithm before
 * giving up with null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for digests of package signatures.
 */
public class PackageSignatureHelper {
    /**
     * Returns the SHA-1 digest of the given package's signature, or null unless it has exactly one
     * signature.
     */
    @RecentlyNullable
    @Deprecated
    public static byte[] getAppSignatureSha1(@RecentlyNonNull Context context, @RecentlyNonNull String packageName)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo;

        // Throws NameNotFoundException when the package is not installed; without the
        // GET_SIGNATURES flag the signatures array would not be filled in.
        packageInfo = PackageContextHolder.getInstance(context).context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

        if (packageInfo.signatures != null && packageInfo.signatures.length == 1) {
            MessageDigest messageDigest = getMessageDigest("SHA1");

            // A null digest from the helper is passed on as a null result rather than an
            // exception.
            if (messageDigest != null)
                return messageDigest.digest(packageInfo.signatures[0].toByteArray());
            else
                return null;
        } else {
            return null;
        }
    }

    @RecentlyNullable
    public static MessageDigest getMessageDigest(@RecentlyNonNull String algorithm) {
        // Makes two attempts; an unknown algorithm name fails both times and ends in null instead
        // of a NoSuchAlgorithmException reaching the caller.
        for (int i = 0; i < 2; ++i) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

                if (messageDigest != null)
                    return messageDigest;
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return null;
    }
}
