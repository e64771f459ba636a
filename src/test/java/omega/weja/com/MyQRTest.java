/*
 * Robolectric tests of the MyQR screen opened from card 2 of the signed-in Menu. One test checks
 * each shown field of member 1001 against the server's tables and decodes the QR bitmap back to
 * the member id. The other makes the organisation lookup fail and expects the organisation and
 * branch labels to be blank. Before each test, StandIn.start starts the local server once per run
 * and clears its failing set when a new test application appears.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQRTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** The stand-in's date field as the screen shows it, dd-MM-yyyy. */
    private static String day(Map<String, String> row, String field) {
        // Server date stamps begin with an ISO yyyy-MM-dd day. The first ten characters are parsed
        // and reordered day-month-year with dashes, which is the form the screen's labels use.
        return LocalDate.parse(row.get(field).substring(0, 10)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    @Test
    public void myDataCard_showsProfilePlanOrganisationAndQrOfTheId() throws Exception {
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 2).thumbnail.performClick();
        MyQR qr = StandIn.next(menu, MyQR.class);

        assertEquals("1001", StandIn.text(qr, R.id.lblIDVal));
        assertEquals("أحمد محمد علي", StandIn.text(qr, R.id.lblNameVal));
        assertEquals("14-05-1980", StandIn.text(qr, R.id.lblBirthdateVal));
        // The plan's dates are read from the server's plans table at run time rather than written
        // as literals, so the assertion holds whatever day the tests run.
        Map<String, String> plan = StandIn.server.rows("plans").stream()
                .filter(p -> p.get("id").equals("2")).findFirst().get();
        assertEquals(day(plan, "StartDate"), StandIn.text(qr, R.id.lblStartDateVal));
        assertEquals(day(plan, "EndDate"), StandIn.text(qr, R.id.lblEndDateVal));
        assertEquals("Sample Trading Co.", StandIn.text(qr, R.id.lblOrgVal));
        assertEquals("Head Office", StandIn.text(qr, R.id.lblBranchVal));
        assertNotNull("no photo from /ben/pics", ((ImageView) qr.findViewById(R.id.imgProfile)).getDrawable());

        // The QR bitmap is copied out as ARGB ints, row by row with the width as stride.
        // HybridBinarizer turns them into black and white, and QRCodeReader must decode them to
        // the member id itself, not just find an image there.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQR)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("1001", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void organisationLookupFailing_leavesOrganisationAndBranchEmpty() {
        // Only this SOAP method is answered with a fault. The id label must still show 1001, so a
        // failed organisation lookup leaves the rest of the screen filled.
        StandIn.server.failing.add("getBenOrgBranch");
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 2).thumbnail.performClick();
        MyQR qr = StandIn.next(menu, MyQR.class);
        assertEquals("1001", StandIn.text(qr, R.id.lblMyQR));
        assertEquals("", StandIn.text(qr, R.id.lblOrgVal));
        assertEquals("", StandIn.text(qr, R.id.lblBranchVal));
    }
}
