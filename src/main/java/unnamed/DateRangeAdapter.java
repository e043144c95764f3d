/*
 * Shows a list of date ranges, each held as start and end milliseconds, as RecyclerView rows.
 * onCreateViewHolder inflates a row and caches its three text views in a DateRangeViewHolder.
 * onBindViewHolder stores the row's range in that holder, fills the texts and attaches a
 * RangeClickListener that is given both the adapter and the holder. When attached, the adapter
 * also installs its own LinearLayoutManager.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DateRangeAdapter extends RecyclerView.Adapter<DateRangeAdapter.DateRangeViewHolder> {

	/**
	 * Tag passed to ErrorLogger when binding a row fails.
	 */
	public final String logTag;
	/**
	 * May be null, in which case getItemCount reports no rows; each element is read at indexes 0
	 * and 1 as start and end.
	 */
	public final List<Long[]> dates;
	public final Context context;
	public final DateRangeListener listener;

	public DateRangeAdapter(final List<Long[]> dateList, final Context context, final DateRangeListener listener) {
		Intrinsics.checkNotNullParameter(context, "mContext");
		Intrinsics.checkNotNullParameter(listener, "mListener");
		this.logTag = "WLBalance.WkRvAdp";
		this.dates = dateList;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return dates == null ? 0 : dates.size();
	}

	@Override
	public void onBindViewHolder(final DateRangeViewHolder holder, final int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		// Any failure while binding, such as a null list or an array shorter than two, is logged
		// and swallowed, so the row can keep texts from an earlier bind.
		try {
			Intrinsics.checkNotNull(dates);
			holder.currentRange = dates.get(position);
			// Labels count down from the top: with 5 ranges, position 0 is labelled 5 and position
			// 4 is labelled 1.
			holder.nameText.setText(context.getString(R.string.label_week_id,
					(getItemCount() - position)));
			Intrinsics.checkNotNull(holder.currentRange);
			holder.startText.setText(WorkLifeUtils.INSTANCE.formatDateUser(holder.currentRange[0]));
			Intrinsics.checkNotNull(holder.currentRange);
			// A range whose end is at or before the first value TimeRange gives for TODAY shows
			// its end minus 1 ms, so an end of 1000 displays as 999; any later end shows the
			// current-time label instead.
			if (holder.currentRange[1] <= TimeRange.getRangeWithDefault(TimeRange.TODAY, 0, 1, null)[0]) {
				Intrinsics.checkNotNull(holder.currentRange);
				holder.endText.setText(WorkLifeUtils.INSTANCE.formatDateUser(holder.currentRange[1] - 1L));
			} else {
				holder.endText.setText(R.string.label_current_dttm);
			}
			holder.itemView.setOnClickListener(new RangeClickListener(this, holder));
		} catch (Exception exception) {
			ErrorLogger.logException(exception, ": ", WorkLifeUtils.INSTANCE, logTag);
		}
	}

	@Override
	public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
		Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
		// Replaces any layout manager already set on the RecyclerView.
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
	}

	@Override
	public DateRangeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dttm_range, parent, false);
		Intrinsics.checkNotNullExpressionValue(view, "view");
		return new DateRangeViewHolder(view);
	}


	/**
	 * Caches the row view and its start, end and name text views, looked up once at creation,
	 * along with the range last bound to the row.
	 */
	public final class DateRangeViewHolder extends RecyclerView.ViewHolder {

		public final View itemView;
		public final TextView startText;
		public final TextView endText;
		public final TextView nameText;
		/**
		 * Null until the first bind, then replaced on every bind.
		 */
		public Long[] currentRange;

		public DateRangeViewHolder(final View view) {
			super(view);
			Intrinsics.checkNotNullParameter(DateRangeAdapter.this, "this$0");
			Intrinsics.checkNotNullParameter(view, "view");
			// Rows are made clickable once here, while the click listener is attached again on
			// each bind.
			view.setClickable(true);
			this.itemView = view;
			View child = view.findViewById(R.id.tvStartDttm);
			Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tvStartDttm)");
			this.startText = (TextView) child;
			child = view.findViewById(R.id.tvEndDttm);
			Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tvEndDttm)");
			this.endText = (TextView) child;
			child = view.findViewById(R.id.tvName);
			Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tvName)");
			this.nameText = (TextView) child;
		}

	}
}
