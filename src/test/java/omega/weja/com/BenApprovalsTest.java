/*
 * Tests the list of approvals for the member and his relatives, opened by the third card of the
 * approvals hub. get clears the list's adapter, picks a relative, presses Get and waits for a new
 * adapter, so each call reads only its own result. The cases cover the PDF button, a target
 * approval id stored in shared preferences, and a failing relatives lookup.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BenApprovalsTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    private static BenApprovals open() throws Exception {
        ApprovalMenu hub = MenuTest.open(1, ApprovalMenu.class);
        ((GridLayout) hub.findViewById(R.id.mainGrid)).getChildAt(2).performClick();
        return StandIn.next(hub, BenApprovals.class);
    }

    /** Presses Get for the relative at position (0: the beneficiary) and returns the ids listed. */
    private static List<String> get(BenApprovals screen, int relative) {
        ListView list = (ListView) screen.findViewById(R.id.approvalList);
        // Without clearing the adapter, the wait below would pass at once on the previous result.
        list.setAdapter(null);
        ((Spinner) screen.findViewById(R.id.spnRelatives)).setSelection(relative);
        screen.findViewById(R.id.btnGetApprovals).performClick();
        StandIn.waitFor("the approvals", () -> list.getAdapter() != null);
        return StandIn.texts(list, R.id.lblIDVal);
    }

    private static boolean pdf(BenApprovals screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.approvalList);
        return list.getAdapter().getView(row, null, list).findViewById(R.id.btnPDF).isEnabled();
    }

    @Test
    public void get_listsTheBeneficiarysThenTheRelativesApprovals_pdfOnlyWhenApprovedAndPrintable() throws Exception {
        BenApprovals screen = open();
        assertEquals(List.of("301", "302"), get(screen, 0));
        assertTrue(pdf(screen, 0));
        assertFalse(pdf(screen, 1));
        ListView list = (ListView) screen.findViewById(R.id.approvalList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPDF).performClick();
        // The PDF button opens a view URL: server_name, then approvalR.aspx, with the approval id
        // given as both id and fln.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_name) + "/approval/approvalR.aspx?id=301&fln=301",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // The relative at position 1 has one approval, 303, and its PDF button is disabled.
        assertEquals(List.of("303"), get(screen, 1));
        assertFalse(pdf(screen, 0));
    }

    @Test
    public void targetAppID_showsThatOneApproval() throws Exception {
        // commit writes the preference synchronously, so it is stored before the screen opens and
        // reads targetAppID.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("targetAppID", "302").commit();
        BenApprovals screen = open();
        ListView list = (ListView) screen.findViewById(R.id.approvalList);
        // Get is never pressed here: the stored targetAppID alone makes the screen load and list
        // approval 302.
        StandIn.waitFor("the approval", () -> list.getAdapter() != null);
        assertEquals(List.of("302"), StandIn.texts(list, R.id.lblIDVal));
    }

    @Test
    public void relativesLookupFailing_stillGetsTheBeneficiarysApprovals() throws Exception {
        StandIn.server.failing.add("getBenRelativesDT");
        BenApprovals screen = open();
        // The failed relatives lookup is reported, yet Get for position 0 still lists the member's
        // two approvals.
        assertEquals("Please check your internet connection", StandIn.dialogMessage());
        assertEquals(List.of("301", "302"), get(screen, 0));
    }
}
