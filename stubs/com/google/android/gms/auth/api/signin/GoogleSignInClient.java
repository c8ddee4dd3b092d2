/* Stand-in for Google Play services' GoogleSignInClient (Play services are not served here nor
   rebuilt): the sign-in intent is started for result and the screen's result is handed to
   GoogleSignIn.getSignedInAccountFromIntent; signOut and revokeAccess forget the kept account. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignIn";
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.isEmailRequested());
    }

    public Task<Void> signOut() {
        Log.i(TAG, "signOut");
        GoogleSignIn.forget(context);
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        Log.i(TAG, "revokeAccess");
        GoogleSignIn.forget(context);
        return Task.forResult(null);
    }
}
