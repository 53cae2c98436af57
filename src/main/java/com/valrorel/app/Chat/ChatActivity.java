/*
 * Loads the user's chat from the backend on create and shows it as "username: text" lines in a
 * ListView, then posts new messages typed into the box. Both requests go through a ChatService
 * built for each call, with headers that carry the stored user name and install UUID. A start
 * reply with error "200" stores the chat id, which later sends and the rate dialog read from
 * SharedPrefs. A 401 on either request goes to reLoginAndRetry, which logs in again once and
 * reruns the same request. Static menu state lets other code switch the notifications icon whether
 * or not this screen is showing.
 */
package com.valrorel.app.Chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Notifications.NotificationsList;
import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorMessage;
import com.valrorel.app.Objects.Writing;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.Profile.ProfileActivity;
import com.valrorel.app.R;
import com.valrorel.app.Services.ChatService;

import java.util.ArrayList;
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

/**
 * The conversation with the counsellor who took the first message, or that first message while it
 * still waits in the pool.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Static handle so ProfileActivity can finish this screen on logout.
     */
    public static Activity fa;
    /**
     * Menu item of the most recently created options menu; it is null until onCreateOptionsMenu
     * runs and again after the owning screen is destroyed.
     */
    static MenuItem notificationsItem;
    /**
     * Static, so an unread mark set while no chat screen exists still shows when a menu is next
     * created.
     */
    static boolean hasUnread;
    int reLogins; // 401s in a row answered by logging in again

    ListView chat_list;
    EditText chat_edittext;
    Button chat_send_btn;
    /**
     * Backing list of the adapter; changes appear only after adapter.notifyDataSetChanged().
     */
    ArrayList<String> messages = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Points at the newest instance; onDestroy compares against it.
        fa = this;

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        chat_list = findViewById(R.id.chat_list);
        chat_edittext = findViewById(R.id.chat_edittext);
        chat_send_btn = findViewById(R.id.chat_send_btn);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        chat_list.setAdapter(adapter);

        chat_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = chat_edittext.getText().toString();
                if (message.length() > 0) {
                    sendMessage(message);
                } else {
                    Toast.makeText(ChatActivity.this, "Το μήνυμα σας δεν μπορεί να είναι κενό!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The reply arrives later on the main thread and fills messages through the adapter set up
        // above.
        startChat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks Helpers to check for notifications on every resume, including returns from other
        // screens.
        Helpers.checkForNotifications(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that fa points at clears the shared menu item, so destroying an older
        // chat screen does not blank a newer one's icon.
        if (fa == this) {
            notificationsItem = null;
        }
    }

    /**
     * Shows the unread look of the notifications icon; safe when the chat screen is not open.
     */
    public static void updateNotificationIcon() {
        hasUnread = true;
        showNotificationIcon();
    }

    /**
     * Clears the unread mark; like updateNotificationIcon, it changes the icon only if a menu item
     * is held.
     */
    public static void resetNotificationIcon() {
        hasUnread = false;
        showNotificationIcon();
    }

    static void showNotificationIcon() {
        // Without a menu item only the flag changes; onCreateOptionsMenu applies it later.
        if (notificationsItem != null) {
            notificationsItem.setIcon(hasUnread ? R.drawable.ic_notifications_unread : R.drawable.ic_notifications);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        notificationsItem = menu.findItem(R.id.action_notifications);
        showNotificationIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(ChatActivity.this, NotificationsList.class));
        } else if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(ChatActivity.this, ProfileActivity.class));
        } else if (item.getItemId() == R.id.action_rate) {
            Helpers.rateDialog(this, SharedPrefs.getChatidFromPref(getApplicationContext()));
        }
        // Every item falls through to the superclass result, including the three handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new Retrofit is built for each request, so a changed AppConfig.PRODUCTION_URL takes effect
     * on the next call. The scalars converter is added first, so the String body goes out as the
     * raw JSON text instead of being encoded again by Gson, which still parses the replies.
     */
    ChatService chatService() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ChatService.class);
    }

    Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The token is the stored user name followed directly by the install UUID, with no
        // separator: user maria12 and UUID install-uuid give maria12install-uuid.
        headers.put("X-Token-ID", UserSharedPrefs.getUserNameFromPref(getApplicationContext()) + SharedPrefs.getUUIDFromPref(getApplicationContext()));
        return headers;
    }

    public void startChat() {
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("lang", "el");

            Call<ReplyDataErrorMessage> call = chatService().startChat(headers(), paramObject.toString());
            call.enqueue(new Callback<ReplyDataErrorMessage>() {
                @Override
                public void onResponse(Call<ReplyDataErrorMessage> call, Response<ReplyDataErrorMessage> response) {
                    if (response.isSuccessful()) {
                        // Any 2xx reply ends the re-login streak, whatever its error field says.
                        reLogins = 0;
                        // Cleared before refilling, so a retried or repeated start does not
                        // duplicate lines.
                        messages.clear();
                        // Error "200" means a chat exists: data is its id, stored for sendMessage
                        // and the rate dialog, and message holds the conversation in order.
                        if (response.body().error.equals("200")) {
                            SharedPrefs.storeChatIdPref(response.body().data, getApplicationContext());
                            for (Writing writing : response.body().message) {
                                messages.add(writing.getUsername() + ": " + writing.getWriting());
                            }
                        } else {
                            // No chat yet: the first message still waits for a counsellor
                            messages.add(UserSharedPrefs.getUserNameFromPref(getApplicationContext()) + ": "
                                    + SharedPrefs.getFirstMessageFromPref(getApplicationContext()));
                            // The toast shows the backend's own error text.
                            Toast.makeText(ChatActivity.this, response.body().error, Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                    } else if (response.code() == 401) {
                        // The retry reruns the whole start request, which clears the list and
                        // fills it again.
                        reLoginAndRetry(new Runnable() {
                            @Override
                            public void run() {
                                startChat();
                            }
                        });
                    } else {
                        Toast.makeText(ChatActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataErrorMessage> call, Throwable t) {
                    // Network failures are only logged, and the list keeps what it had.
                    Log.i("startChat", "onFailure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(final String message) {
        try {
            JSONObject paramObject = new JSONObject();
            // The chat id is read from SharedPrefs, where startChat stored it.
            paramObject.put("chatId", SharedPrefs.getChatidFromPref(getApplicationContext()));
            paramObject.put("message", message);
            paramObject.put("lang", "el");

            Call<ReplyDataError> call = chatService().sendChatMessage(headers(), paramObject.toString());
            call.enqueue(new Callback<ReplyDataError>() {
                @Override
                public void onResponse(Call<ReplyDataError> call, Response<ReplyDataError> response) {
                    if (response.isSuccessful()) {
                        reLogins = 0;
                        // The line is added locally only after the backend accepts it, and only
                        // then is the box cleared, so a refused message stays editable.
                        if (response.body().error.equals("200")) {
                            messages.add(UserSharedPrefs.getUserNameFromPref(getApplicationContext()) + ": " + message);
                            adapter.notifyDataSetChanged();
                            chat_edittext.setText("");
                        } else {
                            Toast.makeText(ChatActivity.this, response.body().error, Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 401) {
                        reLoginAndRetry(new Runnable() {
                            @Override
                            public void run() {
                                // The same text is resent; it is captured through the final
                                // parameter.
                                sendMessage(message);
                            }
                        });
                    } else {
                        Toast.makeText(ChatActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyDataError> call, Throwable t) {
                    Log.i("sendMessage", "onFailure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a 401 it logs in again, with Facebook for a Facebook user, and retries after 2 s; a 401
     * right after that retry is shown as an error.
     */
    void reLoginAndRetry(Runnable retry) {
        // reLogins counts 401s since the last success. The first 401 moves it from 0 to 1 and goes
        // on to log in. If the retried request gets another 401, the check sees 1, resets the
        // count to 0 and stops with a toast, so the next 401 starts a fresh attempt.
        if (reLogins++ > 0) {
            reLogins = 0;
            Toast.makeText(ChatActivity.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Users stored with the Facebook flag "1" log in with the current Facebook access token;
        // all others go through Helpers.autoLogin.
        if (UserSharedPrefs.getUserFbFromPref(getApplicationContext()).equals("1")) {
            Helpers.autoLogin_fb(AccessToken.getCurrentAccessToken().getToken(), ChatActivity.this);
        } else {
            Helpers.autoLogin(ChatActivity.this);
        }
        // The retry waits a fixed 2000 ms on this thread's looper rather than waiting on the login
        // reply itself.
        new Handler().postDelayed(retry, 2000);
    }
}
