package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

@DebugMetadata(c = "com.beltevan.worklifebalance.db.SaveUpdatedUserDataTask$run$2$1", f = "SaveUpdatedUserDataTask.kt", l = {}, m = "invokeSuspend")
public final class SaveUpdatedUserDataWork extends SuspendLambda implements Function2 {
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
        SaveUpdatedUserDataWork work = new SaveUpdatedUserDataWork(this.task, this.context, this.userAccount, this.googleAccount, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        work.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        WLBalance otherBalance;
        co8.P(obj);
        Context context = this.context;
        UserAccount account = this.userAccount;

        SaveUpdatedUserDataTask task = this.task;
        Objects.requireNonNull(task);

        try {
            otherBalance = task.database.loadSavedData(account);

            if (otherBalance != null) {
                ApiRegistry.ApiResult<PlayerInfo> apiResult = GamesClientUtils.CLIENT_KEY;
                AdLog.checkNotNull(googleAccount, "GoogleSignInAccount must not be null");

                CloudStore cloudSaveClient = new CloudStore(context, GamesClientUtils.buildOptions(googleAccount));

                AccountProviders companion = AccountProviders.DEFAULT;
                AccountProviders copy = AccountProviders.INSTANCE;

                Task<SnapshotClient.OpenResult<SnapshotData>> openTask = copy.openSnapshot(cloudSaveClient, task.snapshotName, true);
                SnapshotOpenListener listener = new SnapshotOpenListener(task, cloudSaveClient, otherBalance, account);
                ((TaskImpl) openTask).addListener(ExecutorHolder.DEFAULT, listener);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, WorkLifeUtils.INSTANCE, task.tag);
        }

        String taskTag = this.task.tag;
        int[] ids = this.userAccount.ids;
        String joined;
        if (ids == null) {
            joined = null;
        } else {
            // Ids joined with ", "; the result is not used further.
            StringBuilder sb = new StringBuilder();
            sb.append("");
            int count = 0;
            for (int id : ids) {
                if (++count > 1) {
                    sb.append(", ");
                }
                sb.append(String.valueOf(id));
            }
            sb.append("");
            joined = sb.toString();
        }
        String.valueOf(joined);

        return Unit.INSTANCE;
    }

    public SaveUpdatedUserDataWork(SaveUpdatedUserDataTask saveUpdatedUserDataTask, Context context, UserAccount userAccount, GoogleSignInAccount googleSignInAccount, Continuation<? super SaveUpdatedUserDataWork> continuation) {
    super(2, continuation);
    this.task = saveUpdatedUserDataTask;
    this.context = context;
    this.userAccount = userAccount;
    this.googleAccount = googleSignInAccount;
}
}
