/*
 * Picks the first adapter name whose request can be created and points that request's listener at
 * a ResultFuture. It then runs the load as a chain of flow stages: a synchronous adapter load
 * call, an acknowledgement that also awaits the listener's future, and a wrap step whose future is
 * returned.
 */
package unnamed;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Loads an ad through the first mediation adapter that accepts the request.
 */
public final class MediationAdLoader<AdT, AdapterT, ListenerT extends AdapterListener>
	implements LoadTaskFactory<AdT> {

	public final CallbackExecutor scheduler;
	public final TaskFlow executor;
	public final AdapterProvider<AdapterT, ListenerT> adapterProvider;
	public final AdLoaderLauncher<AdT, AdapterT, ListenerT> adCreator;

	/**
	 * Constructor.
	 */
	public MediationAdLoader(final TaskFlow executor,
	                  final CallbackExecutor scheduler,
	                  final AdapterProvider<AdapterT, ListenerT> adapterProvider,
	                  final AdLoaderLauncher<AdT, AdapterT, ListenerT> adCreator) {
		this.executor = executor;
		this.scheduler = scheduler;
		this.adCreator = adCreator;
		this.adapterProvider = adapterProvider;
	}

	@Override
	public final ListenableExecutor<AdT> load(final AdRequestContext adRequestContext,
	                                                final AdRequestParams adRequestParams) {
		AdLoadRequest<AdapterT, ListenerT> availableRequest = null;
		// Names are tried in order; the first createRequest that returns without AdLoadException
		// wins, and later names are skipped.
		for (final String adapterName : adRequestParams.adapterNames) {
			try {
				availableRequest =
					adapterProvider.createRequest(adapterName, adRequestParams.adapterConfig);

				break;
			} catch (AdLoadException e) {
				// Continue onto the next adapter.
			}
		}

		if (availableRequest == null) {
			// Reached both when adapterNames is empty and when every name fails, returning a
			// future that has already failed.
			return new ImmediateFailedFuture<>(new AdapterUnavailableException());
		}

		final AdLoadRequest<AdapterT, ListenerT> finalRequest = availableRequest;

		final ResultFuture<Void> adLoadErrorFuture =
			new ResultFuture<>();

		// The delegate is set before the load task starts, so adapter callbacks handled by
		// AdapterLoadListener can reach adLoadErrorFuture.
		finalRequest.listener.setDelegate(new AdapterLoadListener(this,
			finalRequest, adLoadErrorFuture));

		if (adRequestParams.renderTestLabel) {
			Bundle customExtras = adRequestContext.config.targeting.request.extras;
			Bundle rtbExtras = customExtras.getBundle(AdMobAdapter.class.getName());

			// The AdMob extras bundle is keyed by the adapter class name and created on first use,
			// so the flag goes into the Bundle the request already carries.
			if (rtbExtras == null) {
				rtbExtras = new Bundle();
				customExtras.putBundle(AdMobAdapter.class.getName(), rtbExtras);
			}

			rtbExtras.putBoolean("render_test_ad_label", true);
		}

		FlowStage loadCallStage =
			FlowUtils.startTask(new AdapterLoadTask(this,
					adRequestContext, adRequestParams, finalRequest),
				this.scheduler, AdStage.ADAPTER_LOAD_AD_SYN, this.executor);

		StageFuture loadCallFuture = loadCallStage.getFuture();
		// The ACK stage follows the load call's future and is also made to await
		// adLoadErrorFuture.
		FlowStage loadResolveStage =
			loadCallStage.flow.then(AdStage.ADAPTER_LOAD_AD_ACK, loadCallFuture)
				.awaiting(adLoadErrorFuture);

		StageFuture loadResolveFuture = loadResolveStage.getFuture();
		FlowStage wrapStage =
			loadResolveStage.flow.then(AdStage.ADAPTER_WRAP_ADAPTER, loadResolveFuture);

		AdapterWrapFunction wrapFunction = new AdapterWrapFunction(this,
			adRequestContext, adRequestParams, finalRequest);

		return wrapStage.transform(new StageFunction(wrapFunction), wrapStage.flow.executor).getFuture();
	}

	@Override
	public final boolean canLoad(final AdRequestContext adRequestContext,
	                         final AdRequestParams adRequestParams) {
		return !adRequestParams.adapterNames.isEmpty();
	}

	public static final String formatError(final String source, final int code) {
		// The capacity adds 31 to the source length: 20 fixed characters plus up to 11 for an int.
		// For example, ("x", 3) yields "Error from: x, code: 3".
		return new StringBuilder(String.valueOf(source).length() + 31)
			.append("Error from: ")
			.append(source)
			.append(", code: ")
			.append(code)
			.toString();
	}


}
