// Stand-in for the Facebook login SDK (a sign-in service): signing in gives this install its one
// access token at once, with no Facebook screen, and reports it to the callback registered last.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in with this install's token, made on the first sign-in and kept after a log out.
     * The registered callback hears of it once.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences preferences = FacebookSdk.preferences();
        String token = preferences.getString("install", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("install", token).commit();
        }
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);

        FacebookCallback<LoginResult> registered = callback;
        callback = null;
        if (registered != null) {
            registered.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
