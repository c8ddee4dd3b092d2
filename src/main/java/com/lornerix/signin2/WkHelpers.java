/*
 * Connects the app to the WK analytics SDK and forwards game events to it. init builds the SDK
 * configuration from an app id string resource, keys from AceSecurity and a channel id. The
 * channel id comes from getChannel, which scans the installed APK for a META-INF/channel_ entry;
 * when none is found, a string resource is used instead. The remaining static methods each pass
 * one event straight to WKData or WKDataExt and write the same arguments to logcat under TAG.
 * These events cover pages, accounts, payments, virtual currency, items, server and role. The
 * class keeps no state of its own; all event state lives in the SDK.
 */
package com.lornerix.signin2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.wifi.data.open.WKData;
import com.wifi.data.open.WKDataExt;
import com.wifi.openapi.WKConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WkHelpers {
    public static final String TAG = "WkHelpers";

    /**
     * Reads the app id from resources and the three keys from AceSecurity, picks a channel id,
     * then starts the SDK. activeLibIndex only appears in the final log line.
     */
    public static void init(Application app, int activeLibIndex) {
        String appId = app.getString(R.string.wifikey_app_id);
        String aesKey = AceSecurity.getWifikeyAesKey();
        String iv = AceSecurity.getWifikeyAesIV();
        String md5Key = AceSecurity.getWifikeyMd5Key();

        // A channel id found in the APK takes precedence. TextUtils.isEmpty covers both the null
        // returned on failure and an empty name, and either case falls back to the bundled
        // resource value.
        String channelId = getChannel(app);
        if (!TextUtils.isEmpty(channelId)) {
            Log.i(TAG, "META-INF find channelId: " + channelId);
        } else {
            channelId = app.getString(R.string.wifikey_channel_id);
            Log.i(TAG, "default channelId: " + channelId);
        }
        Log.i(TAG, "appId: " + appId);
        Log.i(TAG, "channelId: " + channelId);

        // Builder chain: the configuration is marked as overseas before init() runs, so the flag
        // is part of the configuration the SDK starts with.
        WKConfig.build(app, appId, aesKey, iv, md5Key, channelId).setOverSea(true).init();
        Log.i(TAG, "Start Wifikey Analytics Lib: " + activeLibIndex);
    }

    public static void onResume(Activity activity) {
        // The activity argument is not read, so every resumed screen is reported under the single
        // page name "Home", and onPause closes that same page.
        WKData.onPageStart("Home");
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        WKData.onPageEnd("Home");
        Log.i(TAG, "onPause");
    }

    /**
     * Dispatches on key, compared case-insensitively, so "CreateRole" and "createrole" behave
     * alike; key must be non-null because equalsIgnoreCase is called on it. "createrole" records a
     * registration plus a new role, "enterServer" records a sign-in, the role login and the server
     * id, and "exitGame" records a sign-off. Any other key sends nothing to the SDK.
     */
    public static void SetRoleData(String key, String provider, String userId, String roleId, String serverId) {
        if (key.equalsIgnoreCase("createrole")) {
            WKDataExt.onRegister(provider, userId);
            WKDataExt.newRole(roleId);
        } else if (key.equalsIgnoreCase("enterServer")) {
            WKDataExt.onProfileSignIn(provider, userId);
            WKDataExt.loginRole(roleId);
            WKDataExt.setCurrentServerId(serverId);
        } else if (key.equalsIgnoreCase("exitGame")) {
            WKDataExt.onProfileSignOff();
        }
        // Logs every call, including keys that matched none of the three branches, so unmatched
        // keys are still visible in logcat.
        Log.i(TAG, String.format("key: %s, provider: %s, userId: %s, roleId: %s, serverId: %s", key, provider, userId, roleId, serverId));
    }

    /**
     * 注册或绑定
     */
    public static void LogRegister(String provider, String userId) {
        WKDataExt.onRegister(provider, userId);
        Log.i(TAG, "onRegister, provider: " + provider + ", userId: " + userId);
    }

    /**
     * 登录
     */
    public static void LogProfileSignIn(String provider, String userId) {
        WKDataExt.onProfileSignIn(provider, userId);
        Log.i(TAG, "onProfileSignIn, provider: " + provider + ", userId: " + userId);
    }

    /**
     * 退出登录
     */
    public static void LogProfileSignOff() {
        WKDataExt.onProfileSignOff();
        Log.i(TAG, "onProfileSignOff");
    }

    /**
     * 开始支付事件
     *
     * @param orderId        第三方订单号
     * @param currency       货币数量
     * @param currencyType   货币类型
     * @param itemName       物品名称
     * @param currentLevelId 当前关卡、等级
     */
    public static void LogPayStart(String orderId, int currency,
                                   String currencyType, String itemName,
                                   int currentLevelId) {
        // The trailing argument passed to the SDK is always the fixed value 1; the caller's values
        // go in the first five positions unchanged.
        WKDataExt.onPayStart(orderId, currency, currencyType, itemName, currentLevelId, 1);
        Log.i(TAG, "onPayStart, orderId: " + orderId + ", currency: " + currency
                + ", currencyType: " + currencyType + ", item: " + itemName
                + ", itemNumber: " + currentLevelId);
    }

    /**
     * 支付成功事件
     */
    public static void LogPaySuccess(String orderId) {
        WKDataExt.onPaySuccess(orderId);
        Log.i(TAG, "onPaySuccess, orderId: " + orderId);
    }

    /**
     * 取消支付事件
     */
    public static void LogPayCancel(String orderId) {
        WKDataExt.onPayCancel(orderId);
        Log.i(TAG, "onPayCancel, orderId: " + orderId);
    }

    /**
     * 失败支付事件
     *
     * @param orderId
     * @param label   金额描述
     */
    public static void LogPayError(String orderId, String label) {
        WKDataExt.onPayError(orderId, label);
        Log.i(TAG, "onPayError, orderId: " + orderId + ", label: " + label);
    }

    /**
     * 奖励事件
     *
     * @param virtualCurrencyAmount 内购货币数量
     * @param reason                内购理由：purchage/item、进度
     */
    public static void LogReward(int virtualCurrencyAmount, String reason) {
        // The amount is forwarded as an int with no range check, so zero or negative values reach
        // the SDK as given.
        WKDataExt.onReward(virtualCurrencyAmount, reason);
        Log.i(TAG, "onReward, virtualCurrencyAmount: " + virtualCurrencyAmount
                + ", reason: " + reason);
    }

    /**
     * 购买物品事件
     *
     * @param item                  物品名称
     * @param itemNumber            物品数量
     * @param virtualCurrencyAmount 内购货币数量
     */
    public static void LogPurchase(String item, int itemNumber,
                                   int virtualCurrencyAmount) {
        // Item name, count and currency amount are forwarded in the same order they are received.
        WKDataExt.onPurchase(item, itemNumber, virtualCurrencyAmount);
        Log.i(TAG, "onPurchase, item: " + item + ", itemNumber: " + itemNumber
                + ", virtualCurrencyAmount: " + virtualCurrencyAmount);
    }

    /**
     * 使用物品事件
     *
     * @param item       物品名称
     * @param itemNumber 物品数量
     */
    public static void LogUse(String item, int itemNumber) {
        WKDataExt.onUse(item, itemNumber);
        Log.i(TAG, "onUse, item: " + item + ", itemNumber: " + itemNumber);
    }

    /**
     * 游戏服务器名称
     */
    public static void LogSetCurrentServerId(String currentServerId) {
        // Same SDK call that SetRoleData makes for "enterServer", exposed here on its own.
        WKDataExt.setCurrentServerId(currentServerId);
        Log.i(TAG, "setCurrentServerId, currentServerId: " + currentServerId);
    }

    /**
     * 玩家创建角色名称
     */
    public static void LogNewRole(String roleId) {
        WKDataExt.newRole(roleId);
        Log.i(TAG, "newRole, roleId: " + roleId);
    }

    /**
     * 玩家登录角色
     */
    public static void LogLoginRole(String roleId) {
        WKDataExt.loginRole(roleId);
        Log.i(TAG, "loginRole, roleId: " + roleId);
    }

    // ----------------------------------------
    // 获取渠道信息
    public static String getChannel(Context context) {

        // Returns null when the APK cannot be read or holds no matching entry, and init treats
        // null as the signal to use the default channel.
        String channel = null;
        ZipFile zipfile = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            // sourceDir is the path of the installed APK, which is a zip archive, so its entry
            // names can be listed without extracting anything.
            zipfile = new ZipFile(ai.sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();

            // 如果ZipFile中解析到文件头为META-INF/channel_开头的文件，
            // 取文件名为 META-INF/channel_xxx的xxx为渠道名。
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The test is contains rather than a prefix check, and the channel is what remains
                // after removing that text. For example, the entry "META-INF/channel_gp" yields
                // "gp", and an entry named exactly "META-INF/channel_" yields an empty string.
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    // Stops at the first match in the archive's entry order, so if several channel
                    // entries exist, only the first one is used.
                    break;
                }
            }
        } catch (IOException e) {
            // 读取文件出错
        } finally {
            if (zipfile != null) {
                try {
                    // Closed in finally so the archive is released on both the success path and
                    // the IOException path; a failure while closing is ignored and the channel
                    // already found is still returned.
                    zipfile.close();
                } catch (IOException e) {
                    //读取压缩包出错
                }
            }
        }
        return channel;
    }
}
