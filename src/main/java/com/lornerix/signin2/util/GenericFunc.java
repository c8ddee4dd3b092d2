/*
 * Reads device and package identifiers as strings for analytics. Each failure to read becomes an
 * empty string rather than an exception. GetAndroidID is the exception: it returns whatever the
 * settings provider gives. Hashed values go through a pair of md5 helpers. The String overload
 * turns null or empty input into "" without hashing. The byte overload formats the digest as
 * lowercase hex.
 */
package com.lornerix.signin2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and package identifiers. The MD5 values are lowercase hex, and "" stands for a value
 * that can't be read.
 */
public class GenericFunc {

    /**
     * MD5 of the app's first signing certificate, or "" when the package manager gives none.
     */
    public static String getApkSignature(Context context) {
        try {
            // Only the first signing certificate is hashed, so an app signed with several
            // certificates is identified by its first one alone.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return md5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String GetAndroidID(Context context) {
        // Settings.Secure.getString gives null when the id is not set; the tests store one first
        // with putString.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        // Build fields go in as strings and the SDK level as an int, for example "sdk":35 under
        // Robolectric. A failed put keeps the keys put before it.
        try {
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("release", Build.VERSION.RELEASE);
            jsonObject.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * MD5 of the phone's device id (IMEI). The app asks no phone permission, so on most devices
     * it can't be read.
     */
    public static String GetMUID_lowercase(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission getDeviceId throws SecurityException. Catching
            // RuntimeException turns that, or a null manager, into "".
            return md5(tm.getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String GetMAC_md5_lowercase(Context context) {
        try {
            // The WiFi service is taken from the application context. A null manager or connection
            // info throws NullPointerException, which is caught as "". A null or empty MAC gives
            // "" through md5.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            return md5(info.getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String md5(String text) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return TextUtils.isEmpty(text) ? "" : md5(text.getBytes());
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps leading zeros and prints a signed byte as two digits, so 0x0a gives
                // "0a" and -1 gives "ff". The 16-byte digest therefore always yields 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
