/*
 * Shows a list of Act records as cards in a RecyclerView and lets the user act on each one through
 * one of two listener interfaces. The constructor copies the incoming list into
 * filteredActivities. getItemCount and onBindViewHolder read only that copy, and filterActivities
 * rebuilds it from activities and then tells the view to redraw. onCreateViewHolder picks a card
 * layout, ActivityViewHolder looks up the card's child views once, and onBindViewHolder fills them
 * for each position. With actionListener set, a card offers start and add-past buttons or a help
 * button depending on its lock state; otherwise, with selectionListener set, it offers help for
 * built-in acts and edit for the user's own.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityCardAdapter extends RecyclerView.Adapter {

    /**
     * Tag passed to ErrorLogger when binding or filtering throws.
     */
    public final String logTag;

    /**
     * Level the user has reached. An act whose unlockedLevel is above it is drawn with the locked
     * overlay, and one exactly equal to it gets the unlocked icon when the level is above 1.
     */
    public final int    unlockLevel;

    public final Context context;
    /**
     * Full source list, held by reference as given to the constructor; filterActivities reads it
     * but never changes it.
     */
    public final List<Act> activities;
    /**
     * Rows currently shown, and the list that adapter positions index into. It starts as a copy of
     * activities and is cleared and refilled by filterActivities.
     */
    public final List<Act> filteredActivities;
    /**
     * When non-null, this takes priority in onBindViewHolder, so selectionListener is never used
     * for wiring even if it is also set.
     */
    public final ActPickListener      actionListener;
    public final ActSelectionListener selectionListener;
    /**
     * Applied to the area label only when greater than zero; zero or a negative value keeps the
     * layout's own size.
     */
    public final float     textSize;
    /**
     * Chooses between two layouts in onCreateViewHolder. Both feed the same holder, so both must
     * contain all eight view ids it looks up.
     */
    public final boolean   compactLayout;

    @Override
    public final int getItemCount() {
        // Counts the filtered list, so after a filter the view shows only the matches.
        return this.filteredActivities.size();
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        int      layout = this.compactLayout ? R.layout.item_designed_act_card : R.layout.item_designed_act;
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new ActivityViewHolder(inflate);
    }


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final ActivityViewHolder h = (ActivityViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(h, "holder");
        try {
            // The act is stored on the holder, and the click lambdas below read h.activity when
            // clicked, so a recycled holder always acts on the act it currently shows.
            h.activity = filteredActivities.get(i);
            final ActivityKind actKind = ActivityKind.Companion.fromId(h.activity.aid);
            h.titleView.setText(h.activity.name);
            h.areaView.setText(actKind.getName(this.context));
            // expDur and maxDur are divided by 60 before being formatted as minutes, and integer
            // division drops any remainder: 3599 becomes 59.
            h.targetDurView.setText(WorkLifeUtils.INSTANCE.formatMinutesClock(h.activity.expDur / 60));
            h.limitDurView.setText(WorkLifeUtils.INSTANCE.formatMinutesClock(h.activity.maxDur / 60));
            // The foreground and end icon are reset on every bind because holders are recycled.
            // Without this, a locked overlay or unlocked icon from a previous act would remain on
            // the card.
            h.titleView
             .setForeground(null);
            h.titleView
             .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (this.actionListener != null) {
                // In pick mode the edit button is always hidden.
                h.editButton
                 .setVisibility(8);
                // Starting is offered only when autoFlag is 0 and the act is within the reached
                // level; with unlockLevel 3, unlockedLevel 1 to 3 qualify.
                if ((h.activity.autoFlag == 0) && (h.activity.unlockedLevel <= this.unlockLevel)) {
                    // With unlockLevel 3, only acts with unlockedLevel 3 get the icon; at
                    // unlockLevel 1 no act gets it.
                    if ((this.unlockLevel > 1) && (h.activity.unlockedLevel == this.unlockLevel)) {
                        h.titleView
                         .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlocked, 0);
                    }
                    h.addPastButton
                     .setVisibility(0);
                    h.startButton
                     .setVisibility(0);
                    h.helpButton
                     .setVisibility(8);

                    // Click listeners are set on every bind, replacing those left from the
                    // holder's previous act.
                    h.addPastButton
                     .setOnClickListener(v -> actionListener.onPastActRequested(h.activity));
                    h.startButton
                     .setOnClickListener(v -> actionListener.onActSelected(v, h.activity));
                }
                else {
                    // Acts above the unlocked level are shown greyed out
                    if (h.activity.unlockedLevel > this.unlockLevel) {
                        h.titleView
                         .setForeground(AppCompatResources.getDrawable(this.context, R.drawable.locked_foreground));
                    }
                    // This branch also covers acts within the level whose autoFlag is not 0; they
                    // get no overlay but still show only the help button.
                    h.addPastButton
                     .setVisibility(8);
                    h.startButton
                     .setVisibility(8);
                    h.helpButton
                     .setVisibility(0);

                    h.helpButton
                     .setOnClickListener(v -> actionListener.onLockedActSelected(v, h.activity));
                }
            }
            else if (this.selectionListener != null) {
                // In selection mode the start and add-past buttons are always hidden.
                h.addPastButton
                 .setVisibility(8);
                h.startButton
                 .setVisibility(8);
                // Built-in acts (uid 0) can only ask for help. The user's own acts get the edit
                // button instead.
                if ((h.activity.uid == 0)) {
                    // Locked and newly unlocked marks follow the same level rule as in pick mode,
                    // but autoFlag plays no part here.
                    if (h.activity.unlockedLevel > this.unlockLevel) {
                        h.titleView
                         .setForeground(AppCompatResources.getDrawable(this.context, R.drawable.locked_foreground));
                    }
                    else if ((this.unlockLevel > 1) && (h.activity.unlockedLevel == this.unlockLevel)) {
                        h.titleView
                         .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlocked, 0);
                    }

                    h.editButton
                     .setVisibility(8);
                    h.helpButton
                     .setVisibility(0);
                    h.helpButton
                     .setOnClickListener(v -> selectionListener.onActClick(v, h.activity));
                }
                else {
                    // User acts are never drawn as locked, whatever their unlockedLevel, since the
                    // overlay was cleared above.
                    h.helpButton
                     .setVisibility(8);
                    h.editButton
                     .setVisibility(0);
                    h.editButton
                     .setOnClickListener(v -> selectionListener.onEditAct(h.activity));
                }
            }
            if (this.textSize > 0.0f) {
                h.areaView
                 .setTextSize(this.textSize);
            }

            h.areaView
             .setBackgroundColor(actKind.getColor(this.context));
        }
        catch (Exception e) {
            // Any exception while binding is logged and swallowed, so the card may be left partly
            // filled instead of the list crashing.
            ErrorLogger.log(e,
                            ": ",
                            WorkLifeUtils.INSTANCE,
                            this.logTag);
        }
    }


    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // Attaching the adapter installs a vertical LinearLayoutManager, replacing any layout
        // manager set on the RecyclerView before.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }


    /**
     * Rebuilds filteredActivities from activities with a case-insensitive substring match on the
     * trimmed pattern, then notifies the view.
     */
    public final void filterActivities(String pattern) {
        Intrinsics.stringPlus("filterActs: ", pattern);
        String logTag = this.logTag;
        try {
            // With zero entries the match loop below is skipped.
            int     size   = this.activities == null ? 0 : this.activities.size();
            this.filteredActivities.clear();
            // A null pattern, or one that is only whitespace, leaves lower empty, which restores
            // the full list.
            CharSequence lower = "";
            if (pattern != null) {
                String trimmed = StringsKt.trim((CharSequence) pattern).toString();
                if (trimmed != null) {
                    // Locale.ROOT keeps lowercasing independent of the device language; the
                    // pattern and every name use it, so they compare consistently.
                    lower = trimmed.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lower, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                }
            }
            if (lower.length() == 0) {
                this.filteredActivities.addAll(this.activities);
            }
            else {
                if (size > 0) {
                    // An act matches when either its name or its area name contains the pattern
                    for (int i = 0; ; ) {
                        int newI = i + 1;
                        Act activity = this.activities.get(i);
                        Locale locale = Locale.ROOT;
                        Intrinsics.checkNotNull(activity.name);
                        String lower2 = activity.name
                                                .toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lower2, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                        // The name is tried first, and the area name is looked up only when it
                        // fails, so each act is added at most once. For the pattern "ar", an act
                        // named Garden matches by name.
                        if (StringsKt.contains(lower2, lower, false)) {
                            this.filteredActivities.add(activity);
                        }
                        else {
                            String areaName = ActivityKind.Companion.fromId(activity.aid)
                                                                    .getName(this.context);
                            String lower3 = areaName.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(lower3, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                            if (StringsKt.contains(lower3, lower, false)) {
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
            // Reached only after the list is rebuilt without an exception, so the view redraws
            // every row from filteredActivities.
            super.notifyDataSetChanged();
        }
        catch (Exception e) {
            ErrorLogger.log(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }


    /**
     * Only context is null-checked. The caller's list is kept by reference, while a separate
     * ArrayList copy becomes the filtered list, so filtering never modifies the caller's list.
     */
    public ActivityCardAdapter(final int unlockLevel,
                               final List<? extends Act> activities,
                               final Context context,
                               final ActPickListener actionListener,
                               final ActSelectionListener selectionListener,
                               final float textSize,
                               final boolean compactLayout) {
        super();
        Intrinsics.checkNotNullParameter(context, "mContext");
        this.unlockLevel = unlockLevel;
        this.activities = (List<Act>) activities;
        this.context = context;
        this.actionListener = actionListener;
        this.selectionListener = selectionListener;
        this.textSize = textSize;
        this.compactLayout = compactLayout;
        this.logTag = "WLBalance.DARvAdp";
        // Starts unfiltered, showing every act.
        this.filteredActivities = new ArrayList<>(activities);
    }


    /**
     * Holds one card's views, found once per inflated layout, plus the act currently bound to it.
     */
    public final class ActivityViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on every bind; click lambdas read it at click time.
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
            Intrinsics.checkNotNullParameter(view, "view");
            // The whole card is made clickable, though this adapter sets no click listener on it.
            view.setClickable(true);
            this.itemView = view;
            // Each lookup is checked at once, so a layout missing one of these ids fails when the
            // holder is created, not later during binding.
            final View findViewById = view.findViewById(R.id.tvTask);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.tvTask)");
            this.titleView = (TextView) findViewById;
            final View findViewById2 = view.findViewById(R.id.tvArea);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.tvArea)");
            this.areaView = (TextView) findViewById2;
            final View findViewById3 = view.findViewById(R.id.tvTargetDur);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.tvTargetDur)");
            this.targetDurView = (TextView) findViewById3;
            final View findViewById4 = view.findViewById(R.id.tvLimitDur);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.tvLimitDur)");
            this.limitDurView = (TextView) findViewById4;
            final View findViewById5 = view.findViewById(R.id.btnAddPast);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.btnAddPast)");
            this.addPastButton = (TextView) findViewById5;
            final View findViewById6 = view.findViewById(R.id.btnStartAct);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.btnStartAct)");
            this.startButton = (TextView) findViewById6;
            final View findViewById7 = view.findViewById(R.id.btnEditAct);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.btnEditAct)");
            this.editButton = (TextView) findViewById7;
            final View findViewById8 = view.findViewById(R.id.btnHelp);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "view.findViewById(R.id.btnHelp)");
            this.helpButton = (TextView) findViewById8;
        }
    }

}
