// Stand-in for Google Sign-In (play-services-auth's GoogleSignIn; sign-in services are not rebuilt
// here). It answers "no account" until a sign-in is made through it: the sign-in screen's result
// intent carries the chosen GoogleSignInAccount, and from then on this process is signed in with
// it, until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The extra of the sign-in result intent that holds the chosen account. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** The status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    /** The status code of a silent sign-in that needs the user to choose an account. */
    public static final int SIGN_IN_REQUIRED = 4;

    /**
     * It is held in memory only, so it is gone when the process ends, while the library keeps the
     * last account across restarts.
     */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account the sign-in screen returned, or a cancelled sign-in when it returned none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        signedIn = account;
        return Tasks.forResult(account);
    }
}
