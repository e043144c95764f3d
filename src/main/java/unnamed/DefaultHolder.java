/*
 * Shared default instance, created once when the interface is initialized.
 */
package unnamed;

public interface DefaultHolder {
    DefaultHolder DEFAULT = new DefaultHolderImpl();
}
