/*
 * Provider whose get first requires the scheduler source to be set, then returns the scheduler
 * held statically in SchedulerHolder, throwing NullPointerException if either is null.
 */
package unnamed;

import java.util.Objects;

/**
 * Supplies the shared scheduler once the scheduler source is present.
 */
public final class SchedulerProvider implements Provider {
  public final SchedulerSource schedulerSource;

  public SchedulerProvider(SchedulerSource schedulerSource) {
    this.schedulerSource = schedulerSource;
  }

  @Override public Object get() {
    Objects.requireNonNull(schedulerSource);
    Scheduler scheduler = SchedulerHolder.scheduler;
    Objects.requireNonNull(scheduler, "scheduler == null");
    return scheduler;
  }
}
