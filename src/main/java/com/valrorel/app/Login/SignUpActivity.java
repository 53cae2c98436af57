/*
 * Drives the sign-up screen: it validates a username and password typed by the user, or a username
 * for an account backed by a Facebook access token, and then creates the account through the REST
 * service built with Retrofit. The plain path runs click handler → checkAvailabilityUsername →
 * checkPasswords → register → login → goToTutorial. The Facebook path runs getFbDetails →
 * login_fb, then either sendPoolMessageCheck for an existing account or the reduced register form,
 * followed by click handler → checkAvailabilityUsernameFb → registerFb → goToTutorial.
 * isFbConnected and fb_token decide which path a click takes. showPb and hidePb lock and unlock
 * the button around each asynchronous request.
 */
package com.valrorel.app.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Helpers.PasswordValidator;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.Replies.ReplyMessageError;
import com.valrorel.app.Objects.Replies.ReplyResponse;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.ChatService;
import com.valrorel.app.Services.UserService;
import com.valrorel.app.SplashActivity;
import com.valrorel.app.Tutorial.Tutorial1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Static handle to the live instance so other screens, and this class's own success paths, can
     * finish it; set in onCreate and cleared in onDestroy.
     */
    public static Activity fa;

    Button login_btn;
    ImageView signup_btn_image;
    LinearLayout signup_btn;
    LoginButton fb_login_btn;

    RadioGroup radioGroup;
    private RadioButton radioSelected;

    CheckBox checkBox;
    LinearLayout passwordHintLayout, passwordHintLayout2, passwordHintLayout3, passwordHintLayout4;
    ProgressBar pb;
    TextView text;
    EditText username_edittext;
    EditText password_edittext;
    EditText re_password_edittext;

    /**
     * firebaseId is the push-notification device id sent as deviceId; fb_token is the Facebook
     * access token, taken from the launching intent or from a Facebook login callback; fb_email
     * and from are only filled when the intent starts the screen in Facebook mode.
     */
    String firebaseId, fb_token, fb_email, from;
    /**
     * Selects the branch of the sign-up click: false means username plus password registration,
     * true means Facebook registration with the stored fb_token and no password.
     */
    boolean isFbConnected;

    /**
     * Receives Facebook login results; onActivityResult forwards every activity result here so the
     * callback registered in getFbDetails fires.
     */
    CallbackManager callbackManager;

    /**
     * Builds the screen, picks the starting mode from the intent, and wires the four listeners;
     * the Facebook SDK must be initialised before any view or callback that relies on
     * callbackManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        fa = this;
        setContentView(R.layout.activity_signup);
        // Called right after the layout is inflated so callbackManager exists before the Facebook
        // button can be clicked or a result can arrive.
        facebookSDKInitialize();

        isFbConnected = false;

        // remove Greek accents
        String loginText = Helpers.removeAccents(getString(R.string.login));
        String fbLoginText = Helpers.removeAccents(getString(R.string.fb_login));

        radioGroup = findViewById(R.id.radioAgeGroup);

        signup_btn = findViewById(R.id.signup_btn);
        login_btn = findViewById(R.id.login_btn);
        fb_login_btn = findViewById(R.id.fb_login_btn);

        signup_btn_image = findViewById(R.id.signup_btn_image);
        pb = findViewById(R.id.pb);
        text = findViewById(R.id.text);
        username_edittext = findViewById(R.id.username_edittext);
        password_edittext = findViewById(R.id.password_edittext);
        re_password_edittext = findViewById(R.id.re_password_edittext);

        checkBox = findViewById(R.id.checkBox);

        // add link in the text
        checkBox.setText(Html.fromHtml("Αποδέχομαι τους <a href='"+"https://signup-portal.example/terms-mobile"+"' >Όρους Χρήσης</a>"));
        // Without LinkMovementMethod the anchor built from HTML is shown as text but tapping it
        // does nothing; with it, the link opens while the box can still be ticked.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());

        // device token for push notifications
        firebaseId = Helpers.displayFirebaseRegId(this);

        passwordHintLayout = findViewById(R.id.passwordHintLayout);
        passwordHintLayout2 = findViewById(R.id.passwordHintLayout2);
        passwordHintLayout3 = findViewById(R.id.passwordHintLayout3);
        passwordHintLayout4 = findViewById(R.id.passwordHintLayout4);

        // A caller that already has a Facebook token can open this screen straight in Facebook
        // mode by passing FROM = "fb" together with FB_EMAIL and FB_TOKEN.
        Intent i = getIntent();
        // The null check comes first so that a missing FROM extra skips the block instead of
        // throwing on equals.
        if (i.getStringExtra("FROM") != null && i.getStringExtra("FROM").equals("fb")) {
            from = i.getStringExtra("FROM");
            fb_email = i.getStringExtra("FB_EMAIL");
            fb_token = i.getStringExtra("FB_TOKEN");

            showFbRegisterUi(fb_email);
            isFbConnected = true;
        }
        // Puts the button into its idle state (spinner hidden, button enabled) regardless of how
        // the layout declares them.
        hidePb();

        // Validation collects every failed rule into one message instead of stopping at the first,
        // and only a fully valid form reaches the network.
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The plain branch also checks the password strength; the Facebook branch below
                // runs the same username checks but never looks at the password fields.
                if (!(isFbConnected)) {
                    Helpers.hideKeyboard(view, SignUpActivity.this.getApplicationContext());
                    // The spinner is shown before validation so that every exit below, including
                    // local validation errors, has to call hidePb to unlock the button again.
                    showPb();

                    if (checkBox.isChecked()) {

                        String error = "";

                        // An empty username also fails the next check, so it produces two lines,
                        // for example "* empty" and "* at least 5".
                        if (username_edittext.getText().toString().length() <= 0) {
                            error += "\n* " + getString(R.string.username_empty);
                            Log.i("signup_btn", "1");
                        } else {
                            Log.i("signup_btn", "11");
                        }

                        // Together with the next check this admits 5 to 12 characters: "abcd" (4)
                        // is rejected here, "abcdefghijklm" (13) is rejected below, "abcde" passes
                        // both.
                        if (username_edittext.getText().toString().length() <= 4) {
                            error += "\n* " + getString(R.string.username_5);
                            Log.i("signup_btn", "2");
                        } else {
                            Log.i("signup_btn", "21");
                        }

                        if (username_edittext.getText().toString().length() > 12) {
                            error += "\n* " + getString(R.string.username_12);
                            Log.i("signup_btn", "3");
                        } else {
                            Log.i("signup_btn", "31");
                        }

                        // Character class of punctuation that the username may not contain; find()
                        // rejects the name if any single such character appears anywhere, e.g.
                        // "john.doe" fails on the dot while "john_doe" passes because underscore
                        // is not in the class.
                        Pattern p = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!-]");
                        Matcher m = p.matcher(username_edittext.getText().toString());
                        if (m.find()) {
                            error += "\n* " + getString(R.string.username_chars);
                            Log.i("signup_btn", "4");
                        } else {
                            Log.i("signup_btn", "41");
                        }

                        // Spaces are checked separately because the character class above does not
                        // include them.
                        boolean hasSpace = username_edittext.getText().toString().contains(" ");
                        if (hasSpace) {
                            error += "\n* " + getString(R.string.username_spaces);
                        }

                        // The password is trimmed before the strength check, matching the trimmed
                        // value later sent by register and login.
                        boolean isValidPassword = isValidPassword(password_edittext.getText().toString().trim());

                        if (!isValidPassword) {
                            error += "\n* " + getString(R.string.password_requirements);
                        }

                        // Each error starts with "\n* ", so replaceFirst strips only the leading
                        // newline: "\n* a\n* b" is shown as "* a\n* b".
                        if (!error.equals("")) {
                            Toast.makeText(SignUpActivity.this, error.replaceFirst("\n", ""), Toast.LENGTH_LONG).show();
                            hidePb();
                        } else {
                            // Local checks passed; the server check is asynchronous and the
                            // spinner stays until its callback chain ends.
                            checkAvailabilityUsername(username_edittext.getText().toString());
                        }

                    } else {
                        hidePb();
                        Toast.makeText(SignUpActivity.this, getString(R.string.no_accepted_terms), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Facebook branch: the keyboard is not hidden and showPb is not called before
                    // validation here, so the button stays clickable until the server request
                    // begins.
                    if (checkBox.isChecked()) {

                        String error = "";

                        if (username_edittext.getText().toString().length() <= 0) {
                            error += "\n* " + getString(R.string.username_empty);
                            Log.i("signup_btn", "1");
                        } else {
                            Log.i("signup_btn", "11");
                        }

                        if (username_edittext.getText().toString().length() <= 4) {
                            error += "\n* " + getString(R.string.username_5);
                            Log.i("signup_btn", "2");
                        } else {
                            Log.i("signup_btn", "21");
                        }

                        if (username_edittext.getText().toString().length() > 12) {
                            error += "\n* " + getString(R.string.username_12);
                            Log.i("signup_btn", "3");
                        } else {
                            Log.i("signup_btn", "31");
                        }

                        Pattern p = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!-]");
                        Matcher m = p.matcher(username_edittext.getText().toString());
                        if (m.find()) {
                            error += "\n* " + getString(R.string.username_chars);
                            Log.i("signup_btn", "4");
                        } else {
                            Log.i("signup_btn", "41");
                        }

                        boolean hasSpace = username_edittext.getText().toString().contains(" ");
                        if (hasSpace) {
                            error += "\n* " + getString(R.string.username_spaces);
                        }

                        // On success the chain continues with registerFb, which uses fb_token
                        // instead of a password.
                        if (!error.equals("")) {
                            Toast.makeText(SignUpActivity.this, error.replaceFirst("\n", ""), Toast.LENGTH_LONG).show();
                            hidePb();
                        } else {
                            // if error is empty, go next function in case it is username already taken
                            checkAvailabilityUsernameFb(username_edittext.getText().toString());
                        }

                    } else {
                        hidePb();
                        Toast.makeText(SignUpActivity.this, getString(R.string.no_accepted_terms), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The four password-rule hints are shown only while the password field has focus and
        // hidden as soon as focus leaves it.
        password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    passwordHintLayout.setVisibility(View.GONE);
                    passwordHintLayout2.setVisibility(View.GONE);
                    passwordHintLayout3.setVisibility(View.GONE);
                    passwordHintLayout4.setVisibility(View.GONE);
                } else {
                    passwordHintLayout.setVisibility(View.VISIBLE);
                    passwordHintLayout2.setVisibility(View.VISIBLE);
                    passwordHintLayout3.setVisibility(View.VISIBLE);
                    passwordHintLayout4.setVisibility(View.VISIBLE);
                }
            }
        });


        // Accent-free text is set in code, replacing whatever label the layout provides.
        login_btn.setText(loginText);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to login replaces this screen instead of stacking on it, so Back from
                // the login screen does not return here.
                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0); // no animation
            }
        });

        fb_login_btn.setText(fbLoginText);
        // Clicking registers the Facebook callback; the result then arrives through
        // onActivityResult and callbackManager.
        fb_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFbDetails(fb_login_btn);
            }
        });
    }

    /**
     * Attaches the login callback to the given button; success triggers login_fb, which decides
     * between signing in an existing account and showing the reduced registration form.
     */
    protected void getFbDetails(LoginButton button) {
        button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Get the access token
                String token = loginResult.getAccessToken().getToken();

                // login_fb only enqueues a request, and Retrofit delivers its callback later on
                // the main thread, so fb_token and isFbConnected below are already set when that
                // response is handled and a later sign-up click takes the Facebook branch.
                login_fb(token);

                fb_token = token;
                isFbConnected = true;
            }

            @Override
            public void onCancel() {
                // Cancelling leaves the screen in its current mode; no flag or token changes.
                Log.i("getLoginDetails", "cancel");
                // Code to run when the login gets cancelled
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("getLoginDetails", "onError");
                // Code to run when the login fails with an error
                Toast.makeText(SignUpActivity.this, "error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Delegates to PasswordValidator, so the password rules live there and the hint layouts should
     * be kept in step with it.
     */
    public boolean isValidPassword(String password) {
        return new PasswordValidator(password).isValidPassword();
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Asks the server whether the username is free; the response data is compared as text, "1"
     * continues to the local password comparison and "0" reports the name as taken.
     */
    public void checkAvailabilityUsername(final String username) {

        // A new Retrofit client is built on each call; the scalars converter is listed before Gson
        // so a plain String request body is sent as raw JSON text rather than re-encoded by Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("username", username);

            // The JSON is built by hand and passed as a string, which is why the scalars converter
            // is needed.
            Call<ReplyDataError> call = service.checkUsernameAvailability(paramObject.toString());
            Log.i("checkAvailabUsername", paramObject.toString());
            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        // data is converted with toString before comparing, so a numeric 1 and the
                        // string "1" are treated alike.
                        if (response.body().data.toString().equals("1")) {
                            // username is available
                            checkPasswords();
                        } else {
                            if (response.body().data.toString().equals("0")) {
                                Toast.makeText(SignUpActivity.this, "Το username " + username + " δεν είναι διαθέσιμο!", Toast.LENGTH_SHORT).show();
                                hidePb();
                            }
                        }
                    } else {
                        // An HTTP error code is shown as-is and the button is unlocked so the user
                        // can retry.
                        Toast.makeText(SignUpActivity.this, "Response error " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                        hidePb();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    // Network failures only unlock the button; no message is shown.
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
     * Same availability request as checkAvailabilityUsername, but a free name leads to registerFb
     * with the stored fb_token instead of the password comparison.
     */
    public void checkAvailabilityUsernameFb(final String username) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("username", username);

            Call<ReplyDataError> call = service.checkUsernameAvailability(paramObject.toString());
            Log.i("checkAvailabUsername", paramObject.toString());
            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        if (response.body().data.toString().equals("1")) {
                            // username is available
                            registerFb(fb_token);
                        } else {
                            if (response.body().data.toString().equals("0")) {
                                Toast.makeText(SignUpActivity.this, "Το username " + username + " δεν είναι διαθέσιμο!", Toast.LENGTH_SHORT).show();
                                hidePb();
                            }
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, "Response error " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                        hidePb();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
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
     * Switches the form to Facebook registration by hiding both password fields, the explanatory
     * text and the two alternative login buttons, so only the username, age and terms inputs
     * remain in use.
     */
    private void showFbRegisterUi(String fb_email) {
        password_edittext.setVisibility(View.GONE);
        re_password_edittext.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        login_btn.setVisibility(View.GONE);
        fb_login_btn.setVisibility(View.GONE);
    }

    /**
     * Runs only after the server confirmed the username is free; both fields must be non-empty and
     * equal as typed, untrimmed, before register is called.
     */
    public void checkPasswords() {
        // CHECK PASSWORDS
        if ((password_edittext.getText().toString().length() > 0) &&
                re_password_edittext.getText().toString().length() > 0) {
            if (password_edittext.getText().toString().equals(re_password_edittext.getText().toString())) {
                register();
            } else {
                Toast.makeText(this, getString(R.string.passwords_no_match), Toast.LENGTH_SHORT).show();
                hidePb();
            }
        } else {
            Toast.makeText(this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
            hidePb();
        }
    }

    /**
     * Creates the account with username, trimmed password, age bucket and language; on success it
     * signs in immediately through login to fetch the user record.
     */
    public void register() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            // The username is trimmed here although validation rejected spaces, so this only
            // matters for other whitespace.
            paramObject.put("userName", username_edittext.getText().toString().trim());
            paramObject.put("password", password_edittext.getText().toString().trim());
            // radioButtonValue needs an age button to be checked, otherwise it fails when reading
            // its text.
            paramObject.put("age", radioButtonValue());
            paramObject.put("lang","el");

            // Unlike registerFb and login, this request sends no X-Session-ID header.
            Call<ReplyResponse> call = service.register(paramObject.toString());

            call.enqueue(new Callback<ReplyResponse>() {
                @Override
                public void onResponse(Call<ReplyResponse> call, Response<ReplyResponse> response) {
                    if (response.isSuccessful()) {

                        try{
                            String error = "";
                            ArrayList<ReplyMessageError> errors = response.body().response;
                            // Success is signalled by the first item carrying a message; otherwise
                            // each item's error text is collected into one toast, for example two
                            // items give "\n* e1\n\n* e2\n".
                            if (errors != null && errors.get(0).getMessage() != null){
                                // success! next step
                                login();
                            } else {

                                // If the list is null or empty, the loop or the get(0) above
                                // throws and the catch below shows the generic retry message
                                // instead.
                                for (int i=0; i<errors.size(); i++) {
                                    error += "\n* " + errors.get(i).getError() + "\n";
                                }

                                Toast.makeText(SignUpActivity.this, error, Toast.LENGTH_LONG).show();

                                hidePb();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            Toast.makeText(SignUpActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                            hidePb();
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, "RESPONSE is no successfull!", Toast.LENGTH_SHORT).show();
                        hidePb();
                    }
                }

                @Override
                public void onFailure(Call<ReplyResponse> call, Throwable t) {
                    Log.i("register", "onFailure");
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hidePb();
        }
    }

    /**
     * Registers a Facebook-backed account and, on success, stores the returned user in preferences
     * and moves on to the tutorial; the result code is carried as text in the error field.
     */
    public void registerFb(String fb_token) {

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The session id comes from stored preferences and identifies this device's session to the
        // server.
        header.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("token", fb_token);
            paramObject.put("userName", username_edittext.getText().toString().trim());
            // Role and age are both derived from the same checked age button, so they always
            // agree.
            paramObject.put("userRole", roleValue());
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(getApplicationContext()));
            paramObject.put("age", radioButtonValue());
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", firebaseId);
            paramObject.put("lang", "el");

            Call<ReplyDataErrorUser> call = service.registerFb(header, paramObject.toString());

            call.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        // The server reports its own status in error; "200" means created, any
                        // other text is shown to the user as the message.
                        if (response.body().error.equals("200")) {
                            // Success response
                            User u = response.body().data;
                            UserSharedPrefs.storeUserIDToPrefs(u.getUserId().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserEmailToPrefs(u.getEmail().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserNameToPrefs(u.getUserName().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserAgeToPrefs(u.getAge().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserRoleToPrefs(u.getUserRole().toString(), getApplicationContext());
                            // Marks the stored account as Facebook-based; the password-based login
                            // path does not set this flag.
                            UserSharedPrefs.storeUserFbToPrefs("1", getApplicationContext());

                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User email: " + UserSharedPrefs.getUserEmailFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User FB: " + UserSharedPrefs.getUserFbFromPref(getApplicationContext()));

                            // go to tutorial
                            goToTutorial();

                            SignUpActivity.this.finish();
                            if (SplashActivity.fa != null) { SplashActivity.fa.finish(); }
                            if (fa != null) { fa.finish(); }

                        } else {
                            hidePb();
                            Toast.makeText(SignUpActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        hidePb();
                        Toast.makeText(SignUpActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("register", "onFailure");
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hidePb();
        }
    }

    /**
     * Signs in with the just-registered credentials to obtain the full user record, and stores it
     * together with the trimmed password in preferences before opening the tutorial.
     */
    public void login() {

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            // The key here is "user" while register uses "userName"; the two endpoints expect
            // different field names.
            paramObject.put("user", username_edittext.getText().toString().trim());
            paramObject.put("password", password_edittext.getText().toString().trim());
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(getApplicationContext()));
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", firebaseId);
            paramObject.put("lang","el");

            Call<ReplyDataErrorUser> call = service.login(header, paramObject.toString());

            call.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");
                        if (response.body().error.equals("200")) {
                            // Success response
                            User u = response.body().data;
                            UserSharedPrefs.storeUserIDToPrefs(u.getUserId().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserEmailToPrefs(u.getEmail().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserNameToPrefs(u.getUserName().toString(), getApplicationContext());
                            // The password comes from the field, not the response, so it must
                            // still hold the value used for register.
                            UserSharedPrefs.storeUserPasswordToPrefs(password_edittext.getText().toString().trim(), getApplicationContext());
                            UserSharedPrefs.storeUserAgeToPrefs(u.getAge().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserRoleToPrefs(u.getUserRole().toString(), getApplicationContext());

                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User email: " + UserSharedPrefs.getUserEmailFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));

                            // go to tutorial
                            goToTutorial();

                            SignUpActivity.this.finish();
                            if (SplashActivity.fa != null) { SplashActivity.fa.finish(); }
                            if (fa != null) { fa.finish(); }

                        } else {
                            hidePb();
                            Toast.makeText(SignUpActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        hidePb();
                        Toast.makeText(SignUpActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("LOGIN", "onFailure");
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hidePb();
        }
    }

    /**
     * Tries to sign in with a Facebook token; a returned user means the account already exists and
     * the chat routing in sendPoolMessageCheck follows, no user means the person must register and
     * the reduced form is shown.
     */
    public void login_fb(String fb_token) {
        Log.i("login_fb", "--called--");

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("token", fb_token);
            paramObject.put("currentIp", SharedPrefs.getIpAddressFromPref(getApplicationContext()));
            paramObject.put("deviceType", "android");
            paramObject.put("deviceId", firebaseId);
            paramObject.put("lang","el");

            Call<ReplyDataErrorUser> call = service.loginFb(header, paramObject.toString());

            call.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {
                        Log.i("login_fb", "isSuccessful");
                        // Presence of data, not the error code, decides between existing account
                        // and new registration.
                        if(response.body().data != null) {
                            Log.i("login_fb", "response.body().data != null");

                            User u = response.body().data;
                            UserSharedPrefs.storeUserIDToPrefs(u.getUserId().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserEmailToPrefs(u.getEmail().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserNameToPrefs(u.getUserName().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserAgeToPrefs(u.getAge().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserRoleToPrefs(u.getUserRole().toString(), getApplicationContext());
                            UserSharedPrefs.storeUserFbToPrefs("1", getApplicationContext());

                            Log.i("User Data: ", "User id: " + UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User email: " + UserSharedPrefs.getUserEmailFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User name: " + UserSharedPrefs.getUserNameFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User age: " + UserSharedPrefs.getUserAgeFromPref(getApplicationContext()));
                            Log.i("User Data: ", "User role: " + UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));

                            // Routing to the chat screens needs the username just stored, because
                            // sendPoolMessageCheck builds its header from it.
                            sendPoolMessageCheck();
                        } else {
                            Log.i("login_fb", response.body().error.toString());
                            // The server's error text is passed in, but showFbRegisterUi only
                            // hides views and does not display it.
                            showFbRegisterUi(response.body().error.toString());
                        }

                    } else {
                        // This method never calls showPb, so there is no spinner to hide on its
                        // error paths.
                        Log.i("login_fb", "hasError");
                        Toast.makeText(SignUpActivity.this,
                                "Response error " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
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
     * Decides where a signed-in user lands: error "200" with data stores that value as the
     * symvoulos id and opens ChatActivity, "200" without data opens Activity1, and any other code
     * shows the error text, stores data as the first message and still opens ChatActivity.
     */
    public void sendPoolMessageCheck() {

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The token header is the stored username with the session UUID appended directly, with no
        // separator, e.g. "anna" + "1234" gives "anna1234".
        header.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(getApplicationContext())+SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ChatService service = retrofit.create(ChatService.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("lang","el");

            Call<ReplyDataError> call = service.sendPoolMessageCheck(header, paramObject.toString());
            Log.i("sendPoolMessageCheck", paramObject.toString());

            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {

                    if (response.isSuccessful()) {

                        Log.i("onResponse", "isSuccessful");

                        // Each of the three outcomes below finishes this screen and the splash
                        // screen, so none of them returns to sign-up on Back.
                        if (response.body().error.equals("200")) {
                            // Success response


                            if (response.body().data != null) {
                                Log.i("onResponse", "1. exw steilei minima & o symboulos to exei parei");
                                // exw steilei minima kai o symboulos EXEI parei to 1o minima
                                UserSharedPrefs.storeSymvoulosIdToPrefs(response.body().data, getApplicationContext());

                                Intent chatIntent = new Intent(SignUpActivity.this, ChatActivity.class);
                                startActivity(chatIntent);
                                overridePendingTransition(0, 0); // no animation

                                SignUpActivity.this.finish();
                                if (SplashActivity.fa != null) { SplashActivity.fa.finish(); }
                                if (fa != null) { fa.finish(); }
                            } else {
                                Log.i("onResponse", "2. DEN exw steilei minima KATHOLOU synomilia");
                                // DEN exw steilei minima & einai KATHOLOU synomilia
                                Intent chatIntent = new Intent(SignUpActivity.this, Activity1.class);
                                startActivity(chatIntent);
                                overridePendingTransition(0, 0); // no animation

                                SignUpActivity.this.finish();
                                if (SplashActivity.fa != null) { SplashActivity.fa.finish(); }
                                if (fa != null) { fa.finish(); }
                            }

                        } else {
                            Log.i("onResponse", "3. exw steilei minima & o symboulos DEN to exei parei");
                            // exw steilei minima kai o symboulos DEN EXEI parei to 1o minima
                            Toast.makeText(SignUpActivity.this, response.body().error, Toast.LENGTH_LONG).show();

                            // In this branch data holds the first message, which is kept in
                            // preferences for the chat screen to read.
                            SharedPrefs.storeFirstMessageToPrefs(response.body().data, getApplicationContext());

                            Intent chatIntent = new Intent(SignUpActivity.this, ChatActivity.class);
                            startActivity(chatIntent);
                            overridePendingTransition(0, 0); // no animation

                            SignUpActivity.this.finish();
                            if (SplashActivity.fa != null) { SplashActivity.fa.finish(); }
                            if (fa != null) { fa.finish(); }
                        }
                    } else {
                        hidePb();
                        Toast.makeText(SignUpActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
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
     * Finishes this, the splash and the login screen before starting the tutorial so the back
     * stack is empty behind it; finishing first is fine because startActivity still works until
     * the activity is destroyed.
     */
    public void goToTutorial() {
        SignUpActivity.this.finish();
        if (SplashActivity.fa != null) {
            SplashActivity.fa.finish();
        }

        if (LoginActivity.fa != null) {
            LoginActivity.fa.finish();
        }

        startActivity(new Intent(SignUpActivity.this, Tutorial1.class));
        overridePendingTransition(0, 0); // no animation
    }

    /**
     * Maps the checked age button's label to the age value the server expects: the "10-17" button
     * gives "5-18", any other label gives "18+"; precondition: one button is checked, since an
     * unchecked group returns -1 and findViewById(-1) gives null.
     */
    public String radioButtonValue() {

        // get selected radio button from radioGroup
        int selectedId = radioGroup.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        radioSelected = findViewById(selectedId);

        // map the selected age range to the value sent in the request
        return radioSelected.getText().toString().equals("10-17") ? "5-18" : "18+";
    }

    /**
     * Same lookup as radioButtonValue, but returns a role code: "4" for the "10-17" button and "3"
     * for any other; both methods compare the visible label, so changing that text in the layout
     * changes the result.
     */
    public String roleValue() {

        // get selected radio button from radioGroup
        int selectedId = radioGroup.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        radioSelected = findViewById(selectedId);

        // map the selected age range to the role sent in the request
        return radioSelected.getText().toString().equals("10-17") ? "4" : "3";
    }

    /**
     * Must run before callbackManager is used; onCreate calls it right after setContentView.
     */
    protected void facebookSDKInitialize() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Shows the spinner in place of the button image and disables the button so a second tap
     * cannot start a parallel request chain.
     */
    public void showPb() {
        signup_btn_image.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        signup_btn.setClickable(false);
        signup_btn.setEnabled(false);
    }

    /**
     * Restores the button; each error branch of the sign-up chain calls it so the user can try
     * again.
     */
    public void hidePb() {
        signup_btn_image.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        signup_btn.setClickable(true);
        signup_btn.setEnabled(true);
    }

    /**
     * Closes the screen without returning to a previous one through the default handler and
     * suppresses the exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0); // no animation
    }

    /**
     * Clears the static handle only when it still points to this instance, so destroying an older
     * screen does not drop a newer one's reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fa == this) {
            fa = null;
        }
    }

    /**
     * Facebook login returns through the activity result; forwarding it to callbackManager is what
     * triggers the onSuccess, onCancel or onError registered in getFbDetails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("data", String.valueOf(data));
    }

}
