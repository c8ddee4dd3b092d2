/* Stand-in for the Facebook SDK's ShareDialog (the SDK is not served here): the share screen is not rebuilt.
 * It is started for result from the fragment with request code 0xfacf; its answer comes back as an activity
 * result: an EXTRA_ERROR extra is an error, otherwise RESULT_OK is a share and any other code a cancel. */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String TAG = "ShareDialog";

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xfacf;

    // The request carries the content; the result may carry an error message.
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_ERROR = "error";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Link content can always be shown (the web dialog serves it when no app does).
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = (data != null) ? data.getStringExtra(EXTRA_ERROR) : null;
                Log.i(TAG, "share result: " + resultCode + ", error: " + error);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                }
                else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                }
                else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_LINK, String.valueOf(content.getContentUrl()));
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
