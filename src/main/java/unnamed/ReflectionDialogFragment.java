/*
 * Shows a full-screen dialog where the user answers reflection questions and gives a rating.
 * onAttach keeps the context and its SleepCallback, and onCreate reads the "reflection" and
 * "lifewheel" arguments. onViewCreated then binds the views, fills an adapter from a new
 * ReflectionNotes and decides whether the entry can be submitted. validateAnswers checks the
 * adapter's answers and the rating, and onDestroyView drops the view references. onCreate,
 * onAttach, onViewCreated and validateAnswers catch exceptions and log them through ErrorLogger
 * instead of throwing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;

import java.util.Date;
import java.util.Timer;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ReflectionDialogFragment extends DialogFragment {
    /**
     * Status line. It is hidden when submission is allowed and shown with the reason otherwise,
     * and validateAnswers uses it for its error texts.
     */
    public TextView messageView;
    public TextView greetingView;
    public RecyclerView questionList;
    public RatingBar ratingBar;
    public TextView closeButton;
    public TextView confirmButton;
    public TextView trackerButton;
    /**
     * Entry taken from the arguments, or null when there are none. Once it is filled, the confirm
     * button stays hidden and the rating bar is disabled.
     */
    public ReflectionNotes reflection;
    /**
     * Used only when submission is allowed, to schedule a LifeWheelTask.
     */
    public LifeWheel lifeWheel;
    /**
     * Holds the ReflectionNotes being edited; validateAnswers reads the answers from its
     * reflections field.
     */
    public ReflectionListAdapter adapter;
    /**
     * Whole seconds since the epoch, recorded at the end of onViewCreated's setup.
     */
    public long openedTime;
    /**
     * Set in onAttach. While it is null, onViewCreated creates no adapter.
     */
    public Context context;
    public SleepCallback listener;
    /**
     * Tag passed to ErrorLogger with each exception this class logs.
     */
    public final String logTag = "WLBalance.ReflexFr";

    /**
     * Zero, used as the first loop index and as the default question count.
     */
    public static final int NO_VALUE = 0;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Bundle extras = getArguments();
            // Without arguments both fields stay null, and onViewCreated starts from a fresh
            // ReflectionNotes with no rating.
            if (extras != null) {
                this.reflection = (ReflectionNotes) extras.getParcelable("reflection");
                this.lifeWheel = (LifeWheel) extras.getParcelable("lifewheel");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, "onCreate: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override 
    public void onAttach(Context c) {
        // Runs before the try block, so a null context throws and is not caught.
        Intrinsics.checkNotNullParameter(c, "context");
        try {
            super.onAttach(c);
            this.context = c;
            // A context that does not implement SleepCallback throws here and the exception is
            // logged. In that case context has already been kept, but listener stays null.
            this.listener = (SleepCallback) c;
        } catch (Exception e) {
            ErrorLogger.logException(e, "onAttach: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_reflection_dialog, parent, false);
    }

    @Override 
    public void onStart() {
        super.onStart();
        // getDialog can be null, for example when the fragment is not shown as a dialog, so both
        // the dialog and its window are checked.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
                window.setLayout(-1, -1);
            }
        }
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        try {
            this.messageView = (TextView) view.findViewById(R.id.tvMsg);
            this.greetingView = (TextView) view.findViewById(R.id.tvGreets);
            this.questionList = (RecyclerView) view.findViewById(R.id.rvQuestions);
            this.ratingBar = (RatingBar) view.findViewById(R.id.rbRate);
            this.closeButton = (TextView) view.findViewById(R.id.btnClose);
            this.confirmButton = (TextView) view.findViewById(R.id.btnConfirm);
            this.trackerButton = (TextView) view.findViewById(R.id.btnTracker);
            Context ctx = this.context;
            if (ctx != null) {
                // Always a new entry. It is filled from the passed entry's serialized form only
                // when that entry is filled; otherwise the adapter edits whatever the constructor
                // provides.
                ReflectionNotes entry = new ReflectionNotes(ctx);
                ReflectionNotes existing = this.reflection;
                if (existing != null && existing.isFilled()) {
                    entry.parse(existing.serialize());
                }
                this.adapter = new ReflectionListAdapter(entry, ctx);
            }
            RecyclerView recyclerView = this.questionList;
            if (recyclerView != null) {
                recyclerView.setAdapter(this.adapter);
            }
            RatingBar bar = this.ratingBar;
            if (bar != null) {
                ReflectionNotes existing2 = this.reflection;
                // A missing entry shows zero stars.
                bar.setRating(existing2 == null ? 0.0f : existing2.rating);
            }
            // One size is computed once and applied to both the greeting and the message.
            float smallTextSize = WorkLifeUtils.INSTANCE.getSmallerTextSize(getContext());
            TextView greeting = this.greetingView;
            if (greeting != null) {
                greeting.setTextSize(smallTextSize);
            }
            TextView greeting2 = this.greetingView;
            if (greeting2 != null) {
                Context requireContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                greeting2.setText(WorkLifeUtils.INSTANCE.getRandomQuote(requireContext, R.array.msg_reflection_quotes));
            }
            TextView message = this.messageView;
            if (message != null) {
                message.setTextSize(smallTextSize);
            }
            TextView message2 = this.messageView;
            if (message2 != null) {
                // 4 is View.INVISIBLE, which hides the text but keeps its space; the 0 used below
                // is VISIBLE.
                message2.setVisibility(4);
            }
            TextView closeButton2 = this.closeButton;
            if (closeButton2 != null) {
                closeButton2.setOnClickListener(new CloseClickListener(this));
            }
            TextView confirmButton2 = this.confirmButton;
            if (confirmButton2 != null) {
                confirmButton2.setOnClickListener(new ConfirmClickListener(this));
            }
            TextView trackerButton2 = this.trackerButton;
            if (trackerButton2 != null) {
                trackerButton2.setOnClickListener(new TrackerClickListener(this));
            }
            boolean isActiveNow = BalancePeriod.REFLECTION.isActiveNow();
            ReflectionNotes existing3 = this.reflection;
            // Submission is allowed only while the reflection period is active and no filled entry
            // exists. For example, an active period with an unfilled entry gives true, while an
            // inactive period or a filled entry gives false.
            boolean canSubmit = isActiveNow && !(existing3 != null && existing3.isFilled());
            TextView confirmButton3 = this.confirmButton;
            if (confirmButton3 != null) {
                // The confirm and tracker buttons take opposite visibilities, so exactly one of
                // them shows for either value of canSubmit.
                confirmButton3.setVisibility(canSubmit ? 0 : 4);
            }
            TextView trackerButton3 = this.trackerButton;
            if (trackerButton3 != null) {
                trackerButton3.setVisibility(canSubmit ? 4 : 0);
            }
            RatingBar ratingBar3 = this.ratingBar;
            if (ratingBar3 != null) {
                ratingBar3.setEnabled(canSubmit);
            }
            if (!canSubmit) {
                ReflectionNotes existing4 = this.reflection;
                // A filled entry gets the logged message even when the period is also inactive, so
                // this case takes precedence.
                if (existing4 != null && existing4.isFilled()) {
                    TextView message3 = this.messageView;
                    if (message3 != null) {
                        message3.setText(R.string.msg_reflect_logged);
                    }
                } else {
                    // Inactive period: the message names the reflection and the two times returned
                    // by formatWindow, formatted in 24-hour style when the device uses it.
                    String[] timeStrings = BalancePeriod.REFLECTION.formatWindow(DateFormat.is24HourFormat(getContext()));
                    TextView message4 = this.messageView;
                    if (message4 != null) {
                        message4.setText(getString(R.string.msg_open_time,
                                getString(R.string.nb_reflection), timeStrings[0], timeStrings[1]));
                    }
                }
                TextView message5 = this.messageView;
                if (message5 != null) {
                    message5.setVisibility(0);
                }
            } else if (this.lifeWheel != null) {
                // java.util.Timer runs the task on its own background thread after one second.
                // This happens only when submission is allowed and a life wheel was passed.
                new Timer().schedule(new LifeWheelTask(this.lifeWheel, this), 1000L);
            }
            // Milliseconds divided by 1000 give whole seconds, with the remainder truncated.
            this.openedTime = new Date().getTime() / 1000;
        } catch (Exception e) {
            // An exception skips every later setup step; for example, the button listeners may
            // never be attached.
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Checks that every question has an answer and a rating is set; shows an error message otherwise.
     */
    public final boolean validateAnswers() {
        // Starts true and is cleared by the first blank answer or by a missing rating.
        boolean allAnswered = true;
        try {
            ReflectionListAdapter listAdapter = this.adapter;
            ReflectionNotes entry = listAdapter != null ? listAdapter.reflections : null;
            ReflectionItem[] items = null;
            if (entry != null) {
                int count = entry.count;
                // One item per question, built from the questions, hints and answers arrays at the
                // same index. A null questions or hints array throws here.
                items = new ReflectionItem[count];
                if (count > 0) {
                    int i = NO_VALUE;
                    // Covers indices 0 to count - 1 and is entered only when count is positive.
                    while (true) {
                        int i2 = i + 1;
                        String[] questionTexts = entry.questions;
                        Intrinsics.checkNotNull(questionTexts);
                        String questionTitle = questionTexts[i];
                        String[] hintTexts = entry.hints;
                        Intrinsics.checkNotNull(hintTexts);
                        String questionSummary = hintTexts[i];
                        String answer = entry.answers[i];
                        items[i] = new ReflectionItem(questionTitle, questionSummary, answer);
                        if (i2 >= count) {
                            break;
                        }
                        i = i2;
                    }
                }
            }
            ReflectionListAdapter listAdapter2 = this.adapter;
            int count2 = NO_VALUE;
            if (listAdapter2 != null) {
                // Read from the same adapter as count above, so items is non-null whenever this
                // value is positive.
                count2 = listAdapter2.reflections.count;
            }
            if (count2 > 0) {
                int i3 = NO_VALUE;
                while (true) {
                    int i4 = i3 + 1;
                    Intrinsics.checkNotNull(items);
                    ReflectionItem item = items[i3];
                    String value = item == null ? null : item.value;
                    // Whitespace-only counts as unanswered. For example, answers "ok", "  ", "x"
                    // stop the loop at index 1.
                    if (value == null || StringsKt.isBlank(value)) {
                        RecyclerView recyclerView = this.questionList;
                        if (recyclerView != null) {
                            // scrollToPosition only requests a scroll, so the row may not be laid
                            // out yet. findViewByPosition then returns null, and focus is not
                            // moved.
                            recyclerView.scrollToPosition(i3);
                        }
                        ViewGroup group = this.questionList;
                        if (group != null) {
                            View childAt = this.questionList.getLayoutManager().findViewByPosition(i3);
                            if (childAt != null) {
                                View answerField = childAt.findViewById(R.id.edAnswer);
                                if (answerField != null) {
                                    answerField.requestFocus();
                                }
                            }
                        }
                        allAnswered = false;
                        TextView message = this.messageView;
                        if (message != null) {
                            message.setText(R.string.err_all_ans_required);
                        }
                        break;
                    }
                    if (i4 >= count2) {
                        break;
                    }
                    i3 = i4;
                }
            }
            // The rating is checked only after every answer passes, so the answer error is the one
            // shown when both are missing.
            if (allAnswered) {
                float f = 0.0f;
                RatingBar rb = this.ratingBar;
                if (rb != null) {
                    f = rb.getRating();
                }
                // A missing rating bar counts as zero, which fails the same way as an unset
                // rating.
                if (f <= 0.0f) {
                    TextView message2 = this.messageView;
                    if (message2 != null) {
                        message2.setText(R.string.err_valid_rating_required);
                    }
                    allAnswered = false;
                }
            }
            TextView message3 = this.messageView;
            if (message3 != null) {
                // Hidden on success, so an earlier error disappears; shown on failure with the
                // text set above.
                message3.setVisibility(allAnswered ? 4 : 0);
            }
        } catch (Exception e) {
            // After logging, the method returns allAnswered as it stood when the exception was
            // thrown.
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
        return allAnswered;
    }

    @Override 
    public void onDestroyView() {
        // Clearing these releases the destroyed views; the null checks elsewhere in this class
        // cope with the cleared fields.
        this.adapter = null;
        this.questionList = null;
        this.messageView = null;
        this.greetingView = null;
        this.ratingBar = null;
        this.closeButton = null;
        this.confirmButton = null;
        this.trackerButton = null;
        super.onDestroyView();
    }
}
