/*
 * Unpacks incoming binder calls for the client ad API and answers each with a service object
 * written back into the reply parcel. dispatchTransaction switches on the transaction code and
 * reads that code's arguments from the data parcel in a fixed order. It then passes them to a
 * ClientApi method, builds a component through AdComponent, or constructs a helper object
 * directly. Most branches leave the object in result and share one tail that writes the
 * no-exception marker and the object. Cases 3, 4, 5, 7 and 11 write their own reply and return
 * early, and unknown codes return false.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.ClientApi;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Several cases call methods through a cast of this to ClientApi, so those cases throw
 * ClassCastException on any other subclass.
 */
public abstract class ClientApiStub extends BinderStub implements IAdServiceInterface {

    /**
     * Returns true once a reply has been written. Each case must read its values in exactly the
     * order the sender wrote them, because Parcel reads are sequential and one mismatch shifts
     * every later value.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Stays null except in case 16, where a non-null binder turns it into a local or proxied
        // listener.
        H5AdsEventListener listener = null;
        IInterface result;
        BinderStub stub;
        switch (code) {
            case 1:
                {
                    // Case 1 reads a wrapped context, an ad config, the ad unit id, an adapter
                    // source and the client version, then passes them to ClientApi.a5.
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdConfigParcel adConfig = ParcelHelper.readParcelable(data, AdConfigParcel.CREATOR);
                    String adUnitId = data.readString();
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    result = ((ClientApi) this).a5(wrapped, adConfig, adUnitId, adapterSource, clientVersion);
                    break;
                }
            case 2:
                {
                    // Same argument layout as case 1, handed to C3 instead.
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdConfigParcel adConfig = ParcelHelper.readParcelable(data, AdConfigParcel.CREATOR);
                    String adUnitId = data.readString();
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    result = ((ClientApi) this).C3(wrapped, adConfig, adUnitId, adapterSource, clientVersion);
                    break;
                }
            case 3:
                {
                    // This layout has no ad config: context, ad unit id, adapter source, then
                    // version.
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    String adUnitId = data.readString();
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    Context context = (Context) ContextObjectWrapper.unwrap(wrapped);
                    AdComponent component = AdComponent.create(context, adapterSource, clientVersion);
                    // The AdManagerStub is written here and the method returns, bypassing the
                    // shared tail below.
                    stub = new AdManagerStub(component, context, adUnitId);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, stub);
                    return true;
                }
            case 4:
            case 7:
                {
                    // Codes 4 and 7 still consume their one expected binder argument, then reply
                    // with a null object.
                    WrappedObject.Stub.asInterface(data.readStrongBinder());
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, null);
                    return true;
                }
            case 5:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    WrappedObject wrapped1 = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    // Both wrapped objects are unwrapped and cast to FrameLayout, so any other
                    // type throws ClassCastException.
                    FrameLayout layout = (FrameLayout) ContextObjectWrapper.unwrap(wrapped);
                    FrameLayout layout1 = (FrameLayout) ContextObjectWrapper.unwrap(wrapped1);
                    NativeViewDelegate delegate = new NativeViewDelegate(layout, layout1, 212910000);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, delegate);
                    return true;
                }
            case 6:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    Context context = (Context) ContextObjectWrapper.unwrap(wrapped);
                    // Builds a fresh AdComponent for this call and takes its context builder,
                    // whose context is set before build() is called.
                    ContextComponentBuilder builder = AdComponent.create(context, adapterSource, clientVersion).getContextBuilder();
                    Objects.requireNonNull(builder);
                    Objects.requireNonNull(context);
                    builder.context = context;
                    // The built component's service provider supplies the returned
                    // ContextAdService.
                    result = (ContextAdService) builder.build().service.get();
                    break;
                }
            case 8:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    // Only the wrapped object is read, and it goes to U.
                    result = ((ClientApi) this).U(wrapped);
                    break;
                }
            case 9:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    // Uses createLite, which takes no adapter source, and returns its version
                    // component.
                    result = AdComponent.createLite((Context) ContextObjectWrapper.unwrap(wrapped), clientVersion).getVersionComponent();
                    break;
                }
            case 10:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdConfigParcel adConfig = ParcelHelper.readParcelable(data, AdConfigParcel.CREATOR);
                    String adUnitId = data.readString();
                    int clientVersion = data.readInt();
                    // Like case 1 but without an adapter source, so the four values go to H2.
                    result = ((ClientApi) this).H2(wrapped, adConfig, adUnitId, clientVersion);
                    break;
                }
            case 11:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    WrappedObject wrapped1 = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    WrappedObject wrapped2 = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    // The three wrapped objects must unwrap to a View and then two HashMaps, in
                    // that order, or the casts throw.
                    View view = (View) ContextObjectWrapper.unwrap(wrapped);
                    HashMap firstMap = (HashMap) ContextObjectWrapper.unwrap(wrapped1);
                    HashMap secondMap = (HashMap) ContextObjectWrapper.unwrap(wrapped2);
                    stub = new NativeAdHelper(view, firstMap, secondMap);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, stub);
                    return true;
                }
            case 12:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    String adUnitId = data.readString();
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    // Same layout as case 3, delegated to N0.
                    result = ((ClientApi) this).N0(wrapped, adUnitId, adapterSource, clientVersion);
                    break;
                }
            case 13:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdConfigParcel adConfig = ParcelHelper.readParcelable(data, AdConfigParcel.CREATOR);
                    String adUnitId = data.readString();
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    Context context = (Context) ContextObjectWrapper.unwrap(wrapped);
                    // Case 13 wires its dependency graph by hand. The context and ad unit id go
                    // into the builder, are checked, and are then wrapped in InstanceHolders that
                    // every factory below shares.
                    AdUnitComponentBuilder builder = AdComponent.create(context, adapterSource, clientVersion).getComponentBuilder();
                    Objects.requireNonNull(builder);
                    Objects.requireNonNull(adUnitId);
                    builder.adUnitId = adUnitId;
                    Objects.requireNonNull(context);
                    builder.context = context;
                    // requireNonNull on the raw arguments runs first, so a null ad unit id or
                    // context throws NullPointerException before these builder checks.
                    BuilderChecks.checkNotNull(context, Context.class);
                    BuilderChecks.checkNotNull(builder.adUnitId, String.class);
                    AdComponentModule module = builder.module;
                    Context builderContext = builder.context;
                    String builderAdUnitId = builder.adUnitId;
                    Objects.requireNonNull(builderContext, "instance cannot be null");
                    InstanceHolder contextHolder = new InstanceHolder<>(builderContext);
                    Objects.requireNonNull(builderAdUnitId, "instance cannot be null");
                    InstanceHolder adUnitIdHolder = new InstanceHolder<>(builderAdUnitId);
                    Provider<ConfigProvider> configProvider = module.configProvider;
                    Provider<SignalsProvider> signalsProvider = module.signalsProvider;
                    // Request path: a QueryMapFactory built from the config and signals providers
                    // feeds a RequestCoordinator.
                    QueryMapFactory queryMapFactory = new QueryMapFactory(contextHolder, configProvider, signalsProvider);
                    ConfigHelper configHelper = new ConfigHelper(configProvider);
                    Provider configCache;
                    // Each factory is wrapped in LazyProvider unless it already is one, and the
                    // instanceof test keeps an existing LazyProvider from being wrapped twice.
                    if ((Object) configHelper instanceof LazyProvider) {
                        configCache = configHelper;
                    } else {
                        configCache = new LazyProvider<>(configHelper);
                    }
                    Provider<Executor> executorProvider = module.executorProvider;
                    Provider<AdComponent> adComponentProvider = module.adComponentProvider;
                    SchedulerModule schedulerModule = SchedulerModules.INSTANCE;
                    // configCache is passed to both the request and the signals paths, so both use
                    // the same provider instance.
                    RequestCoordinator requestCoordinator = new RequestCoordinator(contextHolder, executorProvider, adComponentProvider, queryMapFactory, configCache, schedulerModule);
                    Provider requestCache = (Object) requestCoordinator instanceof LazyProvider ? requestCoordinator : new LazyProvider<>(requestCoordinator);
                    Provider<AdComponent> dispatcherComponentProvider = module.adComponentProvider;
                    Provider<TimeSource> clockProvider = module.clockProvider;
                    // The dispatcher combines the component provider, the context and ad unit id
                    // holders, the cached coordinator, the config cache and the clock provider.
                    Provider requestDispatcher = new RequestDispatcher(dispatcherComponentProvider, contextHolder, adUnitIdHolder, requestCache, configCache, clockProvider);
                    Provider requestDispatcherCache = !(requestDispatcher instanceof LazyProvider) ? new LazyProvider<>(requestDispatcher) : requestDispatcher;
                    Provider<ConfigProvider> signalsConfigProvider = module.configProvider;
                    Provider<SignalsProvider> signalsSourceProvider = module.signalsProvider;
                    // The signals path mirrors the request path but gets no clock provider.
                    SignalsFactory signalsFactory = new SignalsFactory(contextHolder, signalsConfigProvider, signalsSourceProvider);
                    Provider<Executor> signalsExecutorProvider = module.executorProvider;
                    Provider<AdComponent> signalsComponentProvider = module.adComponentProvider;
                    SignalsCoordinator signalsCoordinator = new SignalsCoordinator(contextHolder, signalsExecutorProvider, signalsComponentProvider, signalsFactory, configCache, schedulerModule);
                    Provider signalsCache = (Object) signalsCoordinator instanceof LazyProvider ? signalsCoordinator : new LazyProvider<>(signalsCoordinator);
                    Provider<AdComponent> signalsDispatcherComponentProvider = module.adComponentProvider;
                    Provider signalsDispatcher = new SignalsDispatcher(signalsDispatcherComponentProvider, contextHolder, adUnitIdHolder, signalsCache, configCache);
                    Provider signalsDispatcherCache = !(signalsDispatcher instanceof LazyProvider) ? new LazyProvider<>(signalsDispatcher) : signalsDispatcher;
                    // Newer clients get the signals-based service, older ones the request-based one
                    Flag<Integer> versionFlag = Flags.flagVersion;
                    // Only the chosen provider's get() is called. The test is >=, so a client
                    // version exactly equal to the flag value already takes the signals branch.
                    result = clientVersion >= FlagsHolder.INSTANCE.reader.getValue(versionFlag).intValue() ? (SignalsAdService) signalsDispatcherCache.get() : (RequestAdService) requestDispatcherCache.get();
                    break;
                }
            case 14:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    // Same argument layout as case 6, returning the ad loader component.
                    result = AdComponent.create((Context) ContextObjectWrapper.unwrap(wrapped), adapterSource, clientVersion).getAdLoaderComponent();
                    break;
                }
            case 15:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    // Same layout again, returning the ad unit loader component.
                    result = AdComponent.create((Context) ContextObjectWrapper.unwrap(wrapped), adapterSource, clientVersion).getAdUnitLoaderComponent();
                    break;
                }
            case 16:
                {
                    WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
                    AdapterSource adapterSource = AdapterSourceStub.asInterface(data.readStrongBinder());
                    int clientVersion = data.readInt();
                    // Case 16 adds a fourth argument, a listener binder that may be null.
                    IBinder binder = data.readStrongBinder();
                    if (binder != null) {
                        // queryLocalInterface yields the local object when the binder lives in
                        // this process. Otherwise calls go through an H5AdsEventListenerProxy
                        // wrapping the raw binder.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.h5.client.IH5AdsEventListener");
                        if (localInterface instanceof H5AdsEventListener) {
                            listener = (H5AdsEventListener) localInterface;
                        } else {
                            listener = new H5AdsEventListenerProxy(binder);
                        }
                    }
                    Context context = (Context) ContextObjectWrapper.unwrap(wrapped);
                    H5ComponentBuilder builder = AdComponent.create(context, adapterSource, clientVersion).getH5Builder();
                    Objects.requireNonNull(builder);
                    Objects.requireNonNull(context);
                    builder.context = context;
                    // A null listener binder leaves listener null, so this throws
                    // NullPointerException and no component is built.
                    Objects.requireNonNull(listener);
                    builder.h5Listener = listener;
                    BuilderChecks.checkNotNull(builder.context, Context.class);
                    BuilderChecks.checkNotNull(builder.h5Listener, H5AdsEventListener.class);
                    AdComponentModule module = builder.module;
                    Context builderContext = builder.context;
                    H5AdsEventListener h5Listener = builder.h5Listener;
                    // A new H5AdsComponent is built from the module, context and listener, and its
                    // service provider supplies the result.
                    result = (H5AdsService) new H5AdsComponent(module, builderContext, h5Listener).service.get();
                    break;
                }
            default:
                // Unknown codes write nothing to reply.
                return false;
        }
        // Shared tail for every case that set result: the no-exception marker goes before the
        // object, the usual binder reply layout of status followed by payload.
        reply.writeNoException();
        ParcelHelper.writeParcelable(reply, result);
        return true;
    }

    public ClientApiStub() {
        // Registers this stub under the IClientApi interface descriptor.
        super("com.google.android.gms.ads.internal.client.IClientApi");
    }
}
