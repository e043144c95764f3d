/*
 * Fragment that lets the user set one night's sleep and wake-up times on a 12-hour dial, built
 * from a rotated progress arc and two seek bars, or shows a record that is already saved. Both
 * times are kept as seconds from the start of today, and sleepOffset may be negative, meaning the
 * previous evening. onViewCreated binds the views and calls updateViews, which derives both
 * offsets and the button states. The seek-bar listener then recomputes an offset and refreshes the
 * arc, the other bar and the texts. The host activity must implement both callback interfaces, and
 * errors in lifecycle and update code are logged rather than thrown.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beltevan.worklifebalance.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for recording the sleep and wake-up times of a night.
 */
public final class SleepRecordDialog extends DialogFragment {
    /** Log tag. */
    public final String logTag = "WLBalance.SleepFr";
    /** Depicts the arc during which user can sleep. */
    public ProgressBar sleepProgressBar;
    /** Moves the sleep time. */
    public SeekBar sleepSeekBar;
    /** Moves the wake-up time. */
    public SeekBar wakeupSeekBar;
    /** Keeps the user callback defined by the hosting activity. */
    public SleepCallback callback;
    /** The hosting activity, which saves the record when Confirm is clicked. */
    public SleepRecordListener listener;
    /** The rating of the record last confirmed. */
    public int rating;
    /** Receives UI updates while user changes the progress bars. */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled, because the update methods call setProgress themselves,
            // and reacting to those calls would feed back into this listener.
            if (fromUser) {
                // Bars are told apart by id; any bar other than sbSleep is treated as the wake-up
                // bar.
                int progressId = seekBar.getId();

                if (progressId == R.id.sbSleep) {
                    try {
                        // The sleep bar's origin is 12 hours before wake-up. Example: wakeupOffset
                        // 21600 (06:00) and progress 36000 give 21600 - 43200 + 36000 = 14400, so
                        // sleep is at 04:00.
                        sleepOffset = wakeupOffset - halfDaySeconds + progress;
                        // One turn of the dial is 43200 seconds, shifted by a quarter turn.
                        // Example: sleepOffset -7200 gives -90 + (-7200 * 360 / 43200) = -90 - 60
                        // = -150 degrees.
                        float rotation = -90 + sleepOffset * 360f / halfDaySeconds;

                        if (null != sleepProgressBar)
                            sleepProgressBar.setRotation(rotation);

                        if (null != sleepProgressBar)
                            sleepProgressBar.setProgress(wakeupOffset - sleepOffset);

                        // Moving sleep changes the lower bound of the wake-up range, so that bar's
                        // max and progress must be rebuilt.
                        updateWakeupSeekBar();
                        updateSleepTimeText();
                        updateDurationText();
                    } catch (Exception e) {
                        ErrorLogger.logException(e, ": ",
                            WorkLifeUtils.INSTANCE, logTag);
                    }
                } else {
                    try {
                        // Wake-up progress counts from the later of midnight and sleep, matching
                        // the minimum used in updateWakeupSeekBar. Example: sleepOffset -7200 and
                        // progress 25200 give wakeupOffset 25200 (07:00).
                        int minSeconds = sleepOffset >= 0 ? sleepOffset : 0;
                        wakeupOffset = progress + minSeconds;

                        if (null != sleepProgressBar)
                            sleepProgressBar.setProgress(wakeupOffset - sleepOffset);

                        // The sleep bar is measured from wake-up minus 12 hours, so its thumb must
                        // be shifted to keep sleepOffset unchanged. Example: sleep -7200 and wake
                        // 21600 give -7200 - (21600 - 43200) = 14400.
                        if (null != sleepSeekBar)
                            sleepSeekBar.setProgress(sleepOffset - (wakeupOffset - halfDaySeconds));

                        updateWakeupTimeText();
                        updateDurationText();
                    } catch (Exception e) {
                        ErrorLogger.logException(e, ": ",
                            WorkLifeUtils.INSTANCE, logTag);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /** Confirm button. */
    public TextView confirmButton;
    /** Tracker button. */
    public TextView trackerButton;
    /** Displays the sleep time. */
    public TextView sleepTimeView;
    /** Displays the wakeup time. */
    public TextView wakeupTimeView;
    /** Hours component of duration. */
    public TextView hoursView;
    /** Minutes component of duration. */
    public TextView minutesView;
    /** Message text. */
    public TextView messageView;
    /**
     * Square background of the dial, sized in onViewCreated.
     */
    public ImageView backgroundView;
    /** Slogan text. */
    public TextView sloganView;
    /** User rating bar. */
    public RatingBar ratingBar;
    /** Sleep record passed in the arguments, if any. */
    public DailySleep sleepRecord;
    /** Default wake-up hour, relative to the start of the day. */
    public final int defaultHours = 6;
    /** Default sleep hour, relative to the start of the day. */
    public final int minOffset = -2;
    /** Total number of seconds per 12 hours. */
    public final int halfDaySeconds = 60 * 60 * 12;
    public static final int zeroConstant = 0;
    /** Seconds elapsed from 12:00 A.M. until now. */
    public int elapsedSeconds;
    /** Start of today in epoch seconds. */
    public long dayStartSeconds;
    /** Seconds elapsed from the start of day until the user is asleep. */
    public int sleepOffset;
    /** Seconds elapsed from the start of day until the user wakes up. */
    public int wakeupOffset;
    public int spareOffset;
    /** Closes the fragment view. */
    public TextView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // With showsDialog false the fragment shows its view inline instead of creating a
            // separate dialog window.
            setShowsDialog(false);

            Bundle arguments = getArguments();
            if (null != arguments)
                sleepRecord = arguments.getParcelable("sleep");
        } catch (Exception e) {
            ErrorLogger.logException(e, "onCreate: ",
                WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.fragment_sleep_record_dialog, container,
            false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            backgroundView = view.findViewById(R.id.pbBg);
            sleepProgressBar = view.findViewById(R.id.pbSleep);
            sleepTimeView = view.findViewById(R.id.tvSleepTime);
            wakeupTimeView = view.findViewById(R.id.tvWakeupTime);
            hoursView = view.findViewById(R.id.tvHrs);
            minutesView = view.findViewById(R.id.tvMins);
            messageView = view.findViewById(R.id.tvMsg);
            sloganView = view.findViewById(R.id.tvSlogan);
            sleepSeekBar = view.findViewById(R.id.sbSleep);
            wakeupSeekBar = view.findViewById(R.id.sbWakeup);
            ratingBar = view.findViewById(R.id.rbRate);
            closeButton = view.findViewById(R.id.btnClose);
            confirmButton = view.findViewById(R.id.btnConfirm);
            trackerButton = view.findViewById(R.id.btnTracker);

            WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
            // The dial side is the screen width minus seven large horizontal paddings. Example:
            // 1080 px width and 48 px padding give 1080 - 336 = 744 px.
            int size =
                utils.getDisplayMetrics(requireActivity()).widthPixels
                    - 7 * getResources().getDimensionPixelOffset(R.dimen.large_horizontal_padding);

            if (null != backgroundView) {
                ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
                if (null != backgroundParams)
                    backgroundParams.width = size;

                // Height gets the same value as width so that the dial is square.
                backgroundParams = backgroundView.getLayoutParams();
                if (null != backgroundParams)
                    backgroundParams.height = size;
            }

            float smallerFontSize = utils.getSmallerTextSize(getContext());

            if (null != sloganView)
                sloganView.setTextSize(smallerFontSize);

            if (null != messageView)
                messageView.setTextSize(smallerFontSize);

            // The message starts hidden; updateViews shows it only in read-only mode.
            if (null != messageView)
                messageView.setVisibility(View.INVISIBLE);

            if (null != closeButton)
                closeButton.setOnClickListener(new CloseClickListener(this));

            if (null != confirmButton)
                confirmButton.setOnClickListener(new SleepConfirmClickListener(this));

            if (null != trackerButton)
                trackerButton.setOnClickListener(new TrackerClickListener(this));

            // A single listener serves both seek bars and tells them apart by view id.
            if (null != sleepSeekBar)
                sleepSeekBar.setOnSeekBarChangeListener(seekBarListener);

            if (null != wakeupSeekBar)
                wakeupSeekBar.setOnSeekBarChangeListener(seekBarListener);

            // Must run after every view is bound, since it writes to them; views that are still
            // null are skipped.
            updateViews();
        } catch (Exception e) {
            ErrorLogger.logException(e, ": ",
                WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so the view references are dropped here; the update
        // methods check each one for null.
        backgroundView = null;
        sleepProgressBar = null;
        sleepTimeView = null;
        wakeupTimeView = null;
        hoursView = null;
        minutesView = null;
        messageView = null;
        sloganView = null;
        sleepSeekBar = null;
        wakeupSeekBar = null;
        ratingBar = null;
        closeButton = null;
        confirmButton = null;
        trackerButton = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host context must implement both interfaces; a failed cast is logged rather than
            // thrown, and it leaves that field and any later one unassigned.
            callback = (SleepCallback) context;
            listener = (SleepRecordListener) context;
        } catch (Exception e) {
            ErrorLogger.logException(e, "onAttach: ",
                WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onDestroy() {
        callback = null;
        sleepRecord = null;
        seekBarListener = null;
        super.onDestroy();
    }

    /**
     * Resize the dialog to fit the width.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (null != dialog) {
            Window window = dialog.getWindow();

            // Full width and content height; nothing happens when there is no dialog or window.
            if (null != window)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets the time base, takes both offsets from the saved record or from defaults, and chooses
     * between editable and read-only mode. It then positions the arc and both seek bars and fills
     * in every text. Drags handled later adjust the offsets starting from these values.
     */
    public final void updateViews() {
        try {
            // calculate the difference from today's epoch seconds
            Calendar nowCalendar = WorkLifeUtils.INSTANCE.getRangeCalendar(TimeRange.TODAY, 0);
            dayStartSeconds = nowCalendar.getTimeInMillis() / 1000;
            // Seconds since the start of today, which is also the latest wake-up allowed. Example:
            // at 07:30 this is 27000.
            elapsedSeconds = (int) (new Date().getTime() / 1000 - dayStartSeconds);

            // The arc and the sleep bar both span 12 hours, so one second of offset is one
            // progress unit.
            if (null != sleepProgressBar)
                sleepProgressBar.setMax(halfDaySeconds);

            if (null != sleepSeekBar)
                sleepSeekBar.setMax(halfDaySeconds);

            BalancePeriod period = BalancePeriod.SLEEP;
            // Whether the sleep period is active now decides the message shown for a new entry and
            // whether editing is allowed.
            boolean isTimeActive = period.isActiveNow();

            // when opening a new balance, initialize UI with default values
            if (null == sleepRecord) {
                // Default sleep is 22:00 of the previous day (-2 * 3600 = -7200), and default wake
                // is 06:00 (21600), capped at the current time. Example: opened at 05:00,
                // wakeupOffset becomes 18000.
                sleepOffset = minOffset * 60 * 60;
                wakeupOffset = defaultHours * 60 * 60;

                if (wakeupOffset > elapsedSeconds)
                    wakeupOffset = elapsedSeconds;

                if (!isTimeActive) { // outside of the period time range
                    boolean is24HrFormat = DateFormat.is24HourFormat(getContext());
                    // The first two formatted entries fill the message template after the period's
                    // name.
                    String[] periodBounds = period.formatWindow(is24HrFormat);

                    if (null != messageView)
                        messageView.setText(
                            getString(R.string.msg_open_time,
                                getString(R.string.nb_sleep),
                                periodBounds[0],
                                periodBounds[1]));
                }
            } else { // the DailySleep already exists
                // Stored epoch seconds become offsets from today's start, so a sleep that began
                // before midnight yields a negative sleepOffset.
                sleepOffset = (int) (sleepRecord.startDttm - dayStartSeconds);
                wakeupOffset = (int) (sleepRecord.endDttm - dayStartSeconds);

                if (null != ratingBar)
                    ratingBar.setRating((long) sleepRecord.qual);

                if (null != messageView)
                    messageView.setText(R.string.msg_sleep_pattern_logged);
            }

            // if no time was recorded, display the confirmation button
            if (null == sleepRecord && isTimeActive) {
                // Editing is allowed only for a new record while the sleep period is active;
                // otherwise the bars and rating are disabled, the message is shown and the tracker
                // button replaces Confirm.
                if (null != confirmButton)
                    confirmButton.setVisibility(View.VISIBLE);

                if (null != trackerButton)
                    trackerButton.setVisibility(View.INVISIBLE);
            } else {
                if (null != messageView)
                    messageView.setVisibility(View.VISIBLE);

                if (null != sleepSeekBar)
                    sleepSeekBar.setEnabled(false);

                if (null != wakeupSeekBar)
                    wakeupSeekBar.setEnabled(false);

                if (null != ratingBar)
                    ratingBar.setEnabled(false);

                if (null != confirmButton)
                    confirmButton.setVisibility(View.INVISIBLE);

                if (null != trackerButton)
                    trackerButton.setVisibility(View.VISIBLE);
            }

            // convert the sleep offset to degrees on a 12-hour dial
            float rotation = -90 + sleepOffset * 360f / halfDaySeconds;

            if (null != sleepProgressBar)
                sleepProgressBar.setRotation(rotation);

            // bind the major progress bar
            if (null != sleepProgressBar)
                sleepProgressBar.setProgress(wakeupOffset - sleepOffset);

            // position the sleep seek bar
            if (null != sleepSeekBar)
                sleepSeekBar.setProgress(sleepOffset - (wakeupOffset - halfDaySeconds));

            // update the range and position of the wake-up seek bar
            updateWakeupSeekBar();

            updateSleepTimeText();
            updateWakeupTimeText();

            updateDurationText();
        } catch (Exception e) {
            ErrorLogger.logException(e, ": ",
                WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Gives the wake-up bar a range from max(sleepOffset, 0) to the earlier of now and 12 hours
     * after sleep, then places its thumb at wakeupOffset; a progress value outside that range is
     * clamped by the SeekBar.
     */
    public final void updateWakeupSeekBar() {
        // for a sleep offset, the min wakeup can equal to sleep
        int minSeconds = sleepOffset < 0 ? 0 : sleepOffset;
        // Example: sleepOffset -7200 at 07:30 (elapsed 27000) gives min 0 and max min(27000,
        // 36000) = 27000, so the bar spans 27000 seconds.
        int maxSeconds = elapsedSeconds > sleepOffset + halfDaySeconds
            ? sleepOffset + halfDaySeconds : elapsedSeconds;
        if (null != wakeupSeekBar) wakeupSeekBar.setMax(maxSeconds - minSeconds);
        if (null != wakeupSeekBar) wakeupSeekBar.setProgress(wakeupOffset - minSeconds);
    }

    /**
     * Formats today's start plus the sleep offset as a short clock time that follows the device's
     * 12/24-hour setting; a negative offset shows a time from the previous day.
     */
    public final void updateSleepTimeText() {
        if (null != sleepTimeView) {
            long sleepDttm = dayStartSeconds + sleepOffset;
            boolean is24HrFormat = DateFormat.is24HourFormat(getContext());
            String sleepTime = WorkLifeUtils.INSTANCE.formatDttmShort(sleepDttm, is24HrFormat);
            sleepTimeView.setText(sleepTime);
        }
    }

    /**
     * Works like updateSleepTimeText, but uses the wake-up offset.
     */
    public final void updateWakeupTimeText() {
        if (null != wakeupTimeView) {
            long wakeupDttm = dayStartSeconds + wakeupOffset;
            boolean is24HrFormat = DateFormat.is24HourFormat(getContext());
            String wakeupTime = WorkLifeUtils.INSTANCE.formatDttmShort(wakeupDttm, is24HrFormat);
            wakeupTimeView.setText(wakeupTime);
        }
    }

    /**
     * Extracts the hours and minutes from the numeric duration.
     */
    public final void updateDurationText() {
        try {
            // Integer division drops leftover seconds. Example: 30600 seconds is 510 minutes,
            // shown as 8 hours and 30 minutes.
            int duration = wakeupOffset - sleepOffset;
            int totalMinutes = duration / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;

            if (null != hoursView)
                hoursView.setText(String.valueOf(hours));

            if (null != minutesView)
                minutesView.setText(String.valueOf(minutes));
        } catch (Exception e) {
            ErrorLogger.logException(e, ": ",
                WorkLifeUtils.INSTANCE, logTag);
        }
    }
}
