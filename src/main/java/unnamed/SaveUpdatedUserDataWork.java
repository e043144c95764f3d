/*
 * Inner coroutine body that loads the account's updated balance data from the task's database. If
 * there is any, it opens the task's named cloud snapshot through the Play Games snapshots client,
 * creating the snapshot when missing and resolving conflicts by most recent modification. The open
 * result goes to a SnapshotOpenListener on the main thread, together with the client, data and
 * account. Any exception is logged under the task's tag, and the body completes with Unit.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Objects;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.beltevan.worklifebalance.db.SaveUpdatedUserDataTask$run$2$1", f = "SaveUpdatedUserDataTask.kt", l = {}, m = "invokeSuspend")
public final class SaveUpdatedUserDataWork extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SaveUpdatedUserDataTask task;
    public final Context context;
    public final UserAccount userAccount;
    public final GoogleSignInAccount googleAccount;

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        SaveUpdatedUserDataWork work = new SaveUpdatedUserDataWork(this.task, this.context, this.userAccount, this.googleAccount, (Continuation) continuation);
        return (Continuation<Unit>) (Continuation) work;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Runs at once: a fresh instance executes invokeSuspend, and Unit is returned whatever
        // that produced.
        SaveUpdatedUserDataWork work = new SaveUpdatedUserDataWork(this.task, this.context, this.userAccount, this.googleAccount, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        work.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        WLBalance otherBalance;
        ResultKt.throwOnFailure(obj);
        Context context = this.context;
        UserAccount account = this.userAccount;

        SaveUpdatedUserDataTask task = this.task;
        // This check is outside the try block, so a null task throws instead of being logged.
        Objects.requireNonNull(task);

        try {
            otherBalance = task.database.loadUpdatedUserData(account);

            // When no updated data is found, no snapshot is opened and the body just returns Unit.
            if (otherBalance != null) {
                // A missing Google account throws here, and the catch below logs it.
                Preconditions.checkNotNull(googleAccount, "GoogleSignInAccount must not be null");

                SnapshotsClient cloudSaveClient = Games.getSnapshotsClient(context, googleAccount);

                // Passing true creates the snapshot if it does not exist yet.
                Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = cloudSaveClient.open(task.snapshotName, true,
                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
                SnapshotOpenListener listener = new SnapshotOpenListener(task, cloudSaveClient, otherBalance, account);
                // The listener is queued on the main thread, and this body returns without waiting
                // for the open to complete.
                openTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, WorkLifeUtils.INSTANCE, task.tag);
        }

        return Unit.INSTANCE;
    }

    public SaveUpdatedUserDataWork(SaveUpdatedUserDataTask saveUpdatedUserDataTask, Context context, UserAccount userAccount, GoogleSignInAccount googleSignInAccount, Continuation<? super SaveUpdatedUserDataWork> continuation) {
    super(2, (Continuation<Object>) (Continuation) continuation);
    this.task = saveUpdatedUserDataTask;
    this.context = context;
    this.userAccount = userAccount;
    this.googleAccount = googleSignInAccount;
}
}
