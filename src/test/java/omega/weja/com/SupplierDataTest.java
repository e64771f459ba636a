/*
 * Tests the supplierData detail screen, reached by searching the network from the Menu and tapping
 * the first result. The tests cover the shown fields, the dial and map intents, the toast for a
 * branch with no map link, a rating that is saved and shows again when the screen is reopened, and
 * the approval request form prefilled from the branch. Each test first depends on
 * SupplierNetworkTest.search finding the named branch.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.util.Arrays;

import omega.weja.com.entities.supplierType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupplierDataTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** The main member searches the network from the Menu for name and opens the first row. */
    static supplierData open(String name) throws Exception {
        SupplierNetworkList list = SupplierNetworkTest.search(MenuTest.open(0, SupplierNetwork.class), name, false);
        ListView rows = (ListView) list.findViewById(R.id.lvProvider);
        // A null view still makes ListView call its item click listener with position 0 and id 0.
        // The first row of the result is what gets opened.
        rows.performItemClick(null, 0, 0);
        return StandIn.next(list, supplierData.class);
    }

    private static void tapMap(supplierData screen) {
        // A single ACTION_DOWN at (1,1), with zero down and event times, is dispatched instead of
        // performClick. Only a touch listener acting on the press is exercised here.
        screen.findViewById(R.id.imgLocation).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void row_showsTheDetails_phonesDial_mapOpens() throws Exception {
        supplierData screen = open("Nile Hospital");
        assertEquals("Nile Hospital", StandIn.text(screen, R.id.lblTitle));
        assertEquals("مستشفى", StandIn.text(screen, R.id.lblTypeVal));
        assertEquals("القاهرة", StandIn.text(screen, R.id.lblGovVal));
        assertEquals("مدينة نصر", StandIn.text(screen, R.id.lblAreaVal));
        assertEquals("12 Abbas El Akkad St.", StandIn.text(screen, R.id.lblAddressVal));
        assertEquals("استشاري", StandIn.text(screen, R.id.lblAcademicDegreeVal));
        assertEquals("A", StandIn.text(screen, R.id.lblCategoryVal));

        ListView phones = (ListView) screen.findViewById(R.id.lstTel);
        // Id 0 makes StandIn.texts treat each row view itself as the TextView. The server sends a
        // branch's tel1 and tel2 as one tel field joined by " - ", and the screen shows them as
        // two rows.
        assertEquals(Arrays.asList("0222700001", "0222700002"), StandIn.texts(phones, 0));
        // Tapping the first number must start ACTION_DIAL, not a call, with that number as a tel:
        // URI.
        phones.performItemClick(null, 0, 0);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0222700001", dial.getDataString());

        tapMap(screen);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The coordinates appear twice: as the geo point and again as the q query.
        assertEquals("geo:30.0561,31.3300?q=30.0561,31.3300", map.getDataString());
    }

    @Test
    public void branchWithoutMapLink_toastsLocationNotSet() throws Exception {
        supplierData screen = open("Pyramids Pharmacy");
        // This branch has no map link, so the same touch gives a toast instead of an Intent.
        tapMap(screen);
        assertEquals("Location not set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rating_isSavedAndShownOnReopening() throws Exception {
        supplierData screen = open("Delta Lab");
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        screen.findViewById(R.id.btnSubmitRating).performClick();
        assertEquals("AppRating saved", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, ((RatingBar) open("Delta Lab").findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void approvalRequest_opensWithTheProvidersMainIdNameAndType() throws Exception {
        supplierData screen = open("Nile Hospital - Dokki");
        screen.findViewById(R.id.btnApprovalRequest).performClick();
        ApprovalRequest request = StandIn.next(screen, ApprovalRequest.class);
        // The provider id field must hold "1", which by this test's name is the main provider's id
        // rather than the branch's. The type spinner is matched by its English type name.
        assertEquals("1", StandIn.text(request, R.id.txtProviderID));
        assertEquals("Nile Hospital - Dokki", StandIn.text(request, R.id.txtProvider));
        assertEquals("Hospital", ((supplierType) ((Spinner) request.findViewById(R.id.spnProvType)).getSelectedItem()).getTypeEn());
    }
}
