/*
 * Finishes a binder-based service connection. It checks that the bound binder reports the
 * descriptor the client expects, builds the service interface, and moves the client into its
 * connected state before notifying the connected listener. Failures go first to the client's
 * failed listener and then to the client's own failure handling.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Objects;

public final class ConnectionCheckTask extends ServiceCallbackTask {
    public final ApiClient serviceClient;
    public final IBinder binder;

    @Override
    public final boolean verifyBinder() {
        String interfaceDescriptor;
        try {
            IBinder iBinder = this.binder;
            // A null binder throws here instead of returning false. Only a RemoteException from
            // the descriptor query becomes false.
            Objects.requireNonNull(iBinder, "null reference");
            interfaceDescriptor = iBinder.getInterfaceDescriptor();
        } catch (RemoteException unused) {
            return false;
        }
        // A binder for a different interface is rejected before any interface object is created.
        if (!serviceClient.getServiceDescriptor().equals(interfaceDescriptor)) {
            String.valueOf(serviceClient.getServiceDescriptor()).length();
            String.valueOf(interfaceDescriptor).length();
            return false;
        }
        IInterface service = serviceClient.createServiceInterface(this.binder);
        // replaceState is tried from state 2 and then from state 3, each toward state 4. Success
        // needs a non-null interface and one of the two attempts to succeed; otherwise the method
        // returns false.
        if (service != null
                && (ApiClient.replaceState(serviceClient, 2, 4, service)
                || ApiClient.replaceState(serviceClient, 3, 4, service))) {
            serviceClient.lastResult = null;
            Bundle connectionHint = serviceClient.getConnectionHint();
            ApiClient.ConnectedListener connectedListener = serviceClient.connectedListener;
            if (connectedListener != null) {
                connectedListener.onConnected(connectionHint);
            }
            return true;
        }
        return false;
    }

    public ConnectionCheckTask(ApiClient apiClient, int i, IBinder iBinder, Bundle bundle) {
        super(apiClient, i, bundle);
        this.serviceClient = apiClient;
        this.binder = iBinder;
    }

    @Override
    public final void onResult(ConnectionStatus status) {
        ApiClient.FailedListener failedListener = serviceClient.failedListener;
        if (failedListener != null) {
            failedListener.onFailed(status);
        }
        // The failed listener is told first, then the client records the failure.
        serviceClient.handleFailure(status);
    }
}
