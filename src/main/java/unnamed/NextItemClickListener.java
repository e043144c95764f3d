/*
 * Moves the pager forward one item on click. It adds one to the layout manager's k1() value and
 * shows that item from the provider only when the index is below the adapter's c() value.
 */
package unnamed;

import android.view.View;

public class NextItemClickListener implements View.OnClickListener {

    public final ItemPagerFragment owner;

    public final ItemProvider itemProvider;

    public NextItemClickListener(ItemPagerFragment owner, ItemProvider itemProvider) {
        this.owner = owner;
        this.itemProvider = itemProvider;
    }

    @Override
    public void onClick(View view) {
        ItemPagerFragment pager = this.owner;
        int position = pager.getLayoutManager().k1() + 1;
        // For example, k1() returning 4 with c() returning 5 gives position 5, which fails the
        // check, so nothing is shown.
        if (position < pager.recyclerView.getAdapter().c()) {
            pager.showItem(this.itemProvider.getItem(position));
        }
    }
}
