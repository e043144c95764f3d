package unnamed;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final ReflectionDialogFragment owner;

    public ConfirmClickListener(ReflectionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReflectionDialogFragment fragment = owner;
        Checks.checkNotNullParameter(fragment, "this$0");
        SleepCallback callback = fragment.listener;
        // With no listener set, the click does nothing. Any button routed here confirms with true;
        // which is not checked.
        if (callback != null) {
            callback.confirm(true);
        }
    }
}
