/*
 * Creates threads through the platform default factory, wrapping each Runnable in a
 * RunnableWrapper first and renaming the thread afterwards.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** ThreadFactory implementation that makes it possible to name threads. */
public class NamedThreadFactory implements ThreadFactory {
  /** Name used for threads created by a NamedThreadFactory. */
  public final String name;

  /** Delegate to actually create threads. */
  public final ThreadFactory delegate = Executors.defaultThreadFactory();

  /**
   * Create a new instance of a NamedThreadFactory, using the specified name for all our threads.
   *
   * @param name Name to use for all threads from the newly-created factory. Must not be null.
   */
  public NamedThreadFactory(@RecentlyNonNull String name) {
    // Because null is rejected here, newThread never has to deal with a missing name.
    AdLog.checkNotNull(name, "Name must not be null");
    this.name = name;
  }

  /**
   * Creates a new thread based on the specified {@link Runnable} parameter, ensuring that the new
   * thread is named to whatever this factory was set to use.
   */
  @Override
  @RecentlyNonNull
  public final Thread newThread(@RecentlyNonNull Runnable r) {
    // Wrap the runnable before handing it to the delegate.
    Thread newThread = delegate.newThread(new RunnableWrapper(r));

    // Set the newly-created thread's name to our name.
    newThread.setName(name);
    // Every thread from one factory carries the identical name with no counter, so several live
    // threads can share it and must be told apart by id.
    return newThread;
  }
}
