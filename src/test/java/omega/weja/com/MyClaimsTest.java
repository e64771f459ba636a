/*
 * Tests the claims screen opened from the fifth menu card. get presses the fetch button and waits
 * until the list's adapter is replaced, since the reply arrives after the click. row renders one
 * row as a single string of procedure, description, provider and date. The tests check the
 * member's own two claims and the one claim of the relative at spinner position 1. They also check
 * that a failing relatives lookup shows a connection message but still lets the member's claims
 * load.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyClaimsTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** A claim row as the user sees it: procedure | description | provider | date. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.lblTitle)).getText() + " | "
                + ((TextView) row.findViewById(R.id.lblDescription)).getText() + " | "
                + ((TextView) row.findViewById(R.id.lblDetails)).getText() + " | "
                + ((TextView) row.findViewById(R.id.lblDate)).getText();
    }

    /** Presses Get and waits for the list it fills. */
    private static ListView get(MyClaims claims) {
        ListView list = (ListView) claims.findViewById(R.id.lvBenClaims);
        // The current adapter is kept so the wait ends only when a new one is set. Comparing
        // counts would miss a reply with the same count.
        ListAdapter before = list.getAdapter();
        claims.findViewById(R.id.btnGetClaims).performClick();
        // != compares references, so any newly set adapter ends the wait, even an equal-looking
        // one.
        StandIn.waitFor("the claims", () -> list.getAdapter() != before);
        return list;
    }

    @Test
    public void get_listsTheBeneficiarysClaims_thenTheChosenRelatives() {
        Menu menu = MenuTest.signedIn();
        // Position 4 is the fifth card, MyClaims in MenuTest's order.
        MenuTest.card(menu, 4).thumbnail.performClick();
        MyClaims claims = StandIn.next(menu, MyClaims.class);

        ListView list = get(claims);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("كشف باطنة | Internal medicine consultation | Nile Hospital | 12/Aug/2026", row(list, 0));
        // An empty description shows as nothing between two separators.
        assertEquals("صورة دم كاملة |  | Delta Lab | 03/Sep/2026", row(list, 1));

        Spinner relatives = (Spinner) claims.findViewById(R.id.spnRelatives);
        // With no selection the list gave the member's own claims above, and position 1 picks a
        // relative.
        relatives.setSelection(1);
        // The list is refilled only on the next press of Get, so get runs again after the
        // selection.
        list = get(claims);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("أشعة سينية على الصدر | Chest X-ray | Nile Hospital - Dokki | 15/Oct/2026", row(list, 0));
    }

    @Test
    public void relativesLookupFailing_stillGetsTheBeneficiarysClaims() {
        // The failure is set before sign-in, so the lookup fails as soon as the claims screen
        // opens.
        StandIn.server.failing.add("getBenRelativesDT");
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 4).thumbnail.performClick();
        MyClaims claims = StandIn.next(menu, MyClaims.class);
        // The message is read at once, because it appears when the screen opens and not after Get.
        assertEquals("Please check your internet connection", StandIn.dialogMessage());
        assertEquals(2, get(claims).getAdapter().getCount());
    }
}
