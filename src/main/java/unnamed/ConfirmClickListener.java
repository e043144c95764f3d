package unnamed;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements View.OnClickListener
{
    public final ReflectionDialogFragment owner;

    public ConfirmClickListener(ReflectionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ReflectionDialogFragment fragment = owner;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        SleepCallback callback = fragment.listener;
        // With no listener set, the click does nothing. Any button routed here confirms with true;
        // unanswered questions or no rating keep the dialog open with validateAnswers' error.
        if (callback != null && fragment.validateAnswers()) {
            callback.confirm(true);
        }
    }
}
