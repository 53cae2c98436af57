/*
 * Shows the user's notifications. On creation it sets up the toolbar with a white up arrow and
 * title, then requests page "1" with rows "50" from the notifications service. A reply whose error
 * field is "200" is copied into notificationList and displayed by showNotifications, which also
 * resets the chat notification icon and asks the server to dismiss all notifications. A 401
 * triggers one automatic re-login and a delayed retry, counted by reLogins. The spinner stays
 * visible until a response or failure arrives.
 */
package com.valrorel.app.Notifications;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrorel.app.Adapters.NotificationsAdapter;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Config.AppConfig;
import com.valrorel.app.Helpers.Helpers;
import com.valrorel.app.Objects.Notification;
import com.valrorel.app.Objects.Replies.ReplyError;
import com.valrorel.app.Objects.Replies.ReplyGetNotifications;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;
import com.valrorel.app.Services.NotificationsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NotificationsList extends AppCompatActivity {
    /**
     * Rebuilt on each successful load from copies of the received items; the adapter is given this
     * list.
     */
    public List<Notification> notificationList;
    NotificationsAdapter adapter;

    /**
     * Static, so these are shared across instances; recycler_view is reassigned in each onCreate.
     */
    static  LinearLayoutManager llm;
    static RecyclerView recycler_view;
    Toolbar toolbar;
    ProgressBar pb;
    int reLogins; // 401s answered by logging in again

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        recycler_view = findViewById(R.id.recycler_view);
        pb = findViewById(R.id.pb);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the up icon enabled just above; SRC_ATOP replaces its color while keeping its
        // shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setTitle(getString(R.string.notifications));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));

        // Loads only at creation; nothing here reloads when the screen resumes.
        getNotifications();
    }


    public void getNotifications()
    {
        final Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Same token header as the chat request: user name followed directly by UUID.
        headers.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+ SharedPrefs.getUUIDFromPref(getApplicationContext()));

        // Scalars goes first so the JSON string body is sent as raw text; Gson decodes the reply.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        NotificationsService dataService = retrofit.create(NotificationsService.class);

        try {
            final JSONObject paramObject = new JSONObject();
            // Values are sent as strings, giving a body with rows "50" and page "1".
            paramObject.put("rows","50");
            paramObject.put("page", "1");

            Call<ReplyGetNotifications> getNotificationsResponse = dataService.getNotifications( headers, paramObject.toString());
            Log.i("paramObject.toString()",paramObject.toString());
            getNotificationsResponse.enqueue(new retrofit2.Callback<ReplyGetNotifications>() {
                @Override
                public void onResponse(Call<ReplyGetNotifications> call, retrofit2.Response<ReplyGetNotifications> response) {
                    if (response.isSuccessful()) {
                        Log.i("getChatMessagesResponse", "isSuccessful");

                        // Spinner hidden as soon as an HTTP success arrives, before the app status
                        // is checked, so both branches below end with it hidden.
                        pb.setVisibility(View.GONE);

                        if(response.body().error.equals("200")) {
                            notificationList = new ArrayList<>();
                            ArrayList<Notification> notifications = response.body().getData();
                            // Each item is copied field by field into a new Notification;
                            // otherUserId is copied only when non-null and is otherwise left unset
                            // on the copy.
                            for (int i = 0; i < notifications.size(); i++) {
                                Notification notification = new Notification();

                                notification.setCreatedAt(notifications.get(i).getCreatedAt());
                                notification.setData(notifications.get(i).getData());
                                notification.setAction(notifications.get(i).getAction());
                                notification.setId(notifications.get(i).getId());
                                notification.setText(notifications.get(i).getText());
                                notification.setTitle(notifications.get(i).getTitle());
                                notification.setUserId(notifications.get(i).getUserId());
                                notification.setPicture(notifications.get(i).getPicture());
                                notification.setDismissedAt(notifications.get(i).getDismissedAt());
                                notification.setType(notifications.get(i).getType());
                                if(notifications.get(i).getOtherUserId()!=null) {
                                    notification.setOtherUserId(notifications.get(i).getOtherUserId());
                                }

                                notificationList.add(notification);
                            }

                            // Reached on status "200" even when the list is empty, so an empty
                            // result still triggers dismissAll.
                            showNotifications();
                        } else {
                            pb.setVisibility(View.GONE);

                            Toast.makeText(NotificationsList.this, response.body().error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a 401 it logs in again and retries once after 2000 ms (2 s), with
                        // the spinner still visible. A further 401 is shown as an error.
                        if(response.code()== 401 && reLogins++ == 0) {
                            Toast.makeText(NotificationsList.this, "401", Toast.LENGTH_SHORT).show();

                            // The retry below is posted on a fixed delay rather than from any
                            // callback of autoLogin.
                            Helpers.autoLogin(NotificationsList.this);

                            // Retrofit delivers callbacks on the main thread on Android, so this
                            // Handler posts the retry to the main looper.
                            Handler handler  = new Handler();
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    getNotifications();
                                }
                            };

                            handler.postDelayed(myRunnable, 2000);
                        } else {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(NotificationsList.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReplyGetNotifications> call, Throwable t) {
                    Log.i("getChatMessages", "onFailure");
                    // Transport failure hides the spinner but shows no message and does not retry,
                    // leaving the list empty.
                    pb.setVisibility(View.GONE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to mark all notifications dismissed; the only body field is lang "el".
     * Outcomes surface only as toasts: a non-"200" status shows the server's text, a non-2xx HTTP
     * status shows the generic retry message, and a network failure is only logged. Nothing here
     * changes the displayed list.
     */
    public void dismissAll() {
        final Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Token-ID",UserSharedPrefs.getUserNameFromPref(getApplicationContext())+ SharedPrefs.getUUIDFromPref(getApplicationContext()));

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.PRODUCTION_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        NotificationsService dataService = retrofit.create(NotificationsService.class);

        try {
            final JSONObject paramObject = new JSONObject();
            paramObject.put("lang", "el");

            Call<ReplyError> dismissAllNotificationsResponse = dataService.dismissAllNotifications( headers, paramObject.toString());
            Log.i("paramObject.toString()",paramObject.toString());
            dismissAllNotificationsResponse.enqueue(new retrofit2.Callback<ReplyError>() {
                @Override
                public void onResponse(Call<ReplyError> call, retrofit2.Response<ReplyError> response) {
                    if (response.isSuccessful()) {
                        Log.i("dismissAllNotifications", "isSuccessful");

                        if(!response.body().error.equals("200")) {
                            Toast.makeText(NotificationsList.this, response.body().error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotificationsList.this, "Παρακαλώ προσπαθήστε ξανά!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReplyError> call, Throwable t) {
                    Log.i("dismissAllNotifications", "onFailure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showNotifications() {
        // When we open this we also delete icon from Chat :)
        ChatActivity.resetNotificationIcon();
        // Dismissal is requested as soon as a loaded list is shown; the displayed items keep the
        // values fetched before it, such as dismissedAt.
        dismissAll();

        // A new adapter and layout manager are built on each call rather than updating an existing
        // adapter.
        adapter = new NotificationsAdapter(NotificationsList.this, notificationList, recycler_view );
        llm = new LinearLayoutManager(NotificationsList.this);

        recycler_view.setLayoutManager(llm);
        recycler_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the call still falls through to super, whose return
        // value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
