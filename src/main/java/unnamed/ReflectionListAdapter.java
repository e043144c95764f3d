/*
 * RecyclerView adapter that shows one text-input row for each reflection entry. Each row takes its
 * hint, helper text and answer from the entry at its position. The answer field is enabled only
 * under the condition checked in onBindViewHolder, and disabled fields are recoloured. Typed
 * changes go to a ReflectionTextWatcher built from the adapter, the position and the holder. The
 * adapter installs its own LinearLayoutManager when attached, and errors during binding are logged
 * under its tag instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.R;
import com.google.android.material.textfield.TextInputLayout;
import kotlin.jvm.internal.Intrinsics;

public final class ReflectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final Context context;

 public final class ReflectionViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextInputLayout inputLayout;

        public ReflectionViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(ReflectionListAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(view, "view");
            view.setClickable(true);
            this.itemView = view;
            // The row layout must contain a TextInputLayout with id edAnswer. The null check
            // throws if the id is missing, and the cast fails if it names another view type.
            View findViewById = view.findViewById(R.id.edAnswer);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.edAnswer)");
            TextInputLayout textInputLayout = (TextInputLayout) findViewById;
            this.inputLayout = textInputLayout;
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
                // inputFilters is assigned in the adapter's constructor, which finishes before any
                // holder can be created, so the array is set by the time it is read here.
                editText.setFilters(ReflectionListAdapter.this.inputFilters);
            }
        }
    }

    public final ReflectionNotes reflections;

    public final String logTag;

    @Override
    public int getItemCount() {
        // The row count comes straight from reflections.count, so the adapter must be notified
        // whenever that count changes.
        return this.reflections.count;
    }

  public final InputFilter[] inputFilters;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ReflectionViewHolder reflectionViewHolder = (ReflectionViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(reflectionViewHolder, "holder");
        try {
            ReflectionItem item = this.reflections.getItem(i);
            // A null entry skips all binding for that row.
            if (item != null) {
                reflectionViewHolder.inputLayout.setHint(item.hint);
                reflectionViewHolder.inputLayout.setHelperText(item.helper);
                EditText editText = reflectionViewHolder.inputLayout.getEditText();
                if (editText != null) {
                    editText.setText(item.text);
                }
                // Answers are editable only during the reflection period and while not yet filled
                boolean z = false;
                if (BalancePeriod.REFLECTION.isActiveNow() && !this.reflections.isFilled()) {
                    z = true;
                }
                reflectionViewHolder.inputLayout.setEnabled(z);
                if (!z) {
                    EditText editText2 = reflectionViewHolder.inputLayout.getEditText();
                    // checkNotNull throws if the layout has no EditText; the catch below turns
                    // that into a log entry.
                    Intrinsics.checkNotNull(editText2);
                    editText2.setTextColor(this.context.getColor(R.color.colorSecondaryLight));
                }
                EditText editText4 = reflectionViewHolder.inputLayout.getEditText();
                if (editText4 != null) {
                    editText4.addTextChangedListener(new ReflectionTextWatcher(this, i, reflectionViewHolder));
                }
            }
        } catch (Exception e) {
            // Logging instead of rethrowing keeps the list alive, though the failing row may be
            // left partly bound.
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row layout params suited to it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_reflection, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ReflectionViewHolder(view);
    }

    public ReflectionListAdapter(ReflectionNotes reflection, Context mContext) {
        Intrinsics.checkNotNullParameter(reflection, "reflection");
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.reflections = reflection;
        this.context = mContext;
        this.logTag = "WLBalance.ReflexRvAdp";
        this.inputFilters = new InputFilter[]{DefaultInputFilter.INSTANCE};
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // Replaces any layout manager already set on the RecyclerView each time this adapter is
        // attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }
}
