/* Stand-in for the Facebook SDK's LoginManager (the SDK is not served here): the login screen is not rebuilt.
 * It is started for result with request code 0xface; its answer comes back as an activity result:
 * RESULT_OK with EXTRA_USER_ID (and EXTRA_TOKEN, EXTRA_NAME, EXTRA_EMAIL, optional EXTRA_EXPIRES) signs in,
 * RESULT_OK without a user id is an error, any other result code is a cancel. */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String TAG = "LoginManager";

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    // The request carries the permissions asked for; the result carries the account.
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_EXPIRES = "expires";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "login canceled");
            callback.onCancel();
            return;
        }

        final String userId = (data != null) ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (TextUtils.isEmpty(userId)) {
            callback.onError(new FacebookException("Login failed: no user id in the result."));
            return;
        }

        final String name = data.getStringExtra(EXTRA_NAME);
        long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        final AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId, expires,
                name, data.getStringExtra(EXTRA_EMAIL));
        AccessToken.setCurrentAccessToken(accessToken);
        Log.i(TAG, "logged in: " + userId);

        // A profile of another user is dropped, and the new one is loaded after the login, so it is not
        // ready yet when onSuccess runs.
        Profile profile = Profile.getCurrentProfile();
        if ((profile == null) || !userId.equals(profile.getId())) {
            Profile.setCurrentProfile(null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AccessToken.getCurrentAccessToken() == accessToken) {
                        Profile.setCurrentProfile(new Profile(userId, name));
                    }
                }
            });
        }

        callback.onSuccess(new LoginResult(accessToken));
    }
}
