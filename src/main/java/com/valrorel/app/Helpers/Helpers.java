/*
 * Static helpers shared by the app's screens. They cover text and emoji utilities, hiding the
 * keyboard, and several Retrofit calls to the production backend: password login, fb_id login,
 * counting unread notifications and rating a chat. Each network method builds its own Retrofit
 * client with scalar and Gson converters, sends a JSONObject serialised to a string as the body,
 * and handles the reply asynchronously through enqueue, so every call returns before the server
 * answers. State passes mostly through shared preferences. getIPAddress stores the public IP that
 * both login calls later send as currentIp, displayFirebaseRegId caches the device token, and a
 * successful login writes the user's profile back to preferences.
 */
package com.valrorel.app.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Objects.Notification;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.Replies.ReplyGetNotifications;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.ChatService;
import com.valrorel.app.Services.NotificationsService;
import com.valrorel.app.Services.UserService;

import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Helpers {

    /**
     * Written by the background thread in getIPAddress; the value is also persisted to
     * preferences, and that copy is what the login calls read.
     */
    static String IPaddress;


    /**
     * Recomputed from zero on each successful notification fetch, so it holds the count from the
     * latest reply only.
     */
    static int unreadNotifications;
    static String myIp;

    /**
     * Starts true and changes only through setInternet; hasInternet() returns it as is.
     */
    public static boolean hasInternet = true;


    /**
     * Strips diacritics in two steps. NFD decomposition splits an accented letter into a base
     * letter plus combining marks, then the regex deletes every run of combining marks. For
     * example "Ελλάδα" becomes "Ελλαδα" and "café" becomes "cafe". A null input returns null
     * without touching the normaliser.
     */
    public static String removeAccents(String value) {
        if (value == null) {
            return null;
        }
        value= Normalizer.normalize(value, Normalizer.Form.NFD);
        value= value.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return value;
    }


    /**
     * Looks up the device's public IP on a new thread, because a network read on the main thread
     * is rejected by Android. The method returns at once, and the result arrives later in
     * IPaddress and in preferences. Any failure is only printed, and the stored preference keeps
     * its previous value.
     */
    public static void getIPAddress(Activity activity) {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    URL whatismyip = new URL("https://api.ipify.org");
                    // Read the whole response body as the IP string, then close the connection
                    try (Scanner scanner = new Scanner(whatismyip.openStream(), "UTF-8")) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // everything that follows as a single token.
                        IPaddress = scanner.useDelimiter("\\A").next();
                    }
                    System.out.println("My current IP address is " + IPaddress);

                    // This stored value is what autoLogin and autoLogin_fb send as currentIp. A
                    // login that runs before this thread finishes sends whatever value was stored
                    // earlier.
                    SharedPrefs.storeIpAddressInPref(IPaddress, activity.getApplicationContext());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        t1.start();
    }

    /**
     * The view only supplies a window token, so any view attached to the window that owns the
     * keyboard will do. The flag value 0 passes no hide options.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Re-authenticates with the username and password saved in preferences. When the body's error
     * field is "200", it refreshes the stored profile. The outcome is visible only through
     * preferences, logs and toasts. The session header carries the stored UUID, while the
     * notification and rating calls use X-Token-ID instead.
     */
    public static void autoLogin(final Context context) {


        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("X-Session-ID", SharedPrefs.getUUIDFromPref(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UserService userService = retrofit.create(UserService.class);

        // POST Params
        String token = Helpers.displayFirebaseRegId(context);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("user", UserSharedPrefs.getUserNameFromPref(context));
            paramObject.put("password", UserSharedPrefs.getUserPasswordFromPref(context));
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(context));
            paramObject.put("lang", "el");
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", token);
            paramObject.put("lang", "el");

            // Prepare the call in Retrofit
            Call<ReplyDataErrorUser> callPost = userService.login(headerMap, paramObject.toString());
            // The logged copy drops the password so the credential stays out of logcat. The
            // request itself still carries it.
            JSONObject logObject = new JSONObject(paramObject.toString());
            logObject.remove("password");
            Log.i("paramObject.toString()", logObject.toString());


            // Here we define what action to be taken when there is a response from the server
            callPost.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {



                        Log.i("onResponse", "isSuccessful");

                        // Success is signalled by the string "200" in the body's error field,
                        // separately from the HTTP status checked above.
                        if (response.body().error.equals("200")) {

                            // Fill here variables with data
                            User currentUser = response.body().data;
                            // The password comes from preferences, not from the reply, and is
                            // written back unchanged alongside the profile fields taken from the
                            // reply.
                            String password = UserSharedPrefs.getUserPasswordFromPref(context).toString();

                            // Store user details to shared preferences
                            UserSharedPrefs.storeUserIDToPrefs(currentUser.getUserId().toString(), context);
                            UserSharedPrefs.storeUserEmailToPrefs(currentUser.getEmail().toString(), context);
                            UserSharedPrefs.storeUserNameToPrefs(currentUser.getUserName().toString(), context);
                            UserSharedPrefs.storeUserPasswordToPrefs(password, context);
                            UserSharedPrefs.storeUserAgeToPrefs(currentUser.getAge().toString(), context);
                            UserSharedPrefs.storeUserRoleToPrefs(currentUser.getUserRole().toString(), context);


                            Log.i("User Data: ","User id: "+ UserSharedPrefs.getUserIdFromPref(context));
                            Log.i("User Data: ","User email: "+ UserSharedPrefs.getUserEmailFromPref(context));
                            Log.i("User Data: ","User name: "+ UserSharedPrefs.getUserNameFromPref(context));
                            Log.i("User Data: ","User age: "+ UserSharedPrefs.getUserAgeFromPref(context));
                            Log.i("User Data: ","User role: "+ UserSharedPrefs.getUserRoleFromPref(context));

                        } else {

                            /**
                             * Show the error returned by the server
                             */
                            Toast.makeText(context, response.body().error, Toast.LENGTH_LONG).show();
                        }

                    } else {


                        /**
                         * SERVER PROBLEM (unsuccessful HTTP response)
                         */
                        Toast.makeText(context,"Παρακαλώ προσπαθήστε ξανά!",Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    // A transport failure is only logged, so the user gets no toast in this case.
                    Log.i("checkAvailaiUsername", "onFailure");

                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }



    }


    /**
     * Logs in with the fb_id value sent as "token" instead of credentials. Unlike autoLogin, it
     * treats any successful HTTP reply with a non-null data object as a login, ignoring the error
     * field, and it never shows a toast. On success it also stores the fb flag as "1".
     */
    public static void autoLogin_fb(final String fb_id, final Context context) {

        Log.i("autoLogin_fb","--called--");
        String token = displayFirebaseRegId(context);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("X-Session-ID", SharedPrefs.getUUIDFromPref(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService userService = retrofit.create(UserService.class);

        // POST Params

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("token", fb_id);
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(context));
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", token);
            paramObject.put("lang", "el");

            // Prepare the call in Retrofit
            Call<ReplyDataErrorUser> callPost = userService.loginFb(headerMap, paramObject.toString());
            JSONObject logObject = new JSONObject(paramObject.toString());
            // Only the logged copy loses the token; the request keeps it.
            logObject.remove("token");
            Log.i("autoLogin_fb", logObject.toString());


            // Here we define what action to be taken when there is a response from the server
            callPost.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {

                    if (response.isSuccessful()) {

                        Log.i("autoLogin_fb", "isSuccessful");
                        // A reply without data is ignored, and preferences stay as they were.
                        if (response.body().data != null) {

                            Log.i("login_fb", "response.body().data != null");
                            // Fill here variables with data
                            User currentUser = response.body().data;

                            // Store user details to shared preferences
                            UserSharedPrefs.storeUserIDToPrefs(currentUser.getUserId().toString(), context);
                            UserSharedPrefs.storeUserEmailToPrefs(currentUser.getEmail().toString(), context);
                            UserSharedPrefs.storeUserNameToPrefs(currentUser.getUserName().toString(), context);
                            UserSharedPrefs.storeUserAgeToPrefs(currentUser.getAge().toString(), context);
                            UserSharedPrefs.storeUserRoleToPrefs(currentUser.getUserRole().toString(), context);
                            UserSharedPrefs.storeUserFbToPrefs("1", context);

                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(context));
                            Log.i("User Data: ", "User email: " + UserSharedPrefs.getUserEmailFromPref(context));
                            Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(context));
                            Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(context));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(context));
                            Log.i("User Data: ", "User FB: " + UserSharedPrefs.getUserFbFromPref(context));

                        }

                    } else {

                        /**
                         * SERVER PROBLEM (unsuccessful HTTP response)
                         */
                        Log.i("autoLogin_fb","hasError");

                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("autoLogin_fb", "onFailure");

                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }



    }


    /**
     * Returns the token cached under "regId" in the "ah_firebase" preferences. It asks
     * FirebaseInstanceId for a token only when the cached value is missing or empty. commit()
     * writes synchronously, so a later call sees the cached value. If getToken() yields null, that
     * null is stored and returned, and the next call asks again.
     */
    public static String displayFirebaseRegId(Context context) {

        SharedPreferences pref = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        if (regId == null || regId.equals(null) || regId.equals("")) {
            regId = FirebaseInstanceId.getInstance().getToken();

            Log.i("firebaseiD", "-- NEW Firebase id --");

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("regId", regId);
            editor.commit();
        }

        Log.i("firebaseiD", "Firebase id: "+regId);
        return regId;
    }



    /**
     * Requests one page of up to 50 notifications and counts those whose dismissed-at value is an
     * empty string into unreadNotifications. When at least one is unread, it calls
     * ChatActivity.updateNotificationIcon(). The request authenticates with an X-Token-ID header
     * made of the stored username followed by the UUID.
     */
    public static void checkForNotifications(final Context context){


        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        //The KEY must be set to my username+UUID
        headerMap.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(context)+SharedPrefs.getUUIDFromPref(context));

        Log.i("X-Token-ID)", UserSharedPrefs.getUserNameFromPref(context)+SharedPrefs.getUUIDFromPref(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final NotificationsService notificationsService = retrofit.create(NotificationsService.class);

        // POST Params
        try {
            JSONObject paramObject = new JSONObject();
            // Both values are sent as strings, and only the first page is asked for, so
            // notifications beyond 50 rows are not counted.
            paramObject.put("rows", "50");
            paramObject.put("page", "1");

            // Prepare the call in Retrofit
            Call<ReplyGetNotifications> callPost = notificationsService.getNotifications(headerMap, paramObject.toString());
            Log.i("paramObject.toString()", paramObject.toString());


            // Here we define what action to be taken when there is a response from the server
            callPost.enqueue(new Callback<ReplyGetNotifications>() {
                @Override
                public void onResponse(Call<ReplyGetNotifications> call, Response<ReplyGetNotifications> response) {
                    if (response.isSuccessful()) {



                        Log.i("hasUnreadNotification", "isSuccessful");
                        if (response.body().error.equals("200")) {

                            // Fill here variables with data
                            unreadNotifications = 0;
                            ArrayList<Notification> notifications = response.body().getData();

                            for(int i=0;i<notifications.size();i++){

                                if(notifications.get(i).getDismissedAt().equals("")){
                                    unreadNotifications++;
                                    Log.i("hasUnreadNotification", "new notification "+i);
                                }
                            }


                            Log.i("unreadCount",Integer.toString(unreadNotifications));
                            // Nothing is called when the count is zero, so this method never
                            // clears the icon.
                            if(unreadNotifications>=1){
                                ChatActivity.updateNotificationIcon();

                            }


                        } else {

                            Toast.makeText(context, response.body().error, Toast.LENGTH_SHORT).show();
                            Log.i("hasUnreadNotification", response.body().error);
                        }

                    } else {

                        /**
                         * SERVER PROBLEM (unsuccessful HTTP response)
                         */
                        Toast.makeText(context,"Παρακαλώ προσπαθήστε ξανά!",Toast.LENGTH_SHORT).show();
                        Log.i("hasUnreadNotification", "2");
                    }
                }

                @Override
                public void onFailure(Call<ReplyGetNotifications> call, Throwable t) {
                    Log.i("hasUnreadNotification", "onFailure");


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }



    /**
     * Character.toChars turns a code point into one char, or into a surrogate pair when it is
     * above 0xFFFF. For example, 0x1F621 gives a String of length 2. An invalid code point makes
     * toChars throw IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }



    /**
     * Shows a cancelable, title-less, full-width dialog with four emoji choices. Tapping the n-th
     * choice sends rate "n" (1 to 4) for chatId through sendRate and closes the dialog. Cancelling
     * the dialog sends nothing.
     */
    public static void rateDialog(Context context, final String chatId) {

        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires requestWindowFeature to be called before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.rateChat0);
        TextView rate1 = dialog.findViewById(R.id.rateChat1);
        TextView rate2 = dialog.findViewById(R.id.rateChat2);
        TextView rate3 = dialog.findViewById(R.id.rateChat3);
        TextView rate4 = dialog.findViewById(R.id.rateChat4);



        title.setText("Αξιολογείστε τον σύμβουλο");
        // From rate1 to rate4 the four emoji map to ratings "1" through "4", in that order.
        rate1.setText(getEmojiByUnicode(0x1F621));
        rate2.setText(getEmojiByUnicode(0x1F614));
        rate3.setText(getEmojiByUnicode(0x1F601));
        rate4.setText(getEmojiByUnicode(0x1F60D));


        rate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendRate(chatId, "1", context);
                dialog.dismiss();

            }
        });
        rate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendRate(chatId, "2", context);
                dialog.dismiss();

            }
        });
        rate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendRate(chatId, "3", context);
                dialog.dismiss();

            }
        });
        rate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendRate(chatId, "4", context);
                dialog.dismiss();

            }
        });




        // Copying the current attributes first means only width and height change. They are
        // applied before show(), so the dialog opens already full-width.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(params);
        dialog.show();

    }


    /**
     * Posts the rate and chatId to insertRate with the same X-Token-ID scheme as
     * checkForNotifications, with the rate sent as a string. An error field of "200" shows a
     * thanks toast, any other error string is shown as it is, and transport failures are only
     * logged.
     */
    public static void sendRate(String chatId, String rate,Context context) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        //The KEY must be set to my username+UUID
        headerMap.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(context)+SharedPrefs.getUUIDFromPref(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ChatService chatService = retrofit.create(ChatService.class);

        // POST Params

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("rate", rate);
            paramObject.put("chatId", chatId);


            // Prepare the call in Retrofit
            Call<ReplyDataError> callPost = chatService.insertRate(headerMap, paramObject.toString());
            Log.i("sendMessage()", paramObject.toString());


            // Here we define what action to be taken when there is a response from the server
            callPost.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {

                        Log.i("onResponse", "isSuccessful");
                        if (response.body().error.equals("200")) {

                            Toast.makeText(context,"Ευχαριστούμε για την αξιολόγηση!",Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(context, response.body().error, Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        /**
                         * SERVER PROBLEM (unsuccessful HTTP response)
                         */
                        Toast.makeText(context,"Παρακαλώ προσπαθήστε ξανά!",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    Log.i("sendMessage", "onFailure");

                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the shared flag; nothing in this class reacts to the change.
     */
    public static void setInternet(boolean val) {
        hasInternet = val;
    }
    public static boolean hasInternet() {
        return hasInternet;
    }


    /**
     * Registers the receiver once; on API levels below 23 this registers nothing.
     */
    public static void registerNetworkBroadcastForNougat(Context context,BroadcastReceiver networkChangeReceiver) {
        // Both branches register the same CONNECTIVITY_ACTION filter, so API 24 and above behaves
        // the same as API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and printed. Calling this twice, or without a prior registration, therefore does not
     * crash.
     */
    public static void unregisterNetworkChanges(Context context, BroadcastReceiver networkChangeReceiver) {
        try {
            context.unregisterReceiver(networkChangeReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
