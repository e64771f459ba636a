package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApprovalsTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        ApprovalRequestTest.sdCard();
    }

    @Test
    public void listsTheRequestsWithTheNewOne_pdfOnlyOnTheApprovedOne() throws Exception {
        ApprovalRequest request = ApprovalRequestTest.open().get();
        ApprovalRequestTest.send(request, "Follow-up visit", "01000000010", 1, "1");
        StandIn.waitFor("the confirmation", () -> StandIn.dialogMessage().equals("Approval sent successfully !!!"));
        // The description joins mobile and procedure in the form the request screen sends. reduce
        // keeps the last matching row.
        String newID = StandIn.server.rows("approvalRequests").stream()
                .filter(r -> r.get("description").equals("Mob:01000000010- Proc:Follow-up visit"))
                .map(r -> r.get("id")).reduce((a, b) -> b).get();

        ApprovalMenu hub = MenuTest.open(1, ApprovalMenu.class);
        ((GridLayout) hub.findViewById(R.id.mainGrid)).getChildAt(1).performClick();
        MyApprovals screen = StandIn.next(hub, MyApprovals.class);
        ListView list = (ListView) screen.findViewById(R.id.lvMyApprovals);
        List<String> ids = StandIn.texts(list, R.id.lblRequestIDVal);
        assertTrue(ids.toString(), ids.containsAll(List.of(newID, "501", "502")));
        for (int i = 0; i < ids.size(); i++) {
            // getView with no recycled view builds a fresh row, so each position is checked on its
            // own view.
            View pdf = list.getAdapter().getView(i, null, list).findViewById(R.id.btnPDF);
            // The failure message is the row's id, which tells which button was wrong. Only 502
            // may be enabled.
            assertEquals(ids.get(i), ids.get(i).equals("502"), pdf.isEnabled());
            if (pdf.isEnabled()) {
                pdf.performClick();
                Intent view = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                // The expected address begins with the server_name string resource, so it follows
                // the server the build is set to.
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_name)
                        + "/approval/approvalR.aspx?id=301&fln=301", view.getDataString());
            }
        }
    }
}
