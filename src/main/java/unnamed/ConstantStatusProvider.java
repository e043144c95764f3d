/*
 * Returns one fixed status code for every task, whatever the task, and is shared through the
 * INSTANCE singleton.
 */
package unnamed;

/** Provides a constant status code. */
public final class ConstantStatusProvider implements StatusProvider {

  public static final StatusProvider INSTANCE = new ConstantStatusProvider();

  @Override
  public final Object getStatusCode(Task task) {
    Object lock = MessagingIntentHandler.lock;
    return 403;
  }
}
