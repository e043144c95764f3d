/*
 * Bundles three collaborators so they can be passed as one object; the fields are public, set
 * once, and the arguments are not checked for null.
 */
package unnamed;

/**
 * Holds the three given services in final fields that are never reassigned.
 */
public class SessionServices {
    public final SessionManager sessionManager;
    public final Preferences preferences;
    public final EventLogger logger;

    public SessionServices(SessionManager sessionManager, Preferences preferences, EventLogger logger) {
        this.sessionManager = sessionManager;
        this.preferences = preferences;
        this.logger = logger;
    }
}
