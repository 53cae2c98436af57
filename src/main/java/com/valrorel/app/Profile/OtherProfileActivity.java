/*
 * Shows another user's profile. onCreate takes an image URL and a name from the launching intent,
 * puts the name in the toolbar, loads the image and then calls getOtherUser. getOtherUser posts
 * the name to UserService.getUser with session headers read from SharedPrefs and UserSharedPrefs,
 * and the asynchronous callback fills the bio text and hides the progress bar. The name field
 * links the two steps, so it must be read from the intent before the request is built.
 */
package com.valrorel.app.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.CircleTransform;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.User;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.UserService;
import com.squareup.picasso.Picasso;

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

public class OtherProfileActivity extends AppCompatActivity {

    TextView otherProfileText;
    ImageView otherProfileImage;
    Toolbar toolbar;
    ProgressBar pb;
    /**
     * name is set in onCreate and sent as the request's user field; shortBio keeps the last bio
     * received.
     */
    String name, shortBio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        Intent intent = getIntent();
        String image = intent.getStringExtra("image");
        name = intent.getStringExtra("name");

        getSupportActionBar().setTitle(name);

        otherProfileText = findViewById(R.id.otherProfileText);
        otherProfileImage = findViewById(R.id.otherProfileImage);
        pb = findViewById(R.id.pb);

        // Picasso loads asynchronously and applies CircleTransform before setting the view, so
        // onCreate does not wait for the image.
        Picasso.with(this).load(image).transform(new CircleTransform()).into(otherProfileImage);

        getOtherUser();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void getOtherUser() {

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Session-ID", SharedPrefs.getUUIDFromPref(getApplicationContext()));
        // The token is the stored user name joined directly to the UUID: name "user1" and UUID
        // "42" give "user142", and with neither stored the two defaults give "00".
        headers.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(getApplicationContext()) + SharedPrefs.getUUIDFromPref(getApplicationContext()));

        // Scalars is registered before Gson so the String body goes out as raw text instead of a
        // Gson-quoted string, while Gson still parses the ReplyDataErrorUser reply.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        UserService service = retrofit.create(UserService.class);

        try {
            JSONObject paramObject = new JSONObject();
            // The body becomes {"user":<name>,"lang":"el"}.
            paramObject.put("user", name);
            paramObject.put("lang", "el");

            Call<ReplyDataErrorUser> user = service.getUser(headers, paramObject.toString());

            Log.i("paramObject.toString()", paramObject.toString());

            // enqueue returns at once; Retrofit on Android runs the callback on the main thread,
            // so the views can be updated directly.
            user.enqueue(new Callback<ReplyDataErrorUser>() {
                @Override
                public void onResponse(Call<ReplyDataErrorUser> call, Response<ReplyDataErrorUser> response) {
                    if (response.isSuccessful()) {

                        Log.i("onResponse getUser", "isSuccessful");

                        // The body carries its own status: the string "200" means success, and any
                        // other error value is shown to the user as a toast.
                        if (response.body().error.equals("200")) {
                            User user = response.body().data;

                            shortBio = user.getShortDescription();
                            // A non-empty bio is rendered as HTML; a null or empty one shows a
                            // fixed Greek label instead.
                            if (shortBio != null && !shortBio.equals(null) && shortBio.length() > 0) {

                                otherProfileText.setText(Html.fromHtml(shortBio));
                            } else {
                                otherProfileText.setText("Βιογραφικό");
                            }

                            pb.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(OtherProfileActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                            pb.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-2xx HTTP response gets a fixed message rather than server text.
                        Toast.makeText(OtherProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                        pb.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorUser> call, Throwable t) {
                    // Network failures and replies that cannot be converted land here; the
                    // progress bar is hidden on this path as on every other.
                    Log.i("checkAvailaiUsername", "onFailure", t);
                    Toast.makeText(OtherProfileActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_LONG).show();
                    pb.setVisibility(View.GONE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            pb.setVisibility(View.GONE);
        }
    }
}
