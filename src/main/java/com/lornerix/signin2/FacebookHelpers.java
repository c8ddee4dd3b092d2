/*
 * Connects a Unity game to the Facebook Android SDK for sign-in, link sharing, app invites and
 * app-event logging, and reports sign-in, sign-out, share and other outcomes to Unity as JSON
 * strings sent to methods on one named game object. Start must run first: it creates the
 * singleton, attaches it as a retained fragment to the Unity activity, and creates the shared
 * CallbackManager that routes login and share results. Sign-in goes through SignIn or
 * loginListener, and both build the static user and fire a Graph "me" request. Its graphListener
 * later fills in the email and, if the name is still missing, the name as well. The static Log
 * methods need only an activity, and they fall back to UnityPlayer.currentActivity when Start has
 * not run.
 */
package com.lornerix.signin2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Being a Fragment lets the login and share dialogs use it as their host, so their activity
 * results come back to this class's onActivityResult.
 */
public class FacebookHelpers extends Fragment {

    public static final String TAG = "FacebookHelpers";

    /**
     * Set by Start and replaced on each call; Unity code reaches the instance methods through it.
     */
    public static FacebookHelpers Instance;

    /**
     * Every UnitySendMessage call targets this game object, which needs public methods named by
     * the callback fields below.
     */
    public static String UnityObjectName = "_FacebookHelpersGO";

    /**
     * Each of these methods receives a JSON string built by Shared.jsonMessage, except
     * OnMessageCallback, which gets plain text.
     */
    public static String OnSignInCallback = "OnFacebookSignIn";
    public static String OnSignOutCallback = "OnFacebookSignOut";
    public static String OnRealNameCallback = "OnFacebookRealName";
    public static String OnExitCallback = "OnFacebookExit";
    public static String OnMessageCallback = "OnFacebookMessage";
    public static String OnShareCallback = "OnFacebookShare";

    /**
     * Cached by Start; the static Log methods and showToast fill it from
     * UnityPlayer.currentActivity when it is still null.
     */
    private static Activity mainUnityPlayerActivity;

    /**
     * onActivityResult forwards results to the CallbackManager only for these two request codes
     * and ignores all others.
     */
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_SHARE = 0xfacf;

    // Bool to determine if the initialization was completed successfully
    private static boolean bInitial = true;

    private static String mChannelId = "facebook";

    /**
     * Created once; buildFacebookApiClient checks it for null so that the listeners are registered
     * only on the first call.
     */
    private static CallbackManager mCallbackManager;

    private static ShareDialog mShareDialog;

    /**
     * The signed-in user, or null when signed out; isConnected and all the getters depend on it.
     */
    private static FacebookOnlineUser user;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation, such as rotation, instead of
        // building a new one, so the ShareDialog made with it keeps its host.
        setRetainInstance(true);
    }

    /**
     * If Start is called again it makes a new Instance and adds another fragment.
     * buildFacebookApiClient then skips registration because mCallbackManager is already set, so
     * mShareDialog stays bound to the first fragment.
     */
    public static void Start() {

        Instance = new FacebookHelpers();
        mainUnityPlayerActivity = UnityPlayer.currentActivity;

        // commit() only schedules the transaction, so the fragment may not be attached yet when
        // buildFacebookApiClient runs on the next line.
        mainUnityPlayerActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();

        Instance.buildFacebookApiClient();
    }

    private void buildFacebookApiClient() {

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, loginListener);

            // The dialog is built with this fragment, so its result arrives in this fragment's
            // onActivityResult.
            mShareDialog = new ShareDialog(this);
            mShareDialog.registerCallback(mCallbackManager, shareListener);
        }

        logUnityMessage("Start Facebook");
    }

    public String GetChannelId() {

        return mChannelId;
    }

    public String GetAccountInfo() {
        return null;
    }

    /**
     * GetOpenId, GetAccessToken, GetNickname and GetEmail all return null unless isConnected
     * holds; the inner user check repeats part of that test.
     */
    public String GetOpenId() {
        String openId = null;

        if (isConnected()) {
            if (user != null) {
                openId = user.getUserId();
            }
        }

        return openId;
    }

    public String GetAccessToken() {
        String accessToken = null;

        if (isConnected()) {
            if (user != null) {
                accessToken = user.getToken();
            }
        }

        return accessToken;
    }

    public String GetNickname() {
        String nickname = null;

        if (isConnected()) {
            if (user != null) {
                nickname = user.getName();
            }
        }

        return nickname;
    }

    /**
     * The email is set only by graphListener after the asynchronous Graph request completes, so a
     * call straight after sign-in may not have it yet.
     */
    public String GetEmail() {
        String email = null;

        if (isConnected()) {
            if (user != null) {
                email = user.getEmail();
            }
        }

        return email;
    }

    /**
     * With a cached, unexpired token the user is rebuilt with no UI. Without one, the login flow
     * is opened and its result arrives through onActivityResult and loginListener.
     */
    public void SignIn() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ((accessToken != null) && (!accessToken.isExpired())) {
            String userId = accessToken.getUserId();
            String token = accessToken.getToken();
            Log.i(TAG, "userId: " + userId);

            // The profile id is only logged; the user is keyed by the token's userId.
            String id;
            String name = "";
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                id = profile.getId();
                name = profile.getName();

                Log.i(TAG, "id: " + id);
                Log.i(TAG, "name: " + name);
            }
            else {
                Log.i(TAG, "Profile is not ready.");
            }

            // The request is fired before user is assigned below; graphListener updates user only
            // if it is non-null when the response arrives.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, graphListener);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();

            user = new FacebookOnlineUser(userId, token, name);

            // The success message is sent here only when the Profile already had a name. Example:
            // the profile is null, so name is "" and nothing is sent here. Graph then returns the
            // name "Ann", and graphListener sets it and sends success, so Unity gets one message.
            // If both are empty, no success message is sent.
            if (!TextUtils.isEmpty(name)) {
                String message = Shared.jsonMessage(Shared.ST_OK, "SignIn success");
                sendUnityMessage(OnSignInCallback, message);

                AppsFlyerHelpers.LogLogin();
            }
        }
        else {

            // Asks for the public_profile and email read permissions; the result comes back
            // through loginListener.
            if (bInitial) {
                if (!isConnected()) {
                    List<String> permissionNeeds = Arrays.asList("public_profile", "email");
                    LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
                }
                else {
                    String message = Shared.jsonMessage(Shared.ST_OK, "SignIn already connected");
                    sendUnityMessage(OnSignInCallback, message);
                }
            }
            else {

                String message = Shared.jsonMessage(Shared.ERROR_SIGN_IN_FAILED, "SignIn: Session is null");
                sendUnityMessage(OnSignInCallback, message);
            }
        }
    }

    /**
     * The CallbackManager dispatches each forwarded result to loginListener or shareListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (requestCode == DEFAULT_CALLBACK_REQUEST_CODE_OFFSET || requestCode == DEFAULT_CALLBACK_REQUEST_CODE_SHARE) {

            if (mCallbackManager != null) {

                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * When not connected, only a plain-text message is sent and OnSignOutCallback is not called.
     */
    public void SignOut() {

        if (isConnected()) {

            Log.i(TAG, "onLogout");
            LoginManager.getInstance().logOut();
            user = null;

            String message = Shared.jsonMessage(Shared.ST_OK, "SignOut success");
            sendUnityMessage(OnSignOutCallback, message);
        }
        else {

            logUnityMessage("Cannot sign out when not signed in.");
        }
    }

    public void OpenRealName() {}

    /**
     * No verification is done; every call reports the same failure code to Unity.
     */
    public void VerifyRealName() {

        String message = Shared.jsonMessage(Shared.ERROR_REAL_NAME_FAILED_AND_RESUME, "无信息");
        sendUnityMessage(OnRealNameCallback, message);
    }

    /**
     * Only acknowledges the request; nothing is shut down here.
     */
    public void Exit() {

        String message = Shared.jsonMessage(Shared.ST_OK, "Exit success");
        sendUnityMessage(OnExitCallback, message);
    }

    /**
     * Maps the key, compared case-insensitively, to a Facebook event and the matching
     * AppsFlyerHelpers call. Unknown keys are only written to logcat. Key must be non-null because
     * equalsIgnoreCase is called on it.
     */
    public void SetData(String Key, String Value) {
        if (Key.equalsIgnoreCase("register")) {
            LogCompletedRegistration();
            AppsFlyerHelpers.LogCompletedRegistration();
        }
        else if (Key.equalsIgnoreCase("levelup")) {
            LogAchievedLevel(Value);
            AppsFlyerHelpers.LogAchievedLevel(Value);
        }
        else if (Key.equalsIgnoreCase("tutorialcompletes")) {
            LogCompletedTutorial();
            AppsFlyerHelpers.LogCompletedTutorial();
        }
        else if (Key.equalsIgnoreCase("unlock")) {
            LogUnlockedAchievement(Value);
            AppsFlyerHelpers.LogUnlockedAchievement(Value);
        }
        else if (Key.equalsIgnoreCase("rate")) {
            // Value must be numeric: "4.5" gives 4.5, while non-numeric text makes Double.valueOf
            // throw NumberFormatException.
            double rateValue = Double.valueOf(Value);
            LogRate(rateValue);
            AppsFlyerHelpers.LogRate(rateValue);
        }

        Log.i(TAG, String.format("key: %s, value: %s", Key, Value));
    }

    /**
     * Does not check whether the token is still valid, only that a user object exists.
     */
    private boolean isConnected() {

        return bInitial && (user != null);
    }

    /**
     * Runs when the LoginManager flow finishes and builds the user as SignIn does, but takes the
     * token from the login result.
     */
    FacebookCallback<LoginResult> loginListener = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {

            AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();
                Log.i(TAG, "userId: " + userId);

                String id;
                String name = "";
                // The Profile may not be loaded right after login; in that case the Graph request
                // below supplies the name.
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    id = profile.getId();
                    name = profile.getName();

                    Log.i(TAG, "id: " + id);
                    Log.i(TAG, "name: " + name);
                }
                else {
                    Log.i(TAG, "Profile is not ready.");
                }

                GraphRequest request = GraphRequest.newMeRequest(accessToken, graphListener);
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

                user = new FacebookOnlineUser(userId, token, name);

                // When name is empty, sending the success message is left to graphListener.
                if (!TextUtils.isEmpty(name)) {

                    String message = Shared.jsonMessage(Shared.ST_OK, "SignIn success");
                    sendUnityMessage(OnSignInCallback, message);

                    AppsFlyerHelpers.LogLogin();
                }
            }
            else {

                // A success with no token is reported as a failed sign-in, and any previous user
                // is dropped.
                user = null;
                String message = Shared.jsonMessage(Shared.ERROR_SIGN_IN_FAILED, "未通过验证");
                sendUnityMessage(OnSignInCallback, message);
            }
        }

        @Override
        public void onCancel() {

            String message = Shared.jsonMessage(Shared.ERROR_SIGN_IN_CANCELED, "SignIn canceled");
            sendUnityMessage(OnSignInCallback, message);
        }

        @Override
        public void onError(FacebookException exception) {

            user = null;
            String message = Shared.jsonMessage(Shared.ERROR_SIGN_IN_FAILED, exception.toString());
            sendUnityMessage(OnSignInCallback, message);
        }
    };

    /**
     * Handles the Graph "me" response; a response with an error or a null JSON body is ignored,
     * and Unity gets nothing from it.
     */
    GraphRequest.GraphJSONObjectCallback graphListener = new GraphRequest.GraphJSONObjectCallback() {

        @Override
        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {

            Log.i(TAG, "jsonObject: " + jsonObject + ", graphResponse: " + graphResponse);

            FacebookRequestError error = graphResponse.getError();
            if ((error == null) && (jsonObject != null)){

                try {

                    // optString returns "" for a missing field, so a missing email is stored as ""
                    // rather than null.
                    String id = jsonObject.optString("id").trim();
                    String name = jsonObject.optString("name").trim();
                    String email = jsonObject.optString("email").trim();
                    Log.i(TAG, "id: " + id);
                    Log.i(TAG, "name: " + name);
                    Log.i(TAG, "email: " + email);

                    // user may have been cleared by SignOut or a failed login before the response
                    // arrived; the data is then dropped.
                    if (user != null) {

                        user.setEmail(email);

                        // Sends success only when the earlier sign-in path did not send it because
                        // the name was empty, which avoids a second OnSignInCallback message.
                        if (TextUtils.isEmpty(user.getName())) {

                            if (!TextUtils.isEmpty(name)) {

                                user.setName(name);

                                String message = Shared.jsonMessage(Shared.ST_OK, "SignIn success");
                                sendUnityMessage(OnSignInCallback, message);

                                AppsFlyerHelpers.LogLogin();
                            }
                        }
                    }
                }
                catch (Exception e) {

                    // Exceptions are only printed, and Unity is not told.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives ShareDialog results through the CallbackManager and maps success, cancel and error
     * to OnShareCallback with their codes.
     */
    FacebookCallback<Sharer.Result> shareListener = new FacebookCallback<Sharer.Result>() {

        public void onSuccess(Sharer.Result result) {

            String message = Shared.jsonMessage(Shared.ST_OK, "Share success");
            sendUnityMessage(OnShareCallback, message);
        }

        public void onCancel() {

            String message = Shared.jsonMessage(Shared.ERROR_SHARE_CANCELED, "Share canceled");
            sendUnityMessage(OnShareCallback, message);
        }

        public void onError(FacebookException error) {

            String message = Shared.jsonMessage(Shared.ERROR_SHARE_FAILED, String.format("Share failed: %s", error.toString()));
            sendUnityMessage(OnShareCallback, message);
        }
    };

    /**
     * link is parsed into a Uri and msg becomes the quote. LogShare records the event as soon as
     * the dialog is shown, before the user posts or cancels. If mShareDialog is null because Start
     * has not run, nothing happens and Unity gets no callback.
     */
    public void Share(String link, String msg) {

        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setQuote(msg)
                    .build()
                    ;

            if (mShareDialog != null) {
                mShareDialog.show(content);

                LogShare();
            }
        }
        else {
            String message = Shared.jsonMessage(Shared.ERROR_SHARE_FAILED, "Share failed: cannot show.");
            sendUnityMessage(OnShareCallback, message);
        }
    }

    /**
     * title is used as the app link URL and msg as the preview image URL, so callers pass URLs.
     * Only the cannot-show case reports to OnShareCallback; no callback is registered for the
     * invite dialog.
     */
    public void Invite(String title, String msg) {

        if (AppInviteDialog.canShow()) {

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(title)
                    .setPreviewImageUrl(msg)
                    .build()
                    ;

            AppInviteDialog.show(this, content);
        }
        else {
            String message = Shared.jsonMessage(Shared.ERROR_SHARE_FAILED, "Invite failed: cannot show.");
            sendUnityMessage(OnShareCallback, message);
        }
    }

    /**
     * Logs a custom "Share" event through an AppEventsLogger bound to the activity.
     */
    public void LogShare() {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {

            logger.logEvent("Share");
        }
    }

    /**
     * This and the other static Log methods can run without Start; each call builds a fresh logger
     * for the cached or current activity.
     */
    public static void LogCompletedRegistration() {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public static void LogAchievedLevel(String level) {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL + "... level: " + level);
    }

    public static void LogCompletedTutorial() {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public static void LogUnlockedAchievement(String description) {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
            logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT + "... description: " + description);
    }

    /**
     * The rating is the event's value, with a maximum of 10: LogRate(8.0) logs 8.0 on a 10-point
     * scale.
     */
    public static void LogRate(double ratingGiven) {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            Bundle parameters = new Bundle();
            parameters.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, 10);
            logger.logEvent(AppEventsConstants.EVENT_NAME_RATE, ratingGiven, parameters);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_RATE + "... ratingGiven: " + ratingGiven);
    }

    /**
     * purchaseAmount becomes the event value and title is stored as the content type; the
     * payment-info flag is always sent as 1.
     */
    public static void LogInitiatedCheckout(double purchaseAmount, String currencyCode, int quantity, String sku, String title) {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, title);
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity);
            parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, purchaseAmount, parameters);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT + "... purchaseAmount: " + purchaseAmount
                + ", currencyCode: " + currencyCode + ", quantity: " + quantity + ", sku: " + sku + ", title: " + title);
    }

    /**
     * Currency.getInstance needs an ISO 4217 code such as "USD", and an unknown code throws
     * IllegalArgumentException. BigDecimal.valueOf uses the double's decimal text, so 0.99 is
     * logged as 0.99.
     */
    public static void LogPurchased(double purchaseAmount, String currencyCode, int quantity, String sku, String orderId) {

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mainUnityPlayerActivity);
        if (logger != null) {
            Bundle parameters = new Bundle();
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku);
            parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
            logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), parameters);
        }

        Log.i(TAG, AppEventsConstants.EVENT_NAME_PURCHASED + "... purchaseAmount: " + purchaseAmount
                + ", currencyCode: " + currencyCode + ", quantity: " + quantity + ", sku: " + sku + ", orderId: " + orderId);
    }

    /**
     * All plugin messages to Unity go through here, to the single object named by UnityObjectName.
     */
    private void sendUnityMessage(String methodName, String message) {

        UnityPlayer.UnitySendMessage(UnityObjectName, methodName, message);
    }

    private void logUnityMessage(String message) {

        sendUnityMessage(OnMessageCallback, message);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so this should be called from the UI thread.
     */
    private void showToast(String message) {

        int duration = Toast.LENGTH_SHORT;

        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }

        Toast toast = Toast.makeText(mainUnityPlayerActivity, message, duration);
        toast.show();
    }
}
