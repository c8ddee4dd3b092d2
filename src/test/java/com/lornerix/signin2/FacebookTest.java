/*
 * Tests FacebookHelpers under Robolectric by starting its singleton, driving sign-in, sign-out,
 * share, invite and event methods, and checking what each leaves behind. Results are read from
 * three places: the intent the activity would start next, the JSON replies collected per Unity
 * callback name through unity(...), and lines logged under the AppsFlyer and FacebookAppEvents
 * tags through log(...). Login and share screens are answered with screenResult, using a result
 * code and an intent whose extras the helper reads back.
 */
package com.lornerix.signin2;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.Profile;
import java.util.Arrays;
import org.junit.Test;

public class FacebookTest extends AppTestBase {
    /**
     * Exact reply for a successful sign-in; status 0 is the success code in every reply these
     * tests compare.
     */
    static final String OK = "{\"status\":0,\"message\":\"SignIn success\"}";

    /**
     * Idles after Start so that work it posted has run before the test reads Instance or the
     * collected messages.
     */
    FacebookHelpers start() {
        FacebookHelpers.Start();
        idle();
        return FacebookHelpers.Instance;
    }

    /**
     * Peeks without removing the intent, so consecutive calls, as at the login checks, read the
     * same intent.
     */
    Intent next() {
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void signInThroughLoginScreen() {
        FacebookHelpers fb = start();
        assertEquals("[Start Facebook]", unity("OnFacebookMessage").toString());
        fb.SignIn();
        assertEquals("com.facebook.LOGIN", next().getAction());
        // With no current token, SignIn opens the login screen and asks for exactly these two
        // permissions, in this order.
        assertEquals(Arrays.asList("public_profile", "email"), next().getStringArrayListExtra("permissions"));
        // The extras user_id, token, name and email become the open id, access token, nickname and
        // email that are compared below, in that order.
        screenResult(RESULT_OK, new Intent().putExtra("user_id", "u1").putExtra("token", "t1")
                .putExtra("name", "Ann").putExtra("email", "a@b.c"));
        assertEquals(Arrays.asList(OK), unity("OnFacebookSignIn"));
        assertEquals(Arrays.asList("u1", "t1", "Ann", "a@b.c"),
                Arrays.asList(fb.GetOpenId(), fb.GetAccessToken(), fb.GetNickname(), fb.GetEmail()));
        assertTrue(log("AppsFlyer").toString(), log("AppsFlyer").contains("logEvent: af_login, values: {}"));
        // After a successful login, a second SignIn starts no screen, and its OK reply is only
        // checked once idle() has run.
        fb.SignIn();
        idle();
        assertNull(next());
        assertEquals(Arrays.asList(OK, OK), unity("OnFacebookSignIn"));
    }

    @Test
    public void silentSignInFromCurrentToken() {
        // A current token expiring at Long.MAX_VALUE lets SignIn succeed silently; nickname and
        // email come from that token.
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "u1", Long.MAX_VALUE, "Ann", "a@b.c"));
        FacebookHelpers fb = start();
        fb.SignIn();
        assertNull(next());
        idle();
        assertEquals(Arrays.asList(OK), unity("OnFacebookSignIn"));
        assertEquals("Ann", fb.GetNickname());
        assertEquals("a@b.c", fb.GetEmail());
    }

    @Test
    public void signOutExitRealName() {
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "u1", Long.MAX_VALUE, "Ann", "a@b.c"));
        Profile.setCurrentProfile(new Profile("u1", "Ann"));
        FacebookHelpers fb = start();
        fb.SignIn();
        // SignOut clears both the open id and the SDK's current token, so the next SignIn has to
        // open the login screen again.
        fb.SignOut();
        assertEquals("[{\"status\":0,\"message\":\"SignOut success\"}]", unity("OnFacebookSignOut").toString());
        assertNull(fb.GetOpenId());
        assertNull(AccessToken.getCurrentAccessToken());
        fb.SignIn();
        assertEquals("com.facebook.LOGIN", next().getAction());
        fb.Exit();
        assertEquals("[{\"status\":0,\"message\":\"Exit success\"}]", unity("OnFacebookExit").toString());
        fb.VerifyRealName();
        // Only the status prefix of the real-name reply is checked.
        assertTrue(unity("OnFacebookRealName").get(0).startsWith("{\"status\":13,"));
    }

    @Test
    public void share() {
        FacebookHelpers fb = start();
        fb.Share("https://x.io/g", "hi");
        assertEquals("com.facebook.SHARE", next().getAction());
        assertEquals("https://x.io/g", next().getStringExtra("link"));
        assertEquals("hi", next().getStringExtra("quote"));
        // Share opens the share screen with link and quote extras and logs a Share app event with
        // null parameters; RESULT_OK with no data is enough for success.
        assertTrue(log("FacebookAppEvents").contains("event: Share, parameters: null"));
        screenResult(RESULT_OK, null);
        assertEquals("[{\"status\":0,\"message\":\"Share success\"}]", unity("OnFacebookShare").toString());
    }

    @Test
    public void invite() {
        start().Invite("https://x.io/app", "https://x.io/i.png");
        assertEquals("com.facebook.APP_INVITE", next().getAction());
        assertEquals("https://x.io/app", next().getStringExtra("applink_url"));
        assertEquals("https://x.io/i.png", next().getStringExtra("preview_image_url"));
    }

    @Test
    public void setDataEvents() {
        FacebookHelpers fb = start();
        // Five keys map to events, and "LevelUp" carries fb_level=5, "unlock" a description and
        // "rate" a value with max rating 10; both expected logs end with the rate event, so
        // "other" adds nothing to either log.
        for (String[] kv : new String[][] {{"register", ""}, {"LevelUp", "5"}, {"tutorialcompletes", ""},
                {"unlock", "boss"}, {"rate", "4.5"}, {"other", "x"}}) {
            fb.SetData(kv[0], kv[1]);
        }
        assertTrue(log("FacebookAppEvents").toString().endsWith("event: fb_mobile_complete_registration, parameters: null, "
                + "event: fb_mobile_level_achieved, parameters: Bundle[{fb_level=5}], event: fb_mobile_tutorial_completion, "
                + "parameters: null, event: fb_mobile_achievement_unlocked, parameters: Bundle[{fb_description=boss}], "
                + "event: fb_mobile_rate, value: 4.5, parameters: Bundle[{fb_max_rating_value=10}]]"));
        // The AppsFlyer rate event carries both af_rating_value 4.5 and af_max_rating_value 10,
        // while Facebook gets 4.5 as the event value.
        assertTrue(log("AppsFlyer").toString().endsWith("logEvent: af_complete_registration, values: {}, "
                + "logEvent: af_level_achieved, values: {af_level=5}, logEvent: af_tutorial_completion, values: {}, "
                + "logEvent: af_achievement_unlocked, values: {af_description=boss}, "
                + "logEvent: af_rate, values: {af_rating_value=4.5, af_max_rating_value=10}]"));
    }

    @Test
    public void failurePaths() {
        FacebookHelpers fb = start();
        fb.SignIn();
        // A canceled screen gives status 4, and an OK result with no user id gives status 5
        // carrying the exception text; neither sets an open id.
        screenResult(RESULT_CANCELED, null);
        fb.SignIn();
        screenResult(RESULT_OK, new Intent());
        assertEquals("[{\"status\":4,\"message\":\"SignIn canceled\"}, {\"status\":5,\"message\":"
                + "\"com.facebook.FacebookException: Login failed: no user id in the result.\"}]",
                unity("OnFacebookSignIn").toString());
        assertNull(fb.GetOpenId());
        fb.SignOut();
        assertTrue(unity("OnFacebookSignOut").isEmpty());
        // Signing out while signed out sends no sign-out reply, only this message, which sits
        // after "Start Facebook" at index 0.
        assertEquals("Cannot sign out when not signed in.", unity("OnFacebookMessage").get(1));
        fb.Share("https://x.io/g", "hi");
        screenResult(RESULT_CANCELED, null);
        fb.Share("https://x.io/g", "hi");
        screenResult(RESULT_OK, new Intent().putExtra("error", "boom"));
        assertEquals("[{\"status\":16,\"message\":\"Share canceled\"}, {\"status\":17,\"message\":"
                + "\"Share failed: com.facebook.FacebookException: boom\"}]", unity("OnFacebookShare").toString());
        int events = log("FacebookAppEvents").size();
        // A lowercase currency code throws before any event is logged, so the event count stays
        // the same; the uppercase call then logs the purchase at index events.
        assertThrows(IllegalArgumentException.class, () -> FacebookHelpers.LogPurchased(0.99, "usd", 1, "gem", "o1"));
        assertEquals(events, log("FacebookAppEvents").size());
        FacebookHelpers.LogPurchased(0.99, "USD", 1, "gem", "o1");
        assertTrue(log("FacebookAppEvents").get(events).startsWith("event: fb_mobile_purchase, value: 0.99, currency: USD,"));
    }
}
