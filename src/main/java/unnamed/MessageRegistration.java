/*
 * Reports a count, whether it is enabled, and its configuration.
 */
package unnamed;

public interface MessageRegistration {
    int getCount();
    boolean isEnabled();
    s36 getConfig();
}
