/*
 * Each result has an empty default, so an implementer, or a Stub subclass, overrides only the
 * loads it starts.
 */
package unnamed

/**
 * Results of the day-by-day loads of LBService (reflections, sleeps, plans and wrap-ups, the oldest
 * record), delivered on the main thread.
 */
interface DttmCallback {
    fun onReflections(reflections: List<ReflectionNotes>) {}
    fun onDailySleepsLoaded(sleeps: List<DailySleep>) {}
    fun onResult(plans: List<WrapUp>?) {}
    fun onOldestDttm(dttm: Long) {}

    abstract class Stub : DttmCallback
}
