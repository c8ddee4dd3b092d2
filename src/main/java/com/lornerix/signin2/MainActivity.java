/*
 * Hosts the Unity player and connects it to the helper classes. On creation it starts WkHelpers
 * init and the referrer query, then compares two APK signature strings and closes the activity
 * five seconds after a mismatch. Resume and pause are forwarded to WkHelpers, and teardown goes to
 * GoogleHelpers. Public methods return device identifiers and ad data as strings, and SetRoleData
 * routes named game events to the matching WkHelpers logger.
 */
package com.lornerix.signin2;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lornerix.signin2.util.GenericFunc;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "WkHelpers";
    /**
     * Links requestPermissions to onRequestPermissionsResult; a result carrying any other code
     * takes the denied branch there.
     */
    private static final int REQUESTCODE = 291;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before the signature check, so init and the referrer query start even when the
        // check then fails and the activity is finished.
        checkPermission();

        AppsFlyerHelpers.activityOnCreate(this);

        String sign1 = GenericFunc.getApkSignature(this);
        String sign2 = AceSecurity.getApkSignature();
        Log.i(TAG, "sign1: " + sign1);
        Log.i(TAG, "sign2: " + sign2);
        // Letter case is ignored, so the same hex digits in upper and lower case count as a match.
        if (sign1.equalsIgnoreCase(sign2)) {
            Log.i(TAG, "APK signature success.");
        }
        else {
            // Finishing waits 5000 ms, leaving the toast on screen; the no-argument Handler binds
            // to the looper of the thread running onCreate, so finish() runs on that thread.
            Toast.makeText(this, "APK signature error.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WkHelpers.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WkHelpers.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Helper teardown runs before super.onDestroy(), while the activity is still alive.
        GoogleHelpers.oDestroy();
        super.onDestroy();
    }

    /**
     * Returns no IMEI: it gives the GAID held in GoogleHelpers when that is non-empty, otherwise
     * the Android ID, so the result can change once the GAID becomes available.
     */
    public String GetIMEI() {
        String gaid = GoogleHelpers.GAID;
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }
        return GenericFunc.GetAndroidID(this);
    }

    public String GetAndroidID() {
        return GenericFunc.GetAndroidID(this);
    }

    public String GetDeviceInfo() {
        return GenericFunc.getDeviceInfo(this);
    }

    /**
     * Below API 23 there are no runtime permissions, so init runs at once. The number passed, 1, 2
     * or 3, tells which of the three paths ran init, and ReferrerHelpers.Query uses it only in its
     * log lines.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WkHelpers.init(getApplication(), 1);
            new ReferrerHelpers().Query(this, 1);
        } else {
            checkAndRequestPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // No runtime permissions are currently requested
        List<String> permissions = new ArrayList<>();
        // If the list ever holds entries, init moves to onRequestPermissionsResult and runs only
        // when every permission is granted.
        if (permissions.size() == 0) {
            WkHelpers.init(getApplication(), 2);
            new ReferrerHelpers().Query(this, 2);
        } else {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            requestPermissions(permissionArray, REQUESTCODE);
        }
    }

    /**
     * An empty grantResults array returns true, because the loop finds no denial.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a denial or a different request code, init and the referrer query are skipped for
        // this launch and only a log line is written.
        if (requestCode == REQUESTCODE && hasAllPermissionsGranted(grantResults)) {
            WkHelpers.init(getApplication(), 3);
            new ReferrerHelpers().Query(this, 3);
        } else {
            Log.i(TAG, "权限被拒绝，程序无法继续运行");
        }
    }

    /**
     * When neither referrer data nor attribute data is stored, jsonAdsData builds a JSON object
     * from just the stored GAID and app id.
     */
    public String GetAdsInfo() {
        return ReferrerHelpers.jsonAdsData();
    }

    /**
     * roleName is matched ignoring case, and an unknown name only reaches the log below. String
     * keys missing from roleDataJson arrive as "" through optString. Malformed JSON, or a count or
     * amount that is missing or not an integer, is printed and that event is dropped.
     */
    public void SetRoleData(String roleName, String roleDataJson)
    {
        if (roleName.equalsIgnoreCase("onRegister")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String provider = jsonObject.optString("provider");
                String userId = jsonObject.optString("userId");
                WkHelpers.LogRegister(provider, userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("onProfileSignIn")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String provider = jsonObject.optString("provider");
                String userId = jsonObject.optString("userId");
                WkHelpers.LogProfileSignIn(provider, userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("onProfileSignOff")) {
            // Sign-off takes no payload, so roleDataJson is not parsed here and may hold anything.
            WkHelpers.LogProfileSignOff();
        } else if (roleName.equalsIgnoreCase("onReward")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                // optString turns a missing key into "", and Integer.valueOf("") throws. "12"
                // gives 12, while "12.5" or "" ends in the catch.
                Integer virtualCurrencyAmount = Integer.valueOf(jsonObject.optString("virtualCurrencyAmount"));
                String reason = jsonObject.optString("reason");
                WkHelpers.LogReward(virtualCurrencyAmount, reason);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("onPurchase")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String item = jsonObject.optString("item");
                Integer itemNumber = Integer.valueOf(jsonObject.optString("itemNumber"));
                // The price is read from the same virtualCurrencyAmount key that onReward uses,
                // and both numbers must parse before anything is logged.
                Integer priceInVirtualCurrency = Integer.valueOf(jsonObject.optString("virtualCurrencyAmount"));
                WkHelpers.LogPurchase(item, itemNumber, priceInVirtualCurrency);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("onUse")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String item = jsonObject.optString("item");
                Integer itemNumber = Integer.valueOf(jsonObject.optString("itemNumber"));
                WkHelpers.LogUse(item, itemNumber);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("setCurrentServerId")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String currentServerId = jsonObject.optString("currentServerId");
                WkHelpers.LogSetCurrentServerId(currentServerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("newRole")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String roleId = jsonObject.optString("roleId");
                WkHelpers.LogNewRole(roleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (roleName.equalsIgnoreCase("loginRole")) {
            try {
                JSONObject jsonObject = new JSONObject(roleDataJson);
                String roleId = jsonObject.optString("roleId");
                WkHelpers.LogLoginRole(roleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every branch, including those whose parse failed, so each call leaves exactly
        // one line with the raw JSON.
        Log.i(TAG, String.format("key: %s, value: %s", roleName, roleDataJson));
    }
}
