/*
 * Pairs a CacheScope with a string key and gives them value equality, so instances can serve as
 * keys of hash maps and sets; both fields are final.
 */
package unnamed;

/**
 * Two keys are equal only when both scope and key are equal; the hash is the sum of their hashes.
 */
public class ScopedKey {
    public final String key;
    public final CacheScope scope;
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScopedKey)) {
            return false;
        }
        ScopedKey value = (ScopedKey) obj;
        // Comparing hashes first rejects most mismatches cheaply.
        if (this.hashCode() != value.hashCode()) {
            return false;
        }
        // Equal hash sums do not prove equality, so scope and key are still compared one by one.
        if (!this.scope.equals(value.scope)) {
            return false;
        }
        if (this.key.equals(value.key)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = this.scope.hashCode();
        // A null scope or key throws here and in equals.
        return this.key.hashCode() + hashCode;
    }

    public ScopedKey(CacheScope scope, String key) {
        this.scope = scope;
        this.key = key;
    }
}
