// Stand-in for Play Games' GamesClient (see Games).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final GoogleSignInAccount account;

    GamesClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The e-mail of the signed-in player's Google account. */
    public Task<String> getCurrentAccountName() {
        return Tasks.forResult(account.getEmail());
    }
}
