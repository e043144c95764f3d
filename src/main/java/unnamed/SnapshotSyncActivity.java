package unnamed;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class SnapshotSyncActivity extends BaseActivity2 {

	public final String logTag = "WLBalance.SyncAct";

	public GoogleSignInAccount signedInAccount;

	public GamesHelper gamesHelper;

	public ClientResponse snapshotsClient;

	/**
	 * Returns the StatusException code, 0 for other exception types, and -1 if handling itself
	 * throws.
	 */
	public final int handleException(Exception e, String details) {
		int status;
		try {
			if (e instanceof StatusException) {
				StatusException statusException = (StatusException) e;
				status = statusException.status.statusCode;
			} else {
				status = 0;
			}
			String message = details + " (" + status + "): " + e;

		} catch (Exception ee) {
			ErrorLogger.logException(ee, "handleException: ",
					WorkLifeUtils.INSTANCE, logTag);
			status = -1;
		}
		return status;
	}

	/**
	 * Expects a StatusException. Any other type fails the cast, is logged, and returns -1.
	 */
	public final int handleSignInException(Exception exception) {

		int status = -1;
		try {
			StatusException statusException = (StatusException) exception;
			status = statusException.status.statusCode;

			WorkLifeUtils.INSTANCE.log(logTag, status + ": " + ErrorReporter.describe(status));

		} catch (Exception ee) {
			ErrorLogger.logException(ee, "handleSignInException: ",
					WorkLifeUtils.INSTANCE, logTag);
		}
		return status;
	}

	/**
	 * Completion is handled by CloudManager. Failures while starting the load are only logged.
	 */
	public final void loadDefaultSnapshot(final UserAccount ua) {
		try {
			PendingTask r = ((SnapshotsClientImpl) snapshotsClient)
					.load(new SnapshotLoadOptions(true));

			r.addOnCompleteListener(new CloudManager(this, ua));
			
		} catch (Exception e) {
			ErrorLogger.logException(e, "loadDefaultSnapshot: ",
					WorkLifeUtils.INSTANCE, logTag);
		}

	}

	public final void saveUpdatedData(UserAccount ua) {

		try {
			// Does nothing unless an account is signed in and lbService is set. The save runs on
			// the background dispatcher.
			if (signedInAccount != null && lbService != null) {
				CoroutineIntrinsics.launch(CoroutineIntrinsics.newScope(), CoroutineDispatchers.background, null, 
				new SaveUpdatedDataCoroutine(lbService, ua, signedInAccount, null), 2, null);
			}
		} catch (Exception ee) {
			ErrorLogger.logException(ee, "saveUpdatedData: ",
					WorkLifeUtils.INSTANCE, logTag);
		}
	}

	public final void signOutAccount() {
		// The local account is cleared at once, before sign-out completes.
		signedInAccount = null;
		GoogleSignInOptions gso = WorkLifeUtils.INSTANCE.buildDriveSignInOptions();
		AccountSignInClient sc = new AccountSignInClient(this, gso);
		
		sc.signOut().addOnCompleteListener(this, new SignOutCompleteListener(this));
	}

	@Override
	public void onDestroy() {
		gamesHelper = null;
		snapshotsClient = null;
		signedInAccount = null;
		serviceCallback = null;
		super.onDestroy();
	}
}
