/*
 * Robolectric tests that each tutorial page's forward button starts the next page, with the third
 * starting Activity1, that all three pages are finishing by the end, and that the back buttons on
 * pages two and three finish their page.
 */
package com.valrorel.app.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valrorel.app.AppTest;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.R;

import org.junit.Test;

public class TutorialTest extends AppTest {

    @Test
    public void tutorialPagesLeadToActivity1AndCloseBehindThem() {
        Tutorial1 first = start(Tutorial1.class);
        first.findViewById(R.id.tutorial_btn).performClick();
        assertEquals(Tutorial2.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Each page is started fresh rather than from the intent the earlier click recorded, so
        // only that intent's target class links the pages.
        Tutorial2 second = start(Tutorial2.class);
        second.findViewById(R.id.tutorial_btn).performClick();
        assertEquals(Tutorial3.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        Tutorial3 third = start(Tutorial3.class);
        third.findViewById(R.id.tutorial_btn).performClick();
        assertEquals(Activity1.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        // Checked only after the last click, so these pass whether a page finishes on its own
        // click or later in the chain.
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void backButtonsCloseTheirPage() {
        Tutorial2 second = start(Tutorial2.class);
        second.findViewById(R.id.tutorial_btn_back).performClick();
        assertTrue(second.isFinishing());

        Tutorial3 third = start(Tutorial3.class);
        third.findViewById(R.id.tutorial_btn_back).performClick();
        assertTrue(third.isFinishing());
    }
}
