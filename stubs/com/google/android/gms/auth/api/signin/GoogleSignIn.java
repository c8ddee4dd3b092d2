/* Stand-in for Google Play services' GoogleSignIn (Play services are not served here nor rebuilt):
   the sign-in screen's result intent carries the account in the extras id, idToken, email,
   displayName, photoUrl; the last signed-in account is kept under the same keys in the app's
   SharedPreferences "gms_signin". */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    private static final String PREFS = "gms_signin";
    // The user left the sign-in screen without choosing an account.
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_PHOTO_URL = "photoUrl";

    // Set by getClient; where getSignedInAccountFromIntent keeps the account.
    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString(KEY_ID_TOKEN, null),
                prefs.getString(KEY_EMAIL, null), prefs.getString(KEY_DISPLAY_NAME, null),
                prefs.getString(KEY_PHOTO_URL, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = (data != null) ? data.getStringExtra(KEY_ID) : null;
        if (id == null) {
            Log.i(TAG, "sign-in result carries no account: cancelled");
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(KEY_ID_TOKEN),
                data.getStringExtra(KEY_EMAIL), data.getStringExtra(KEY_DISPLAY_NAME),
                data.getStringExtra(KEY_PHOTO_URL));
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_ID, id)
                    .putString(KEY_ID_TOKEN, account.getIdToken())
                    .putString(KEY_EMAIL, account.getEmail())
                    .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                    .putString(KEY_PHOTO_URL, data.getStringExtra(KEY_PHOTO_URL))
                    .commit();
        } else {
            Log.w(TAG, "no client built yet: the account is not kept");
        }
        Log.i(TAG, "signed in: " + account);
        return Task.forResult(account);
    }

    static void forget(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
