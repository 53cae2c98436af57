/*
 * Exercises SignUpActivity's validation and its two sign-up paths, plain and Facebook, checking
 * the toasts, the next screen and the stored profile. signUp fills the form on a new activity
 * without submitting it. toastFor submits the form, waits until a toast is shown and the button is
 * enabled again, and checks that no screen was started.
 */
package com.valrorel.app.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valrorel.app.AppTest;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Tutorial.Tutorial1;

import org.junit.Test;

public class SignUpTest extends AppTest {

    private SignUpActivity signUp(Intent intent, String userName, String password, String again, boolean terms) {
        SignUpActivity signUp = start(SignUpActivity.class, intent);
        ((EditText) signUp.findViewById(R.id.username_edittext)).setText(userName);
        ((EditText) signUp.findViewById(R.id.password_edittext)).setText(password);
        ((EditText) signUp.findViewById(R.id.re_password_edittext)).setText(again);
        ((CheckBox) signUp.findViewById(R.id.checkBox)).setChecked(terms);
        return signUp;
    }

    private String toastFor(String userName, String password, String again, boolean terms) {
        SignUpActivity signUp = signUp(new Intent(), userName, password, again, terms);
        signUp.findViewById(R.id.signup_btn).performClick();
        // Waiting for the button to be enabled again also covers the username-taken case, whose
        // answer arrives asynchronously after the click.
        until(() -> lastToast() != null && signUp.findViewById(R.id.signup_btn).isEnabled());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        return lastToast();
    }

    @Test
    public void userSignsUpLogsInAndStartsTheTutorial() {
        SignUpActivity signUp = signUp(new Intent(), "nikos123", "abcd1234", "abcd1234", true);
        // Choosing the adult radio button yields age range "18+" and role "3" below. The Facebook
        // test clicks no radio button and gets "5-18" and role "4".
        signUp.findViewById(R.id.radioAdult).performClick();
        signUp.findViewById(R.id.signup_btn).performClick();

        assertEquals(Tutorial1.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertEquals("nikos123", UserSharedPrefs.getUserNameFromPref(context));
        assertEquals("18+", UserSharedPrefs.getUserAgeFromPref(context));
        assertEquals("3", UserSharedPrefs.getUserRoleFromPref(context));
    }

    @Test
    public void facebookUserSignsUpWithoutAPassword() {
        // FROM set to fb, with an empty FB_EMAIL, takes the Facebook path. The password fields are
        // left empty because this path hides them and must not require them.
        Intent intent = new Intent().putExtra("FROM", "fb").putExtra("FB_EMAIL", "").putExtra("FB_TOKEN", "fb-token-7");
        SignUpActivity signUp = signUp(intent, "eleni99", "", "", true);
        assertEquals(View.GONE, signUp.findViewById(R.id.password_edittext).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.re_password_edittext).getVisibility());

        signUp.findViewById(R.id.signup_btn).performClick();

        assertEquals(Tutorial1.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertEquals("eleni99", UserSharedPrefs.getUserNameFromPref(context));
        assertEquals("1", UserSharedPrefs.getUserFbFromPref(context));
        assertEquals("5-18", UserSharedPrefs.getUserAgeFromPref(context));
        assertEquals("4", UserSharedPrefs.getUserRoleFromPref(context));
    }

    @Test
    public void usernameRulesAreEnforced() {
        String empty = context.getString(R.string.username_empty);
        String five = context.getString(R.string.username_5);
        // An empty name breaks two rules at once, so both messages come back, each prefixed with
        // "* " and joined by a newline. "abcd" has four characters and fails only the
        // five-character minimum.
        assertEquals("* " + empty + "\n* " + five, toastFor("", "abcd1234", "abcd1234", true));
        assertEquals("* " + five, toastFor("abcd", "abcd1234", "abcd1234", true));
        // Thirteen characters exceed the twelve-character limit. The next two cases trip their own
        // rules, one with a punctuation mark and one with an inner space.
        assertEquals("* " + context.getString(R.string.username_12), toastFor("abcdefghijklm", "abcd1234", "abcd1234", true));
        assertEquals("* " + context.getString(R.string.username_chars), toastFor("nikos!", "abcd1234", "abcd1234", true));
        assertEquals("* " + context.getString(R.string.username_spaces), toastFor("nik os", "abcd1234", "abcd1234", true));
        // The taken-name message is a literal rather than a resource, since it embeds the
        // requested name.
        assertEquals("Το username maria12 δεν είναι διαθέσιμο!", toastFor("maria12", "abcd1234", "abcd1234", true));
    }

    @Test
    public void passwordRulesTermsAndMatchingAreEnforced() {
        String rule = "* " + context.getString(R.string.password_requirements);
        // abcd1234 passes while abc1234 (seven characters), abcdefgh (letters only) and 12345678
        // (digits only) each fail. All three failures give the same single requirements message.
        assertEquals(rule, toastFor("nikos123", "abc1234", "abc1234", true));
        assertEquals(rule, toastFor("nikos123", "abcdefgh", "abcdefgh", true));
        assertEquals(rule, toastFor("nikos123", "12345678", "12345678", true));
        // The terms and mismatch messages carry no "* " prefix, unlike the field-rule messages
        // above.
        assertEquals(context.getString(R.string.no_accepted_terms), toastFor("nikos123", "abcd1234", "abcd1234", false));
        assertEquals(context.getString(R.string.passwords_no_match), toastFor("nikos123", "abcd1234", "abcd1235", true));
    }
}
