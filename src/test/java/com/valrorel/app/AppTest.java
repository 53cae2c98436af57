package com.valrorel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.backend.Backend;
import com.valrorel.host.DeviceKeyStore;

import java.io.StringReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a backend stand-in of its own, seeded by seed().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Context context = RuntimeEnvironment.getApplication();

    /** The backend's seed: a JSON object of users, pool, chats and notifications. */
    protected String seed() {
        return "{'users':[{'userId':'1','userName':'maria12','password':'pass1234','email':'maria@example.com',"
                + "'age':'5-18','userRole':'4'},{'userId':'2','userName':'symvoulos','password':'pass1234','age':'18+',"
                + "'userRole':'2','shortDescription':'Ψυχολόγος'}]}";
    }

    @Before
    public void startBackend() throws Exception {
        DeviceKeyStore.install();
        backend = Backend.start(0, new StringReader(seed()));
        AppConfig.PRODUCTION_URL = "http://localhost:" + backend.port() + "/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores a logged-in user as the app does after a login, with the install's UUID. */
    protected void storeUser(String userId, String userName, String password) {
        UserSharedPrefs.storeUserIDToPrefs(userId, context);
        UserSharedPrefs.storeUserNameToPrefs(userName, context);
        UserSharedPrefs.storeUserPasswordToPrefs(password, context);
        SharedPrefs.storeUUIDInPref("install-uuid", context);
    }

    /** A user logged in with the app's own re-login, so the backend holds a session for the install. */
    protected void loggedIn(String userId, String userName, String password) {
        storeUser(userId, userName, password);
        Helpers.autoLogin(context);
        until(() -> !UserSharedPrefs.getUserEmailFromPref(context).equals("0"));
    }

    /** Runs the main looper, replies arriving, until done holds. */
    protected static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity that from started, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
