/*
 * Shows one page of an achievement log. onCreate reads an ActivityRecord, a page number and a page
 * total from the fragment arguments, and onCreateView inflates the page layout. onViewCreated then
 * fills the name, summary, signature and page label, and attaches a CounterAdapter to the counter
 * RecyclerView. The lifecycle runs onCreate before onViewCreated, so pageData is already set when
 * the views are filled. Exceptions in onCreate or onViewCreated are passed to ErrorLogger with
 * logTag instead of propagating.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;
import kotlin.jvm.internal.Intrinsics;

public final class AchievementPageFragment extends Fragment {
    /**
     * Number of counter columns, fixed at 10. It divides the screen width into cell widths and is
     * also passed to CounterAdapter.
     */
    public final int columnCount;
    public final String logTag;
    /**
     * Record shown on this page. It is null when the arguments lack "page_data"; then
     * onViewCreated only sets text sizes and leaves the texts and the counter empty.
     */
    public ActivityRecord pageData;
    public int pageNumber;
    public int pageTotal;

    public AchievementPageFragment() {
        this.logTag = "WLBalance.LAPage";
        this.columnCount = 10;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.stringPlus("onViewCreated: ", pageNumber);
        try {
            WorkLifeUtils workLifeUtils = WorkLifeUtils.INSTANCE;
            float smallerTextSize = workLifeUtils.getSmallerTextSize(getContext());
            TextView textView = (TextView) view.findViewById(R.id.tvName);
            TextView textView2 = (TextView) view.findViewById(R.id.tvPageNum);
            TextView textView3 = (TextView) view.findViewById(R.id.tvSum);
            TextView textView4 = (TextView) view.findViewById(R.id.tvSignature);
            View counterView = view.findViewById(R.id.rvCounter);
            Intrinsics.checkNotNullExpressionValue(counterView, "view.findViewById(R.id.rvCounter)");
            RecyclerView recyclerView = (RecyclerView) counterView;
            FragmentActivity activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            // Width of one counter cell when the screen width is split into columnCount columns.
            int itemWidth = (workLifeUtils.getDisplayMetrics(activity).widthPixels - (getResources().getDimensionPixelOffset(R.dimen.icon_dim) - getResources().getDimensionPixelOffset(R.dimen.med_horizontal_padding) * 2) * 2) / this.columnCount - getResources().getDimensionPixelOffset(R.dimen.reg_horizontal_padding) * 2;
            // All four labels get the smaller size before the record check, so they shrink even
            // when there is no record to show.
            textView.setTextSize(smallerTextSize);
            textView2.setTextSize(smallerTextSize);
            textView3.setTextSize(smallerTextSize);
            textView4.setTextSize(smallerTextSize);
            ActivityRecord activityRecord = this.pageData;
            if (activityRecord != null) {
                Intrinsics.checkNotNull(activityRecord);
                // Only a record with a positive id fills the page; an id of 0 or less leaves every
                // label and the counter unset.
                if (activityRecord.id > 0) {
                    ActivityRecord activityRecord2 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord2);
                    int dayCount = activityRecord2.dayCount;
                    ActivityKind.Companion companion = ActivityKind.Companion;
                    ActivityRecord activityRecord3 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord3);
                    // Maps the stored type id to a kind, whose localized name and tint list style
                    // the name label and its compound drawable.
                    ActivityKind activityType = companion.fromId(activityRecord3.typeId);
                    Context context = requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    textView.setText(activityType.getName(context));
                    textView.setCompoundDrawableTintList(activityType.getTintList(getContext()));
                    // The four summary format arguments are title, day count, unit string and
                    // formatted start time; a dayCount of 1 picks unit_day, and 0 or 2 picks
                    // unit_days.
                    Object[] sumArgs = new Object[4];
                    ActivityRecord activityRecord4 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord4);
                    sumArgs[0] = activityRecord4.title;
                    sumArgs[1] = dayCount;
                    sumArgs[2] = getString(dayCount == 1 ? R.string.unit_day : R.string.unit_days);
                    ActivityRecord activityRecord5 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord5);
                    sumArgs[3] = workLifeUtils.formatDateUser(activityRecord5.startTime);
                    textView3.setText(getString(R.string.fmt_achievement_sum, sumArgs));
                    Object[] signatureArgs = new Object[1];
                    ActivityRecord activityRecord6 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord6);
                    signatureArgs[0] = workLifeUtils.formatDateUser(activityRecord6.signTime);
                    textView4.setText(getString(R.string.fmt_signature, signatureArgs));
                    // Uses the values read in onCreate; both are 0 when the arguments were
                    // missing, since getInt defaults to 0.
                    textView2.setText(getString(R.string.fmt_page_num, Integer.valueOf(this.pageNumber), Integer.valueOf(this.pageTotal)));
                    Context context2 = requireContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "requireContext()");
                    ActivityRecord activityRecord7 = this.pageData;
                    Intrinsics.checkNotNull(activityRecord7);
                    int typeId = activityRecord7.typeId;
                    int columns = this.columnCount;
                    // The adapter gets the same column count and the itemWidth computed above, so
                    // cells line up with the divided screen width.
                    recyclerView.setAdapter(new CounterAdapter(context2, typeId, dayCount, columns, itemWidth));
                }
            }
        } catch (Exception e) {
            // A failure part way through leaves the page partly filled; the exception is only
            // logged.
            ErrorLogger.logError(e, ": ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            // super.onCreate sits inside the try, so an exception it throws is logged like one
            // from reading the arguments.
            super.onCreate(bundle);
            Bundle bundle2 = getArguments();
            if (bundle2 != null) {
                // Reads the keys "page_data", "page_num" and "page_total"; any missing int key
                // yields 0.
                this.pageData = (ActivityRecord) bundle2.getParcelable("page_data");
                this.pageNumber = bundle2.getInt("page_num");
                this.pageTotal = bundle2.getInt("page_total");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_achievement_page, viewGroup, false);
    }
}
