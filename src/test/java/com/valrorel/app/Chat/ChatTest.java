/*
 * Drives ChatActivity against a backend seeded with a counsellor, a user with chat 10, a Facebook
 * user with the empty chat 11 and two notifications for user 1, one of them not dismissed. Tests
 * wait for replies with until and use idleFor to move the main looper past the 2 s re-login delay.
 * They cover loading and sending, the notifications icon, rating, re-login on 401 and the refusal
 * of empty messages.
 */
package com.valrorel.app.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.valrorel.app.AppTest;
import com.valrorel.app.NoChat.Activity2;
import com.valrorel.app.Notifications.NotificationsList;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    @Override
    protected String seed() {
        // Eleni is seeded with fbToken fb-token-4 and no password, matching the access token that
        // the Facebook test sets.
        return "{'users':[{'userId':'1','userName':'maria12','password':'pass1234','age':'5-18','userRole':'4'},"
                + "{'userId':'2','userName':'symvoulos','password':'pass1234','age':'18+','userRole':'2'},"
                + "{'userId':'4','userName':'eleni','age':'18+','userRole':'3','fbToken':'fb-token-4'}],"
                + "'chats':[{'id':'10','userId':'1','counsellorId':'2','messages':[{'username':'maria12','writing':'Γεια'},"
                + "{'username':'symvoulos','writing':'Γεια σου Μαρία'}]},{'id':'11','userId':'4','counsellorId':'2'}],"
                + "'notifications':[{'id':'1','userId':'1','title':'symvoulos','text':'Νέο μήνυμα','createdAt':'2026-12-01 10:00:00','dismissedAt':''},"
                + "{'id':'2','userId':'1','title':'symvoulos','text':'Παλιό','createdAt':'2026-11-01 10:00:00','dismissedAt':'2026-11-02 10:00:00'}]}";
    }

    private static int rows(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    /**
     * Returns the drawable resource the icon was created from, so assertions can compare against
     * R.drawable ids.
     */
    private static int notificationsIcon(ChatActivity chat) {
        Toolbar toolbar = chat.findViewById(R.id.tool_bar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_notifications).getIcon()).getCreatedFromResId();
    }

    @Test
    public void conversationLoadsAndMessagesAreSent() {
        loggedIn("1", "maria12", "pass1234");
        ChatActivity chat = start(ChatActivity.class);
        // The two rows are the two seeded messages of chat 10.
        until(() -> rows(chat) == 2);
        assertEquals("symvoulos: Γεια σου Μαρία", ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getItem(1));
        assertEquals("10", SharedPrefs.getChatidFromPref(context));

        ((EditText) chat.findViewById(R.id.chat_edittext)).setText("Ευχαριστώ");
        chat.findViewById(R.id.chat_send_btn).performClick();
        until(() -> rows(chat) == 3);
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_edittext)).getText().toString());

        // A fresh screen fetches the chat again, so three rows show that the backend stored the
        // sent message and not only the local list.
        ChatActivity again = start(ChatActivity.class);
        until(() -> rows(again) == 3);
        assertEquals("maria12: Ευχαριστώ", ((ListView) again.findViewById(R.id.chat_list)).getAdapter().getItem(2));
    }

    @Test
    public void unreadNotificationsMarkTheIconUntilTheListIsOpened() {
        loggedIn("1", "maria12", "pass1234");
        ChatActivity chat = start(ChatActivity.class);
        // The seeded notification with an empty dismissedAt counts as unread, so the icon turns
        // unread after the chat screen starts.
        until(() -> notificationsIcon(chat) == R.drawable.ic_notifications_unread);

        shadowOf(chat).clickMenuItem(R.id.action_notifications);
        assertEquals(NotificationsList.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Under Robolectric the intent is only recorded, so the list is started by hand; opening
        // it is expected to restore the plain icon.
        start(NotificationsList.class);
        until(() -> notificationsIcon(chat) == R.drawable.ic_notifications);
    }

    @Test
    public void counsellorIsRated() {
        loggedIn("1", "maria12", "pass1234");
        ChatActivity chat = start(ChatActivity.class);
        // Waiting for the rows makes sure chat id 10 is stored before the rate dialog reads it.
        until(() -> rows(chat) == 2);

        shadowOf(chat).clickMenuItem(R.id.action_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateChat4).performClick();
        until(() -> "Ευχαριστούμε για την αξιολόγηση!".equals(lastToast()));
    }

    @Test
    public void facebookUserLogsInAgainOn401AndTheChatLoads() {
        FacebookSdk.sdkInitialize(context);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-4"));
        UserSharedPrefs.storeUserNameToPrefs("eleni", context);
        UserSharedPrefs.storeUserFbToPrefs("1", context);

        ChatActivity chat = start(ChatActivity.class);
        // With no session yet, the start request gets a 401, and the Facebook re-login then stores
        // eleni's role 3 and id 4.
        until(() -> UserSharedPrefs.getUserRoleFromPref(context).equals("3"));
        assertEquals("4", UserSharedPrefs.getUserIdFromPref(context));
        // Moves the looper past the 2000 ms delay so the retried start runs and stores chat 11.
        idleFor(2000);
        until(() -> "11".equals(SharedPrefs.getChatidFromPref(context)));

        // A password that differs from the seeded one makes autoLogin fail; after the delay, the
        // retried request's second 401 ends in the retry toast.
        storeUser("1", "maria12", "lathos123");
        UserSharedPrefs.storeUserFbToPrefs("0", context);
        start(ChatActivity.class);
        until(() -> "Λάθος username ή κωδικός".equals(lastToast()));
        idleFor(2000);
        until(() -> "Παρακαλώ προσπαθήστε ξανά!".equals(lastToast()));
    }

    @Test
    public void emptyMessagesAreRefused() {
        loggedIn("1", "maria12", "pass1234");
        Activity2 first = start(Activity2.class);
        // With its field left empty, Activity2 shows the same toast and opens no next screen.
        first.findViewById(R.id.button_next).performClick();
        idleFor(1000);
        assertEquals("Το μήνυμα σας δεν μπορεί να είναι κενό!", lastToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        ChatActivity chat = start(ChatActivity.class);
        until(() -> rows(chat) == 2);
        // Cleared so the next assertion cannot pass on the toast left from Activity2.
        ShadowToast.reset();
        chat.findViewById(R.id.chat_send_btn).performClick();
        idleFor(1000);
        assertEquals("Το μήνυμα σας δεν μπορεί να είναι κενό!", lastToast());
        // Still two rows, so nothing was sent or added.
        assertEquals(2, rows(chat));
    }
}
