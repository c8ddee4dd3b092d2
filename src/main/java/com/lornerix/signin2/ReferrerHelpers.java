/*
 * Collects install-attribution data for the device and returns it as JSON. Query fills the static
 * user with device identifiers. It then either re-reports a referrer already given to Install, or
 * asks the server for one on a background thread; that reply comes back through the Handler and is
 * stored as the user's raw data. installReferrer parses a query-string referrer, stores a JSON
 * summary as raw data and reports it by HTTP GET on its own thread. jsonAdsData merges the raw
 * data with the attribute JSON and the stored ids. All state is static, so every instance shares
 * it.
 */
package com.lornerix.signin2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lornerix.signin2.util.GenericFunc;
import com.lornerix.signin2.util.JsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上用户信息采集
 */
public class ReferrerHelpers {
    public static final String TAG = "ReferrerHelpers";
	/**
	 * Sent as the os parameter and JSON field; each request built here uses OS_ANDROID.
	 */
	public static final String OS_ANDROID = "0";
    public static final String OS_IOS = "1";


    /**
     * Message.what for a server reply; handleMessage ignores any other value.
     */
    private static final int RETURN_QUERY = 5;

    /**
     * Stays null until Query, Init or a server reply creates it. While it is null, installReferrer
     * sends empty ids and writes no raw data.
     */
    public static ReferrerOnlineUser user;

    /**
     * Empty until Install stores a referrer. A non-empty value makes Query report it again instead
     * of asking the server.
     */
    public static String mReferrer = "";
    /**
     * These start empty and change only through the setters below; installReferrer and jsonAdsData
     * read whatever value is current when they run.
     */
    public static String mGAID = "";
    public static String mAppsFlyerId = "";
    public static String mAttribute = "";

    /**
     * An existing user has its ids updated in place, so its raw data survives a repeat query.
     */
    public void Query(final Context context, int step) {
        String muid = GenericFunc.GetMUID_lowercase(context);
        String mac_md5 = GenericFunc.GetMAC_md5_lowercase(context);
        String androidId = GenericFunc.GetAndroidID(context);
        Log.i(TAG, "Query ... muid: " + muid + ", mac: " + mac_md5 + ", androidid: " + androidId);
        if (user == null) {
            user = new ReferrerOnlineUser(muid, mac_md5, androidId, null);
        } else {
            user.setMuid(muid);
            user.setMac(mac_md5);
            user.setAndroidid(androidId);
        }

        if (!TextUtils.isEmpty(mReferrer)) {
            Log.i(TAG, "Prevent query referrer: " + step + ", exist: " + mReferrer);
            installReferrer(mReferrer);
        }
        else {
            Log.i(TAG, "Query referrer: " + step);
            queryCheck(muid, mac_md5, androidId, OS_ANDROID);
        }
    }

    /**
     * The no-argument constructor binds to the looper of the thread that creates this instance,
     * the main thread when MainActivity calls Query. returnQuery therefore runs there and not on
     * the network thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RETURN_QUERY) {
                Bundle msgObj = (Bundle) msg.obj;
                String data = msgObj.getString("data");
                returnQuery(data);
            }
        }
    };

    private void queryCheck(final String muid, final String mac_md5, final String androidId, final String os) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The base URL is read from the referrer.server system property on each
                    // request, with the built-in default as fallback. The parameters are appended
                    // without URL-encoding.
                    String url = System.getProperty("referrer.server", "https://referrer.example") + "/index.php/Overseasdis/query" + createQueryURL(muid, mac_md5, androidId, os);
                    Log.i(TAG, "queryCheck: " + url);
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    String result = JsonUtils.initHttpClient(url);
                    // An empty reply ends the thread without posting, and exceptions are only
                    // printed, so user keeps its previous raw value.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    Log.i(TAG, "queryCheckResult: " + result);
                    // The reply travels in a Bundle under "data", the key handleMessage reads
                    // back.
                    Message msg = handler.obtainMessage();
                    msg.what = RETURN_QUERY;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", result);
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Concatenates the raw values in a fixed order: muid "ab", mac "cd", id "ef" give
     * ?muid=ab&mac=cd&androidid=ef&os=0.
     */
    private String createQueryURL(String muid, String mac, String androidid, String os) {
        String muidUrl = "?muid=" + muid;
        String macUrl = "&mac=" + mac;
        String androididUrl = "&androidid=" + androidid;
        String versionUrl = "&os=" + os;
        return muidUrl + macUrl + androididUrl + versionUrl;
    }

    /**
     * Parses the reply only to log its fields. If user exists, only raw is replaced and the
     * reply's ids are ignored; invalid JSON leaves user untouched.
     */
    private void returnQuery(String data) {
        Log.i(TAG, data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String muid = jsonObject.optString("muid").trim();
            String mac = jsonObject.optString("mac").trim();
            String androidid = jsonObject.optString("androidid").trim();
            String source = jsonObject.optString("source").trim();
            String medium = jsonObject.optString("medium").trim();
            String referrer = jsonObject.optString("referrer").trim();

            Log.i(TAG, "muid: " + muid);
            Log.i(TAG, "mac: " + mac);
            Log.i(TAG, "androidid: " + androidid);
            Log.i(TAG, "source: " + source);
            Log.i(TAG, "medium: " + medium);
            Log.i(TAG, "referrer: " + referrer);

            if (user == null) {
                user = new ReferrerOnlineUser(muid, mac, androidid, data);
            } else {
                user.setRaw(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike Query, this replaces user with a new object every time, discarding any stored raw
     * data.
     */
    public static void Init(final Context context) {
        String muid = GenericFunc.GetMUID_lowercase(context);
        String mac_md5 = GenericFunc.GetMAC_md5_lowercase(context);
        String androidId = GenericFunc.GetAndroidID(context);
        Log.i(TAG, "Init ... muid: " + muid + ", mac: " + mac_md5 + ", androidid: " + androidId);
        user = new ReferrerOnlineUser(muid, mac_md5, androidId, null);
    }

    /**
     * The value is stored even when empty, but only a non-empty one is reported at once.
     */
    public static void Install(String referrer) {
        mReferrer = referrer;

        if (!TextUtils.isEmpty(mReferrer)) {
            installReferrer(mReferrer);
        }
    }

    public static void installReferrer(String referrer) {
        // Each &-part is split on =. Only parts with both a key and a value are kept, and text
        // after a second = is dropped. "utm_source=a&utm_medium=b=c&x" maps utm_source to a and
        // utm_medium to b.
        String[] split = referrer.split("&");
        Map<String, String> map = new HashMap<>();
        for (String s : split) {
            String[] temp = s.split("=");
            String key = "";
            String value = "";
            if (temp.length > 0) {
                key = temp[0];
            }
            if (temp.length > 1) {
                value = temp[1];
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                map.put(key, value);
            }
        }
        // Either is null when its key is absent. A null put removes that key from the JSON, and
        // the URL field for it is left blank.
        String source = map.get("utm_source");
        String medium = map.get("utm_medium");

        long timestamp = System.currentTimeMillis();

        String muid = "";
        String mac_md5 = "";
        String androidId = "";
        String os = OS_ANDROID;
        // Without a user the ids stay empty and no raw data is written, but the request below is
        // still sent.
        if (user != null) {
            muid = user.getMuid();
            mac_md5 = user.getMac();
            androidId = user.getAndroidid();
            // transform json
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("muid", muid);
                jsonObject.put("mac", mac_md5);
                jsonObject.put("androidid", androidId);
                jsonObject.put("os", os);
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("gaid", mGAID);
                jsonObject.put("appsflyerid", mAppsFlyerId);
                jsonObject.put("source", source);
                jsonObject.put("medium", medium);
                jsonObject.put("referrer", referrer);
                String json = jsonObject.toString();
                // update raw
                user.setRaw(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Identifiers are appended unencoded, while the later values are URL-encoded as UTF-8. An
        // empty or null value leaves its key with nothing after it, as in &gaid=&appsflyerid=.
        final StringBuilder sb = new StringBuilder();
        sb.append("?muid=" + muid);
        sb.append("&mac=" + mac_md5);
        sb.append("&androidid=" + androidId);
        sb.append("&os=" + os);
        sb.append("&timestamp=" + timestamp);
        try {
            sb.append("&gaid=");
            if (!TextUtils.isEmpty(mGAID))
            sb.append(URLEncoder.encode(mGAID, "utf-8"));
            sb.append("&appsflyerid=");
            if (!TextUtils.isEmpty(mAppsFlyerId))
            sb.append(URLEncoder.encode(mAppsFlyerId, "utf-8"));
            sb.append("&source=");
            if (!TextUtils.isEmpty(source))
            sb.append(URLEncoder.encode(source, "utf-8"));
            sb.append("&medium=");
            if (!TextUtils.isEmpty(medium))
            sb.append(URLEncoder.encode(medium, "utf-8"));
            sb.append("&referrer=");
            if (!TextUtils.isEmpty(referrer))
            sb.append(URLEncoder.encode(referrer, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String params = sb.toString();

        // The reply is only logged, so a failed send changes no stored state.
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty("referrer.server", "https://referrer.example") + "/index.php/Overseasdis/sea" + params;
                    Log.i(TAG, "install: " + url);
                    String result = JsonUtils.executeHttpGet(url);
                    Log.i(TAG, "installResult: " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void SetGAID(String googleAdvertisingId) {
        mGAID = googleAdvertisingId;
    }

    public static void SetAppsFlyerId(String appsFlyerId) {
        mAppsFlyerId = appsFlyerId;
    }

    /**
     * Expected to be a JSON object string. If it fails to parse and no raw data exists,
     * jsonAdsData returns this text as it stands.
     */
    public static void SetAttribute(String attributeData) {
        mAttribute = attributeData;
    }

    /**
     * Chooses one of four cases by whether user.raw and mAttribute are empty. Each case then sets
     * gaid and appsflyerid, overwriting keys of those names. When both are present, attribute keys
     * overwrite raw keys: raw {"source":"a"} with attribute {"source":"b","c":1} gives source b
     * and c 1, plus the two ids.
     */
    public static String jsonAdsData() {
        String referrer = null;
        if (user != null) {
            referrer = user.getRaw();
        }
        if (TextUtils.isEmpty(referrer)) {
            if (TextUtils.isEmpty(mAttribute)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gaid", mGAID);
                    jsonObject.put("appsflyerid", mAppsFlyerId);
                    referrer = jsonObject.toString();
                } catch (Exception e) {
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(mAttribute);
                    jsonObject.put("gaid", mGAID);
                    jsonObject.put("appsflyerid", mAppsFlyerId);
                    referrer = jsonObject.toString();
                } catch (Exception e) {
                    // Attribute text that is not JSON is returned without the two ids.
                    referrer = mAttribute;
                }
            }
        } else if (TextUtils.isEmpty(mAttribute)) {
            try {
                // If raw data is not valid JSON, the exception is swallowed and the raw text is
                // returned unchanged.
                JSONObject jsonObject = new JSONObject(referrer);
                jsonObject.put("gaid", mGAID);
                jsonObject.put("appsflyerid", mAppsFlyerId);
                referrer = jsonObject.toString();
            } catch (Exception e) {
            }
        } else {
            // If either string fails to parse, the raw text is returned alone and the attribute
            // data is left out.
            try {
                JSONObject jsonObject = new JSONObject(referrer);
                JSONObject attribute = new JSONObject(mAttribute);
                Iterator<String> iterator = attribute.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, attribute.opt(key));
                }
                jsonObject.put("gaid", mGAID);
                jsonObject.put("appsflyerid", mAppsFlyerId);
                referrer = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return referrer;
    }
}
