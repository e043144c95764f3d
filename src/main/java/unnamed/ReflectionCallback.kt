/*
 * Every method has an empty default body, so a caller overrides only the results it waits for;
 * Stub is an empty abstract class to extend.
 */
package unnamed

/**
 * Results of the day's notes, sleep and account calls of LBService, delivered on the main thread.
 */
interface ReflectionCallback {
    fun onTrackedAreasLoaded(wheel: LifeWheel) {}
    fun onUADataLoaded(account: UserAccount?) {}
    fun onDailySleep(sleep: DailySleep?) {}
    fun onSleepLogged(sleep: DailySleep?, xp: Float, gems: Int) {}
    fun onReflection(note: String) {}
    fun onHabitActionRequired(required: Boolean) {}
    fun onReflectionSaved(xp: Float, gems: Int, note: String?) {}

    abstract class Stub : ReflectionCallback
}
