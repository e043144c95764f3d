/*
 * Dialog fragment that asks for a past activity's duration in hours and minutes and checks it
 * against fixed limits while the user types. newInstance stores the activity and gem count in the
 * arguments bundle, and onCreate reads them back and looks up the activity's kind. onViewCreated
 * fills in the labels, wires the buttons and attaches one shared TextWatcher to both fields. Each
 * edit runs validateDuration, which sums the fields through getTotalMinutes and calls showError to
 * show the limit message and disable confirm, or to hide it and enable confirm.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.worklifebalance.R;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog for logging a past activity with its duration in hours and minutes.
 */
public final class PastActLogDialog extends DialogFragment {
    /**
     * The limits are minDurationMins = 5 and maxDurationMins = 10 * 60 = 600 minutes, both
     * inclusive.
     */
    public final int minDurationMins = 5;
    public final int maxDurationHrs = 10;
    public final int maxDurationMins = maxDurationHrs * 60;

    public TextView messageView, taskView, costView;

    public TextInputLayout hoursLayout, minutesLayout;

    public Button closeButton, confirmButton;

    /**
     * Set in onCreate from the "Acts" argument; onViewCreated reads its name.
     */
    public Act pastAct;
    public int currentGems;

    /**
     * Looked up from pastAct.aid in onCreate, and stays null when no activity was passed.
     */
    public ActivityKind areaInfo;

    /**
     * The host context cast in onAttach; if the cast fails, the exception is logged and this stays
     * null.
     */
    public ActPickListener callbacks;
    public TextWatcher textWatcher;

    public final String logTag = "WLBalance.PastAFr";

    public PastActLogDialog() {
        // One watcher serves both fields, so an edit to either one triggers validation of the
        // combined total.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validateDuration();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };
    }

    /**
     * Arguments go into the fragment's bundle under "Acts" and "CURR_GEMS", which onCreate reads
     * back, so they survive the fragment being recreated.
     */
    public static PastActLogDialog newInstance(Act act, int currentGems) {
        PastActLogDialog pastActLogDialog = new PastActLogDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Acts", act);
        bundle.putInt("CURR_GEMS", currentGems);
        pastActLogDialog.setArguments(bundle);
        return pastActLogDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Exceptions here are logged, not rethrown, so a bad bundle leaves the fields at their
        // defaults.
        try {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                pastAct = args.getParcelable("Acts");
                currentGems = args.getInt("CURR_GEMS");
                if (pastAct != null) {
                    areaInfo = ActivityKind.Companion.fromId(pastAct.aid);
                }
            }
        } catch(Exception e) {
            ErrorLogger.logException(e, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            callbacks = (ActPickListener) context;
        } catch(Exception e) {
            ErrorLogger.logException(e, "onAttach: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onDestroy() {
        // Null checks cover teardown after the view references have been cleared.
        if(hoursLayout != null) {
            EditText hourEdit = hoursLayout.getEditText();
            if (hourEdit != null) {
                hourEdit.removeTextChangedListener(textWatcher);
            }
        }
        if(minutesLayout != null) {
            EditText minuteEdit = minutesLayout.getEditText();
            if (minuteEdit != null) {
                minuteEdit.removeTextChangedListener(textWatcher);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references and the data held by the dialog, so nothing outlives the view.
        messageView = null;
        taskView = null;
        costView = null;
        hoursLayout = null;
        minutesLayout = null;
        closeButton = null;
        confirmButton = null;
        pastAct = null;
        areaInfo = null;
        callbacks = null;
        textWatcher = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dlg = getDialog();
            if (dlg != null) {
                Window dialogWindow = dlg.getWindow();
                if (dialogWindow != null) {
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and only as tall as
                    // the content.
                    dialogWindow.setLayout(-1, -2);
                }
            }
        } catch(Exception e) {
            ErrorLogger.logException(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_past_act_log_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // With cancelling off, back presses and outside touches do nothing, so the close and
            // confirm buttons end the dialog.
            setCancelable(false);
            messageView = view.findViewById(R.id.tvMsg);
            taskView = (TextView) view.findViewById(R.id.tvTask);
            costView = (TextView) view.findViewById(R.id.tvCost);
            hoursLayout = (TextInputLayout) view.findViewById(R.id.edHrs);
            minutesLayout = (TextInputLayout) view.findViewById(R.id.edMins);
            closeButton = (Button) view.findViewById(R.id.btnClose);
            confirmButton = (Button) view.findViewById(R.id.btnConfirm);

            if(costView != null) {
                // The cost label is formatted with the maximum hour count and 1.
                costView.setText(
                        getString(R.string.label_past_log_cost,
                                Integer.valueOf(maxDurationHrs), Integer.valueOf(1))
                );
            }

            TextView areaView;
            if(taskView != null) {
                Act pAct = pastAct;
                taskView.setText(pAct.name);
            }
            View findViewById = view.findViewById(R.id.tvArea);
            areaView = (TextView) findViewById;
            ActivityKind actKind = areaInfo;

            Context context = requireContext();
            areaView.setText(actKind.getName(context));

            ActivityKind actKind1 = areaInfo;
            areaView.setCompoundDrawableTintList(actKind1.getTintList(getContext()));
            if(messageView != null) {
                // Starts with an empty message until validation runs.
                messageView.setText("");
            }

            if(closeButton != null) {
                closeButton.setOnClickListener(v -> dismiss());
            }

            if(confirmButton != null) {
                // The listener gets this dialog so it can read the entered duration.
                confirmButton.setOnClickListener(new GemsClickListener(this));
            }

            TextInputLayout layout = minutesLayout;
            EditText editText = layout == null ? null : layout.getEditText();
            // Only minutes are limited to 0–59 as typed; hours have no filter, so the 600-minute
            // cap is enforced by validateDuration.
            editText.setFilters(new InputFilter[]{new MinMaxInputFilter(0, 59)});

            TextInputLayout layout1 = hoursLayout;
            EditText editText1 = layout1 == null ? null : layout1.getEditText();
            // Both fields share textWatcher, which onDestroy removes again.
            editText1.addTextChangedListener(textWatcher);

            TextInputLayout layout2 = minutesLayout;
            EditText editText2 = layout2 == null ? null : layout2.getEditText();
            editText2.addTextChangedListener(textWatcher);
        } catch(Exception e) {
            ErrorLogger.logException(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /** Ends the editing of the duration fields, so what was typed is what gets read. */
    public final void readInput() {
        for (TextInputLayout layout : new TextInputLayout[]{hoursLayout, minutesLayout}) {
            if (layout != null && layout.getEditText() != null) layout.getEditText().clearFocus();
        }
    }

    /**
     * Sums hours * 60 plus minutes, and a missing field adds nothing. Each field is parsed with a
     * default of 0, so "1" hours and "30" minutes gives 90.
     */
    public final int getTotalMinutes() {
        TextInputLayout layout = hoursLayout;
        EditText editText;
        Editable hours;
        String hourStr;
        int parseIntOrDefault;
        int totalMinutes = 0;

        if (layout != null && (editText = layout.getEditText()) != null && (hours = editText.getText()) != null && (hourStr = hours.toString()) != null) {
            parseIntOrDefault = WorkLifeUtils.INSTANCE.parseIntOrDefault(hourStr, 0);
        } else {
            parseIntOrDefault = 0;
        }

        totalMinutes = totalMinutes + (parseIntOrDefault * 60);

        TextInputLayout layout1 = minutesLayout;
        EditText editText2 = layout1 == null ? null : layout1.getEditText();
        Editable minutes = editText2 == null ? null : editText2.getText();
        String minuteStr = minutes == null ? null : minutes.toString();
        if(minuteStr != null) {
            totalMinutes = totalMinutes + (WorkLifeUtils.INSTANCE.parseIntOrDefault(minuteStr, 0) * 1);
        }
        return totalMinutes;
    }

    /**
     * A null or empty message hides the text and enables confirm, and any other message shows it
     * and disables confirm.
     */
    public final void showError(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }

        boolean shouldShowError = !(message == null || message.length() == 0);
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the dialog does
        // not resize as errors come and go.
        int errorVisibility = shouldShowError ? View.VISIBLE : View.INVISIBLE;

        TextView textView = messageView;
        if (textView != null) {
            textView.setVisibility(errorVisibility);
        }
        Button button = confirmButton;
        button.setEnabled(!shouldShowError);
    }

    /**
     * Returns whether the total lies in 5..600 and updates the error display to match. For
     * example, 0 h 3 m gives 3 and fails, 10 h 0 m gives 600 and passes, and 10 h 1 m gives 601
     * and fails.
     */
    public final boolean validateDuration() {
        boolean valid;
        int totalMins = getTotalMinutes();
        if(totalMins <= maxDurationMins && totalMins >= minDurationMins) {
            valid = true;
            showError(null);
        } else {
            valid = false;
            // The message is filled with the minimum in minutes and the maximum in hours.
            String string = getString(R.string.msg_est_dur_limits, new Object[]{Integer.valueOf(minDurationMins), Integer.valueOf(maxDurationHrs)});
            showError(string);
        }
        return valid;
    }
}
