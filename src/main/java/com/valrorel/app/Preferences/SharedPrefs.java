/*
 * Keeps app-wide strings in the private preferences file named by sharedPrefsName. Each value has
 * a store method and a get method that share one key name, and firstMessage can also be removed.
 * Every write opens an editor and calls commit, which writes synchronously before returning; its
 * boolean result is not checked. Each getter returns its own default when nothing was stored, so
 * callers get "0", "?" or "no message" rather than null.
 */
package com.valrorel.app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static String sharedPrefsName = "MyPref";
    public static String notifications = "notifications", uuid = "uuid", ipAddress = "ipAddress", firstMessage = "firstMessage", chatId = "chatId";

    public static void storeNotificationsInPref(String dtNotifications, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(notifications, dtNotifications);
        editor.commit();
    }

    public static String getNotificationsFromPref(Context context) {
        // Returns "?" when nothing was stored, unlike the "0" default of the uuid, ipAddress and
        // chatId getters.
        return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(notifications, "?");
    }

    public static void storeUUIDInPref(String dtUuid, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(uuid, dtUuid);
        editor.commit();
    }

    public static String getUUIDFromPref(Context context) {
        // The default "0" reaches callers as an ordinary value; OtherProfileActivity sends it as
        // the session header when no UUID was stored.
        return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(uuid, "0");
    }

    public static void storeIpAddressInPref(String ip, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(ipAddress, ip);
        editor.commit();
    }

    public static String getIpAddressFromPref(Context context) {
        return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(ipAddress, "0");
    }

    public static void storeFirstMessageToPrefs(String dtIsFirstMess, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(firstMessage, dtIsFirstMess);
        editor.commit();
    }

    public static String getFirstMessageFromPref(Context context) {
        return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(firstMessage, "no message");
    }

    public static void storeChatIdPref(String dtChatId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(chatId, dtChatId);
        editor.commit();

    }

    public static String getChatidFromPref(Context context) {
        return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(chatId, "0");
    }

    /**
     * Once the key is removed, getFirstMessageFromPref falls back to "no message" again.
     */
    public static void deleteFirstMessage(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.remove(firstMessage);
        editor.commit();
    }
}
