/*
 * An activity that holds the signed-in account and snapshot clients used to sync user data with
 * cloud saves. It starts loading the default snapshot and hands the result to
 * SnapshotLoadCallback. When an account and lbService are both present, it launches a background
 * save on the IO dispatcher. Sign-out goes through a GoogleSignInClient built from the drive
 * sign-in options. Its helpers turn exceptions into status codes, and onDestroy drops its
 * references before the base class runs.
 */
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.SnapshotsClient;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public class SnapshotSyncActivity extends BaseActivity {

	public final String logTag = "WLBalance.SyncAct";

	public GoogleSignInAccount signedInAccount;

	public SnapshotsClient gamesHelper;

	public SnapshotsClient snapshotsClient;

	/** The cloud save read for the restore; null until one is read. */
	public WLBalance lastSavedData;

	/**
	 * Returns the status code of an ApiException, 0 for any other exception, and -1 only if
	 * reading the code itself throws. Example: an ApiException with code 7 returns 7, while an
	 * IOException returns 0.
	 */
	public final int handleException(Exception e, String details) {
		int status;
		try {
			if (e instanceof ApiException) {
				ApiException statusException = (ApiException) e;
				status = statusException.getStatusCode();
			} else {
				status = 0;
			}
		} catch (Exception ee) {
			ErrorLogger.logException(ee, "handleException: ",
					WorkLifeUtils.INSTANCE, logTag);
			status = -1;
		}
		return status;
	}

	/**
	 * Unlike handleException, this casts directly. A non-ApiException therefore fails the cast, is
	 * logged, and yields -1. For an ApiException, the code is logged with its CommonStatusCodes
	 * name before being returned.
	 */
	public final int handleSignInException(Exception exception) {

		int status = -1;
		try {
			ApiException statusException = (ApiException) exception;
			status = statusException.getStatusCode();

			WorkLifeUtils.INSTANCE.log(logTag, status + ": " + CommonStatusCodes.getStatusCodeString(status));

		} catch (Exception ee) {
			ErrorLogger.logException(ee, "handleSignInException: ",
					WorkLifeUtils.INSTANCE, logTag);
		}
		return status;
	}

	/**
	 * Completion is handled by SnapshotLoadCallback. Failures while starting the load are only logged.
	 */
	public final void loadDefaultSnapshot(final UserAccount ua) {
		try {
			snapshotsClient.load(true)
					.addOnCompleteListener(new SnapshotLoadCallback(this, ua));
			
		} catch (Exception e) {
			ErrorLogger.logException(e, "loadDefaultSnapshot: ",
					WorkLifeUtils.INSTANCE, logTag);
		}

	}

	public final void saveUpdatedData(UserAccount ua) {

		try {
			// The save starts only when both an account and lbService are present; otherwise the
			// call does nothing. The coroutine runs in a new MainScope on the IO dispatcher.
			if (signedInAccount != null && lbService != null) {
				BuildersKt.launch(CoroutineScopeKt.MainScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT,
				new SaveUpdatedUserDataRunner(new SaveUpdatedUserDataTask(lbService), this, ua, signedInAccount, null));
			}
		} catch (Exception ee) {
			ErrorLogger.logException(ee, "saveUpdatedData: ",
					WorkLifeUtils.INSTANCE, logTag);
		}
	}

	public final void signOutAccount() {
		// The account is cleared before sign-out begins, so saveUpdatedData does nothing from this
		// point on, even if sign-out later fails.
		signedInAccount = null;
		GoogleSignInOptions gso = WorkLifeUtils.INSTANCE.buildDriveSignInOptions();
		GoogleSignInClient sc = GoogleSignIn.getClient(this, gso);
		
		// Passing the activity scopes the listener to it, so the Tasks API removes the listener
		// when the activity stops.
		sc.signOut().addOnCompleteListener(this, new SignOutCompleteListener(this));
	}

	@Override
	public void onDestroy() {
		// The clients, account and service callback are cleared before super.onDestroy runs.
		gamesHelper = null;
		snapshotsClient = null;
		signedInAccount = null;
		serviceCallback = null;
		super.onDestroy();
	}
}
