/*
 * Tests the first-registration form for member 1004. Signing in with code 5004 and birth date
 * 30-11-1990 opens it. Submitting governorate, area, address, national id, mobile and two photos
 * marks the member registered and opens Menu. open builds the form straight from the beneficiary
 * that beneficiaryDAL finds by id and birth date. Other cases check the messages for missing
 * items, for lists that fail to load and for a failed picture upload.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import omega.weja.com.dal.beneficiaryDAL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First registration, after the language button, for the stand-in's beneficiary 1004 (code 5004), not yet registered.
 */
@RunWith(RobolectricTestRunner.class)
public class BenRegistrationTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        ApprovalRequestTest.sdCard();
    }

    static void choose(Spinner spinner, int position) {
        // Spinner adapters fill in the background, and areas only after a governorate is chosen.
        // Selecting before the list has more than position items would miss the wanted entry.
        StandIn.waitFor("the choices", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }

    static void type(BenRegistration screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void firstSignIn_registersAndOpensMenu() throws Exception {
        Login login = LoginTest.fill("5004", "30", "11", "1990");
        BenRegistration first = StandIn.next(login, BenRegistration.class);
        // the language button reopens the form for the same member
        first.findViewById(R.id.btnLang).performClick();
        // The rest of the test works on the form the language button started, not on the first
        // one.
        BenRegistration screen = StandIn.next(first, BenRegistration.class);
        Spinner areas = (Spinner) screen.findViewById(R.id.spnArea);
        // Choosing the governorate loads the areas, so the area choice waits for that list.
        choose((Spinner) screen.findViewById(R.id.spnGov), 1);
        choose(areas, 1);
        type(screen, R.id.txtAddress, "3 Tahrir St.");
        type(screen, R.id.txtNationalID, "29011301234567");
        type(screen, R.id.txtMobile, "01000000044");
        StandIn.takePhoto(screen, R.id.btnSetBenImg);
        StandIn.takePhoto(screen, R.id.btnSetIdImg);

        screen.findViewById(R.id.btnSubmit).performClick();
        // Menu starts only after a successful submit, and the success dialog is read once it has.
        StandIn.next(screen, Menu.class);
        assertEquals("Data submitted successfully", StandIn.dialogMessage());
        assertEquals("true", StandIn.server.rows("beneficiaries").stream()
                .filter(b -> b.get("ID").equals("1004")).findFirst().get().get("Registered"));
        // The member's picture, read back through beneficiaryDAL, must no longer be empty.
        assertNotEquals("", new beneficiaryDAL(screen).getBenByID(1004).getPic());
    }

    /** The form as Login opens it for 1004. */
    static BenRegistration open() throws Exception {
        // The English locale lets the yyyy-MM-dd pattern parse the same whatever the default
        // locale is.
        Intent intent = new Intent().putExtra("ben", new beneficiaryDAL(RuntimeEnvironment.getApplication())
                .getBenByBirthdateAndID(1004, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("1990-11-30")));
        return Robolectric.buildActivity(BenRegistration.class, intent).setup().get();
    }

    @Test
    public void missingItems_areAskedFor() throws Exception {
        BenRegistration screen = open();
        Spinner govs = (Spinner) screen.findViewById(R.id.spnGov);
        // Waiting for the governorate adapter makes the first message come from the empty choice,
        // not from a list still loading.
        StandIn.waitFor("the governorates", () -> govs.getAdapter() != null);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select the governorate", StandIn.dialogMessage());

        choose(govs, 1);
        Spinner areas = (Spinner) screen.findViewById(R.id.spnArea);
        // The area spinner needs more than its prompt before position 1 exists. Until an area is
        // set, the form stops at the area message.
        StandIn.waitFor("the areas", () -> areas.getAdapter() != null && areas.getAdapter().getCount() > 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select the area", StandIn.dialogMessage());

        areas.setSelection(1);
        type(screen, R.id.txtAddress, "3 Tahrir St.");
        type(screen, R.id.txtNationalID, "29011301234567");
        type(screen, R.id.txtMobile, "01000000044");
        screen.findViewById(R.id.btnSubmit).performClick();
        // With every field set but no photo taken, the next check is the personal picture.
        assertEquals("Please review your personal picture", StandIn.dialogMessage());
    }

    @Test
    public void listsThatFailToLoad_askForGovernorateThenArea() throws Exception {
        StandIn.server.failing.add("getGovernoratesByExistingProviders");
        BenRegistration screen = open();
        // busy turning false means the failed governorate load has ended, leaving the spinner with
        // no real choice.
        StandIn.waitFor("the lists", () -> !StandIn.busy());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select the governorate", StandIn.dialogMessage());

        // clear drops the first failure, so in the second form only the area lookup fails.
        StandIn.server.failing.clear();
        StandIn.server.failing.add("getGovernorateAreas");
        screen = open();
        choose((Spinner) screen.findViewById(R.id.spnGov), 1);
        StandIn.waitFor("the lists", () -> !StandIn.busy());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select the area", StandIn.dialogMessage());
    }

    @Test
    public void failedPictureUpload_isNoSuccess() throws Exception {
        Map<String, String> member = StandIn.server.rows("beneficiaries").stream()
                .filter(b -> b.get("ID").equals("1004")).findFirst().get();
        // Registered is kept here so the finally block can put it back whatever the outcome.
        String registered = member.get("Registered");
        StandIn.server.failing.add("addBenMobRegPersonalImg");
        try {
            BenRegistration screen = open();
            choose((Spinner) screen.findViewById(R.id.spnGov), 1);
            choose((Spinner) screen.findViewById(R.id.spnArea), 1);
            type(screen, R.id.txtAddress, "3 Tahrir St.");
            type(screen, R.id.txtNationalID, "29011301234567");
            type(screen, R.id.txtMobile, "01000000044");
            StandIn.takePhoto(screen, R.id.btnSetBenImg);
            StandIn.takePhoto(screen, R.id.btnSetIdImg);
            screen.findViewById(R.id.btnSubmit).performClick();
            StandIn.waitFor("the refusal", () -> StandIn.dialogMessage().equals("Could not save data please try again later"));
        } finally {
            // the form itself was saved: 1004 stays a first sign-in for the other tests
            member.put("Registered", registered);
        }
    }
}
