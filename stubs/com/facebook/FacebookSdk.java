// Stand-in for the Facebook login SDK (a sign-in service): keeps the application context, where
// the stand-in keeps this install's access token.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The stand-in's own preferences: this install's token, and whether it is signed in.
     */
    public static SharedPreferences preferences() {
        return applicationContext.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
    }
}
