/*
 * Runs SplashActivity's start-up routing against a seed of four users, one chat between users 1
 * and 2, and a pool entry from user 4. Each test stores a user, starts the splash, idles past its
 * delay and checks which screen was started. A user with a chat or a pool entry reaches the chat
 * and any other user reaches Activity1. The login and sign-up buttons show when nobody is stored
 * or the login fails. With no internet, a dialog offers settings or a retry.
 */
package com.valrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {

    @Override
    protected String seed() {
        return "{'users':[{'userId':'1','userName':'maria12','password':'pass1234','age':'5-18','userRole':'4'},"
                + "{'userId':'2','userName':'symvoulos','password':'pass1234','age':'18+','userRole':'2'},"
                + "{'userId':'3','userName':'nikos','password':'pass1234','age':'18+','userRole':'3'},"
                + "{'userId':'4','userName':'eleni','password':'pass1234','age':'18+','userRole':'3','fbToken':'fb-token-4'}],"
                + "'chats':[{'id':'10','userId':'1','counsellorId':'2','messages':[]}],"
                + "'pool':[{'userId':'4','message':'Χρειάζομαι βοήθεια'}]}";
    }

    @Test
    public void firstLaunchStoresTheInstallAndShowsTheButtons() {
        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_linear).getVisibility());
        assertEquals("Συνδεση", ((Button) splash.findViewById(R.id.login_btn)).getText().toString());
        assertEquals("Εγγραφη", ((Button) splash.findViewById(R.id.signup_btn)).getText().toString());
        // A UUID string has 36 characters (32 hex digits and 4 hyphens), so this checks that an
        // install id was generated and stored.
        assertEquals(36, SharedPrefs.getUUIDFromPref(context).length());
        // A registration id must be stored in the ah_firebase preferences. The IP address starts
        // as "0" and is filled in later in the background, hence the wait.
        assertNotNull(context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        until(() -> !SharedPrefs.getIpAddressFromPref(context).equals("0"));
        assertNotEquals("0", SharedPrefs.getIpAddressFromPref(context));
    }

    @Test
    public void returningUserWhoseChatWasTakenGoesToTheChat() {
        storeUser("1", "maria12", "pass1234");

        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);

        assertEquals(ChatActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // User 1's seeded chat has counsellor 2, so that id is stored along with the user's role
        // from the server.
        assertEquals("2", UserSharedPrefs.getSymvoulosIdFromPref(context));
        assertEquals("4", UserSharedPrefs.getUserRoleFromPref(context));
    }

    @Test
    public void poolCheckSendsAWaitingMessageToTheChatAndNoMessageToActivity1() {
        storeUser("3", "nikos", "pass1234");
        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);
        // User 3 has neither a chat nor a pool entry and goes to Activity1 with no first message.
        assertEquals(Activity1.class.getName(), nextStarted(splash).getComponent().getClassName());

        storeUser("4", "eleni", "pass1234");
        splash = start(SplashActivity.class);
        idleFor(3000);
        assertEquals(ChatActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // User 4's pool message becomes the stored first message, and the toast says that no
        // counsellor has taken it yet.
        assertEquals("Χρειάζομαι βοήθεια", SharedPrefs.getFirstMessageFromPref(context));
        assertEquals("Ο σύμβουλος δεν έχει αναλάβει ακόμα το μήνυμα σας", lastToast());
    }

    @Test
    public void refusedOrFailedLoginShowsTheButtons() {
        storeUser("3", "nikos", "lathos123");
        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);
        // The server refuses the wrong password, so the splash falls back to showing the buttons.
        until(() -> "Λάθος username ή κωδικός".equals(lastToast()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_linear).getVisibility());

        storeUser("3", "nikos", "pass1234");
        // Pointing the static base URL at port 1 on the local machine makes the connection fail.
        // That must also end with the buttons shown and the generic retry toast.
        AppConfig.PRODUCTION_URL = "http://localhost:1/";
        SplashActivity offline = start(SplashActivity.class);
        idleFor(3000);
        until(() -> offline.findViewById(R.id.splash_buttons_linear).getVisibility() == View.VISIBLE);
        assertEquals("Παρακαλώ προσπαθήστε ξανά!", lastToast());
    }

    @Test
    public void returningFacebookUserLogsInWithTheFacebookToken() {
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.preferences().edit().putString("install", "fb-token-4").commit();
        // Only the id and the Facebook flag are stored, with no name or password. The splash must
        // log in with the token stored under install and take the name from the server.
        UserSharedPrefs.storeUserIDToPrefs("4", context);
        UserSharedPrefs.storeUserFbToPrefs("1", context);

        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);

        // User 4 has a pool entry, hence the chat.
        assertEquals(ChatActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("eleni", UserSharedPrefs.getUserNameFromPref(context));
    }

    @Test
    public void noInternetDialogOpensSettingsOrTriesAgain() {
        storeUser("3", "nikos", "pass1234");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the splash see no internet. The old value is kept so
        // the test can restore it later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A splash torn down before its delay must not show the no-internet dialog afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        idleFor(3000);
        assertNull(ShadowDialog.getLatestDialog());

        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.noInternetLabel), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());

        // The yes button opens the system wireless settings.
        dialog.findViewById(R.id.dialogYes).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // With the network restored, cancel retries the start-up, which for user 3 reaches
        // Activity1.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.dialogCancel).performClick();
        idleFor(3000);
        Intent next = nextStarted(splash);
        assertEquals(Activity1.class.getName(), next.getComponent().getClassName());
    }
}
