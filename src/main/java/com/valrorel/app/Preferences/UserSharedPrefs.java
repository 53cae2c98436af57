/*
 * Keeps the signed-in user's fields in the private preferences file "UserSharedPrefs", one key per
 * field, with store, get and delete methods for each key and deleteWholeUser to clear them all.
 * Most values are written as given and read back as "0" when absent. The password alone passes
 * through sealPassword on the way in and openPassword on the way out, so the file holds an AES-GCM
 * sealed form whose key stays in the Android Keystore. Each write commits synchronously.
 */
package com.valrorel.app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class UserSharedPrefs {

    /** The Android Keystore alias of the key that seals the stored password. */
    private static final String PASSWORD_KEY = "userPassword";

    public static void storeUserIDToPrefs(String dtId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("userId", dtId);
        editor.commit();
    }

    public static String getUserIdFromPref(Context context) {
        // "0" is the absent marker for this and the other plain getters, so a stored value of "0"
        // reads the same as no value at all.
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userId", "0");
    }

    public static void storeUserEmailToPrefs(String dtEmail, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("userEmail", dtEmail);
        editor.commit();
    }

    public static String getUserEmailFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userEmail", "0");
    }

    public static void storeUserNameToPrefs(String dtName, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("userName", dtName);
        editor.commit();
    }

    public static String getUserNameFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userName", "0");
    }

    public static void storeUserAgeToPrefs(String dtAge, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("userAgeRange", dtAge);
        editor.commit();
    }

    public static String getUserAgeFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userAgeRange", "0");
    }

    public static void storeUserPasswordToPrefs(String dtPassw, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        // If sealing fails, sealPassword returns null, and putString with null acts like remove,
        // so the key is dropped and the getter later yields "0".
        editor.putString("userPassword", sealPassword(dtPassw));
        editor.commit();
    }

    public static String getUserPasswordFromPref(Context context) {
        // The default "0" splits into one part, skips decryption and comes back as "0".
        return openPassword(context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userPassword", "0"));
    }

    /**
     * The password sealed with AES-GCM under a key that the Android Keystore holds, as Base64 of the
     * IV and of the ciphertext. Null, so that nothing is kept, where the keystore has no AES keys
     * (before API 23).
     */
    private static String sealPassword(String password) {
        try {
            // The Android keystore must be loaded, with null since it takes no stream, before
            // containsAlias or getKey can be used.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The key is generated only the first time; later calls reuse the same alias, so every
            // stored password is sealed under one key.
            if (!keyStore.containsAlias(PASSWORD_KEY)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key is limited to GCM with no padding, matching the "AES/GCM/NoPadding"
                // transformation used to seal and open.
                generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher picks a fresh random one on each seal; it must be
            // kept beside the ciphertext, which is why getIV is written out below.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(PASSWORD_KEY, null));
            // doFinal returns the ciphertext with the GCM tag appended, so any change to the
            // stored text makes opening fail.
            byte[] sealed = cipher.doFinal(password.getBytes("UTF-8"));
            // NO_WRAP keeps each part free of line breaks, and the Base64 alphabet has no colon,
            // so the colon alone separates IV from ciphertext.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            // Any keystore, cipher or encoding failure becomes null instead of reaching the
            // caller.
            return null;
        }
    }

    /** The stored password opened; the default, or a password stored before sealing, stays as it is. */
    private static String openPassword(String stored) {
        // A value written by sealPassword always splits into exactly two parts here.
        String[] parts = stored.split(":");
        // A plain password that happens to hold exactly one colon passes this check and is then
        // handled by the catch below.
        if (parts.length != 2) {
            return stored;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length and the IV decoded from the first part must match what
            // sealing produced, or doFinal throws.
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(PASSWORD_KEY, null), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            // On any failure the caller gets the stored text itself, not null.
            return stored;
        }
    }

    public static void storeUserRoleToPrefs(String dtRole, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("userRole", dtRole);
        editor.commit();
    }

    public static String getUserRoleFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("userRole", "0");
    }

    public static void storeUserFbToPrefs(String dtFb, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("isUserFb", dtFb);
        editor.commit();
    }

    public static String getUserFbFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("isUserFb", "0");
    }

    public static void storeSymvoulosIdToPrefs(String dtSId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("symvoulosId", dtSId);
        editor.commit();
    }

    public static String getSymvoulosIdFromPref(Context context) {
        return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).getString("symvoulosId", "0");
    }

    /**
     * Removes the eight user keys one at a time, each with its own commit; the keystore key is
     * kept, so a password stored later is sealed under that same key.
     */
    public static void deleteWholeUser(Context context) {
        deleteUserId(context);
        deleteUserEmail(context);
        deleteUserName(context);
        deleteUserPassword(context);
        deleteUserAge(context);
        deleteUserRole(context);
        deleteSymvoulosId(context);
        deleteUserFb(context);
    }

    public static void deleteUserId(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userId");
        editor.commit();
    }

    public static void deleteUserEmail(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userEmail");
        editor.commit();
    }

    public static void deleteUserName(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userName");
        editor.commit();
    }

    public static void deleteUserPassword(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userPassword");
        editor.commit();
    }

    public static void deleteUserAge(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userAgeRange");
        editor.commit();
    }

    public static void deleteUserRole(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("userRole");
        editor.commit();
    }

    public static void deleteUserFb(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("isUserFb");
        editor.commit();
    }

    public static void deleteSymvoulosId(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.remove("symvoulosId");
        editor.commit();
    }
}
