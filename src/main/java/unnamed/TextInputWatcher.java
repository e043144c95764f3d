/*
 * After each edit, copies a note holder's EditText text into its bound Note, keeping the Note in
 * step with what was typed.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;

public final class TextInputWatcher implements TextWatcher {
    public final NotesAdapter.NoteViewHolder holder;

    public TextInputWatcher(NotesAdapter.NoteViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public void afterTextChanged(Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
        Note note = holder.getNote();
        // Holders without a note are skipped. The text is read from the EditText rather than from
        // s, and a missing EditText makes checkNotNull throw.
        if (note == null) return;
        EditText editText = holder.getTilNote().getEditText();
        Intrinsics.checkNotNull(editText);
        note.note = editText.getText().toString();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the null check runs here; changes are handled in afterTextChanged.
        Intrinsics.checkNotNullParameter(s, "s");
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Intrinsics.checkNotNullParameter(s, "s");
    }
}
