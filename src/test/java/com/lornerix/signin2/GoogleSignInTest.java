/*
 * Tests GoogleHelpers by running Start, SignIn, SignOut, RevokeAccess, Exit, VerifyRealName and
 * SetData and checking the replies collected for each OnGoogle Unity callback. Start attaches the
 * singleton to the activity as a fragment tagged "GoogleHelpers". The signIn helper runs the full
 * path: start, open the sign-in screen for a result, and answer it with account extras. Other
 * tests then check what that account leaves behind, how it is cleared, the advertising id and the
 * failure replies.
 */
package com.lornerix.signin2;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoogleSignInTest extends AppTestBase {
    private static final String OK = "{\"status\":0,\"message\":\"SignIn success\"}";

    /**
     * Extras id, idToken, displayName and email become the open id, access token, nickname and
     * email compared in signInThroughTheScreen.
     */
    private GoogleHelpers signIn() {
        GoogleHelpers.Start();
        idle();
        GoogleHelpers.Instance.SignIn();
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN",
                shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        screenResult(Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "tok")
                .putExtra("email", "a@b.c").putExtra("displayName", "Ann").putExtra("photoUrl", "http://p/1"));
        return GoogleHelpers.Instance;
    }

    @Test
    public void start() {
        GoogleHelpers.Start();
        idle();
        assertEquals("[Start Google]", unity("OnGoogleMessage").toString());
        // Instance must be the very fragment the activity's fragment manager holds under that tag.
        assertSame(GoogleHelpers.Instance, activity.getFragmentManager().findFragmentByTag("GoogleHelpers"));
    }

    @Test
    public void signInThroughTheScreen() {
        GoogleHelpers g = signIn();
        assertEquals("[" + OK + "]", unity("OnGoogleSignIn").toString());
        assertEquals("g1", g.GetOpenId());
        assertEquals("tok", g.GetAccessToken());
        assertEquals("Ann", g.GetNickname());
        assertEquals("a@b.c", g.GetEmail());
        // The AppsFlyerHelpers log must hold an entry exactly equal to "af_login".
        assertTrue(log("AppsFlyerHelpers").contains("af_login"));
    }

    @Test
    public void secondSignInUsesTheKeptAccount() {
        signIn();
        // A second Start after a successful sign-in keeps the account, so SignIn answers OK with
        // the same id and starts no screen.
        GoogleHelpers.Start();
        idle();
        GoogleHelpers.Instance.SignIn();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[" + OK + ", " + OK + "]", unity("OnGoogleSignIn").toString());
        assertEquals("g1", GoogleHelpers.Instance.GetOpenId());
    }

    @Test
    public void signOut() {
        GoogleHelpers g = signIn();
        g.SignOut();
        // The sign-out reply arrives only after idle(), and all four getters are null afterwards.
        idle();
        assertEquals("[{\"status\":0,\"message\":\"SignOut success\"}]", unity("OnGoogleSignOut").toString());
        assertNull(g.GetOpenId());
        assertNull(g.GetAccessToken());
        assertNull(g.GetNickname());
        assertNull(g.GetEmail());
        g.SignIn();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void revokeExitRealNameAndChannel() {
        GoogleHelpers.Start();
        idle();
        GoogleHelpers g = GoogleHelpers.Instance;
        g.RevokeAccess();
        g.Exit();
        g.VerifyRealName();
        idle();
        assertEquals("[{\"status\":0,\"message\":\"RevokeAccess success\"}]", unity("OnGoogleAccessRevoked").toString());
        assertEquals("[{\"status\":0,\"message\":\"Exit success\"}]", unity("OnGoogleExit").toString());
        assertTrue(unity("OnGoogleRealName").get(0).startsWith("{\"status\":13,"));
        // A single RevokeAccess call leaves exactly two "revokeAccess" lines in the GoogleSignIn
        // log.
        assertEquals(2, log("GoogleSignIn").stream().filter("revokeAccess"::equals).count());
        assertEquals("google", g.GetChannelId());
    }

    @Test
    public void advertisingIdReachesGetIMEI() throws Exception {
        GoogleHelpers.Start();
        // await waits until Start has filled GAID, after which the activity's GetIMEI must return
        // the advertising id AdvertisingIdClient reports.
        assertTrue(await(() -> !GoogleHelpers.GAID.isEmpty()));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.GetIMEI());
    }

    @Test
    public void failures() {
        GoogleHelpers.Start();
        idle();
        GoogleHelpers g = GoogleHelpers.Instance;
        g.SignIn();
        screenResult(Activity.RESULT_CANCELED, null);
        // A canceled screen is reported as status 5 with code 12501, not as a separate cancel
        // status.
        assertEquals("[{\"status\":5,\"message\":\"signInResult:failed code=12501\"}]", unity("OnGoogleSignIn").toString());
        assertNull(g.GetOpenId());
        g.SignOut();
        idle();
        assertTrue(unity("OnGoogleSignOut").isEmpty());
        assertEquals("[Start Google, Cannot sign out when not signed in.]", unity("OnGoogleMessage").toString());
        // The rate value is parsed as a number, so non-numeric text throws NumberFormatException
        // to the caller.
        assertThrows(NumberFormatException.class, () -> g.SetData("rate", "five"));
    }
}
