/*
 * Startup screen that decides where a returning user lands. onCreate starts Crashlytics and the
 * Facebook SDK, stores a fresh session UUID, reads the Firebase id and IP, and hides the login and
 * signup buttons. It then calls start(), which posts a check to run after _splashTime ms. That
 * check calls login or getFbDetails/login_fb, depending on the stored user and Facebook flag. Each
 * login stores the returned user data and chains into sendPoolMessageCheck, which opens
 * ChatActivity or Activity1 and finishes this screen. The static methods share the static fields
 * fa, firebaseId and splash_buttons_linear, so they depend on onCreate having run first.
 */
package com.valrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Helpers.InternetConnection;
import com.valrorel.app.Login.LoginActivity;
import com.valrorel.app.Login.SignUpActivity;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.Services.ChatService;
import com.valrorel.app.Services.UserService;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SplashActivity extends AppCompatActivity {

    protected static int _splashTime = 3000; // Delay before checking the login state
    /**
     * Set in onCreate and used by every static method, both as the Context for prefs and toasts
     * and as the Activity that starts the next screen and finishes.
     */
    public static Activity fa;
    /**
     * Static so the static callbacks can reach it; it is hidden in onCreate and made visible only
     * when start finds no stored user or when a request fails.
     */
    static LinearLayout splash_buttons_linear;
    Button login_btn, signup_btn;
    /**
     * Created in facebookSDKInitialize before setContentView, so it already exists when
     * onActivityResult forwards a result.
     */
    CallbackManager callbackManager;
    /**
     * Token last read by getFbDetails and passed straight to login_fb.
     */
    static String fb_token;
    /**
     * Read once in onCreate; both login requests send it as deviceId.
     */
    static String firebaseId;
    static Handler handler; // the check that start() posts, removed when the screen is destroyed
    boolean isFbConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is started first, before any other setup in onCreate.
        Fabric.with(this, new Crashlytics());

        facebookSDKInitialize();
        setContentView(R.layout.activity_splash);

        // Must be assigned before start() is called below, because the posted check and every
        // request callback read fa.
        fa = this;

        // A new random UUID is generated and stored each time this screen is created. login and
        // login_fb send it as X-Session-ID, and sendPoolMessageCheck appends it to the user name,
        // so all requests from one creation share the same value.
        UUID uuid = UUID.randomUUID(); //create Unique ID UUID and store it in SharedPrefs
        String myRandomUUID = uuid.toString();
        SharedPrefs.storeUUIDInPref(myRandomUUID, getApplicationContext());
        firebaseId = Helpers.displayFirebaseRegId(this);
        // The return value is ignored here; the login requests later read an IP through
        // SharedPrefs.getIpAddressFromPref.
        Helpers.getIPAddress(this);

        String login = getString(R.string.login);
        String signup = getString(R.string.signup);
        login = Helpers.removeAccents(login);
        signup = Helpers.removeAccents(signup);

        login_btn = findViewById(R.id.login_btn);
        signup_btn = findViewById(R.id.signup_btn);

        login_btn.setText(login);
        signup_btn.setText(signup);
        splash_buttons_linear = findViewById(R.id.splash_buttons_linear);
        // Stays hidden while the delayed check runs, so a user with stored credentials does not
        // see the buttons unless a step fails.
        splash_buttons_linear.setVisibility(View.GONE);

        // Neither button finishes this screen, so Back from LoginActivity or SignUpActivity
        // returns here.
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this, SignUpActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        start();
    }

    /**
     * Replaces the static handler with a new one. new Handler() binds to the calling thread's
     * looper, which is the main thread when called from onCreate, so the check runs there after
     * _splashTime ms. The outcomes are: stored user with a connection and the FB flag goes to
     * getFbDetails; stored user with a connection goes to login; stored user without a connection
     * gets the dialog; anything else shows the buttons.
     */
    public static void start(){
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(UserSharedPrefs.getUserIdFromPref(fa) != "0"){// check if is logged in
                    if(InternetConnection.hasActiveInternetConnection(fa)){ //if yes check if there's internet connection. If yes --> Login
                        if(UserSharedPrefs.getUserFbFromPref(fa) != "0"){ //if user is logged in through FB
                            Log.i("SplashActivity", "**FB lOGIN**");
                            getFbDetails();//login via FB
                        }else{
                            login();//Normal Login
                            Log.i("SplashActivity", "**EMAIL lOGIN**");
                        }
                    }else{
                        // No request is sent and the buttons stay hidden; this method does not
                        // retry the check.
                        InternetConnection.showNoInternetDialog(fa);
                    }
                }else{
                    splash_buttons_linear.setVisibility(View.VISIBLE); //user not logged in
                }
				
            }
        }, _splashTime);

    }

    /**
     * Sends the stored user name and password, plus IP, device type, Firebase id and the fixed
     * language "el", as the JSON login body. On a "200" error code it refreshes the user prefs and
     * continues with sendPoolMessageCheck. Any other outcome shows a toast and reveals the
     * buttons.
     */
    public static void login(){
        Map<String, String> headerMap = new HashMap<String, String>();
        // Add headers
        headerMap.put("Content-Type", "application/json");
        headerMap.put("X-Session-ID", SharedPrefs.getUUIDFromPref(fa));
        // A new Retrofit instance is built on every call. The scalars converter is added before
        // Gson, so the String body from paramObject.toString() is sent as-is rather than
        // re-encoded as a JSON string.
        final UserService loginService =  new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UserService.class);

            JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("user", UserSharedPrefs.getUserNameFromPref(fa));
            paramObject.put("password", UserSharedPrefs.getUserPasswordFromPref(fa));
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(fa));
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", firebaseId);
            paramObject.put("lang", "el");

        // enqueue returns at once. On Android, Retrofit delivers the callbacks on the main thread,
        // which is why they can show toasts, change views and start activities.
        Call<ReplyDataErrorUser> call = loginService.login(headerMap, paramObject.toString());
        call.enqueue(new Callback<ReplyDataErrorUser>() {
            @Override
            public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                if (response.isSuccessful()) {
                    Log.i("onResponse", "isSuccessful");
                    // The server reports its status in body.error: "200" means success, and any
                    // other value becomes the toast text below.
                    if(response.body().error.equals("200")){
                        final User data = response.body().data;
                        // The password is read before the stores and written back unchanged,
                        // because the response does not carry it.
                        String userPassword = UserSharedPrefs.getUserPasswordFromPref(fa).toString();
                        UserSharedPrefs.storeUserIDToPrefs(data.getUserId().toString(), fa);
                        UserSharedPrefs.storeUserNameToPrefs(data.getUserName().toString(), fa);
                        UserSharedPrefs.storeUserPasswordToPrefs(userPassword, fa);
                        UserSharedPrefs.storeUserAgeToPrefs(data.getAge().toString(), fa);
                        UserSharedPrefs.storeUserRoleToPrefs(data.getUserRole().toString(), fa);
                        Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(fa));
                        Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(fa));
                        Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(fa));
                        Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(fa));
                        sendPoolMessageCheck(); // everything ok? Go enter the app
                    }else{
                        Toast.makeText(fa, response.body().error, Toast.LENGTH_LONG).show();
                        splash_buttons_linear.setVisibility(View.VISIBLE);
                    }

                }else{
                    // A non-2xx HTTP status reaches here; the body is not read.
                    Toast.makeText(fa, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    splash_buttons_linear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                Log.i("checkAvailaiUsername", "onFailure");
                // onFailure covers network errors and responses that could not be converted.
                Toast.makeText(fa, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                splash_buttons_linear.setVisibility(View.VISIBLE);
            }
        });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as login, but it sends the Facebook token instead of credentials. Success is
     * decided by a non-null body.data rather than by the "200" error code, and it stores "1" as
     * the FB flag that start reads to choose the Facebook branch.
     */
    public static void login_fb(String token) {
        Log.i("login_fb", "--called--");
        Map<String, String> headerMap = new HashMap<String, String>();
        // Add headers
        headerMap.put("Content-Type", "application/json");
        headerMap.put("X-Session-ID", SharedPrefs.getUUIDFromPref(fa));
        final UserService loginService = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UserService.class);

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("token", token);
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(fa));
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", firebaseId);
            paramObject.put("lang", "el");

            Call<ReplyDataErrorUser> call = loginService.loginFb(headerMap, paramObject.toString());
            call.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("login_fb", "isSuccessful");
                        if(response.body().data != null){
                            Log.i("login_fb", "response.body().data != null");
                            final User data = response.body().data;

                            UserSharedPrefs.storeUserIDToPrefs(data.getUserId().toString(), fa);
                            UserSharedPrefs.storeUserNameToPrefs(data.getUserName().toString(), fa);
                            UserSharedPrefs.storeUserAgeToPrefs(data.getAge().toString(), fa);
                            UserSharedPrefs.storeUserRoleToPrefs(data.getUserRole().toString(), fa);
                            UserSharedPrefs.storeUserFbToPrefs("1", fa);
                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(fa));
                            Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(fa));
                            Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(fa));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(fa));
                            Log.i("User Data: ", "User FB: " + UserSharedPrefs.getUserFbFromPref(fa));
                            sendPoolMessageCheck(); // everything ok? Go enter the app
                        }else{//no user data returned
                            // On this path the error is only logged; unlike the HTTP-error and
                            // failure paths, no toast is shown.
                            Log.i("login_fb", response.body().error.toString());
                            splash_buttons_linear.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Log.i("login_fb", "hasError");
                        // Shows the numeric HTTP status, for example "Response error 500".
                        Toast.makeText(fa, "Response error " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                        splash_buttons_linear.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("login_fb", "onFailure");
                    Toast.makeText(fa, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    splash_buttons_linear.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ChatService where a logged-in user should go, using only the language as the body.
     * Error "200" with data stores that data through storeSymvoulosIdToPrefs and opens
     * ChatActivity. Error "200" with null data opens Activity1. Any other error code stores data
     * as the first message and opens ChatActivity. Every 2xx response therefore finishes this
     * screen.
     */
    public static void sendPoolMessageCheck(){
        Map<String, String> headerMap = new HashMap<String, String>();
        // Add headers
        headerMap.put("Content-Type", "application/json");
        // The token is the stored user name joined directly to this launch's UUID; for example,
        // "user1" and "ab12" give "user1ab12". The name must already have been stored by login or
        // login_fb, and the UUID by onCreate.
        headerMap.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(fa)+SharedPrefs.getUUIDFromPref(fa));
        final ChatService chatService =  new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ChatService.class);

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("lang", "el");

            Call<ReplyDataError> call = chatService.sendPoolMessageCheck(headerMap, paramObject.toString());
            Log.i("sendPoolMessageCheck", paramObject.toString());
            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        if(response.body().error.equals("200")){//everything is ok
                            if(response.body().data != null){//a counselor id was returned
                                Log.i("onResponse", "1. exw steilei minima & o symboulos to exei parei");
                                UserSharedPrefs.storeSymvoulosIdToPrefs(response.body().data, fa);
                                Intent i = new Intent(fa, ChatActivity.class);
                                fa.startActivity(i);
                                fa.overridePendingTransition(0, 0);
                                // finish comes after startActivity so the splash screen leaves the
                                // back stack once the next screen is opening.
                                fa.finish();
                            }else{//no conversation yet
                                Log.i("onResponse", "2. DEN exw steilei minima KATHOLOU synomilia");
                                Intent i = new Intent(fa, Activity1.class);
                                fa.startActivity(i);
                                fa.overridePendingTransition(0, 0);
                                fa.finish();
                            }

                        }else{ //counselor has not picked up user's msg
                            Log.i("onResponse", "3. exw steilei minima & o symboulos DEN to exei parei");
                            // On this path the error text is shown, yet the user still moves on to
                            // ChatActivity rather than back to the buttons.
                            Toast.makeText(fa, response.body().error, Toast.LENGTH_LONG).show();
                            Log.i("onResponse", "3-->DATA: " + response.body().data);
                            // The data field is stored here rather than as a counselor id, which
                            // is what separates this case from the first ChatActivity branch.
                            SharedPrefs.storeFirstMessageToPrefs(response.body().data, fa);
                            Intent i = new Intent(fa, ChatActivity.class);
                            fa.startActivity(i);
                            fa.overridePendingTransition(0, 0);
                            fa.finish();
                        }
                    }else{
                        Toast.makeText(fa, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                        splash_buttons_linear.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    Log.i("sendPoolMessageCheck", "onFailure");
                    Toast.makeText(fa, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    splash_buttons_linear.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears everything posted to this handler, which is the pending check. Requests already
        // enqueued are not cancelled here, and their callbacks still use fa.
        handler.removeCallbacksAndMessages(null); // left or recreated before the delay: no login from here
    }

    //Facebook
    protected void facebookSDKInitialize(){
        // Uses the application context so the SDK does not hold on to this Activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager so a login screen started by
        // LoginManager can report back to the SDK.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", String.valueOf(data));
    }

    /**
     * Opens the Facebook login for public_profile from fa, then immediately reads the current
     * access token and sends it to login_fb. The login call returns before the user acts, so the
     * token read is whichever one is current at that moment. If there is none, getToken throws,
     * the catch prints it, and no request is sent, leaving the buttons hidden.
     */
    public static void getFbDetails(){
        try {
            LoginManager.getInstance().logInWithReadPermissions(fa, Arrays.asList("public_profile"));
                fb_token = AccessToken.getCurrentAccessToken().getToken();
                login_fb(fb_token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
