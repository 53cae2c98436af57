/*
 * Tests ProfileActivity's settings: the notifications switch, the about and terms links, changing
 * the username or password through dialogs, and logging out via Antio to SplashActivity. dialogOf
 * clicks an opener and returns the latest dialog, and changePassword fills the three password
 * fields and confirms, so every dialog test goes through the same controls. Rule checks inside the
 * dialogs toast at once. Checks that need the server are awaited with until or an idle period.
 */
package com.valrorel.app.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.valrorel.app.Antio;
import com.valrorel.app.AppTest;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    private static Dialog dialogOf(ProfileActivity profile, int opener) {
        // The click must show the dialog synchronously, since the latest dialog is read straight
        // afterwards.
        profile.findViewById(opener).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void changePassword(Dialog dialog, String oldPassword, String newPassword, String again) {
        type(dialog, R.id.oldPassword, oldPassword);
        type(dialog, R.id.newPassword, newPassword);
        type(dialog, R.id.newPassword2, again);
        dialog.findViewById(R.id.dialogYes).performClick();
    }

    @Test
    public void switchAboutAndTermsWork() {
        loggedIn("1", "maria12", "pass1234");
        ProfileActivity profile = start(ProfileActivity.class);

        Switch notifications = profile.findViewById(R.id.notifications_switch);
        // Notifications start enabled, and one click turns them off and stores "0".
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertEquals("0", SharedPrefs.getNotificationsFromPref(context));

        profile.findViewById(R.id.about).performClick();
        Intent about = shadowOf(profile).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = start(AboutActivity.class, about);
        // Navigating up from AboutActivity finishes it instead of starting another screen.
        aboutActivity.onSupportNavigateUp();
        assertTrue(aboutActivity.isFinishing());

        profile.findViewById(R.id.termsLayout).performClick();
        Intent terms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms entry opens an external view intent for the mobile terms page rather than an
        // in-app screen.
        assertEquals("https://terms-host.example/terms-mobile", terms.getDataString());
    }

    @Test
    public void usernameChangeStoresTheUserAndLogsOut() {
        loggedIn("1", "maria12", "pass1234");
        // A stale age and role are stored first, so the test can show that the change overwrites
        // them with the server's values.
        UserSharedPrefs.storeUserAgeToPrefs("stale", context);
        UserSharedPrefs.storeUserRoleToPrefs("stale", context);
        Map<String, String> written = new HashMap<>();
        SharedPreferences userPrefs = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
        // The listener records every non-null write, because the logout that follows resets the
        // preferences and the final values could no longer show what the change stored. Removed
        // keys read as null and are skipped.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if (prefs.getString(key, null) != null) {
                written.put(key, prefs.getString(key, null));
            }
        };
        userPrefs.registerOnSharedPreferenceChangeListener(listener);

        ProfileActivity profile = start(ProfileActivity.class);
        Dialog dialog = dialogOf(profile, R.id.changeUsername);
        type(dialog, R.id.dialogEditText, "mariaNew");
        dialog.findViewById(R.id.dialogYes).performClick();

        // After the rename the user is logged out through Antio. The server's age range and role
        // were stored on the way, and the user id ends at "0".
        assertEquals(Antio.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertEquals("mariaNew", written.get("userName"));
        assertEquals("5-18", written.get("userAgeRange"));
        assertEquals("4", written.get("userRole"));
        assertEquals("0", UserSharedPrefs.getUserIdFromPref(context));
        userPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void usernameDialogRulesAreEnforced() {
        loggedIn("1", "maria12", "pass1234");
        ProfileActivity profile = start(ProfileActivity.class);
        Dialog dialog = dialogOf(profile, R.id.changeUsername);
        // Each pair holds an invalid name and its expected toast. The empty name again yields both
        // the empty and the minimum-length messages.
        String[][] cases = {
                {"", "* " + context.getString(R.string.username_empty) + "\n* " + context.getString(R.string.username_5)},
                {"abcdefghijklm", "* " + context.getString(R.string.username_12)},
                {"maria#1", "* " + context.getString(R.string.username_chars)},
                {"mar ia", "* " + context.getString(R.string.username_spaces)}};
        for (String[] rule : cases) {
            type(dialog, R.id.dialogEditText, rule[0]);
            dialog.findViewById(R.id.dialogYes).performClick();
            // These rules are checked locally, so the toast is there right after the click with no
            // wait, and the dialog stays open for the next attempt.
            assertEquals(rule[1], lastToast());
        }
        assertTrue(dialog.isShowing());

        type(dialog, R.id.dialogEditText, "symvoulos");
        dialog.findViewById(R.id.dialogYes).performClick();
        // A taken name needs the server's answer, hence the wait.
        until(() -> lastToast().equals("Το username symvoulos δεν είναι διαθέσιμο!"));
    }

    @Test
    public void passwordChangeLogsInAgainOn401AndStoresTheNewPassword() {
        storeUser("1", "maria12", "pass1234");
        ProfileActivity profile = start(ProfileActivity.class);
        changePassword(dialogOf(profile, R.id.changePassword), "pass1234", "neos12345", "neos12345");

        // The first request returns 401 and is toasted. After 2000 ms the change succeeds
        // following a new login, and the new password is stored.
        until(() -> "401".equals(lastToast()));
        idleFor(2000);
        until(() -> context.getString(R.string.changePasswordSuccess).equals(lastToast()));
        assertEquals("neos12345", UserSharedPrefs.getUserPasswordFromPref(context));

        // A different install id and a wrong stored password make the re-login fail, giving the
        // credentials toast and then the generic retry toast.
        SharedPrefs.storeUUIDInPref("another-install", context);
        UserSharedPrefs.storeUserPasswordToPrefs("lathos123", context);
        changePassword(dialogOf(profile, R.id.changePassword), "neos12345", "allos12345", "allos12345");
        until(() -> "Λάθος username ή κωδικός".equals(lastToast()));
        idleFor(2000);
        until(() -> "Παρακαλώ προσπαθήστε ξανά!".equals(lastToast()));
    }

    @Test
    public void passwordDialogRulesAreEnforced() {
        loggedIn("1", "maria12", "pass1234");
        ProfileActivity profile = start(ProfileActivity.class);
        Dialog dialog = dialogOf(profile, R.id.changePassword);
        changePassword(dialog, "pass1234", "neos12345", "neos123456");
        assertEquals(context.getString(R.string.passwords_no_match), lastToast());

        // Letters only fail the password requirements even though the length is enough.
        changePassword(dialog, "pass1234", "neoskodikos", "neoskodikos");
        assertEquals(context.getString(R.string.password_requirements), lastToast());

        // The server rejects a wrong old password, and the stored password stays unchanged.
        changePassword(dialog, "lathos123", "neos12345", "neos12345");
        until(() -> lastToast().equals("Ο παλιός κωδικός δεν είναι σωστός"));
        assertEquals("pass1234", UserSharedPrefs.getUserPasswordFromPref(context));

        UserSharedPrefs.storeUserFbToPrefs("1", context);
        // A Facebook user, flagged with "1", gets no change-password entry at all.
        assertEquals(View.GONE, start(ProfileActivity.class).findViewById(R.id.changePassword).getVisibility());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheSplash() {
        loggedIn("1", "maria12", "pass1234");
        // A ChatActivity is started first so the test can show that logout also finishes other
        // open screens.
        ChatActivity chat = start(ChatActivity.class);
        ProfileActivity profile = start(ProfileActivity.class);
        Dialog dialog = dialogOf(profile, R.id.logout_textview);
        dialog.findViewById(R.id.dialogYes).performClick();

        assertEquals(Antio.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertEquals(context.getString(R.string.logoutSuccess), lastToast());
        assertEquals("0", UserSharedPrefs.getUserIdFromPref(context));
        // Logout resets both the id and the password to "0" and toasts the success message.
        assertEquals("0", UserSharedPrefs.getUserPasswordFromPref(context));
        assertTrue(chat.isFinishing());

        Antio antio = start(Antio.class);
        // After 4000 ms Antio hands over to the splash screen.
        idleFor(4000);
        assertEquals(SplashActivity.class.getName(), shadowOf(antio).getNextStartedActivity().getComponent().getClassName());

        // Backing out of Antio and destroying it before its delay elapses must cancel the splash
        // start.
        ActivityController<Antio> left = Robolectric.buildActivity(Antio.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(4000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
