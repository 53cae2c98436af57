/*
 * Walks the three NoChat screens that take a logged-in user from the start screen, through writing
 * a first message, to the chat. Each screen is started separately once the previous one has
 * produced its intent. The last screen waits about four seconds, then opens ChatActivity and
 * finishes all three, and it must not open the chat once the user has backed out.
 */
package com.valrorel.app.NoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.valrorel.app.AppTest;
import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NoChatTest extends AppTest {

    @Test
    public void firstMessageGoesToThePoolAndThenToTheChat() {
        loggedIn("1", "maria12", "pass1234");
        // A stale counsellor id is stored first so the test can check that opening Activity1
        // resets it to "0".
        UserSharedPrefs.storeSymvoulosIdToPrefs("2", context);

        Activity1 first = start(Activity1.class);
        assertEquals("0", UserSharedPrefs.getSymvoulosIdFromPref(context));
        first.findViewById(R.id.start_chat_button).performClick();
        assertEquals(Activity2.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Activity2 second = start(Activity2.class);
        ((EditText) second.findViewById(R.id.firstMessageEdittext)).setText("Με πειράζουν στο σχολείο");
        second.findViewById(R.id.button_next).performClick();
        assertEquals(Activity3.class.getName(), nextStarted(second).getComponent().getClassName());
        assertEquals("Με πειράζουν στο σχολείο", SharedPrefs.getFirstMessageFromPref(context));

        Activity3 third = start(Activity3.class);
        // Idling 4000 ms passes Activity3's delay, after which the chat is started and the earlier
        // screens are finishing.
        idleFor(4000);
        assertEquals(ChatActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());

        // A second Activity3 is backed out of and destroyed before its delay elapses, so the
        // pending chat start must never fire.
        ActivityController<Activity3> left = Robolectric.buildActivity(Activity3.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(4000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
