/*
 * Holds a listener for an ApiClient and leaves delivery and notification to subclasses. clear
 * drops the listener and removes this holder from the client's listenerHolders collection.
 */
package unnamed;

public abstract class ListenerHolder<TListener> {
	
    public final ApiClient client;
    public TListener listener;
    public boolean cancelled;
	
    @SuppressWarnings("unchecked")
    public ListenerHolder(ApiClient apiClient, Object listener) {
        this.client = apiClient;
        this.listener = (TListener) listener;
        cancelled = false;
    }

    public abstract void deliverListener(TListener listenerPointer);

    public abstract void notifyListener();

    /**
     * Each step takes its own lock, this holder first and then the client's collection, and never
     * holds both at once.
     */
    public final void clear() {
		synchronized (this) {
			listener = null;
		}
		
		synchronized (this.client.listenerHolders) {
			this.client.listenerHolders.remove(ListenerHolder.this);
		}
	}
}
