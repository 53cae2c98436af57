/*
 * Drives LoginActivity through its username/password and Facebook buttons, checking which screen
 * each login leads to and what ends up in the user preferences. The seed adds a Facebook-linked
 * user with id 5 so that a known token can be told apart from an unknown one. The logIn helper
 * fills both fields on a fresh activity and clicks the login button.
 */
package com.valrorel.app.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.valrorel.app.AppTest;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Override
    protected String seed() {
        // The replacement appends user 5, with token fb-token-5, to the end of the base users
        // array.
        return super.seed().replace("]}", ",{'userId':'5','userName':'kostas','age':'18+','userRole':'3','fbToken':'fb-token-5'}]}");
    }

    private LoginActivity logIn(String userName, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_exec_btn).performClick();
        return login;
    }

    @Test
    public void userLogsInAndIsRoutedByThePoolCheck() {
        LoginActivity login = logIn("maria12", "pass1234");

        // The pool check routes this seeded user to Activity1.
        assertEquals(Activity1.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", UserSharedPrefs.getUserIdFromPref(context));
        assertEquals("maria@example.com", UserSharedPrefs.getUserEmailFromPref(context));
        assertEquals("pass1234", UserSharedPrefs.getUserPasswordFromPref(context));
        // The getter returns the plain password, but the raw value under the userPassword key must
        // not contain it. The password is therefore stored in a transformed form and read back
        // only through the getter.
        assertFalse(context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userPassword", "").contains("pass1234"));
    }

    @Test
    public void counsellorsServerErrorsAndHttpErrorsAreToasted() {
        LoginActivity login = logIn("symvoulos", "pass1234");
        until(() -> lastToast() != null);
        assertEquals("Ο σύμβουλος δεν μπορεί να συνδεθεί σε αυτήν την εφαρμογή!", lastToast());
        // A refused counsellor login leaves the stored user id at "0", the same value logout
        // leaves behind.
        assertEquals("0", UserSharedPrefs.getUserIdFromPref(context));

        logIn("maria12", "wrong");
        until(() -> lastToast().equals("Λάθος username ή κωδικός"));

        // Appending a path segment to the static base URL sends the next request to a different
        // address. The test then expects the generic retry toast and no navigation.
        AppConfig.PRODUCTION_URL += "missing/";
        login = logIn("maria12", "pass1234");
        until(() -> lastToast().equals("Παρακαλώ προσπαθήστε ξανά!"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void knownFacebookUserLogsInAndUnknownOneSignsUp() {
        FacebookSdk.sdkInitialize(context);
        // The value stored under install becomes the token the Facebook button sends. fb-token-9
        // matches no seeded user, so the click must open sign-up with FROM set to fb and the token
        // passed along.
        FacebookSdk.preferences().edit().putString("install", "fb-token-9").commit();

        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.fb_login_btn).performClick();

        Intent signUp = nextStarted(login);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("fb", signUp.getStringExtra("FROM"));
        assertEquals("fb-token-9", signUp.getStringExtra("FB_TOKEN"));

        // Switching to fb-token-5 matches seeded user kostas, so the same button now logs in,
        // stores the name and sets the Facebook flag to "1".
        FacebookSdk.preferences().edit().putString("install", "fb-token-5").commit();
        login.findViewById(R.id.fb_login_btn).performClick();
        assertEquals(Activity1.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("kostas", UserSharedPrefs.getUserNameFromPref(context));
        assertEquals("1", UserSharedPrefs.getUserFbFromPref(context));
    }
}
