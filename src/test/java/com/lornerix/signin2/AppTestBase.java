package com.lornerix.signin2;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric starts it from the manifest, MainActivity launched, what the game
 * receives through UnitySendMessage captured, and the process-wide state put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void resetProcess() throws Exception {
        System.setOut(stdout);
        GoogleHelpers.oDestroy();
        ReferrerHelpers.user = null;
        ReferrerHelpers.mReferrer = ReferrerHelpers.mGAID = ReferrerHelpers.mAppsFlyerId = ReferrerHelpers.mAttribute = "";
        GoogleHelpers.GAID = "";
        setStatic(GoogleHelpers.class, "user", null);
        setStatic(FacebookHelpers.class, "user", null);
        setStatic(FacebookHelpers.class, "mCallbackManager", null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        BillingClient.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for background threads (5 s at most). */
    protected static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** The messages the game received on method, in order. */
    protected List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "." + method + ": ";
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ") && line.contains(prefix)) {
                messages.add(line.substring(line.indexOf(prefix) + prefix.length()));
            }
        }
        return messages;
    }

    /** The log lines of tag, in order. */
    protected static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The screen that the last call started closes with this result. */
    protected void screenResult(int resultCode, Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
        idle();
    }
}
