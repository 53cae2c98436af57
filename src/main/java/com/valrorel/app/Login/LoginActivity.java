/*
 * Handles sign-in for the app's user-facing login screen, by username and password or through a
 * Facebook access token, against the backend over Retrofit. A successful login stores the returned
 * user fields in UserSharedPrefs and then calls sendPoolMessageCheck, whose reply decides whether
 * the user lands on ChatActivity or Activity1. The Facebook path runs through the SDK: the
 * callback is registered on button click, the SDK result comes back through onActivityResult into
 * the shared CallbackManager, and the token is then posted by login_fb. The static fa reference
 * lets other screens finish this one, just as this screen finishes SplashActivity.fa and
 * SignUpActivity.fa after navigating.
 */
package com.valrorel.app.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.ChatService;
import com.valrorel.app.Services.UserService;
import com.valrorel.app.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LoginActivity extends AppCompatActivity  {

    /**
     * Static handle to the live instance so other activities can close it; onDestroy clears it
     * only when it still points at this instance.
     */
    public static Activity fa;
    EditText username, password;
    ImageView signup_btn_image;
    ProgressBar pb;
    LinearLayout login_exec_btn;
    /**
     * Read once in onCreate and sent as deviceId by both login requests.
     */
    String firebaseId;

    /**
     * Set in the Facebook onSuccess callback and read back when the backend asks the user to sign
     * up, to forward the token to SignUpActivity.
     */
    String fb_token;
    LoginButton fb_login_btn;
    /**
     * Created in facebookSDKInitialize; onActivityResult and getFbDetails both dereference it, so
     * it must exist before either runs.
     */
    CallbackManager callbackManager;
    boolean isFbConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form holds
        // focusable EditTexts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        fa = this;
        setContentView(R.layout.activity_login);

        String signup_string = Helpers.removeAccents(getString(R.string.signup));
        String fb_login_string = Helpers.removeAccents(getString(R.string.fb_login));

        //facebook
        fb_login_btn = findViewById(R.id.fb_login_btn);
        // Runs before any Facebook click can register a callback, so the SDK and callbackManager
        // are ready by then.
        facebookSDKInitialize();

        firebaseId = Helpers.displayFirebaseRegId(this);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        signup_btn_image = findViewById(R.id.signup_btn_image);
        pb = findViewById(R.id.pb);
        login_exec_btn = findViewById(R.id.login_exec_btn);

        //txt
        Button signup_btn = findViewById(R.id.signup_btn);
        signup_btn.setText(signup_string);
        fb_login_btn.setText(fb_login_string);

        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with sign-up; finish removes the login screen from the back
                // stack and the zero transition suppresses the animation.
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        login_exec_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.hideKeyboard(v, getApplicationContext());
                // The progress bar also disables the button, so repeated taps cannot send a second
                // request while one is pending.
                showPb();
                login();
            }
        });

        fb_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFbDetails();
            }
        });
    }

    /**
     * Builds a fresh Retrofit client per call and posts the credentials as a JSON string; all
     * outcomes except a permitted role either hide the progress bar or move on to
     * sendPoolMessageCheck.
     */
    public void login(){
        //Headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The session header comes from the UUID kept in SharedPrefs; the same value is later part
        // of the X-Token-ID header.
        headers.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UserService userService = retrofit.create(UserService.class);

        try {
            JSONObject params = new JSONObject();
            // Both fields are trimmed, so "user1 " and "user1" send the same value.
            params.put("user", username.getText().toString().trim());
            params.put("password", password.getText().toString().trim());
            params.put("currentIp", SharedPrefs.getIpAddressFromPref(getApplicationContext()));
            params.put("deviceType", "android");
            params.put("deviceId", firebaseId);
            params.put("lang", "el");

            Call<ReplyDataErrorUser> callasync = userService.login(headers, params.toString());

            callasync.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        // The backend reports its own status in the error field; only the string
                        // "200" counts as a successful login, whatever the HTTP status was.
                        if (response.body().error.equals("200")) {
                            User user = response.body().data;
                            // Only roles "3" and "4" may continue; any other role gets the toast
                            // below and stays on this screen with the button enabled again.
                            if(user.getUserRole().equals("3") || user.getUserRole().equals("4")){
                                UserSharedPrefs.storeUserIDToPrefs(user.getUserId().toString(), getApplicationContext());
                                UserSharedPrefs.storeUserEmailToPrefs(user.getEmail().toString(), getApplicationContext());
                                UserSharedPrefs.storeUserNameToPrefs(user.getUserName().toString(), getApplicationContext());
                                // The password is read again from the field, trimmed, rather than
                                // taken from the reply.
                                UserSharedPrefs.storeUserPasswordToPrefs(password.getText().toString().trim(), getApplicationContext());
                                UserSharedPrefs.storeUserAgeToPrefs(user.getAge().toString(), getApplicationContext());
                                UserSharedPrefs.storeUserRoleToPrefs(user.getUserRole().toString(), getApplicationContext());

                                Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                                Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));

                                // The progress bar stays visible here because the next call ends
                                // by starting another activity and finishing this one.
                                sendPoolMessageCheck();
                            } else {
                                hidePb();
                                Toast.makeText(LoginActivity.this, "Ο σύμβουλος δεν μπορεί να συνδεθεί σε αυτήν την εφαρμογή!", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            hidePb();
                            // For any non-"200" code the error field itself is shown to the user
                            // as the message.
                            Toast.makeText(LoginActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        hidePb();
                        Toast.makeText(LoginActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("checkAvailaiUsername", "onFailure");
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hidePb();
        }
    }

    /**
     * Posts the Facebook access token; a reply with data is an existing account, and a reply with
     * null data sends the user to SignUpActivity with the token.
     */
    public void login_fb(String fb_token){
        Log.i("login_fb", "--called--");

        //Headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UserService userService = retrofit.create(UserService.class);

        try {
            JSONObject params = new JSONObject();
            params.put("token", fb_token);
            params.put("currentIp", SharedPrefs.getIpAddressFromPref(getApplicationContext()));
            params.put("deviceType", "android");
            params.put("deviceId", firebaseId);
            params.put("lang", "el");

            Call<ReplyDataErrorUser> callasync = userService.loginFb(headers, params.toString());

            callasync.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("login_fb", "isSuccessful");
                        // Here the presence of data, not the error code, decides which branch
                        // runs.
                        if (response.body().data != null) {
                            Log.i("login_fb", "response.body().data != null");
                            User user = response.body().data;

                            UserSharedPrefs.storeUserIDToPrefs(user.getUserId().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserEmailToPrefs(user.getEmail().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserNameToPrefs(user.getUserName().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserAgeToPrefs(user.getAge().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserRoleToPrefs(user.getUserRole().toString(), getApplicationContext());
                            // Marks the stored account as a Facebook login with the value "1".
                            UserSharedPrefs.storeUserFbToPrefs("1", getApplicationContext());

                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User FB: " + UserSharedPrefs.getUserFbFromPref(getApplicationContext()));

                            sendPoolMessageCheck();

                        } else {
                            Log.i("login_fb", "response.body().data == null");
                            Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                            intent.putExtra("FROM", "fb");
                            // In this branch the error field is passed on as FB_EMAIL, and the
                            // token comes from the field set in onSuccess, which has been assigned
                            // by the time this callback runs on the main thread.
                            intent.putExtra("FB_EMAIL", response.body().error);
                            intent.putExtra("FB_TOKEN", LoginActivity.this.fb_token);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // This screen is not finished here, so going back from sign-up returns
                            // to the login form.
                            UserSharedPrefs.storeUserFbToPrefs("1", getApplicationContext());
                        }
                    } else {
                        Log.i("login_fb", "hasError");
                        // Shows the HTTP status, for example "Response error 500".
                        Toast.makeText(LoginActivity.this, "Response error " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("login_fb", "onFailure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the chat backend about the user's pending first message and routes to the matching
     * screen, finishing this activity and any still-open splash or sign-up screen.
     */
    public void sendPoolMessageCheck(){
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The token header is the stored username followed directly by the session UUID, for
        // example "user1" and "u-42" give "user1u-42"; it must run after the login reply has
        // stored the username.
        headers.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(getApplicationContext()) + SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ChatService chatService = retrofit.create(ChatService.class);

        try {
            JSONObject params = new JSONObject();
            params.put("lang", "el");

            Call<ReplyDataError> call = chatService.sendPoolMessageCheck(headers, params.toString());
            Log.i("sendPoolMessageCheck", params.toString());

            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");

                        // Three outcomes: "200" with data, "200" without data, and any other code,
                        // which still carries data used as the first message.
                        if(response.body().error.equals("200")){
                            if(response.body().data != null){
                                Log.i("onResponse", "1. exw steilei minima & o symboulos to exei parei");
                                // The data string is stored as the id of the counterpart user
                                // before opening the chat.
                                UserSharedPrefs.storeSymvoulosIdToPrefs(response.body().data, getApplicationContext());

                                Intent intent = new Intent(LoginActivity.this, ChatActivity.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                                // Splash and sign-up expose their own static fa references; each
                                // is finished only if it is still set.
                                if(SplashActivity.fa != null){
                                    SplashActivity.fa.finish();
                                }
                                if(SignUpActivity.fa != null){
                                    SignUpActivity.fa.finish();
                                }

                            } else {
                                Log.i("onResponse", "2. DEN exw steilei minima KATHOLOU synomilia");
                                // With no data the user goes to Activity1 instead of the chat.
                                Intent intent = new Intent(LoginActivity.this, Activity1.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                                if(SplashActivity.fa != null){
                                    SplashActivity.fa.finish();
                                }
                                if(SignUpActivity.fa != null){
                                    SignUpActivity.fa.finish();
                                }
                            }

                        } else {
                            Log.i("onResponse", "3. exw steilei minima & o symboulos DEN to exei parei");
                            Toast.makeText(LoginActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                            // On a non-"200" code the toast shows the error text and data is kept
                            // as the first message before the chat opens.
                            SharedPrefs.storeFirstMessageToPrefs(response.body().data, getApplicationContext());

                            Intent intent = new Intent(LoginActivity.this, ChatActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                            if(SplashActivity.fa != null){
                                SplashActivity.fa.finish();
                            }
                            if(SignUpActivity.fa != null){
                                SignUpActivity.fa.finish();
                            }
                        }
                    } else {
                        // Only HTTP-level failures and transport errors restore the login button;
                        // every other outcome leaves the screen.
                        hidePb();
                        Toast.makeText(LoginActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    Log.i("sendPoolMessageCheck", "onFailure");
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hidePb();
        }
    }

    /**
     * Swaps the button icon for the spinner and blocks the button; hidePb reverses each of the
     * four changes.
     */
    public void showPb(){
        signup_btn_image.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        login_exec_btn.setClickable(false);
        login_exec_btn.setEnabled(false);
    }

    public void hidePb(){
        signup_btn_image.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        login_exec_btn.setClickable(true);
        login_exec_btn.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with no exit animation instead of the default back behaviour.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced fa, so it is cleared only when it still
        // refers to this one.
        if (fa == this) {
            fa = null;
        }
    }



    //run on create
    //facebook
    protected void facebookSDKInitialize() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the SDK's login result to the CallbackManager, which calls the FacebookCallback
        // registered in getFbDetails.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("data", String.valueOf(data));
    }

    //facebook
    protected void getFbDetails() {

        // Registration happens at click time on the shared LoginManager, and the same
        // callbackManager receives the result through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String accessToken = loginResult.getAccessToken().getToken();
                        Log.i("getLoginDetails", "Auth Token received");
                        // The token is sent first and then saved to fb_token; the request is
                        // asynchronous, so the field is set before its reply is handled.
                        login_fb(accessToken);
                        fb_token = accessToken;
                        // Records that the Facebook step succeeded, independently of whether the
                        // backend login later succeeds.
                        isFbConnected = true;
                    }

                    @Override
                    public void onCancel() {
                        Log.i("getLoginDetails", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i("getLoginDetails", "onError");
                        // Cancel only logs, while an SDK error also shows a short toast; neither
                        // path touches the progress bar.
                        Toast.makeText(LoginActivity.this, "error", Toast.LENGTH_LONG).show();
                    }

                });
    }

}
