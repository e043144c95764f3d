/*
 * A key that pairs a string with a ScopedKey and compares by both, allowing null in either field.
 */
package unnamed;

public class CacheKey {
    public final String key;
    public final ScopedKey data;

    public CacheKey(String key, ScopedKey data, KeyParameters parameters) {
        this.key = key;
        this.data = data;
    }

    @Override
    public boolean equals(Object second) {
        if (second == this) {
            return true;
        }
        if (!(second instanceof CacheKey)) {
            return false;
        }
        CacheKey entry = (CacheKey) second;
        // Comparing hashes first lets unequal keys exit early; this stays consistent because equal
        // fields give equal sums in hashCode.
        if (this.hashCode() != entry.hashCode()) {
            return false;
        }
        if ((this.key == null && entry.key != null) || !(this.key == null || this.key.equals(entry.key))) {
            return false;
        }
        // Two null data fields count as equal, while one null and one non-null do not.
        if (this.data != null || entry.data != null) {
            return this.data != null && this.data.equals(entry.data);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the two field hashes, with 0 standing for a null field; both null
        // gives 0.
        int dataHash = 0;
        int keyHash = this.key != null ? this.key.hashCode() : 0;
        if (this.data != null) {
            dataHash = this.data.hashCode();
        }
        return dataHash + keyHash;
    }

    /**
     * Fields are set directly on the builder, and build passes null for the parameters argument.
     */
    public static class Builder {
        public String key;
        public ScopedKey data;

        public CacheKey build() {
            return new CacheKey(key, data, null);
        }
    }
}
