/* Stand-in for the Facebook SDK's GraphRequest (the SDK is not served here): answers /me from the account
 * the token was issued for, with the fields asked for in the "fields" parameter, posted on the main thread. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which sends the request to the Graph API over the network and returns a
     * GraphRequestAsyncTask, this returns nothing and builds the answer locally from the token's
     * stored account data, posted to the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                FacebookRequestError error = null;
                if (accessToken == null || accessToken.isExpired()) {
                    error = new FacebookRequestError("An active access token must be used.");
                }
                else {
                    try {
                        object = me();
                    }
                    catch (JSONException e) {
                        error = new FacebookRequestError(e.toString());
                    }
                }
                Log.i(TAG, "/me " + parameters.getString("fields") + ": " + (error == null ? object : error));
                callback.onCompleted(object, new GraphResponse(object, error));
            }
        });
    }

    // Fields the account has no value for are left out, as the Graph API does.
    private JSONObject me() throws JSONException {
        JSONObject object = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                object.putOpt("id", accessToken.getUserId());
            }
            else if (field.equals("name")) {
                object.putOpt("name", accessToken.accountName);
            }
            else if (field.equals("email")) {
                object.putOpt("email", accessToken.accountEmail);
            }
        }
        return object;
    }
}
