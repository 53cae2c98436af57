/*
 * Checks the static Helpers utilities against a seeded backend: registering and unregistering a
 * connectivity receiver, the internet flag, the unread-notification counter and accent stripping.
 * The seed override adds a notifications list so the counter has rows to filter by user and
 * dismissal.
 */
package com.valrorel.app.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrorel.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends AppTest {

    @Override
    protected String seed() {
        // String.replace rewrites every ']}' in the base seed, inserting a notifications array
        // before the closing brace. User 1 gets one undismissed row (id 1) and one dismissed row
        // (id 2), and user 2 owns the other undismissed row.
        return super.seed().replace("]}", "],'notifications':["
                + "{'id':'1','userId':'1','title':'a','text':'a','createdAt':'2026-12-01 10:00:00','dismissedAt':''},"
                + "{'id':'2','userId':'1','title':'b','text':'b','createdAt':'2026-12-02 10:00:00','dismissedAt':'2026-12-03 10:00:00'},"
                + "{'id':'3','userId':'2','title':'c','text':'c','createdAt':'2026-12-04 10:00:00','dismissedAt':''}]}");
    }

    @Test
    public void networkReceiverIsRegisteredAndUnregisteredAndTheFlagKept() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // The check reads the application's shadow, so the registration must be visible there with
        // a filter that holds the connectivity action.
        Helpers.registerNetworkBroadcastForNougat(context, receiver);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == receiver
                        && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        Helpers.unregisterNetworkChanges(context, receiver);
        // Unregistering twice is deliberate: the second call must not throw, since any exception
        // fails the test.
        Helpers.unregisterNetworkChanges(context, receiver);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == receiver));

        Helpers.setInternet(false);
        assertFalse(Helpers.hasInternet());
        Helpers.setInternet(true);
        assertTrue(Helpers.hasInternet());
    }

    @Test
    public void unreadCountTakesOnlyTheUsersUndismissedNotifications() {
        loggedIn("1", "maria12", "pass1234");
        // Seeding -1 gives until a sentinel to wait on, because checkForNotifications finishes
        // asynchronously. From the seed, only notification 1 belongs to user 1 and is undismissed,
        // so the count is 1.
        Helpers.unreadNotifications = -1;
        Helpers.checkForNotifications(context);
        until(() -> Helpers.unreadNotifications != -1);
        assertEquals(1, Helpers.unreadNotifications);
    }

    @Test
    public void accentsAreRemoved() {
        // Only the tonal marks are dropped, while letters, case and spaces stay, and null passes
        // through as null.
        assertEquals("Αποσυνδεση απο το Facebook", Helpers.removeAccents("Αποσύνδεση από το Facebook"));
        assertNull(Helpers.removeAccents(null));
    }
}
