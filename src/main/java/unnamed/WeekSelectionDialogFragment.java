/*
 * Dialog listing week ranges, from the current week back to the one that reaches the "date_time"
 * argument. The host context must implement DateRangeListener. Calls run in order: onAttach stores
 * the listener, onCreate builds dateRanges, and onViewCreated binds both to the RecyclerView
 * through DateRangeAdapter. The list is then sized to half the screen height and 80% of its width.
 * Each step logs its exceptions instead of throwing, so a failure leaves the dialog open but
 * partly set up.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.math.MathKt;

public final class WeekSelectionDialogFragment extends DialogFragment {
    public final String logTag;
    public List<Long[]> dateRanges;
    public DateRangeListener listener;
    public long dateTime;
    public RecyclerView rangeRecyclerView;

    public WeekSelectionDialogFragment() {
        super();
        logTag = "WLBalance.WkSelFr";
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // A host that does not implement DateRangeListener makes this cast throw. The listener
            // stays null and onViewCreated later fails its null check.
            listener = (DateRangeListener) context;
        } catch (Exception ex) {
            ErrorLogger.logError(ex, "onAttach: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                // A missing key reads as 0, so dateRanges stays null and the adapter is given
                // null.
                dateTime = args.getLong("date_time");

                if (dateTime > 0) {
                    // Collect weeks backwards from the current one until the given date is covered
                    List<Long[]> ranges = new ArrayList<>();
                    // Starts at offset 0, the current week, which is always added even when
                    // dateTime falls inside it.
                    Long[] range = TimeRange.getRangeWithDefault(TimeRange.THIS_WEEK, 0, 1, null);

                    int offset = 0;
                    do {
                        ranges.add(range);
                        range = TimeRange.THIS_WEEK.getRange(--offset);
                    } while (range[1] > dateTime);

                    dateRanges = ranges;
                }

            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, "onAttach: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_selection_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            rangeRecyclerView = view.findViewById(R.id.rvDttmRanges);

            List<Long[]> ranges = dateRanges;
            Context context = requireContext();
            DateRangeListener fragmentListener = listener;
            // Throws when onAttach failed to store a listener; the catch below logs it, and the
            // RecyclerView gets no adapter.
            Objects.requireNonNull(fragmentListener);
            DateRangeAdapter adapter = new DateRangeAdapter(ranges, context, fragmentListener);

            RecyclerView rv = rangeRecyclerView;
            if (rv != null) {
                rv.setAdapter(adapter);
            }

            WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
            FragmentActivity activity = requireActivity();
            DisplayMetrics size = utils.getDisplayMetrics(activity);

            ViewGroup rangeView = rangeRecyclerView;
            if (rangeView != null) {
                ViewGroup.LayoutParams params = rangeView.getLayoutParams();
                if (params != null) {
                    // Example: a 1080 by 2000 display gives height 1000 and width round(864.0) =
                    // 864 pixels.
                    params.height = size.heightPixels / 2;
                    params.width = MathKt.roundToInt(size.widthPixels * 0.8);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops references tied to the destroyed view; dateRanges is rebuilt only in onCreate.
        rangeRecyclerView = null;
        dateRanges = null;
        super.onDestroyView();
    }
}
