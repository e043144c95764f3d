/*
 * Runs a reporter's consumer loop: it blocks on the reporter's queue, turns each named event into
 * a report string from the base parameters and the event's ticks, and sends that string with the
 * event. The loop ends only when the thread is interrupted while waiting or building.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

/**
 * Tick method to pick events from the incoming {@link CsiEventItem} queue.
 *
 */
public final class CsiReporterLoop implements Runnable {
    public final CsiReporter reporter;

    /**
     * Constructor.
     *
     * @param reporter the {@link CsiReporter} to run the tick method on.
     */
    public CsiReporterLoop(CsiReporter reporter) {
        this.reporter = reporter;
    }


    public final void run() {
        CsiReporter reporter = this.reporter;
        Map<String, String> baseTicks;
        String sendTick;
        CsiEventItem csiEventItem;
        CsiEvent csiEvent;
        while (true) {
            try {
                // take() blocks until an item is queued; an interrupt here is logged and ends the
                // loop.
                csiEventItem = reporter.queue.take();
                csiEvent = csiEventItem.getEvent();
                // Events whose name is null or empty are dropped without sending.
                if (!TextUtils.isEmpty(csiEvent.name)) {
                    synchronized (csiEventItem.lock) {
                        Telemetry.INSTANCE.tracker.update();
                        baseTicks = csiEventItem.ticks;
                    }
                    // The report is built after leaving the lock, from the ticks reference read
                    // inside it.
                    sendTick = reporter.buildReport(reporter.baseParams, baseTicks);
                } else {
                    continue;
                }

            } catch (InterruptedException ie) {
                AdLog.logError("CsiReporter:reporter interrupted", ie);
                return;
            }
            reporter.send(sendTick, csiEvent);
        }
    }
}
