package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the holder's note text in step with the field after every edit.
 */
public final class TextInputWatcher implements TextWatcher {
    public final NoteListAdapter.NoteViewHolder holder;

    public TextInputWatcher(NoteListAdapter.NoteViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public void afterTextChanged(Editable s) {
        cr8.e(s, "s");
        // holder.note and the field's EditText must both be set before any edit arrives.
        Note note = holder.note;
        cr8.c(note);
        EditText editText = holder.tilNote.getEditText();
        cr8.c(editText);
        note.text = editText.getText().toString();
    }


    /**
     * Only the final text matters, so the other callbacks just check s.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cr8.e(s, "s");
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        cr8.e(s, "s");
    }
}
