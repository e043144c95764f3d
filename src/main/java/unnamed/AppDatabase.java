/*
 * Database abstraction that exposes the event, setting and user data access objects.
 */
package unnamed;

public abstract class AppDatabase extends BaseDatabase {
    public abstract EventDao getEventDao();
    public abstract SettingDao getSettingDao();
    public abstract UserDao getUserDao();
}
