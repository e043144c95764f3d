/*
 * q54 subclass that forwards callbacks to an ff3 policy. Errors, given as jk2 or gk2, are wrapped
 * in df3 before N0; n and p pass q92::c, and q calls zza.
 */
package unnamed;

public class ReportingCallbacks extends q54 {

    public final ff3 policy;

    public ReportingCallbacks(final j83 adSignals,
                              final ue3 adListeners,
                              final e93 clickListeners,
                              final t93 viewBinding,
                              final y93 timeSource,
                              final z83 loadListeners,
                              final gc3 appEventListeners,
                              final mf3 videoListeners,
                              final sa3 requestInfo,
                              final ff3 policy,
                              final cc3 rewardListeners) {
        // The super call takes loadListeners last and appEventListeners sixth, so its argument
        // order differs from this constructor's parameter order.
        super(adSignals, adListeners, clickListeners, viewBinding, timeSource, appEventListeners, requestInfo, videoListeners, rewardListeners, loadListeners);
        this.policy = policy;
    }


    @Override
    public final void f4(jk2 errorEvent) {
        tc3 listener = this.policy;
        // A gk2 is rebuilt from the event's b() and d() values, so both error paths hand df3 the
        // same type.
        gk2 error = new gk2(errorEvent.b(), errorEvent.d());
        listener.N0(new df3(error));
    }


    @Override
    public final void n() {
        this.policy.N0(q92::c);
    }


    @Override
    public final void p() {
        this.policy.N0(q92::c);
    }


    @Override
    public final void q() {
        this.policy.zza();
    }


    @Override
    public final void r1(gk2 error) {
        this.policy.N0(new df3(error));
    }
}
