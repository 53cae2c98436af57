package com.valrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;

import com.valrorel.app.Preferences.SharedPrefs;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchStoresTheInstallAndShowsTheButtons() {
        SplashActivity splash = start(SplashActivity.class);
        idleFor(3000);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_linear).getVisibility());
        assertEquals("Συνδεση", ((Button) splash.findViewById(R.id.login_btn)).getText().toString());
        assertEquals("Εγγραφη", ((Button) splash.findViewById(R.id.signup_btn)).getText().toString());
        assertEquals(36, SharedPrefs.getUUIDFromPref(context).length());
        assertNotNull(context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        until(() -> !SharedPrefs.getIpAddressFromPref(context).equals("0"));
        assertNotEquals("0", SharedPrefs.getIpAddressFromPref(context));
    }
}
