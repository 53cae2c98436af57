// Stand-in for the Facebook login SDK (a sign-in service): the signed-in token, kept in the
// stand-in's preferences across restarts.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.preferences().getString("current", null);
        return token == null ? null : new AccessToken(token);
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        if (accessToken == null) {
            FacebookSdk.preferences().edit().remove("current").commit();
        } else {
            FacebookSdk.preferences().edit().putString("current", accessToken.getToken()).commit();
        }
    }
}
