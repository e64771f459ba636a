/*
 * Tests the navigation drawer on the member data screen. Before each test a member is signed in
 * and the third menu card is tapped. The Intent from that tap builds and sets up MyQR directly.
 * choose fires a drawer item by id and returns the next Intent the screen started. Each test
 * inspects that Intent's target and extras, or the preferences the language and exit items leave
 * behind.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer, its language item and its About, on MyQR opened from the menu after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    MyQR screen;

    @Before
    public void openMyData() throws Exception {
        // MenuTest.tap returns the started Intent rather than an activity, so buildActivity
        // creates MyQR from it with the ben and lang extras the menu set.
        screen = Robolectric.buildActivity(MyQR.class, MenuTest.tap(MenuTest.signedIn(), 2)).setup().get();
    }

    Intent choose(int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each call to
        // choose sees only the Intent from its own item.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void items_openTheirScreens() {
        int[] items = {R.id.navNetwork, R.id.navApproval, R.id.navClaim, R.id.navRelatives, R.id.navMyData,
                R.id.navChat, R.id.navContactUs, R.id.navRaiting, R.id.navAbout};
        Class<?>[] screens = {SupplierNetwork.class, ApprovalMenu.class, MyClaims.class, MyRelatives.class,
                MyQR.class, Chat.class, ContactUs.class, AppRating.class, about.class};
        // items and screens are parallel arrays matched by index, and the drawer order differs
        // from the menu card order, so both must change together.
        for (int i = 0; i < items.length; i++) {
            Intent next = choose(items[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(1001, ((beneficiary) next.getSerializableExtra("ben")).getId());
            assertEquals(1, next.getIntExtra("lang", 0));
        }
    }

    @Test
    public void about_showsTheAboutPage() {
        // The page is started from the drawer's own Intent, so it is checked with the extras it
        // really receives.
        about page = Robolectric.buildActivity(about.class, choose(R.id.navAbout)).setup().get();
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) page.findViewById(R.id.wvAbout)).getLastLoadedUrl());
    }

    @Test
    public void language_switchesToArabic() {
        assertEquals(Login.class.getName(), choose(R.id.navLang).getComponent().getClassName());
        // "2" is the Arabic setting, the same value LoginTest's language button writes.
        assertEquals("2", LoginTest.prefs().getString("lang", null));
    }

    @Test
    public void exit_clearsPreferences() {
        assertEquals(Login.class.getName(), choose(R.id.navExit).getComponent().getClassName());
        // With benID gone, a later Login has no stored member to sign in automatically.
        assertNull(LoginTest.prefs().getString("benID", null));
    }
}
