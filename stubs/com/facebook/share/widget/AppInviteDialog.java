/* Stand-in for the Facebook SDK's AppInviteDialog (the SDK is not served here): the invite screen is not
 * rebuilt; show only starts it from the fragment, and no result is read. */
package com.facebook.share.widget;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final String ACTION_INVITE = "com.facebook.APP_INVITE";

    public static final String EXTRA_APPLINK_URL = "applink_url";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

    public static boolean canShow() {
        return true;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        Intent intent = new Intent(ACTION_INVITE);
        intent.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl());
        intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
        fragment.startActivity(intent);
    }
}
