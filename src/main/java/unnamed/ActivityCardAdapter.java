package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the acts in filteredActivities. A non-null actionListener takes precedence over
 * selectionListener and gives the start and add-past mode. Otherwise a non-null selectionListener
 * gives the pick-or-edit mode.
 */
public final class ActivityCardAdapter extends RecyclerView.Adapter {

    public final String logTag;

    public final int    unlockLevel;

    public final Context context;
    public final List<Act> activities;
    public final List<Act> filteredActivities;
    public final ActActionListener    actionListener;
    public final ActSelectionListener selectionListener;
    public final float     textSize;
    public final boolean   compactLayout;

    @Override
    public final int getItemCount() {
        return this.filteredActivities.size();
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // compactLayout picks the card layout. Both layouts must contain every view id that
        // ActivityViewHolder looks up.
        int      layout = this.compactLayout ? R.layout.item_designed_act_card : R.layout.item_designed_act;
        final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        cr8.d(inflate, "view");
        return new ActivityViewHolder(inflate);
    }


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // Rows are recycled, so every bind below resets the overlay, icon and button visibility it
        // may have set for an earlier act.
        final ActivityViewHolder h = (ActivityViewHolder) viewHolder;
        cr8.e(h, "holder");
        try {
            h.activity = filteredActivities.get(i);
            final ActivityKind actKind = ActivityKind.Companion.fromCode(h.activity.kind);
            h.titleView.setText(h.activity.name);
            h.areaView.setText(actKind.getName(this.context));
            h.targetDurView.setText(WorkLifeUtils.INSTANCE.formatMinutesClock(h.activity.targetDur));
            h.limitDurView.setText(WorkLifeUtils.INSTANCE.formatMinutesClock(h.activity.limitDur));
            // This is cleared first so that a recycled row does not keep the locked overlay or
            // unlocked icon of the act it showed before.
            h.titleView
             .setForeground(null);
            h.titleView
             .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (this.actionListener != null) {
                h.editButton
                 .setVisibility(8);
                // Start and add-past are offered only when state is 0 and the act's level is
                // unlocked. For example, with unlockLevel 3, acts of level 1 to 3 qualify. Level 4
                // gets the help button and the locked overlay.
                if ((h.activity.state == 0) && (h.activity.level <= this.unlockLevel)) {
                    // Only the newest unlocked level is marked, and only above level 1. With
                    // unlockLevel 1, no act gets the icon.
                    if ((this.unlockLevel > 1) && (h.activity.level == this.unlockLevel)) {
                        h.titleView
                         .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlocked, 0);
                    }
                    h.addPastButton
                     .setVisibility(0);
                    h.startButton
                     .setVisibility(0);
                    h.helpButton
                     .setVisibility(8);

                    h.addPastButton
                     .setOnClickListener(new AddPastClickListener(this, h));
                    h.startButton
                     .setOnClickListener(new StartActClickListener(this, h));
                }
                else {
                    // Acts above the unlocked level are shown greyed out
                    if (h.activity.level > this.unlockLevel) {
                        h.titleView
                         .setForeground(e8.b.b(this.context, R.drawable.locked_foreground));
                    }
                    h.addPastButton
                     .setVisibility(8);
                    h.startButton
                     .setVisibility(8);
                    h.helpButton
                     .setVisibility(0);

                    h.helpButton
                     .setOnClickListener(new HelpClickListener(this, h));
                }
            }
            else if (this.selectionListener != null) {
                h.addPastButton
                 .setVisibility(8);
                h.startButton
                 .setVisibility(8);

                // Acts that are not running can only ask for help. Running acts (running not 0)
                // get the edit button instead.
                if ((h.activity.running == 0)) {
                    if (h.activity.level > this.unlockLevel) {
                        h.titleView
                         .setForeground(e8.b.b(this.context, R.drawable.locked_foreground));
                    }
                    else if ((this.unlockLevel > 1) && (h.activity.level == this.unlockLevel)) {
                        h.titleView
                         .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlocked, 0);
                    }

                    h.editButton
                     .setVisibility(8);
                    h.helpButton
                     .setVisibility(0);
                    h.helpButton
                     .setOnClickListener(new SelectionHelpClickListener(this, h));
                }
                else {
                    h.helpButton
                     .setVisibility(8);
                    h.editButton
                     .setVisibility(0);
                    h.editButton
                     .setOnClickListener(new EditActClickListener(this, h));
                }
            }
            // Zero or a negative value keeps the text size from the layout.
            if (this.textSize > 0.0f) {
                h.areaView
                 .setTextSize(this.textSize);
            }

            h.areaView
             .setBackgroundColor(actKind.getColor(this.context));
        }
        catch (Exception e) {
            // A failing row is logged, not rethrown, so one bad act does not crash the list.
            ErrorLogger.log(e,
                            ": ",
                            WorkLifeUtils.INSTANCE,
                            this.logTag);
        }
    }


    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        cr8.e(recyclerView, "recyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }


    /**
     * Rebuilds filteredActivities from activities and leaves activities itself unchanged. A null
     * or empty pattern shows every act.
     */
    public final void filterActivities(String pattern) {
        cr8.j("filterActs: ", pattern);
        String logTag = this.logTag;
        try {
            int     size   = this.activities == null ? 0 : this.activities.size();
            this.filteredActivities.clear();
            CharSequence lower = "";
            if (pattern != null) {
                String trimmed = gs8.s(pattern).toString();
                if (trimmed != null) {
                    // Locale.ROOT keeps the lowercasing the same on every device locale. For
                    // example, "Run" becomes "run" and matches "Morning run".
                    lower = trimmed.toLowerCase(Locale.ROOT);
                    cr8.d(lower, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                }
            }
            if (lower.length() == 0) {
                this.filteredActivities.addAll(this.activities);
            }
            else {
                // size is read before filteredActivities is cleared. A null activities list gives
                // 0.
                if (size > 0) {
                    // An act matches when either its name or its area name contains the pattern
                    for (int i = 0; ; ) {
                        int newI = i + 1;
                        Act activity = this.activities.get(i);
                        Locale locale = Locale.ROOT;
                        cr8.c(activity.name);
                        String lower2 = activity.name
                                                .toLowerCase(locale);
                        cr8.d(lower2, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                        if (gs8.b(lower2, lower, false, 2)) {
                            this.filteredActivities.add(activity);
                        }
                        else {
                            // The area name is looked up only when the name does not match, so
                            // each act is added at most once.
                            String areaName = ActivityKind.Companion.fromCode(activity.kind)
                                                                    .getName(this.context);
                            String lower3 = areaName.toLowerCase(locale);
                            cr8.d(lower3, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                            if (gs8.b(lower3, lower, false, 2)) {
                                this.filteredActivities.add(activity);
                            }
                        }
                        if (newI >= size) {
                            break;
                        }
                        i = newI;
                    }
                }
            }
            // The whole list is redrawn, because any row may have appeared or vanished.
            super.notifyDataSetChanged();
        }
        catch (Exception e) {
            ErrorLogger.log(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }


    public ActivityCardAdapter(final int unlockLevel,
                               final List<? extends Act> activities,
                               final Context context,
                               final ActActionListener actionListener,
                               final ActSelectionListener selectionListener,
                               final float textSize,
                               final boolean compactLayout) {
        super();
        cr8.e(context, "mContext");
        this.unlockLevel = unlockLevel;
        // The list is held by reference. Changes to it show only after the next filterActivities
        // call.
        this.activities = (List<Act>) activities;
        this.context = context;
        this.actionListener = actionListener;
        this.selectionListener = selectionListener;
        this.textSize = textSize;
        this.compactLayout = compactLayout;
        this.logTag = "WLBalance.DARvAdp";
        // Until the first filter, all acts are shown.
        this.filteredActivities = new ArrayList<>(activities);
    }


    public final class ActivityViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind. The click listeners read it to know which act the row shows.
         */
        public       Act  activity;
        public final View itemView;
        public final TextView titleView;
        public final TextView areaView;
        public final TextView targetDurView;
        public final TextView limitDurView;
        public final TextView addPastButton;
        public final TextView startButton;
        public final TextView editButton;
        public final TextView helpButton;


        public ActivityViewHolder(final View view) {
            super(view);
            cr8.e(view, "view");
            view.setClickable(true);
            this.itemView = view;
            final View findViewById = view.findViewById(R.id.tvTask);
            cr8.d(findViewById, "view.findViewById(R.id.tvTask)");
            this.titleView = (TextView) findViewById;
            final View findViewById2 = view.findViewById(R.id.tvArea);
            cr8.d(findViewById2, "view.findViewById(R.id.tvArea)");
            this.areaView = (TextView) findViewById2;
            final View findViewById3 = view.findViewById(R.id.tvTargetDur);
            cr8.d(findViewById3, "view.findViewById(R.id.tvTargetDur)");
            this.targetDurView = (TextView) findViewById3;
            final View findViewById4 = view.findViewById(R.id.tvLimitDur);
            cr8.d(findViewById4, "view.findViewById(R.id.tvLimitDur)");
            this.limitDurView = (TextView) findViewById4;
            final View findViewById5 = view.findViewById(R.id.btnAddPast);
            cr8.d(findViewById5, "view.findViewById(R.id.btnAddPast)");
            this.addPastButton = (TextView) findViewById5;
            final View findViewById6 = view.findViewById(R.id.btnStartAct);
            cr8.d(findViewById6, "view.findViewById(R.id.btnStartAct)");
            this.startButton = (TextView) findViewById6;
            final View findViewById7 = view.findViewById(R.id.btnEditAct);
            cr8.d(findViewById7, "view.findViewById(R.id.btnEditAct)");
            this.editButton = (TextView) findViewById7;
            final View findViewById8 = view.findViewById(R.id.btnHelp);
            cr8.d(findViewById8, "view.findViewById(R.id.btnHelp)");
            this.helpButton = (TextView) findViewById8;
        }
    }

}
