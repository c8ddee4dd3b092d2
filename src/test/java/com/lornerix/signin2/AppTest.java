/*
 * Robolectric tests of the app at launch and of the calls the game makes on MainActivity and
 * WkHelpers. AppTestBase launches MainActivity before each test, so assertions see the log lines
 * and toasts the launch already produced, plus those of the calls made here. Role-data results are
 * read from the WKData log, which lists analytics events in order. events() strips the init and
 * page lines so only role events remain.
 */
package com.lornerix.signin2;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {

    @Test
    public void appStartInitsAnalyticsWithTheDefaultChannel() {
        // Launch alone initializes the analytics library, with channel google when the package
        // file has no META-INF channel entry.
        assertTrue(log("WKData").contains("init, appId: WIFIKEY_APP_ID_PLACEHOLDER, channelId: google, overSea: true"));
        assertTrue(log("WkHelpers").contains("Start Wifikey Analytics Lib: 0"));
        assertNotNull(ReferrerHelpers.user);
        assertFalse(log("FacebookAppEvents").isEmpty());
    }

    @Test
    public void launchChecksTheSignatureAndClosesAfterFiveSeconds() {
        // At launch the library start and the referrer query are both logged with 2, against 0 in
        // the test above and 3 after the permission result below.
        assertTrue(log("WkHelpers").contains("Start Wifikey Analytics Lib: 2"));
        assertTrue(log("ReferrerHelpers").contains("Query referrer: 2"));
        assertTrue(log("WKData").contains("onPageStart: Home"));
        // The signature check fails here and shows this toast, yet the activity stays open until
        // its timer closes it.
        assertEquals("APK signature error.", ShadowToast.getTextOfLatestToast());
        // 4900 ms and then another 100 ms bracket the 5 s close timer: the activity is still open
        // at 4.9 s and finishing at 5.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // onPageEnd is logged on pause rather than on finish, so the controller is paused before
        // that check.
        controller.pause();
        assertTrue(log("WKData").contains("onPageEnd: Home"));
    }

    @Test
    public void permissionResultInitsOnlyWhenAllAreGranted() {
        // A denied result for request 291 and any result for request 290 start nothing. Only
        // request 291 with every result granted starts the library, and an empty array counts as
        // all granted.
        activity.onRequestPermissionsResult(291, new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(290, new String[0], new int[0]);
        assertFalse(log("WkHelpers").contains("Start Wifikey Analytics Lib: 3"));
        activity.onRequestPermissionsResult(291, new String[0], new int[0]);
        assertTrue(log("WkHelpers").contains("Start Wifikey Analytics Lib: 3"));
        assertTrue(log("ReferrerHelpers").contains("Query referrer: 3"));
    }

    @Test
    public void deviceIds() throws Exception {
        // The GAID lookup is awaited so it cannot refill GAID later. With GAID then empty, GetIMEI
        // is expected to return the Android id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.GetAndroidID());
        assertTrue(await(() -> !GoogleHelpers.GAID.isEmpty()));
        GoogleHelpers.GAID = "";
        assertEquals("a1b2c3", activity.GetIMEI());
        JSONObject info = new JSONObject(activity.GetDeviceInfo());
        assertEquals(35, info.getInt("sdk"));
        assertTrue(info.has("brand") && info.has("model") && info.has("release"));
    }

    @Test
    public void roleDataReachesAnalytics() {
        // The same registration comes by two routes: the activity's JSON form and WkHelpers'
        // argument form. Each logs onRegister with provider and user id, and createrole maps to
        // newRole with the role id.
        activity.SetRoleData("onRegister", "{\"provider\":\"google\",\"userId\":\"u1\"}");
        WkHelpers.SetRoleData("createrole", "google", "u1", "r1", "s1");
        assertEquals("[onRegister: google, u1, onRegister: google, u1, newRole: r1]", events().toString());
    }

    @Test
    public void roleDataBranches() {
        // Event names match regardless of case, sign-off accepts a null value, and counts arrive
        // as digit strings. loginRole with {} logs an empty role id. enterServer expands to
        // sign-in, loginRole and setCurrentServerId, and exitGame to sign-off.
        activity.SetRoleData("ONPROFILESIGNIN", "{\"provider\":\"fb\",\"userId\":\"u2\"}");
        activity.SetRoleData("onProfileSignOff", null);
        activity.SetRoleData("onReward", "{\"virtualCurrencyAmount\":\"5\",\"reason\":\"quest\"}");
        activity.SetRoleData("onPurchase", "{\"item\":\"sword\",\"itemNumber\":\"2\",\"virtualCurrencyAmount\":\"30\"}");
        activity.SetRoleData("onUse", "{\"item\":\"sword\",\"itemNumber\":\"1\"}");
        activity.SetRoleData("setCurrentServerId", "{\"currentServerId\":\"s9\"}");
        activity.SetRoleData("newRole", "{\"roleId\":\"r2\"}");
        activity.SetRoleData("loginRole", "{}");
        WkHelpers.SetRoleData("enterServer", "fb", "u2", "r2", "s2");
        WkHelpers.SetRoleData("exitGame", null, null, null, null);
        assertEquals("[onProfileSignIn: fb, u2, onProfileSignOff, onReward: 5, quest, onPurchase: sword, 2, 30,"
                + " onUse: sword, 1, setCurrentServerId: s9, newRole: r2, loginRole: , onProfileSignIn: fb, u2,"
                + " loginRole: r2, setCurrentServerId: s2, onProfileSignOff]", events().toString());
    }

    @Test
    public void unknownRoleAndMalformedJsonOnlyLog() {
        // levelUp is no event name here and {roleId is not valid JSON. Both log no event, and the
        // activity route writes the raw key and value to the WkHelpers log instead.
        activity.SetRoleData("levelUp", "{\"level\":3}");
        activity.SetRoleData("newRole", "{roleId");
        WkHelpers.SetRoleData("unknown", "p", "u", "r", "s");
        assertTrue(events().isEmpty());
        assertTrue(log("WkHelpers").contains("key: levelUp, value: {\"level\":3}"));
        assertTrue(log("WkHelpers").contains("key: newRole, value: {roleId"));
    }

    @Test
    public void missingOrNonIntegerCountsDropTheEvent() {
        // A count that is not an integer ("five"), a missing virtualCurrencyAmount or a missing
        // itemNumber each drop the event entirely.
        activity.SetRoleData("onReward", "{\"virtualCurrencyAmount\":\"five\",\"reason\":\"quest\"}");
        activity.SetRoleData("onPurchase", "{\"item\":\"sword\",\"itemNumber\":\"2\"}");
        activity.SetRoleData("onUse", "{\"item\":\"sword\"}");
        assertTrue(events().isEmpty());
        assertTrue(log("WkHelpers").contains("key: onUse, value: {\"item\":\"sword\"}"));
    }

    @Test
    public void channelComesFromTheMetaInfEntryOfThePackageFile() throws Exception {
        // An empty META-INF/channel_huawei entry is enough, because the channel is the part of the
        // entry name after channel_.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.putNextEntry(new ZipEntry("META-INF/channel_huawei"));
        }
        // sourceDir is pointed at the temp zip so it is read as the package file. init is called
        // again by hand because launch already ran against the real one.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        WkHelpers.init(RuntimeEnvironment.getApplication(), 1);
        assertTrue(log("WkHelpers").contains("META-INF find channelId: huawei"));
        assertTrue(log("WKData").contains("init, appId: WIFIKEY_APP_ID_PLACEHOLDER, channelId: huawei, overSea: true"));
    }

    /** The WiFi analytics events after launch (init and page events left out). */
    private static List<String> events() {
        // log returns a new list, so removeIf leaves ShadowLog's items untouched.
        List<String> events = log("WKData");
        events.removeIf(line -> line.startsWith("init") || line.startsWith("onPage"));
        return events;
    }
}
