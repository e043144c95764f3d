/*
 * Decides whether to activate a fetched config snapshot, reading the fetched one from primaryTask
 * and the active one from secondaryTask. When activation goes ahead, it writes the fetched
 * snapshot to manager.activeStore and continues with ActivationContinuation on manager.executor;
 * otherwise it completes with FALSE.
 */
package unnamed;

/**
 * Activates the fetched config snapshot unless the active one has the same timestamp;
 * completes with false when nothing is activated.
 */
public final class CheckedTaskContinuation implements TaskContinuation {

  public final ConfigManager manager;
        public final BackgroundTask primaryTask;
        public final BackgroundTask secondaryTask;

        @Override
        public final Object then(final BackgroundTask task) {
            final ConfigManager manager = this.manager;
            // A failed or empty fetch ends with FALSE without touching the store.
            if (this.primaryTask.isSuccessful() && this.primaryTask.getResult() != null) {
                final ConfigSnapshot fetched = (ConfigSnapshot) this.primaryTask.getResult();
                // A failed secondary task or a null active snapshot does not block activation;
                // only a matching timestamp does.
                if (this.secondaryTask.isSuccessful()) {
                    final ConfigSnapshot active = (ConfigSnapshot) this.secondaryTask.getResult();
                    if (active != null && fetched.timestamp.equals(active.timestamp)) {
                        return CompletedTasks.forResult(Boolean.FALSE);
                    }
                }
                return manager.activeStore.put(fetched).continueWith(manager.executor, new ActivationContinuation(manager));
            }
            return CompletedTasks.forResult(Boolean.FALSE);
        }

        public CheckedTaskContinuation(final ConfigManager manager, final BackgroundTask primaryTask, final BackgroundTask secondaryTask) {
						this.manager = manager;
            this.primaryTask = primaryTask;
            this.secondaryTask = secondaryTask;
        }
}
