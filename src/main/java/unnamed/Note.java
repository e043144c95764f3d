/*
 * Note text with a done flag that converts to and from JSON under the keys "note" and "done". The
 * JSON constructor stops at the first failing read, so a missing "note" leaves both fields at
 * their defaults, while a missing "done" keeps the text and leaves done false. toJson returns null
 * if serialization fails, and isNotBlank treats a null note as blank.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public class Note {
    public String note;
    public boolean done;

    public Note(String key) {
        this.note = key;
    }

    public Note(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "");
        try {
            this.note = json.getString("note");
            this.done = json.getBoolean("done");
        } catch (Exception e) {
            Intrinsics.stringPlus(": ", e.getMessage());
        }
    }

    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("note", this.note);
            json.put("done", this.done);
            return json.toString();
        } catch (Exception e) {
            Intrinsics.stringPlus(": ", e.getMessage());
            return null;
        }
    }

    // Whether any text is left once the characters up to ' ' are trimmed from both ends
    public final boolean isNotBlank() {
        CharSequence text = this.note;
        if (text != null) {
            Intrinsics.checkNotNull(text);
            int end = text.length() - 1;
            boolean startFound = false;
            int start = 0;
            while (start <= end) {
                // Characters with code 32 or below count as whitespace, so control characters are
                // trimmed too; for example, "  ab " trims to "ab" (true), while "   " moves start
                // past end and leaves an empty subsequence (false).
                boolean whitespace = Intrinsics.compare((int) text.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!whitespace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!whitespace) {
                    break;
                } else {
                    end--;
                }
            }
            return text.subSequence(start, end + 1).toString().length() > 0;
        }
        return false;
    }
}
