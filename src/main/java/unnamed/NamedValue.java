/*
 * Pair of strings in which the key is fixed at construction while the value can be reassigned.
 */
package unnamed;

public class NamedValue {

	public final String key;
	public String value;

	public NamedValue(final String key, final String value) {
		this.key = key;
		this.value = value;
	}
}
