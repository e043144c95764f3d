/*
 * Binds each Note to an item_note row whose text watcher and checkbox write back into the holder's
 * current note. The listeners are added once per holder, and each bind only swaps which note they
 * write to.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R
import com.google.android.material.textfield.TextInputLayout

/**
 * The day's to-do notes to edit; when [checkable] each can also be ticked as done. Edits go
 * straight into the notes.
 */
class NotesAdapter(
    val notes: MutableList<Note>,
    private val checkable: Boolean,
    private val context: Context,
    private val listener: NoteListListener?
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    class NoteViewHolder(row: android.view.View) : RecyclerView.ViewHolder(row) {
        var note: Note? = null
        val cbDone: CheckBox = row.findViewById(R.id.cbDone)
        val tilNote: TextInputLayout = row.findViewById(R.id.tilNote)
        val watcher = TextInputWatcher(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val holder = NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_note, parent, false))
        holder.tilNote.editText!!.addTextChangedListener(holder.watcher)
        holder.cbDone.setOnCheckedChangeListener { _, checked -> holder.note?.done = checked }
        return holder
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        // The note is cleared first so that setting the checkbox cannot write into the note this
        // recycled row showed before. The new note is attached only after the row shows it.
        holder.note = null
        holder.tilNote.editText!!.setText(note.note)
        holder.cbDone.isChecked = note.done
        // When not checkable, the box still shows done but cannot be changed.
        holder.cbDone.isEnabled = checkable
        holder.note = note
    }

    override fun getItemCount(): Int = notes.size

    /** Adds an empty note at the end for the user to fill in. */
    fun addNote() {
        notes.add(Note(""))
        // With three notes, the new one is at index 3, the index given both to the list and to the
        // listener.
        notifyItemInserted(notes.size - 1)
        listener?.onItemAdded(notes.size - 1)
    }
}
