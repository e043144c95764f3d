/*
 * Coroutine body for the outer step of saving updated user data. When it runs, it launches a
 * SaveUpdatedUserDataWork coroutine on the IO dispatcher and returns the resulting Job without
 * waiting for it to finish. create copies the captured task, context, account and Google account
 * into a new instance bound to the given continuation. It also stores the receiving scope, which
 * invokeSuspend then launches from. invoke performs the same launch directly from its scope
 * argument.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

@DebugMetadata(c = "com.beltevan.worklifebalance.db.SaveUpdatedUserDataTask$run$2", f = "SaveUpdatedUserDataTask.kt", l = {}, m = "invokeSuspend")
public final class SaveUpdatedUserDataRunner extends SuspendLambda implements Function2<Object, Object, Object> {

    // Only create sets this field. invokeSuspend casts it to CoroutineScope, so it must hold the
    // scope before the body resumes.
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
        // Unit is never a failure result, so this check always passes.
        ResultKt.throwOnFailure(Unit.INSTANCE);
        // The inner body gets a null continuation because launch builds the running instance
        // through its create method.
        return BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveUpdatedUserDataWork(task, context, userAccount, googleAccount, null));
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveUpdatedUserDataWork(this.task, this.context, this.userAccount, this.googleAccount, null));
    }

    public SaveUpdatedUserDataRunner(SaveUpdatedUserDataTask saveUpdatedUserDataTask, Context context, UserAccount userAccount, GoogleSignInAccount googleSignInAccount, Continuation<? super SaveUpdatedUserDataRunner> continuation) {
        // Arity 2 matches the scope-plus-continuation shape of Function2.
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.task = saveUpdatedUserDataTask;
        this.context = context;
        this.userAccount = userAccount;
        this.googleAccount = googleSignInAccount;
    }
}
