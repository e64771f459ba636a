/*
 * Tests the list of approval requests that still need data, reached by the fourth card of the
 * approvals hub, and the update screen that request 501's row opens. open checks that row's
 * required-data note, clicks its Update button, builds UpdateApprovalRequest from the started
 * intent and waits for the image grid. The cases compare that screen with the server's
 * approvalRequests and attachments rows: appended text, a sent photo and refused blank text.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApprovalNeedDataTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // The update screen writes downloaded attachments under Pictures/picReq in external
        // storage, so this class needs the storage that sdCard sets up.
        ApprovalRequestTest.sdCard();
    }

    private static Map<String, String> request501() {
        return StandIn.server.rows("approvalRequests").stream().filter(r -> r.get("id").equals("501")).findFirst().get();
    }

    private static long attachments501() {
        return StandIn.server.rows("attachments").stream().filter(a -> a.get("requestID").equals("501")).count();
    }

    /** ApprovalNeedData from the approvals hub; its row of request 501 opens the update screen, its images loaded. */
    private static ActivityController<UpdateApprovalRequest> open() throws Exception {
        ApprovalMenu hub = MenuTest.open(1, ApprovalMenu.class);
        ((GridLayout) hub.findViewById(R.id.mainGrid)).getChildAt(3).performClick();
        ApprovalNeedData needData = StandIn.next(hub, ApprovalNeedData.class);
        ListView list = (ListView) needData.findViewById(R.id.lvRequests);
        // The row is found by its shown request id, not by position, so other requests in the list
        // cannot shift the test.
        int row = StandIn.texts(list, R.id.lblRequestIDVal).indexOf("501");
        assertEquals("Please send the doctor's report", StandIn.texts(list, R.id.lblRequiredDataVal).get(row));
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnUpdate).performClick();
        ActivityController<UpdateApprovalRequest> ctl = Robolectric.buildActivity(UpdateApprovalRequest.class,
                shadowOf(needData).getNextStartedActivity()).setup();
        GridView grid = (GridView) ctl.get().findViewById(R.id.dgrImg);
        // The grid gets its adapter only once the attachments have loaded in the background, so
        // returning earlier would hand callers a grid with no adapter.
        StandIn.waitFor("the attachments", () -> grid.getAdapter() != null);
        return ctl;
    }

    private static void update(UpdateApprovalRequest screen, String text) {
        ((EditText) screen.findViewById(R.id.txtApprovalDetails)).setText(text);
        screen.findViewById(R.id.btnUpdate).performClick();
    }

    private static boolean shown(String message) {
        // Searches every dialog shown so far for a message view with exactly this text. Dialogs
        // without the standard message view give null and are skipped.
        return ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .anyMatch(m -> m != null && m.getText().toString().equals(message));
    }

    @Test
    public void row_opensTheRequestWithItsDescriptionAndAttachments() throws Exception {
        UpdateApprovalRequest screen = open().get();
        assertEquals(request501().get("description"),
                StandIn.text(screen, R.id.lblApprovalCurrentDetails));
        assertEquals(attachments501(), ((GridView) screen.findViewById(R.id.dgrImg)).getAdapter().getCount());
        File picReq = new File(Environment.getExternalStorageDirectory(), "Pictures/picReq");
        // A non-empty req501-1.jpg shows the first attachment was written to the device's
        // pictures, not only counted in the grid.
        assertTrue(new File(picReq, "req501-1.jpg").length() > 0);
    }

    @Test
    public void text_isAddedToTheDescription() throws Exception {
        update(open().get(), "Report sent by fax");
        StandIn.waitFor("the confirmation", () -> StandIn.dialogMessage().equals("Approval sent successfully !!!"));
        // Matching the ending together with its leading newline checks that the text was appended
        // on a new line, not written over the old description.
        assertTrue(request501().get("description").endsWith("\nReport sent by fax"));
    }

    @Test
    public void photo_isSentAndTheGridShowsOneMore() throws Exception {
        ActivityController<UpdateApprovalRequest> ctl = open();
        GridView grid = (GridView) ctl.get().findViewById(R.id.dgrImg);
        int before = grid.getAdapter().getCount();
        StandIn.takePhoto(ctl.get(), R.id.btnAddImg);
        // The pause and resume let the screen take in the photo just taken. The wait then needs
        // the confirmation dialog, one more grid item and no background work still running.
        ctl.pause().resume();
        StandIn.waitFor("the image", () -> shown("Image sent successfully !!!") && grid.getAdapter().getCount() == before + 1
                && !StandIn.busy());
    }

    @Test
    public void emptyText_isRefused() throws Exception {
        update(open().get(), " ");
        // A single space is refused like empty text.
        assertEquals("Please enter approval details", StandIn.dialogMessage());
    }
}
