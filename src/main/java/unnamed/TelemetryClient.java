/*
 * Client for the client telemetry service. RemoteServiceClient calls these overrides to get the
 * service descriptor, start action, feature list, minimum APK version and extra connect arguments,
 * and to wrap the bound IBinder. The TelemetryOptions given at construction supply the optional
 * api name placed in the extras.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Objects;

public final class TelemetryClient extends RemoteServiceClient
{
    public final TelemetryOptions clientOptions;

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        TelemetryServiceProxy helper;
        // A null binder yields null. A binder whose local interface is already a
        // TelemetryServiceProxy is reused; otherwise a new proxy wraps the binder.
        if (binder == null) {
            helper = null;
        } else {
            // This descriptor matches getServiceDescriptor, which lets the lookup find an
            // in-process implementation.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (localInterface instanceof TelemetryServiceProxy) {
                helper = (TelemetryServiceProxy)localInterface;
            } else {
                helper = new TelemetryServiceProxy(binder);
            }
        }
        return helper;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final ApiFeature[] getFeatures() {
        return TelemetryFeatures.features;
    }

    @Override
    public final Bundle buildExtraArgs() {
        TelemetryOptions options = clientOptions;
        // Throws NullPointerException if the client was built without options.
        Objects.requireNonNull(options);
        Bundle bundle = new Bundle();
        String apiName = options.api;
        // A null api leaves the bundle empty instead of storing a null entry.
        if (apiName != null) {
            bundle.putString("api", apiName);
        }
        return bundle;
    }

    @Override
    public final int getMinApkVersion() {
        return 203390000;
    }

    public TelemetryClient(Context context, Looper looper, ClientConfig config, TelemetryOptions options, ConnectedListener connectedListener, ConnectionFailedListener failedListener) {
        super(context, looper, 270, config, connectedListener, failedListener);
        clientOptions = options;
    }
}
