package com.valrorel.app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedPrefs {

    public static void storeUserIDToPrefs(String dtId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userId", dtId);
        editor.commit();
    }

    public static String getUserIdFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userId", "0");
    }

    public static void storeUserEmailToPrefs(String dtEmail, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userEmail", dtEmail);
        editor.commit();
    }

    public static String getUserEmailFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userEmail", "0");
    }

    public static void storeUserNameToPrefs(String dtName, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userName", dtName);
        editor.commit();
    }

    public static String getUserNameFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userName", "0");
    }

    public static void storeUserAgeToPrefs(String dtAge, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userAgeRange", dtAge);
        editor.commit();
    }

    public static String getUserAgeFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userAgeRange", "0");
    }

    public static void storeUserPasswordToPrefs(String dtPassw, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userPassword", dtPassw);
        editor.commit();
    }

    public static String getUserPasswordFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userPassword", "0");
    }

    public static void storeUserRoleToPrefs(String dtRole, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("userRole", dtRole);
        editor.commit();
    }

    public static String getUserRoleFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("userRole", "0");
    }

    public static void storeUserFbToPrefs(String dtFb, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("isUserFb", dtFb);
        editor.commit();
    }

    public static String getUserFbFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("isUserFb", "0");
    }

    public static void storeSymvoulosIdToPrefs(String dtSId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.putString("symvoulosId", dtSId);
        editor.commit();
    }

    public static String getSymvoulosIdFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", 0).getString("symvoulosId", "0");
    }

    public static void deleteHoleUser(Context context) {
        deleteUserId(context);
        deleteUserEmail(context);
        deleteUserPassword(context);
        deleteUserAge(context);
        deleteUserRole(context);
        deleteSymvoulosId(context);
        deleteUserFb(context);
    }

    public static void deleteUserId(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("userId");
        editor.commit();
    }

    public static void deleteUserEmail(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("userEmail");
        editor.commit();
    }

    public static void deleteUserPassword(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("userPassword");
        editor.commit();
    }

    public static void deleteUserAge(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("userAgeRange");
        editor.commit();
    }

    public static void deleteUserRole(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("userRole");
        editor.commit();
    }

    public static void deleteUserFb(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("isUserFb");
        editor.commit();
    }

    public static void deleteSymvoulosId(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", 0).edit();
        editor.remove("symvoulosId");
        editor.commit();
    }
}
