/*
 * A node in a linked list of waiting threads. The no-argument constructor records the creating
 * thread through the shared WaiterHelper, while the sentinel records none.
 */
package unnamed;

public final class Waiter {
    public static final Waiter sentinel = new Waiter(false);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        WaiterHelper.helper.putThread(this,  Thread.currentThread());
    }

    public Waiter(boolean fake) {
    }
}
