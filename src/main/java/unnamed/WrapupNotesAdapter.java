/*
 * Feeds a ViewPager2 with one fragment per wrap-up note and computes statistics over the same
 * list. The count of notes with positive priority and the sum of all priorities are cached lazily,
 * with -1 meaning not yet computed. The constructor primes both, so later list changes are not
 * reflected in them. computeScore walks every note, awards points for priority range, item count
 * and completion ratio, and scales the total against maxQ. It leaves per-note averages of item
 * count and completion ratio in sizeSum and ratioSum.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.math.MathKt;

public final class WrapupNotesAdapter extends FragmentStateAdapter {
    public final List<WrapUp> wrNotes;
    /**
     * A value of -1 in activeCount or qSum means not yet computed.
     */
    public int activeCount;
    public int qSum;
    /**
     * Both stay -1 until computeScore runs. They hold running sums during the loop and per-note
     * averages after it.
     */
    public float sizeSum;
    public float ratioSum;

    @Override
    public Fragment createFragment(int index) {
        WrapUp note;
        // An out-of-range index still yields a fragment, with null stored under "Wrapup_Note".
        if (index < 0 || index >= getItemCount()) {
            note = null;
        } else {
            note = this.wrNotes.get(index);
        }
        WrapupNoteFragment frag = new WrapupNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Wrapup_Note", note);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public int getItemCount() {
        return this.wrNotes.size();
    }

    public final int countActiveNotes() {
        // Recomputed only while negative, so after the first call the cached count is returned
        // even if the list has changed.
        if (this.activeCount < 0) {
            List<WrapUp> filtered = new ArrayList<>();
            for (WrapUp note : this.wrNotes) {
                if (note.priority > 0) {
                    filtered.add(note);
                }
            }
            this.activeCount = filtered.size();
        }
        return this.activeCount;
    }

    public final int getAverageQ() {
        int avg;
        // The sum covers every note but the divisor counts only positive priorities: for
        // priorities 3, 0, 5, qSum 8 divided by activeCount 2 gives 4. With no active notes the
        // result is -1.
        if (this.activeCount > 0) {
            avg = MathKt.roundToInt((float) this.qSum / this.activeCount);
        } else {
            avg = -1;
        }
        return avg;
    }

    public final int sumQValues() {
        // An empty list leaves the cached sum at 0 rather than -1, so it is not recomputed.
        if (this.qSum < 0) {
            this.qSum = 0;
            int n = getItemCount();
            if (n <= 0) {
                return this.qSum;
            }
            int i = 0;
            while (true) {
                this.qSum += this.wrNotes.get(i).priority;
                if (++i == n) {
                    return this.qSum;
                }
            }
        }
        return this.qSum;
    }

    // Scores the notes by priority range, item count and completion; also stores the average item count and completion ratio.
    public final int computeScore(int maxQ, int targetLower, int targetUpper, int scaleFactor) {
        // A scaleFactor of 5 or less is replaced by 100.
        if (scaleFactor <= 5) {
            scaleFactor = 100;
        }
        int score = 0;
        try {
            // The target grows by 40 per unit of maxQ, and maxQ 0 makes the score 0.
            int targetSize = maxQ * 40;
            this.sizeSum = 0.0f;
            this.ratioSum = 0.0f;
            float total = 0.0f;
            int size = getItemCount();
            if (size > 0) {
                int i = 0;
                while (true) {
                    WrapUp note = this.wrNotes.get(i);
                    int q = note.priority;
                    float qScore = 0.0f;
                    // With lower 4 and upper 8, q 6 earns 10, q 9 earns 5, q 3 earns 2 (since 3 >
                    // 4/2), and q 2 earns nothing.
                    if (targetLower <= q && q <= targetUpper) {
                        qScore = 10.0f;
                    } else if (q > targetUpper) {
                        qScore = 5.0f;
                    } else if (q > targetLower / 2) {
                        qScore = 2.0f;
                    }
                    total += qScore;
                    List<Note> allItems = note.getItems(true);
                    int noteSize = allItems.size();
                    List<Note> completed = new ArrayList<>();
                    for (Note item : allItems) {
                        if (item.done) {
                            completed.add(item);
                        }
                    }
                    int doneCount = completed.size();
                    float sizeScore = 0.0f;
                    // Size points apply only when the priority is positive: 6 to 12 items earn 10,
                    // and 3 to 18 items (6*0.5 and 12*1.5) earn 5.
                    if (q > 0) {
                        if (noteSize <= 12 && 6 <= noteSize) {
                            sizeScore = 10.0f;
                        } else if (noteSize >= 6 * 0.5d && noteSize <= 12 * 1.5d) {
                            sizeScore = 5.0f;
                        }
                        total += sizeScore;
                    }
                    float completionRatio = noteSize > 0 ? (doneCount * 1.0f) / noteSize : 0.0f;
                    // A bonus is added only from half completion up: 3 of 4 items done gives a
                    // ratio of 0.75 and adds 15.
                    if (completionRatio >= 0.5f) {
                        total += 20 * completionRatio;
                    }
                    // Every note feeds the averages, including notes with non-positive priority
                    // that earned no size points.
                    this.sizeSum += noteSize;
                    this.ratioSum += completionRatio;
                    if (++i >= size) break;
                }
            } else {
                total = 0.0f;
            }
            if (targetSize == 0.0f) {
                score = 0;
            } else {
                // For example, a total of 50 with scaleFactor 100 and maxQ 5 gives 5000 / 200 =
                // 25.
                score = MathKt.roundToInt((total * scaleFactor) / targetSize);
            }
            if (size > 0) {
                // These divisions turn the sums into per-note averages. With no notes both stay at
                // the 0 set before the loop.
                this.sizeSum /= size;
                this.ratioSum /= size;
            }
        } catch (Exception e) {
            // After an exception, score is whatever was assigned before it (0 if the loop failed)
            // and the averages may hold partial sums.
            ErrorLogger.log(e, "score: ", WorkLifeUtils.INSTANCE, "WLBalance.WrAdp");
        }
        return score;
    }

    public WrapupNotesAdapter(FragmentActivity activity, List<WrapUp> wrNotes) {
        super(activity);
        this.wrNotes = wrNotes;
        this.activeCount = -1;
        this.qSum = -1;
        this.sizeSum = -1.0f;
        this.ratioSum = -1.0f;
        // Both caches are filled here, before any caller can read them.
        countActiveNotes();
        sumQValues();
    }
}
