/*
 * Holds a token and an enabled flag; the constructor's first string and its int argument are not
 * stored.
 */
package unnamed;

public final class AuthTokenInfo {
    public final boolean enabled;
    public final String token;

    public AuthTokenInfo(String str, String token, int i, boolean enabled) {
        this.token = token;
        this.enabled = enabled;
    }
}
