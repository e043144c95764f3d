/*
 * Feeds a RecyclerView with BalanceQuest cards: each row shows the quest's category icon and
 * colour, task, target, progress and bonus, plus a claim button whose icon, tint and clickability
 * follow the quest's ClaimState. Binding stores the quest on the holder, so the click listeners
 * can act on it; they receive both the adapter and the holder and can reach the shared
 * QuestListener. On attach the adapter installs a vertical LinearLayoutManager. Every bound row
 * uses one text size, computed once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public final class BalanceQuestAdapter extends RecyclerView.Adapter<BalanceQuestAdapter.QuestViewHolder>
{

    public final List<BalanceQuest> quests;
    public final Context context;
    public final QuestListener listener;
    public final String logTag = "WLBalance.BalQuestRvA";
    public final float textSize;

    /**
     * Creates new adapter.
     *
     * @param quests Collection of quests to show.
     */
    public BalanceQuestAdapter(List<BalanceQuest> quests, Context context, QuestListener listener) {
        super();
        this.quests = quests;
        this.context = context;
        this.listener = listener;
        // Computed once and shared by every row; for example, a small text size of 15 sp gives 12
        // sp for the progress and bonus text.
        textSize = WorkLifeUtils.INSTANCE.getSmallTextSizeSp(context) *
                    0.8F;
    }

    @Override
    public QuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ErrorLogger.inflate(parent, "parent", R.layout.item_balance_quest, parent, false);
        return new QuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestViewHolder holder, int position) {
        // Any exception during binding is logged under logTag instead of propagating, so a bad
        // quest leaves its row partly bound rather than breaking the list.
        try {
            // With a null list getItemCount reports zero, so this branch only guards a stray bind;
            // the holder then keeps no quest and its views are left unchanged.
            holder.quest = this.quests == null ? null : this.quests.get(position);
            if (holder.quest != null) {
                holder.icon.setContentDescription(holder.quest.category.getName(context));
                holder.icon.setBackground(AppCompatResources.getDrawable(context,
                        holder.quest.iconRes));
                holder.icon.setBackgroundTintList(AppCompatResources.getColorStateList(context,
                        holder.quest.colorRes));
                holder.title.setText(holder.quest.task);
                holder.target.setText(holder.quest.getFmtProgress(holder.quest.target));
                holder.progress.setText(context.getString(R.string.lbl_progress,
                        holder.quest.getFmtProgress(holder.quest.progress)));
                holder.bonus.setText(holder.quest.getBonusText(context));
                holder.progress.setTextSize(textSize);
                holder.bonus.setTextSize(textSize);
                // CLAIMED shows the done icon; UNCLAIMED and UNAVAILABLE both show the gift icon.
                holder.claimButton.setBackground
                        (AppCompatResources.getDrawable(context,
                                holder.quest.state.id == BalanceQuest.ClaimState.CLAIMED.id ?
                                        R.drawable.ic_done : R.drawable.ic_gift));
                holder.claimButton.setClickable(
                        holder.quest.state.id == BalanceQuest.ClaimState.UNCLAIMED.id);
                // UNAVAILABLE is tinted with the dark background colour, CLAIMED with the positive
                // colour, and any other state, such as UNCLAIMED, with the accent colour.
                holder.claimButton.setBackgroundTintList(
                        AppCompatResources.getColorStateList(context, holder.quest.state ==
                                BalanceQuest.ClaimState.UNAVAILABLE ?
                                R.color.colorBackgroundDark :
                                holder.quest.state ==
                                        BalanceQuest.ClaimState.CLAIMED ?
                                        R.color.colorPositive :
                                        R.color.colorAccent));
                // Only an unclaimed quest gets a claim click listener, while the card listener
                // below is set for every bound quest.
                if (holder.quest.state.id ==
                        BalanceQuest.ClaimState.UNCLAIMED.id) {
                    holder.claimButton.setOnClickListener(new QuestClickListener(this, holder));
                }
                holder.card.setOnClickListener(new QuestCardClickListener(this, holder));
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex, WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public int getItemCount()
    {
        return quests == null ? 0 : quests.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Because the adapter sets the layout manager itself, whoever attaches it need not supply
        // one; any manager set earlier is replaced.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public final class QuestViewHolder extends RecyclerView.ViewHolder {

        public final MaterialCardView card;
        public final ImageView icon;
        public final TextView title;
        public final TextView target;
        public final TextView progress;
        public final TextView bonus;
        public final TextView claimButton;
        public BalanceQuest quest;

        public QuestViewHolder(View view)
        {
            super(view);
            // The root of the item layout must be a MaterialCardView, or the cast below throws
            // ClassCastException.
            view.setClickable(false);
            card = (MaterialCardView) view;
            icon = view.findViewById(R.id.ivQuest);
            title = view.findViewById(R.id.tvTask);
            target = view.findViewById(R.id.tvTarget);
            progress = view.findViewById(R.id.tvProgress);
            bonus = view.findViewById(R.id.tvBonus);
            claimButton = view.findViewById(R.id.btnClaim);
        }

    }
}
