package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    private static ContactUs open() {
        Menu menu = MenuTest.signedIn();
        // Positions count from zero, so 7 is the eighth card, which MenuTest's card order maps to
        // ContactUs.
        MenuTest.card(menu, 7).thumbnail.performClick();
        return StandIn.next(menu, ContactUs.class);
    }

    @Test
    public void address_opensTheMap() {
        ContactUs contact = open();
        contact.findViewById(R.id.lblAddress).performClick();
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://www.google.com/maps?q=29.9736389,31.2889795&z=17&hl=en", map.getDataString());
    }

    @Test
    public void drawerItem_opensItsScreenWithBenAndLang() {
        ContactUs contact = open();
        ((NavigationView) contact.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navRaiting, 0);
        Intent rating = shadowOf(contact).getNextStartedActivity();
        assertEquals(AppRating.class.getName(), rating.getComponent().getClassName());
        assertEquals(1001, ((beneficiary) rating.getSerializableExtra("ben")).getId());
        assertEquals(1, rating.getIntExtra("lang", 0));
        assertTrue(contact.isFinishing());
    }
}
