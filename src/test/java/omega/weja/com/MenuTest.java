package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import omega.weja.com.customAdapter.MenuAlbumsAdapter;
import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Main menu, after the app's own sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    Menu menu;

    @Before
    public void signIn() throws Exception {
        menu = signedIn();
    }

    /** Menu as the app's own sign-in opens it for the stand-in's main member. */
    static Menu signedIn() {
        StandIn.start();
        return StandIn.next(LoginTest.fill("5001", "14", "5", "1980"), Menu.class);
    }

    /** The card at position, with all ten laid out as on a tall screen. */
    static MenuAlbumsAdapter.MyViewHolder card(Menu menu, int position) {
        RecyclerView cards = (RecyclerView) menu.findViewById(R.id.recycler_view);
        // Without measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. A height of 8000 lets every card be bound
        // at once.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 8000);
        return (MenuAlbumsAdapter.MyViewHolder) cards.findViewHolderForAdapterPosition(position);
    }

    /** Signs in, taps the menu card at position and starts the cls screen it opens. */
    static <T extends Activity> T open(int position, Class<T> cls) {
        Menu menu = signedIn();
        // thumbnail is the view on the card that takes the tap.
        card(menu, position).thumbnail.performClick();
        return StandIn.next(menu, cls);
    }

    /** Taps the card at position and returns the Intent it started. */
    static Intent tap(Menu menu, int position) {
        card(menu, position).thumbnail.performClick();
        // The Intent is removed from the queue, so repeated taps on the same menu each return
        // their own.
        return shadowOf(menu).getNextStartedActivity();
    }

    MenuAlbumsAdapter.MyViewHolder card(int position) {
        return card(menu, position);
    }

    @Test
    public void cards_openTheirScreens() {
        // There are ten cards, but only positions 0 to 7 open a screen with extras. Position 8
        // logs out and 9 switches language, both tested below.
        assertEquals(10, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Network Search", card(0).title.getText().toString());
        Class<?>[] screens = {SupplierNetwork.class, ApprovalMenu.class, MyQR.class, MyRelatives.class,
                MyClaims.class, Chat.class, AppRating.class, ContactUs.class};
        // Card order differs from the drawer order in DrawerTest; for example, position 2 here is
        // MyQR.
        for (int i = 0; i < screens.length; i++) {
            Intent next = tap(menu, i);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(1001, ((beneficiary) next.getSerializableExtra("ben")).getId());
            assertEquals(1, next.getIntExtra("lang", 0));
        }
    }

    @Test
    public void logout_forgetsTheSignIn() {
        card(8).thumbnail.performClick();
        // Logout removes benID, so the next Login no longer signs in by itself.
        assertNull(LoginTest.prefs().getString("benID", null));
        assertTrue(menu.isFinishing());
        StandIn.next(menu, Login.class);
    }

    @Test
    public void languageCard_switchesToArabic() {
        // The card's label shows the language it switches to, Arabic while the app is in English.
        assertEquals("عربى", card(9).title.getText().toString());
        card(9).thumbnail.performClick();
        assertEquals("2", LoginTest.prefs().getString("lang", null));
        StandIn.next(menu, Login.class);
    }
}
