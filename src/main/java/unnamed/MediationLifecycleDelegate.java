/*
 * Forwards pause, resume and destroy to a mediation adapter's delegate, turning any failure into a
 * logged warning instead of a thrown exception. Each call wraps a Throwable from the delegate in
 * AdLoadException and catches it one level out to log it.
 */
package unnamed;

import android.content.Context;

public final class MediationLifecycleDelegate implements MediationLifecycleListener {
    public final AdapterInstance adapter;

    @Override
    public final void onPause(Context context) {
        try {
            try {
                this.adapter.delegate.onPause();
            } catch (Throwable e) {
                // Catching Throwable means Errors from the adapter are wrapped and logged here
                // too, rather than propagating to the caller.
                throw new AdLoadException(e);
            }
        } catch (AdLoadException e) {
            AdLog.warn("Cannot invoke onPause for the mediation adapter.", e);
        }
    }

    @Override
    public final void onResume(Context context) {
        try {
            try {
                this.adapter.delegate.onResume();
            } catch (Throwable e) {
                throw new AdLoadException(e);
            }
            // On resume with a non-null context, the adapter also receives that context wrapped in
            // a ContextObjectWrapper. If onResume itself throws, this step is skipped and only the
            // warning is logged.
            if (context != null) {
                try {
                    this.adapter.delegate.onContextChanged(new ContextObjectWrapper<>(context));
                } catch (Throwable e) {
                    throw new AdLoadException(e);
                }
            }
        } catch (AdLoadException e) {
            AdLog.warn("Cannot invoke onResume for the mediation adapter.", e);
        }
    }

    @Override
    public final void onDestroy(Context context) {
        try {
            try {
                this.adapter.delegate.onDestroy();
            } catch (Throwable e) {
                throw new AdLoadException(e);
            }
        } catch (AdLoadException e) {
            AdLog.warn("Cannot invoke onDestroy for the mediation adapter.", e);
        }
    }

    public MediationLifecycleDelegate(AdapterInstance adapterInstance) {
        this.adapter = adapterInstance;
    }
}
