/*
 * Immutable token value holding a token string with its expiration and creation times. These are
 * exposed through TokenResult's getLabel, getEndMillis and getStartMillis, and equals and hashCode
 * both use all three fields.
 */
package unnamed;

public final class InstallationTokenImpl extends TokenResult {
    
    public final String token;
    public final long expirationTimestamp;
    public final long creationTimestamp;

    public InstallationTokenImpl(String token, long expirationTimestamp, long creationTimestamp, InstallationTokenImpl$Marker marker) {
	this.token = token;
	this.expirationTimestamp = expirationTimestamp;
	this.creationTimestamp = creationTimestamp;
    }

    @Override
    public final String getLabel() {
	return this.token;
    }

    @Override
    public final long getStartMillis() {
	return this.creationTimestamp;
    }

    @Override
    public final long getEndMillis() {
	return this.expirationTimestamp;
    }

    @Override
    public final boolean equals(Object other) {
	if (other == this) {
	    return true;
	}
	if (other instanceof TokenResult) {
	    TokenResult result = (TokenResult) other;
	    // Compares through the getters, so an instance can equal any TokenResult with the same
	    // three values. The token must be non-null here and in hashCode.
	    return (this.token.equals(result.getLabel()) && this.expirationTimestamp == result.getEndMillis() && this.creationTimestamp == result.getStartMillis());
	}
	return false;
    }

    @Override
    public final int hashCode() {
	int hashCode = this.token.hashCode();
	long j = this.expirationTimestamp;
	long j2 = this.creationTimestamp;
	// Each long is folded to an int by XORing its high and low halves; for example, 0x100000002
	// gives 2 ^ 1 = 3. The folded values are then mixed with the token hash using the multiplier
	// 1000003.
	return ((((hashCode ^ 1000003) * 1000003) ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)));
    }

    @Override
    public final String toString() {
	return SharedHelpers.newStringBuilder("InstallationTokenResult{token=").append(this.token)
		.append(", tokenExpirationTimestamp=").append(this.expirationTimestamp)
		.append(", tokenCreationTimestamp=").append(this.creationTimestamp).append("}").toString();
    }
}
