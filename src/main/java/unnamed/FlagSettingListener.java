package unnamed;

/**
 * Sets the owner's flag on completion: true on success, false on failure.
 */
public final class FlagSettingListener implements ResultCallback<Void> {
  /** The object whose flag is set. */
public final FlagUpdater owner;
		@Override
    public final void onSuccess(final Void result) {
        // Both outcomes write the flag, so it always reflects the last completed result.
        owner.target.setFlag(true);
    }
    @Override
    public final void onFailure(final Throwable t) {
        owner.target.setFlag(false);
    }

    public FlagSettingListener(final FlagUpdater owner) {
        this.owner = owner;
    }
}
