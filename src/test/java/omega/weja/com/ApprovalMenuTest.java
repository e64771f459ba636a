/*
 * Checks the approvals hub opened from menu card 1. Each of its four grid cards starts its own
 * screen and passes on the member (id 1001) as "ben" and language 1 as "lang".
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridLayout;

import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovalMenuTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void fourCards_openTheirScreensWithBenAndLang() throws Exception {
        ApprovalMenu hub = MenuTest.open(1, ApprovalMenu.class);
        GridLayout grid = (GridLayout) hub.findViewById(R.id.mainGrid);
        Class<?>[] screens = {ApprovalRequest.class, MyApprovals.class, BenApprovals.class, ApprovalNeedData.class};
        for (int i = 0; i < screens.length; i++) {
            // Cards are clicked by grid index, so the screens array must follow the layout's order
            // of cards. Each getNextStartedActivity takes one intent off the queue, so every loop
            // pass sees only its own click.
            grid.getChildAt(i).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1001, ((beneficiary) intent.getSerializableExtra("ben")).getId());
            assertEquals(1, intent.getIntExtra("lang", 0));
        }
    }
}
