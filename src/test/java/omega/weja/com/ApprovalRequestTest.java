/*
 * Tests the approval request form reached by the first card of the approvals hub. It covers the
 * supplier-type and relatives spinners, provider lookup by id or through the supplier network,
 * photo attachments, field checks, and failing service calls. Other tests reuse open, send and
 * sdCard. Results are read back from StandIn.server rows, so the tests check what reached the
 * server and not only what the screen shows.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import omega.weja.com.entities.supplierType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApprovalRequestTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        sdCard();
    }

    /** A device's storage of this test alone: Pictures lies under the external storage, as on a phone. */
    static void sdCard() {
        StandIn.storage(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard"));
    }

    /** ApprovalRequest as the main member opens it: Menu, approvals hub, its first card. */
    static ActivityController<ApprovalRequest> open() throws Exception {
        ApprovalMenu hub = MenuTest.open(1, ApprovalMenu.class);
        ((GridLayout) hub.findViewById(R.id.mainGrid)).getChildAt(0).performClick();
        // The activity is built from the intent the hub started. setup takes it through create,
        // start and resume, so its views exist and its loads begin.
        return Robolectric.buildActivity(ApprovalRequest.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /** Fills the form (type by its spinner position) and sends it. */
    static void send(ApprovalRequest screen, String details, String mobile, int type, String providerID) {
        ((EditText) screen.findViewById(R.id.txtApprovalDetails)).setText(details);
        ((EditText) screen.findViewById(R.id.txtMobile)).setText(mobile);
        ((Spinner) screen.findViewById(R.id.spnProvType)).setSelection(type);
        ((EditText) screen.findViewById(R.id.txtProviderID)).setText(providerID);
        screen.findViewById(R.id.btnSend).performClick();
    }

    private static String type(ApprovalRequest screen) {
        // The spinner holds supplierType objects, so the selected item is read through its English
        // name.
        return ((supplierType) ((Spinner) screen.findViewById(R.id.spnProvType)).getSelectedItem()).getTypeEn();
    }

    private static void lookUp(ApprovalRequest screen, String id) {
        ((EditText) screen.findViewById(R.id.txtProviderID)).setText(id);
        // With an id, the button fills the provider name and type. With an empty id it opens
        // SupplierNetwork instead.
        screen.findViewById(R.id.btnGetProviderID).performClick();
    }

    @Test
    public void loadsTypesAndRelatives_typedIdFillsNameAndType() throws Exception {
        ApprovalRequest screen = open().get();
        assertEquals(Arrays.asList("Select Type", "Hospital", "Laboratory", "Pharmacy"),
                StandIn.texts((Spinner) screen.findViewById(R.id.spnProvType), 0));
        assertEquals(Arrays.asList("Select relative", "منى حسن إبراهيم", "عمر أحمد محمد"),
                StandIn.texts((Spinner) screen.findViewById(R.id.spnRelatives), 0));
        // Provider 3 is Delta Lab, a laboratory, so the lookup also moves the type spinner to
        // Laboratory.
        lookUp(screen, "3");
        assertEquals("Delta Lab", StandIn.text(screen, R.id.txtProvider));
        assertEquals("Laboratory", type(screen));
    }

    @Test
    public void unknownProviderId_isRefused() throws Exception {
        lookUp(open().get(), "999");
        assertEquals("Invalid provider id", StandIn.dialogMessage());
    }

    @Test
    public void emptyId_searchesTheNetwork_andThePickedBranchFillsTheOpenRequest() throws Exception {
        ApprovalRequest screen = open().get();
        lookUp(screen, "");
        SupplierNetwork net = StandIn.next(screen, SupplierNetwork.class);
        // The network is opened with appReqIsActive set to the string true. The branch screen
        // reached from it then offers the button that leads back to this request.
        assertEquals("true", net.getIntent().getStringExtra("appReqIsActive"));
        SupplierNetworkList list = SupplierNetworkTest.search(net, "Giza Scan", false);
        ((ListView) list.findViewById(R.id.lvProvider)).performItemClick(null, 0, 0);
        supplierData branch = StandIn.next(list, supplierData.class);
        branch.findViewById(R.id.btnApprovalRequest).performClick();

        // REORDER_TO_FRONT brings the existing ApprovalRequest forward instead of starting another
        // one. That is why the same screen object now shows provider 6 and its name and type.
        Intent back = shadowOf(branch).getNextStartedActivity();
        assertEquals(ApprovalRequest.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertEquals("6", StandIn.text(screen, R.id.txtProviderID));
        assertEquals("Giza Scan Lab", StandIn.text(screen, R.id.txtProvider));
        assertEquals("Laboratory", type(screen));
    }

    @Test
    public void twoPhotos_requestIsCreatedWithBothImages() throws Exception {
        ActivityController<ApprovalRequest> ctl = open();
        ApprovalRequest screen = ctl.get();
        for (int i = 0; i < 2; i++) {
            StandIn.takePhoto(screen, R.id.btnAddImg);
            // The pause and resume after each takePhoto let the screen take in that photo, so the
            // grid counts 2 before sending.
            ctl.pause().resume();
        }
        assertEquals(2, ((GridView) screen.findViewById(R.id.dgrImg)).getAdapter().getCount());

        send(screen, "MRI of the right shoulder", "01000000009", 1, "1");
        StandIn.waitFor("the confirmation", () -> StandIn.dialogMessage().equals("Approval sent successfully !!!"));
        // The description is stored as Mob:, the mobile, - Proc: and the details. If several rows
        // match, the one with the highest id, the newest, is taken.
        Map<String, String> request = StandIn.server.rows("approvalRequests").stream()
                .filter(r -> r.get("description").equals("Mob:01000000009- Proc:MRI of the right shoulder"))
                .max(Comparator.comparing(r -> Integer.parseInt(r.get("id")))).get();
        assertEquals("1001", request.get("benID"));
        // appType 1 is spinner position 1 and providerID 1 is the typed id. Both attachments must
        // point at the new request's id.
        assertEquals("1", request.get("appType"));
        assertEquals("1", request.get("providerID"));
        assertEquals(2, StandIn.server.rows("attachments").stream().filter(a -> a.get("requestID").equals(request.get("id"))).count());
    }

    @Test
    public void missingDetailsMobileOrType_areAskedFor() throws Exception {
        ApprovalRequest screen = open().get();
        // The checks run in order: details, mobile, type. Each send fixes the earlier fields and
        // breaks only the next one, so each message comes from the first failing check.
        send(screen, " ", "01000000009", 1, "1");
        assertEquals("Please enter approval details", StandIn.dialogMessage());
        send(screen, "Knee MRI", "", 1, "1");
        assertEquals("Please enter your mobile number", StandIn.dialogMessage());
        send(screen, "Knee MRI", "01000000009", 0, "1");
        assertEquals("Please select approval type", StandIn.dialogMessage());
    }

    @Test
    public void failedLookups_sendForTheMember_orAskForTheType() throws Exception {
        StandIn.server.failing.add("getBenRelativesDT");
        // Even without the relatives list, the request is sent for the main member, 1001.
        send(open().get(), "Sent without the relatives list", "01000000010", 1, "1");
        StandIn.waitFor("the confirmation", () -> StandIn.dialogMessage().equals("Approval sent successfully !!!"));
        assertEquals("1001", StandIn.server.rows("approvalRequests").stream()
                .filter(r -> r.get("description").equals("Mob:01000000010- Proc:Sent without the relatives list"))
                .findFirst().get().get("benID"));

        StandIn.server.failing.add("getSupplierType");
        // With the supplier types failing, position 1 holds no real type, so the form reports that
        // no type was chosen.
        send(open().get(), "Knee MRI", "01000000009", 1, "1");
        assertEquals("Please select approval type", StandIn.dialogMessage());
    }

    @Test
    public void cancelledPhoto_isNoPicture_andAFailedImageUploadIsReported() throws Exception {
        ActivityController<ApprovalRequest> ctl = open();
        ApprovalRequest screen = ctl.get();
        StandIn.takePhoto(screen, R.id.btnAddImg);
        ctl.pause().resume();
        // the camera is opened again and cancelled: its file stays empty
        screen.findViewById(R.id.btnAddImg).performClick();
        ctl.pause().resume();
        // The grid holds 1, so the empty file left by the cancelled capture was not added as a
        // picture.
        assertEquals(1, ((GridView) screen.findViewById(R.id.dgrImg)).getAdapter().getCount());
        send(screen, "One photo kept", "01000000012", 1, "1");
        StandIn.waitFor("the confirmation", () -> StandIn.dialogMessage().equals("Approval sent successfully !!!"));

        // From here every image upload fails, so a request with two photos ends with the failure
        // message, not the confirmation.
        StandIn.server.failing.add("addBenApprovalRequestImg");
        ctl = open();
        screen = ctl.get();
        for (int i = 0; i < 2; i++) {
            StandIn.takePhoto(screen, R.id.btnAddImg);
            ctl.pause().resume();
        }
        send(screen, "Second photo lost", "01000000013", 1, "1");
        StandIn.waitFor("the failure", () -> StandIn.dialogMessage().equals("Couldn't send approval !!!"));
    }
}
