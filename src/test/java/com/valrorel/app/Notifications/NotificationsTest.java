/*
 * Covers the notifications list and the profile it links to, using its own seed of two users and
 * two notifications for user 1, one of which points at user 2. shown waits for the adapter and
 * lays the RecyclerView out at a fixed size so that rows exist as child views. background reads a
 * row's solid color to tell unread rows from read ones.
 */
package com.valrorel.app.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrorel.app.AppTest;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.Profile.OtherProfileActivity;
import com.valrorel.app.R;

import org.junit.Test;

public class NotificationsTest extends AppTest {

    @Override
    protected String seed() {
        // The whole seed is replaced. Notification 2 has the later createdAt and carries
        // otherUserId 2, and user 2's short description is HTML.
        return "{'users':[{'userId':'1','userName':'maria12','password':'pass1234','age':'5-18','userRole':'4'},"
                + "{'userId':'2','userName':'symvoulos','password':'pass1234','age':'18+','userRole':'2','shortDescription':'<b>Ψυχολόγος</b>'}],"
                + "'notifications':[{'id':'1','userId':'1','title':'Καλώς ήρθες','text':'Ξεκίνα μια συζήτηση','createdAt':'2026-11-01 10:00:00','dismissedAt':''},"
                + "{'id':'2','userId':'1','otherUserId':'2','title':'symvoulos','text':'Σου απάντησε','createdAt':'2026-12-01 10:00:00','dismissedAt':''}]}";
    }

    /** The list's rows, laid out. */
    private static RecyclerView shown(NotificationsList list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        until(() -> rows.getAdapter() != null);
        // RecyclerView creates child views only during layout, so it must be measured at an exact
        // 480 by 800 and laid out before getChildCount or getChildAt return rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listLogsInAgainOn401ShowsNewestFirstAndDismissesAll() {
        // With the user stored this way, the first request comes back 401 and is toasted. Idling
        // 2000 ms lets the list log in again and load.
        storeUser("1", "maria12", "pass1234");
        NotificationsList list = start(NotificationsList.class);
        until(() -> "401".equals(lastToast()));
        idleFor(2000);

        RecyclerView rows = shown(list);
        // Rows are newest first: notification 2 is row 0 and notification 1 is row 1, and the
        // older row still shows the unread color.
        assertEquals(2, rows.getChildCount());
        assertEquals("symvoulos", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        assertEquals(context.getColor(R.color.unread), background(rows.getChildAt(1)));

        // Opening the list a second time shows both rows white, so the first visit marked every
        // notification as read.
        RecyclerView again = shown(start(NotificationsList.class));
        assertEquals(context.getColor(R.color.white), background(again.getChildAt(0)));
        assertEquals(context.getColor(R.color.white), background(again.getChildAt(1)));

        // A wrong stored password together with a different install id makes the re-login fail.
        // The credentials toast appears first and, after the retry delay, the generic try-again
        // toast follows.
        UserSharedPrefs.storeUserPasswordToPrefs("lathos123", context);
        SharedPrefs.storeUUIDInPref("another-install", context);
        start(NotificationsList.class);
        until(() -> "Λάθος username ή κωδικός".equals(lastToast()));
        idleFor(2000);
        until(() -> "Παρακαλώ προσπαθήστε ξανά!".equals(lastToast()));
    }

    @Test
    public void notificationAboutAnotherUserOpensTheirProfile() {
        loggedIn("1", "maria12", "pass1234");
        NotificationsList list = start(NotificationsList.class);
        RecyclerView rows = shown(list);

        // Row 1 has no otherUserId, so clicking it starts nothing. Row 0 opens
        // OtherProfileActivity with the other user's name.
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        rows.getChildAt(0).performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("symvoulos", profile.getStringExtra("name"));

        OtherProfileActivity other = start(OtherProfileActivity.class, profile);
        // The profile text shows the short description without its HTML tags, and the progress bar
        // is hidden once the profile has loaded.
        until(() -> ((TextView) other.findViewById(R.id.otherProfileText)).getText().toString().equals("Ψυχολόγος"));
        assertEquals(View.GONE, other.findViewById(R.id.pb).getVisibility());
    }
}
