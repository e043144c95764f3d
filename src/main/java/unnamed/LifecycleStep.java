/*
 * Transform that ignores its input and tears down the held AdDisplayOptions: release runs only
 * when config.needsRelease is set, then detach and onPause always run. It then returns the event
 * DAO from the held AppDatabase.
 */
package unnamed;

public final class LifecycleStep implements Transform
{
    public final AdDisplayOptions fragment;
    public final AdRequestParams config;
    public final AppDatabase resultSupplier;

    public LifecycleStep(AdLifecycle adapter, AdDisplayOptions fragment, AdRequestParams config, AppDatabase resultSupplier) {
        this.fragment = fragment;
        this.config = config;
        this.resultSupplier = resultSupplier;
    }

    @Override
    public final Object apply(Object input) {
        AdDisplayOptions fragment = this.fragment;
        AdRequestParams config = this.config;
        AppDatabase resultSupplier = this.resultSupplier;
        // Release comes first, so it happens before detach and onPause whenever it is needed.
        if (config.needsRelease) {
            fragment.release();
        }

        fragment.detach();
        fragment.onPause();
        return resultSupplier.getEventDao();
    }
}
