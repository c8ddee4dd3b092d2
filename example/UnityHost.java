/*
 * The start: a short example of the Unity side, not a test (it asserts nothing). Robolectric is
 * the Android host: it creates the app from the manifest, and this class launches the manifest's
 * launcher activity, then makes the calls of a calls file (-Dcalls=path) as the game's scripts do:
 *   Class<TAB>method<TAB>arg...          a call with string arguments; MainActivity is the launched
 *                                        activity, a class with a static Instance field is that
 *                                        instance, anything else a static method
 *   result<TAB>OK|CANCELED<TAB>key=value...   the screen that the last call started closes with
 *                                        this result
 *   broadcast<TAB>action<TAB>key=value...     a broadcast, as the Play Store sends after an install
 *   wait<TAB>milliseconds                the app's clock moves on (MainActivity closes 5 s after launch)
 * After each line the main looper runs what is due and background work gets a second to answer.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String PACKAGE = "com.lornerix.signin2.";

    private ActivityController<? extends Activity> controller;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(UnityHost.class, "host"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        // The device's part: a device has an Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("launched " + launch.getComponent().getShortClassName());
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            System.out.println("> " + line.replace('\t', ' '));
            if (parts[0].equals("result")) {
                Intent started = shadowOf(controller.get()).getNextStartedActivity();
                Intent data = parts.length > 2 ? extras(new Intent(), parts) : null;
                shadowOf(controller.get()).receiveResult(started,
                        parts[1].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } else if (parts[0].equals("broadcast")) {
                RuntimeEnvironment.getApplication().sendBroadcast(extras(new Intent(parts[1]), parts));
            } else if (parts[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            } else {
                call(parts);
            }
            settle();
        }
    }

    private void call(String[] parts) throws Exception {
        Object target = null;
        Class<?> type;
        if (parts[0].equals("MainActivity")) {
            target = controller.get();
            type = target.getClass();
        } else {
            type = Class.forName(PACKAGE + parts[0]);
            try {
                Field instance = type.getField("Instance");
                target = instance.get(null);
            } catch (NoSuchFieldException e) {
                // a static method
            }
        }
        Object[] args = Arrays.copyOfRange(parts, 2, parts.length);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(parts[1]) && method.getParameterCount() == args.length) {
                try {
                    Object value = method.invoke(target, args);
                    if (method.getReturnType() != void.class) {
                        System.out.println("returned: " + value);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("threw: " + e.getCause());
                }
                return;
            }
        }
        System.out.println("no such method: " + parts[0] + "." + parts[1] + " with " + args.length + " arguments");
    }

    private static Intent extras(Intent intent, String[] parts) {
        for (int i = 2; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return intent;
    }

    /** Runs what is due on the main looper while background threads get a second to answer. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (activity.isFinishing() && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            System.out.println("finished " + activity.getClass().getSimpleName());
        }
    }
}
