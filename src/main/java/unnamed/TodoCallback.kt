/*
 * Both methods have empty defaults; Stub is an empty abstract class to extend.
 */
package unnamed

/**
 * Results of the to-do and wrap-up note calls of LBService, delivered on the main thread.
 */
interface TodoCallback {
    fun onTodoNoteLoaded(note: WrapUp?) {}
    fun onWrapupSaved(xp: Float, gems: Int, note: WrapUp?) {}

    abstract class Stub : TodoCallback
}
