/*
 * Runs the screen for designing a new act or redesigning an existing one. onCreate reads the
 * account, the act being edited and a life area index from the intent's "bundle" extra, wires
 * views, text watchers and click listeners, then calls initUi to fill helper texts, the area
 * dropdown and edit-mode values. When onServiceBound runs, it asks the service for the user's
 * designed acts; actCallback.onActsUpdated stores their lowercased names for the duplicate check
 * in validateActName. The duration watchers validate on every keystroke, and
 * actCallback.onActScheduled hands gems, id and name back to the caller through setResult.
 * onDestroy detaches the watchers and drops every view and data reference.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import androidx.appcompat.app.ActionBar;
import unnamed.ActivityKind;
import unnamed.Act;
import unnamed.AreaItemClickListener;
import unnamed.BaseActivity;
import unnamed.CancelClickListener;
import unnamed.IDesignedActsCallback;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import unnamed.SaveActClickListener;
import kotlin.text.StringsKt;
import unnamed.SyncTarget;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;

public final class ActDesignActivity extends BaseActivity implements SyncTarget {
    public final String logTag = "WLBalance.Design";
    public UserAccount userAccount;
    public TextInputLayout actNameLayout, areaLayout, durationLayout, maxDurationLayout;
    public TextView messageView, costView;
    public Button confirmButton, cancelButton;
    /**
     * Keys are lowercased act names and every value is 0, so only key presence matters; stays null
     * until onActsUpdated runs, and while null every name counts as unique.
     */
    public Map<String, Integer> existingActNames;
    public ArrayAdapter<String> areaAdapter;
    public Act editedAct;
    /**
     * Position in areaAdapter's list; 0 is treated as no preselection, and in edit mode initUi
     * overwrites it with editedAct.aid.
     */
    public int lifeAreaIndex;

    /**
     * Bounds in minutes: an expected duration must lie in 5..120, and a limit must be at least 10
     * above it.
     */
    public final int minActDuration = 5;
    public final int maxActDuration = 120;
    public final int minLimitGap = 10;
    /**
     * 120 + 10 = 130, the highest limit validateLimitDuration accepts.
     */
    public final int maxActLimit = maxActDuration + minLimitGap;
    /**
     * Compared with userAccount.gemstones in initUi to decide whether confirming is allowed.
     */
    public final int gemCost = 2;

    /**
     * Apply remote configuration to the main layout
     */
    public final void applyRemoteBackground() {
        try {
            final FirebaseRemoteConfig config = remoteConfig;
            // A null config gives a null flag, which fails the Boolean.TRUE check below, so the
            // background is removed unless the remote flag is true.
            final Boolean showBackground = config == null ? null : Boolean.valueOf(config.getBoolean("wlb_rcf_bg_img"));
            final ViewGroup mainLayout = findViewById(R.id.lMain);
            //drop background unless enabled remotely
            if (!Boolean.TRUE.equals(showBackground)) {
                mainLayout.setBackground(null);
            }
        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "handleRemoteConfig: " + error.getMessage());
        }
    }

    /**
     * Display UI components
     */
    public final void initUi() {
        try {
            String msg = "";
            //display properties as instructions
            String unit = getString(R.string.unit_minutes);
            if (durationLayout != null) {
                durationLayout.setHelperText(getString(R.string.guide_exp_dur, minActDuration, maxActDuration, unit));
            }
            if (maxDurationLayout != null) {
                // The first argument is 120 + 10 = 130, the same value as maxActLimit.
                maxDurationLayout.setHelperText(getString(R.string.guide_lim_dur, maxActDuration + minLimitGap, unit, minLimitGap, unit));
            }
            if (costView != null) {
                costView.setText(getString(R.string.msg_design_gem_cost, getModeLabel(), gemCost));
            }

            initAreaDropdown();

            //preselected life area
            if (lifeAreaIndex > 0) {
                //lock area selection
                if (areaLayout != null) {
                    areaLayout.setEnabled(false);
                }
                Objects.requireNonNull(areaLayout == null ? null : areaLayout.getEditText())
                        .setText(areaAdapter == null ? null : areaAdapter.getItem(lifeAreaIndex));
            }
            //edit mode
            if (editedAct != null) {
                // Edit mode takes the area from the act itself, replacing any index passed in the
                // bundle.
                lifeAreaIndex = editedAct.aid;
                if (actNameLayout != null) {
                    final EditText editText = actNameLayout.getEditText();
                    if (editText != null) {
                        editText.setText(editedAct.name);
                    }
                }
                if (areaLayout != null) {
                    final EditText editText = areaLayout.getEditText();
                    if (editText != null) {
                        editText.setText(Objects.requireNonNull(areaAdapter).getItem(lifeAreaIndex));
                    }
                }
                if (areaLayout != null) {
                    final EditText editText = areaLayout.getEditText();
                    if (editText != null) {
                        editText.setSelection(editedAct.aid);
                    }
                }

                // Durations are stored in seconds and shown in minutes; integer division drops any
                // remainder, e.g. 5430 becomes 90.
                int editedActDuration = editedAct.expDur / 60;
                int editedActLimitDuration = editedAct.maxDur / 60;
                Objects.requireNonNull(durationLayout == null ? null : durationLayout.getEditText()).setText(String.valueOf(editedActDuration));
                Objects.requireNonNull(maxDurationLayout == null ? null : maxDurationLayout.getEditText()).setText(String.valueOf(editedActLimitDuration));

                //lock critical input
                if (actNameLayout != null) {
                    actNameLayout.setEnabled(false);
                }
                if (areaLayout != null) {
                    areaLayout.setEnabled(false);
                }
            }
            //verify user has enough gems
            final int creditedGems = userAccount != null ? userAccount.gemstones : 0;
            if (creditedGems < gemCost) {
                final String mode = getModeLabel().toLowerCase(Locale.ROOT);
                msg = getString(R.string.msg_design_insufficent_gems, mode);
                if (confirmButton != null) {
                    confirmButton.setEnabled(false);
                }
            }
            // When gems suffice msg stays empty, which replaces any earlier text.
            if (messageView != null) {
                messageView.setText(msg);
            }
        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "initUI: " + error.getMessage());
        }
    }

    /**
     * Validates the expected activity duration
     */
    public final boolean validateExpDuration() {
        // If the layout or its EditText is missing, String.valueOf yields the text "null"; either
        // way the string goes to parseIntOrDefault with 0 as fallback, and 0 fails the range
        // check.
        final int enteredDuration = WorkLifeUtils.INSTANCE.parseIntOrDefault(String.valueOf
                (durationLayout == null || durationLayout.getEditText() == null ? null : durationLayout.getEditText().getText()), 0);

        //expected duration within allowed range
        final boolean bValidDuration = (enteredDuration >= minActDuration && enteredDuration <= maxActDuration);

        String msg = "";

        if (!bValidDuration) {
            msg = getString(R.string.msg_valid_exp_dur, minActDuration, maxActDuration);
        }

        //indicate expected duration-based validation
        if (durationLayout != null) {
            durationLayout.setError(msg);
        }

        return bValidDuration;
    }

    /**
     * Validates the max limit activity duration
     */
    public final boolean validateLimitDuration() {
        final int enteredLimitDuration = WorkLifeUtils.INSTANCE.parseIntOrDefault(String.valueOf
                (maxDurationLayout == null || maxDurationLayout.getEditText() == null ? null : maxDurationLayout.getEditText().getText()), 0);
        final int enteredDuration = WorkLifeUtils.INSTANCE.parseIntOrDefault(String.valueOf
                (durationLayout == null || durationLayout.getEditText() == null ? null : durationLayout.getEditText().getText()), 0);

        //at least minLimitGap minutes above expected duration
        final boolean bValid = (enteredLimitDuration >= enteredDuration + minLimitGap);
        //not beyond max limit
        final boolean bWithinMaxLimit = (enteredLimitDuration <= maxActLimit);

        String msg = null;

        // The gap rule is checked first, so only one message shows even when both rules fail.
        if (!bValid) {
            msg = getString(R.string.msg_valid_max_dur_min, minLimitGap);
        } else if (!bWithinMaxLimit) {
            msg = getString(R.string.msg_valid_max_dur_max, maxActLimit);
        }

        //indicate limit duration-based validation
        if (maxDurationLayout != null) {
            // A null msg clears any earlier error on the field.
            maxDurationLayout.setError(msg);
        }

        return (bValid && bWithinMaxLimit);
    }

    /**
     * Requests the acts designed by the user once the service is bound
     */
    @Override
    public void onServiceBound() {
        try {
            final LBService boundService = lbService;
            if (boundService != null) {
                // requireNonNull throws when no account arrived; the catch logs it and
                // existingActNames stays null, so no name is rejected as a duplicate.
                boundService.loadDesignedActs(Objects.requireNonNull(userAccount).id, ActivityKind.ALL.id, userAccount.userLevel, actCallback);
            }
        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "onServiceBounded: " + error.getMessage());
        }
    }

    /**
     * initialize components
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_act_design);
            setSupportActionBar(findViewById(R.id.toolbar));

            //set up action bar
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            //retrieve options to support refresh of screen content
            final Bundle activityBundle = getIntent().getBundleExtra("bundle");

            //retrieve user account
            userAccount = activityBundle != null ? activityBundle.getParcelable("Full_User_Account") : null;

            //retrieve specific act
            editedAct = activityBundle != null ? activityBundle.getParcelable("Edit_Act") : null;

            //retrieve life area association
            this.lifeAreaIndex = activityBundle != null ? activityBundle.getInt("Life_Area") : 0;

            final ActionBar titleBar = getSupportActionBar();
            if (titleBar != null) {
                // Must follow reading editedAct, since getModeLabel picks the design or redesign
                // wording from it.
                titleBar.setTitle(getString(R.string.title_act_design, getModeLabel()));
            }

            //set remote-configurations
            applyRemoteBackground();

            //assign existing views
            messageView = findViewById(R.id.tvMsg);
            actNameLayout = findViewById(R.id.edAct);
            areaLayout = findViewById(R.id.spArea);
            durationLayout = findViewById(R.id.edDur);
            maxDurationLayout = findViewById(R.id.edMaxDur);
            costView = findViewById(R.id.tvCost);
            confirmButton = findViewById(R.id.btnConfirm);
            cancelButton = findViewById(R.id.btnCancel);

            // Watchers are attached before initUi, so filling durations in edit mode already
            // triggers validation and may show errors on the prefilled values.
            if (durationLayout != null) {
                final EditText editText = durationLayout.getEditText();
                if (editText != null) {
                    editText.addTextChangedListener(durationWatcher);
                }
            }
            if (maxDurationLayout != null) {
                final EditText editText = maxDurationLayout.getEditText();
                if (editText != null) {
                    editText.addTextChangedListener(limitWatcher);
                }
            }
            //assign handler for cancel view
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new CancelClickListener(this));
            }
            //assign handler for confirm view
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new SaveActClickListener(this));
            }

            //display fields
            initUi();

            // Set last, only if nothing above threw; onDestroy resets it to null.
            currentActivity = this;
        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "onCreate: " + error.getMessage());
        }
    }

    /**
     * destroy components to free up memory
     */
    @Override
    public void onDestroy() {
        try {
            currentActivity = null;

            //remove listener
            Objects.requireNonNull(Objects.requireNonNull(durationLayout).getEditText()).removeTextChangedListener(durationWatcher);
            Objects.requireNonNull(Objects.requireNonNull(maxDurationLayout).getEditText()).removeTextChangedListener(limitWatcher);

            //release references
            durationWatcher = null;
            limitWatcher = null;
            actCallback = null;
            actNameLayout = null;
            areaLayout = null;
            durationLayout = null;
            maxDurationLayout = null;
            messageView = null;
            costView = null;
            confirmButton = null;
            cancelButton = null;

            existingActNames = null;
            areaAdapter = null;
            editedAct = null;
            userAccount = null;

        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "onDestroy: " + error.getMessage());
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Render the application menu
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    /**
     * Event Handler for application menu
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        final int itemId = menuItem.getItemId();

        // The toolbar's up arrow behaves like the back button and consumes the event.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.miQA) {
            //render instructions specific to this view
            launchQA(R.string.qa_designed_acts);
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public IDesignedActsCallback actCallback = new IDesignedActsCallback.Stub() {
        @Override
        public void onActScheduled(long coins, long actId, @NonNull String scheduledActName) {
            //return saved act to caller, or report failure
            try {
                // A negative coin count signals a failed save: the message is shown and the screen
                // stays open; otherwise the long values are narrowed to int for the result extras.
                if (coins >= 0L) {
                    Intent intent = new Intent();
                    intent.putExtra("CURR_GEMS", (int) coins);
                    intent.putExtra("Act_ID", (int) actId);
                    intent.putExtra("Act_Name", scheduledActName);
                    ActDesignActivity.this.setResult(RESULT_OK, intent);
                    ActDesignActivity.this.finishAfterTransition();
                } else {
                    if (messageView != null) {
                        messageView.setText(ActDesignActivity.this.getString(R.string.msg_unexpected_err));
                    }
                }
            } catch (Exception error) {
                WorkLifeUtils.INSTANCE.logError(logTag, "savedAct: " + error.getMessage());
            }
        }

        @Override
        public void onActsUpdated(@NonNull List<Act> acts) {
            //populate map of lowercase act names
            final List<Pair<String, Integer>> entries = new ArrayList<>(acts.size());
            for (Act act : acts) {
                String name = act.name;
                // Lowercasing makes the duplicate check case-insensitive; a null name becomes an
                // empty key, and equal names collapse into one key.
                name = name == null ? "" : name.toLowerCase(Locale.ROOT);
                entries.add(new Pair<>(name, 0));
            }
            // Each update replaces the whole map rather than merging into it.
            existingActNames = MapsKt.toMap(entries);
        }
    };

    public TextWatcher durationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the expected duration is rechecked here, so a limit that becomes invalid
            // because the duration changed keeps its old error state until the limit field is
            // edited.
            validateExpDuration();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public TextWatcher limitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateLimitDuration();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public final String getModeLabel() {
// expected label
        return getString(editedAct == null ? R.string.ac_act_design : R.string.ac_act_redesign);
    }

    public final void initAreaDropdown() {
        try {
// populate accepted activity pursuit areas
            final CharSequence[] areaDescs = getResources().getTextArray(R.array.life_areas);
// populate adapter
            final List<String> initialValues = new ArrayList<>(areaDescs.length);
            for (CharSequence text : areaDescs) {
                initialValues.add(text.toString());
            }
// assign items
            areaAdapter = new ArrayAdapter<>(this, R.layout.item_text, initialValues);
            // The cast throws if the area field is not an AutoCompleteTextView; the catch logs it
            // and the dropdown stays empty.
            final AutoCompleteTextView textView = (AutoCompleteTextView) (areaLayout == null ? null : areaLayout.getEditText());
            if (textView != null) {
                //set adapter to dropdown
                textView.setAdapter(areaAdapter);
                //assign event handler
                textView.setOnItemClickListener(new AreaItemClickListener(this));
            }
        } catch (Exception error) {
            WorkLifeUtils.INSTANCE.logError(logTag, "initAreas: " + error.getMessage());
        }
    }

    public final boolean validateActName() {
// entered activity name
        final String enteredActName = String.valueOf((actNameLayout == null || actNameLayout.getEditText() == null ?
                null : actNameLayout.getEditText().getText()));
// valid activity name
        final boolean isValidAct = !StringsKt.isBlank(enteredActName);
// unique activity
        final boolean isUniqueAct = (editedAct != null || existingActNames == null
                || existingActNames.get(enteredActName.toLowerCase(Locale.ROOT)) == null);
        String msg = null;
        if (!isValidAct) {
//indicate invalid activity
            msg = getString(R.string.msg_valid_act);
        } else if (!isUniqueAct) {
//indicate duplicate activity
            msg = getString(R.string.msg_dup_act);
        }
//indicate activity changes
        if (actNameLayout != null) {
            actNameLayout.setError(msg);
        }
        // Both a non-blank name and no clash with an existing name are required.
        return isValidAct && isUniqueAct;
    }

    /**
     * Clears the messages of the four fields before they are validated again.
     */
    public final void clearErrors() {
        for (TextInputLayout layout : new TextInputLayout[]{actNameLayout, areaLayout, durationLayout, maxDurationLayout}) {
            if (layout != null) {
                layout.setError(null);
            }
        }
    }

    /**
     * Adds delta (negative for a charge) to the gems of the account shown here.
     */
    public final void updateGems(int delta) {
        if (userAccount != null) {
            // Changes only the in-memory account; initUi's gem check and the confirm button's
            // state are not re-evaluated here.
            userAccount.gemstones += delta;
        }
    }

    /**
     * Tells the user the act is being saved; the screen closes when the save returns.
     */
    public final void showSavedAct(String actName) {
        // Only updates the message; closing the screen happens in onActScheduled.
        if (messageView != null) {
            messageView.setText(getString(R.string.msg_saved_act, actName));
        }
    }
}
