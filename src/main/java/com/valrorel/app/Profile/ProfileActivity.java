/*
 * Drives the profile settings screen: it reads the stored user and notification preferences to set
 * up the views, then wires each row to a dialog or screen. The username, password and logout flows
 * each build a Retrofit UserService against AppConfig.PRODUCTION_URL and send a JSON string body
 * with enqueue. Results come back through callbacks on the main thread and update SharedPrefs and
 * UserSharedPrefs. A server logout or a successful username change ends in logout(), which clears
 * local user state and replaces this screen with Antio. The password flow shares the
 * passwordRetries field between the dialog and the request callback to allow a single re-login
 * retry.
 */
package com.valrorel.app.Profile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.valrorel.app.Antio;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Helpers.PasswordValidator;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.Replies.ReplyError;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.UserService;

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

/**
 * Activity holding the profile views and the network callbacks, which refer back to it through
 * ProfileActivity.this for toasts and navigation.
 */
public class ProfileActivity extends AppCompatActivity {

    Switch notifications_switch;
    TextView logout_textview;
    TextView changeUsername;
    TextView changePassword;
    LinearLayout termsLayout;
    TextView about;
    /**
     * Reset to 0 by the password dialog before each new submit and incremented only in the 401
     * branch of changePassword's callback, so each submit gets at most one automatic retry.
     */
    int passwordRetries; // 401 retries of the password change the user asked for


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The title comes from the stored username, and setPageTitle refreshes it after a rename.
        setTitle(UserSharedPrefs.getUserNameFromPref(getApplicationContext()));

        Toolbar myChildToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(myChildToolbar);

// Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

// Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        notifications_switch = findViewById(R.id.notifications_switch);
        logout_textview = findViewById(R.id.logout_textview);
        about = findViewById(R.id.about);
        changeUsername = findViewById(R.id.changeUsername);
        changePassword = findViewById(R.id.changePassword);
        termsLayout = findViewById(R.id.termsLayout);


        // Users whose stored fb flag is "1" never see the change-password row, so
        // changePasswordDialog is only reachable for the other users.
        if(UserSharedPrefs.getUserFbFromPref(getApplicationContext()).equals("1"))
        {
            changePassword.setVisibility(View.GONE);
        }

        logout_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutDialog();

            }
        });


        // Only the exact value "0" shows the switch as off; any other stored value, including one
        // never set, shows it as on.
        if(SharedPrefs.getNotificationsFromPref(getApplicationContext()).equals("0"))
        {
            notifications_switch.setChecked(false);
        }else{
            notifications_switch.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write the preference back; only user toggles store "1" or "0".
        notifications_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    SharedPrefs.storeNotificationsInPref("1",getApplicationContext());
                }else{
                    SharedPrefs.storeNotificationsInPref("0",getApplicationContext());
                }

            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileActivity.this, AboutActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        changeUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUsernameDialog();
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePasswordDialog();
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in whatever app handles ACTION_VIEW for that address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms-host.example/terms-mobile"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Clears the local session and leaves the screen; both a server logout with error "200" and a
     * successful username change call it. Steps run in order: the stored id is deleted and then
     * set to "0", the first-message preference is removed, the fb sign-in is undone if flagged,
     * the whole user is deleted, an open ChatActivity is finished, and Antio is started before
     * this activity finishes.
     */
    public void logout() {
        UserSharedPrefs.deleteSymvoulosId(getApplicationContext());
        UserSharedPrefs.storeSymvoulosIdToPrefs("0",getApplicationContext());
        SharedPrefs.deleteFirstMessage(getApplicationContext());
        Log.i("getUserFbFromPref",UserSharedPrefs.getUserFbFromPref(getApplicationContext()));
        // The fb flag is read here, before deleteWholeUser runs, so the LoginManager sign-out
        // depends on its value at that moment.
        if(UserSharedPrefs.getUserFbFromPref(getApplicationContext()).equals("1")) {
            Log.i("ProfileActivity","--fb--");
            UserSharedPrefs.deleteUserFb(getApplicationContext());
            // An exception from LoginManager is only printed, so local logout still completes when
            // the sign-out throws.
            try {
                LoginManager.getInstance().logOut();
                Log.i("ProfileActivity","--fb logout--");
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        UserSharedPrefs.deleteWholeUser(getApplicationContext());
        // ChatActivity.fa is checked for null because no chat screen may be open; when one is, it
        // is finished so back navigation cannot return to it after logout.
        if(ChatActivity.fa!=null)
            ChatActivity.fa.finish();


        Intent i = new Intent(ProfileActivity.this, Antio.class);
        startActivity(i);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Confirmation dialog for logout; "yes" starts logoutServer and dismisses at once, so the
     * outcome is shown later by toast from the network callback, not in this dialog.
     */
    private void LogoutDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);


        TextView titleView = dialog.findViewById(R.id.dialogTitle);
        TextView dialogText = dialog.findViewById(R.id.dialogText);
        TextView dialogYes = dialog.findViewById(R.id.dialogYes);
        TextView dialogCancel = dialog.findViewById(R.id.dialogCancel);

        dialogYes.setText(R.string.yes);
        titleView.setText(R.string.logout_title);
        dialogText.setText(R.string.logout_text);
        dialogCancel.setText(R.string.no);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutServer();
                dialog.dismiss();

            }
        });

        // Copies the dialog window's attributes and widens them to the full screen width with
        // height fitting the content; this has to run before show() so the first layout uses it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();

    }

    /**
     * Username dialog: every rule is checked, the failed ones are joined into one toast, and the
     * request only starts when none failed.
     */
    private void changeUsernameDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_username);
        dialog.setCancelable(true);


        TextView titleView = dialog.findViewById(R.id.dialogTitle);
        TextView dialogText = dialog.findViewById(R.id.dialogText);
        TextView dialogYes = dialog.findViewById(R.id.dialogYes);
        TextView dialogCancel = dialog.findViewById(R.id.dialogCancel);
        final EditText dialogEditText = dialog.findViewById(R.id.dialogEditText);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String retVal = "";
                // Length checks use the untrimmed text. Example: "" fails both the empty and the
                // five-character rule and gets two messages; "abcd" (4) fails only the minimum;
                // "abcdefghijklm" (13) fails only the maximum; lengths 5 to 12 pass.
                if(dialogEditText.getText().toString().length()>0){
                    Log.i("signup_btn","11");
                }else{
                    Log.i("signup_btn","1");
                    retVal="\n* " + getString(R.string.username_empty);
                }

                if(dialogEditText.getText().toString().length()>4){
                    Log.i("signup_btn","21");
                }else{
                    Log.i("signup_btn","2");
                    retVal=retVal+ "\n* " + getString(R.string.username_5);
                }

                if(dialogEditText.getText().toString().length()>12){
                    Log.i("signup_btn","3");
                    retVal=retVal + "\n* " + getString(R.string.username_12);
                }else{
                    Log.i("signup_btn","31");
                }

                // Finds any single character from this set anywhere in the text, such as
                // "john.doe" matching ".", which adds the characters message.
                Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!-]");
                Matcher matcher = pattern.matcher(dialogEditText.getText().toString());
                if (matcher.find()) {
                    Log.i("signup_btn","4");
                    retVal=retVal + "\n* " + getString(R.string.username_chars);
                }else{
                    Log.i("signup_btn","41");
                }

                if(dialogEditText.getText().toString().contains(" "))
                {
                    retVal=retVal + "\n* " + getString(R.string.username_spaces);
                }

                // Each message starts with "\n* ", so replaceFirst removes only the leading
                // newline. Example: failing the minimum and the spaces rule shows "*
                // <username_5>\n* <username_spaces>".
                if(!retVal.equals("")) {

                    Toast.makeText(ProfileActivity.this, retVal.replaceFirst("\n",""), Toast.LENGTH_LONG).show();
                }else{
                    // The dialog closes before the availability request, so a taken name or an
                    // error is reported only by toast and the user must reopen the dialog.
                    dialog.dismiss();
                    checkAvailabilityUsername(dialogEditText.getText().toString());
                }

            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();

    }

    /**
     * Asks the server whether newUsername is free, sending {"username": newUsername} with no
     * session headers; the name is sent as typed, without trimming.
     */
    public void checkAvailabilityUsername(final String newUsername) {
        UserService service = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserService.class);
        try {

            JSONObject paramObject = new JSONObject();
            paramObject.put("username",newUsername);
            Call<ReplyDataError> call = service.checkUsernameAvailability(paramObject.toString());
            Log.i("checkAvailabUsername",paramObject.toString());
            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {

                    if(response.isSuccessful())
                    {
                        Log.i("onResponse","isSuccessful");

                        // A data value of "1" continues to changeUsername and "0" reports that the
                        // name is taken; any other value ends the flow with no message.
                        if(response.body().data.toString().equals("1"))
                        {
                            changeUsername(newUsername);

                        }else if(response.body().data.toString().equals("0")){

                            Toast.makeText(ProfileActivity.this, "Το username "+newUsername+" δεν είναι διαθέσιμο!", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(ProfileActivity.this, "Response error "+Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    Log.i("checkAvailaiUsername", "onFailure");
                    Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();

                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Renames the account, then stores the returned user and logs out locally. X-Session-ID is the
     * stored UUID and X-Token-ID is the current stored username with the same UUID appended, so
     * both are built from the old name before the change.
     */
    public void changeUsername(final String newUsername) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("X-Session-ID",SharedPrefs.getUUIDFromPref(getApplicationContext()));
        headerMap.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+SharedPrefs.getUUIDFromPref(getApplicationContext()));

        UserService service = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserService.class);

        try {

            JSONObject paramObject = new JSONObject();
            // The body key here is "userName" with the value trimmed, while the availability check
            // sent "username" untrimmed.
            paramObject.put("userName",newUsername.trim());
            Call<ReplyDataErrorUser> call = service.updateUsername(headerMap,paramObject.toString());
            Log.i("paramObject.toString()",paramObject.toString());
            call.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {

                    if(response.isSuccessful())
                    {
                        Log.i("onResponse","isSuccessful");

                        // The reply's error field is compared with the string "200", separately
                        // from the HTTP status checked above; any other value is shown to the user
                        // as the toast text.
                        if(response.body().error.equals("200"))
                        {
                            User user = response.body().data;

                            // Each field of the returned user is written to UserSharedPrefs
                            // through toString(), replacing the stored id, email, name, age and
                            // role.
                            UserSharedPrefs.storeUserIDToPrefs(user.getUserId().toString(),getApplicationContext());
                            UserSharedPrefs.storeUserEmailToPrefs(user.getEmail().toString(),getApplicationContext());
                            UserSharedPrefs.storeUserNameToPrefs(user.getUserName().toString(),getApplicationContext());
                            UserSharedPrefs.storeUserAgeToPrefs(user.getAge().toString(),getApplicationContext());
                            UserSharedPrefs.storeUserRoleToPrefs(user.getUserRole().toString(),getApplicationContext());

                            Log.i("User Data: ","User id: "+UserSharedPrefs.getUserIdFromPref(getApplicationContext()));
                            Log.i("User Data: ","User email: "+UserSharedPrefs.getUserEmailFromPref(getApplicationContext()));
                            Log.i("User Data: ","User name: "+UserSharedPrefs.getUserNameFromPref(getApplicationContext()));
                            Log.i("User Data: ","User age: "+UserSharedPrefs.getUserAgeFromPref(getApplicationContext()));
                            Log.i("User Data: ","User role: "+UserSharedPrefs.getUserRoleFromPref(getApplicationContext()));

                            setPageTitle(UserSharedPrefs.getUserNameFromPref(getApplicationContext()));

                            Toast.makeText(ProfileActivity.this, getString(R.string.changeUsernameSuccess), Toast.LENGTH_LONG).show();

                            // Runs right after the prefs are updated and the success toast is
                            // shown, so the user ends on Antio instead of staying on this screen
                            // with the new name.
                            logout();

                        } else { // Handle error
                            Toast.makeText(ProfileActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }

                    } else { // Handle error

                        Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά! "+Integer.toString(response.code()), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    Log.i("checkAvailaiUsername", "onFailure");
                    Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setPageTitle(String title){
        setTitle(title);
    }

    /**
     * Ends the session on the server and only then locally. The body is an empty JSON object "{}",
     * and the session headers are built like changeUsername's. Local state is cleared by logout()
     * only when the reply's error is "200"; on any other reply or on failure the user stays logged
     * in here and sees a toast.
     */
    public void logoutServer() {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");

        headerMap.put("X-Session-ID",SharedPrefs.getUUIDFromPref(getApplicationContext()));
        headerMap.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+
                SharedPrefs.getUUIDFromPref(getApplicationContext()));


        UserService service = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserService.class);

        try {

            JSONObject paramObject = new JSONObject();

            Call<ReplyError> call = service.logout(headerMap,paramObject.toString());
            Log.i("paramObject.toString()",paramObject.toString());
            call.enqueue(new Callback<ReplyError>() {
                @Override
                public void onResponse(Call<ReplyError> call, Response<ReplyError> response) {

                    if(response.isSuccessful())
                    {
                        Log.i("logoutServer","isSuccessful");

                        if(response.body().error.equals("200"))
                        {

                            Toast.makeText(ProfileActivity.this, getString(R.string.logoutSuccess), Toast.LENGTH_LONG).show();
                            logout();

                        } else { // Handle error
                            Toast.makeText(ProfileActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }

                    } else { // Handle error

                        Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<ReplyError> call, Throwable t) {
                    Log.i("logoutServer", "onFailure");
                    Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Password dialog: the two new entries must match after trimming and pass PasswordValidator
     * before a request is sent, and the dialog stays open until the server accepts the change.
     */
    private void changePasswordDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);
        dialog.setCancelable(true);


        TextView titleView = dialog.findViewById(R.id.dialogTitle);
        TextView dialogText = dialog.findViewById(R.id.dialogText);
        TextView dialogYes = dialog.findViewById(R.id.dialogYes);
        TextView dialogCancel = dialog.findViewById(R.id.dialogCancel);
        final EditText oldPassword = dialog.findViewById(R.id.oldPassword);
        final EditText newPassword = dialog.findViewById(R.id.newPassword);
        final EditText newPassword2 = dialog.findViewById(R.id.newPassword2);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (newPassword.getText().toString().trim().equals(newPassword2.getText().toString().trim())) {

                    // The trimmed new password is validated and sent, while the old password goes
                    // to the server as typed, spaces included.
                    PasswordValidator validatePass = new PasswordValidator(newPassword.getText().toString().trim());

                    if (validatePass.isValidPassword()) {
                        // Resetting here gives each user submit a fresh single retry, even after
                        // an earlier submit used its retry.
                        passwordRetries = 0;
                        changePassword(oldPassword.getText().toString(),newPassword.getText().toString().trim(),dialog);
                    } else {

                        Toast.makeText(ProfileActivity.this, getText(R.string.password_requirements), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(ProfileActivity.this, getText(R.string.passwords_no_match), Toast.LENGTH_SHORT).show();
                }

            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();

    }

    /**
     * Sends the old and new passwords with session headers and handles the reply. The dialog is
     * passed in so it can be dismissed only on success, including when the call came from the
     * delayed retry.
     */
    public void changePassword(final String oldPassword, final String newPassword,final Dialog dialog) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("X-Session-ID",SharedPrefs.getUUIDFromPref(getApplicationContext()));
        headerMap.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+
                SharedPrefs.getUUIDFromPref(getApplicationContext()));


        UserService service = new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserService.class);


        try {

            JSONObject paramObject = new JSONObject();

            paramObject.put("oldPassword",oldPassword);
            paramObject.put("newPassword",newPassword);

            Call<ReplyError> call = service.changePassword(headerMap,paramObject.toString());
            call.enqueue(new Callback<ReplyError>() {
                @Override
                public void onResponse(Call<ReplyError> call, Response<ReplyError> response) {

                    if(response.isSuccessful())
                    {
                        Log.i("onResponse","isSuccessful");

                        // On error "200" the dialog closes and the new password is also written to
                        // UserSharedPrefs; other error values are shown as the toast text and the
                        // dialog stays open.
                        if(response.body().error.equals("200"))
                        {
                            dialog.dismiss();
                            Toast.makeText(ProfileActivity.this, getString(R.string.changePasswordSuccess), Toast.LENGTH_LONG).show();
                            UserSharedPrefs.storeUserPasswordToPrefs(newPassword,getApplicationContext());

                        } else { // Handle error
                            Toast.makeText(ProfileActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }

                    } else if (response.code() == 401 && passwordRetries++ == 0){
                        // Session expired: log in again and retry once after a short delay
                        Toast.makeText(ProfileActivity.this, "401", Toast.LENGTH_SHORT).show();
                        // The 401 test comes first in the guard, so passwordRetries only changes
                        // on a 401. Example: the first 401 sees 0, sets it to 1 and retries; a
                        // second 401 sees 1, sets it to 2 and falls through to the generic toast
                        // below.
                        Helpers.autoLogin(ProfileActivity.this);
                        // Helpers.autoLogin is called without waiting on its result; the retry
                        // simply waits 2000 ms on the main thread before calling changePassword
                        // again with the same arguments, which rebuilds the headers from the prefs
                        // at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changePassword(oldPassword,newPassword,dialog);

                            }
                        }, 2000);

                    } else {
                        Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<ReplyError> call, Throwable t) {
                    Log.i("checkAvailaiUsername", "onFailure");
                    Toast.makeText(ProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Toolbar Up takes the same path as Back, and returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Finishes without calling super and turns off the exit animation, matching the zero
     * transitions used when this screen opens other activities.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
    }

}
