/*
 * Second step of the no-chat flow: the user types a first message, which is posted to the chat
 * service as a JSON string with language "el". If the reply's error field is "200", the message is
 * saved to preferences and Activity3 opens with the same shared-element transition. showPb and
 * hidePb drive the spinner and lock or unlock the send button, so it can't be tapped again while a
 * request is pending. Every path that does not advance re-enables the button, and all except the
 * in-app error reply also save the text.
 */
package com.valrorel.app.NoChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.ChatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Activity2 extends AppCompatActivity {
    RelativeLayout first_chat_layout;
    TextView send_button_text;
    FrameLayout  button_next;
    LinearLayout start_chat_button;
    ImageView image;
    /**
     * Captured from the edit field at tap time; the callbacks read this field, so the text they
     * save is the text that was sent.
     */
    String firstMessage;
    EditText firstMessageEdittext;
    ProgressBar pb;
    /**
     * Static handle to the live instance so Activity3.goToChat can finish it.
     */
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nochat2);

        fa = this;

        first_chat_layout = findViewById(R.id.first_chat_layout);
        send_button_text = findViewById(R.id.send_button_text);
        start_chat_button = findViewById(R.id.start_chat_button);

        image = findViewById(R.id.image);
        firstMessageEdittext = findViewById(R.id.firstMessageEdittext);
        pb = findViewById(R.id.pb);
        button_next = findViewById(R.id.button_next);

        send_button_text.setText(Helpers.removeAccents(getText(R.string.send).toString()));

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.hideKeyboard(button_next, getApplicationContext());

                firstMessage = firstMessageEdittext.getText().toString();
                // Empty input never reaches the network; hidePb here just leaves the button in its
                // enabled state.
                if(firstMessage.length()>0) {
                    showPb();
                    sendPoolMessage();
                } else {
                    Toast.makeText(Activity2.this,"Το μήνυμα σας δεν μπορεί να είναι κενό!", Toast.LENGTH_SHORT).show();
                    hidePb();
                }
            }
        });
    }


    public void sendPoolMessage()
    {
        final Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Token header is the stored user name followed directly by the stored UUID, with no
        // separator.
        headers.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+ SharedPrefs.getUUIDFromPref(getApplicationContext()));

        // Retrofit uses the first factory that can handle a type, so Scalars sends the String body
        // as raw text; Gson then parses the ReplyDataError reply.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ChatService dataService = retrofit.create(ChatService.class);

        try {
            // For the text "hi" the body carries two keys, lang "el" and message "hi".
            final JSONObject paramObject = new JSONObject();
            paramObject.put("lang", "el");
            paramObject.put("message", firstMessage);
            Call<ReplyDataError> sendPoolMessageResponse = dataService.sendPoolMessage( headers, paramObject.toString());
            Log.i("paramObject.toString()",paramObject.toString());
            sendPoolMessageResponse.enqueue(new retrofit2.Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, retrofit2.Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        Log.i("onResponse", "isSuccessful");

                        // HTTP success alone is not enough: the body's error field carries the
                        // application status. Only "200" advances, and any other value is shown to
                        // the user as a toast.
                        if (response.body().error.equals("200")) {
                            SharedPrefs.storeFirstMessageToPrefs(firstMessage, getApplicationContext());
                            goToActivity3();
                        } else {
                            Toast.makeText(Activity2.this, response.body().error, Toast.LENGTH_SHORT).show();
                            hidePb();
                        }
                    } else {
                        // On a non-2xx status the message is still saved to preferences before the
                        // retry prompt, even though the request did not succeed.
                        SharedPrefs.storeFirstMessageToPrefs(firstMessage, getApplicationContext());
                        hidePb();

                        Toast.makeText(Activity2.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    // Network or conversion failure: no toast is shown; the text is saved and the
                    // button re-enabled.
                    Log.i("startChat","onFailure");

                    SharedPrefs.storeFirstMessageToPrefs(firstMessage, getApplicationContext());
                    hidePb();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            SharedPrefs.storeFirstMessageToPrefs(firstMessage, getApplicationContext());
            hidePb();
        }
    }


    /**
     * Uses the same transition names as Activity1, so the image and button animate on into
     * Activity3.
     */
    private void goToActivity3() {
        Intent intent = new Intent(Activity2.this, Activity3.class);
        Pair<View, String> p1 = Pair.create(image, "image");
        Pair<View, String> p2 = Pair.create(start_chat_button, "start_chat_button");
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p1, p2);
        startActivity(intent, options.toBundle());
        overridePendingTransition(0,0);
    }


    /**
     * Swaps the send label for the spinner and disables the button so repeated taps can't enqueue
     * another request.
     */
    public void showPb() {
        pb.setVisibility(View.VISIBLE);
        send_button_text.setVisibility(View.GONE);
        button_next.setEnabled(false);
        button_next.setClickable(false);
    }

    /**
     * Reverse of showPb; each non-advancing outcome of sendPoolMessage ends here so the user can
     * send again.
     */
    public void hidePb() {
        pb.setVisibility(View.GONE);
        send_button_text.setVisibility(View.VISIBLE);
        button_next.setEnabled(true);
        button_next.setClickable(true);
    }


}
