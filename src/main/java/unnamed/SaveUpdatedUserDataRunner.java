package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

@DebugMetadata(c = "com.beltevan.worklifebalance.db.SaveUpdatedUserDataTask$run$2", f = "SaveUpdatedUserDataTask.kt", l = {}, m = "invokeSuspend")
public final class SaveUpdatedUserDataRunner extends SuspendLambda implements Function2 {

    public Object scope;
    public final SaveUpdatedUserDataTask task;
    public final Context context;
    public final UserAccount userAccount;
    public final GoogleSignInAccount googleAccount;

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        SaveUpdatedUserDataRunner runner = new SaveUpdatedUserDataRunner(this.task, this.context, this.userAccount, this.googleAccount, (Continuation) continuation);
        runner.scope = obj;
        return (Continuation<Unit>) (Continuation) runner;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        SaveUpdatedUserDataTask task = this.task;
        Context context = this.context;
        UserAccount userAccount = this.userAccount;
        GoogleSignInAccount googleAccount = this.googleAccount;
        if (continuation != null) {
            continuation.getContext();
        }
        co8.P(Unit.INSTANCE);
        return co8.A(scope, Dispatchers.b, null, new SaveUpdatedUserDataWork(task, context, userAccount, googleAccount, null), 2, null);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        co8.P(obj);
        return co8.A((CoroutineScope) this.scope, Dispatchers.b, null, new SaveUpdatedUserDataWork(this.task, this.context, this.userAccount, this.googleAccount, null), 2, null);
    }

    public SaveUpdatedUserDataRunner(SaveUpdatedUserDataTask saveUpdatedUserDataTask, Context context, UserAccount userAccount, GoogleSignInAccount googleSignInAccount, Continuation<? super SaveUpdatedUserDataRunner> continuation) {
        super(2, continuation);
        this.task = saveUpdatedUserDataTask;
        this.context = context;
        this.userAccount = userAccount;
        this.googleAccount = googleSignInAccount;
    }
}
