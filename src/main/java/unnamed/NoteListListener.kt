/*
 * Both callbacks default to doing nothing, so a listener overrides only what it needs.
 */
package unnamed

/** A screen with a list of notes: a note was added at [index], or the screen's message is out of date. */
interface NoteListListener {
    fun onItemAdded(index: Int) {}
    fun clearMessage() {}
}
