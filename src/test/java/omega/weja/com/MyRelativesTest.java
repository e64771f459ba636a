/*
 * Tests the dependents list. Card 3 of the Menu must open MyRelatives listing the two relatives
 * the server links to member 1001, in server order, and tapping a row must open MyQR for that
 * relative, not the signed-in member. A second test calls relativeDAL directly and checks each
 * relative's id, code, name and relation text without any screen.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.stream.Collectors;

import omega.weja.com.dal.relativeDAL;
import omega.weja.com.entities.relative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRelativesTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** A list row as the user sees it: code, name and relation. */
    private static String row(ListView list, int position) {
        // The row is drawn fresh from the adapter with no convertView. The text is then exactly
        // what the adapter binds for that position, never what a recycled view held.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.lblBenCode)).getText() + " "
                + ((TextView) row.findViewById(R.id.lblBenName)).getText() + " "
                + ((TextView) row.findViewById(R.id.lblRelation)).getText();
    }

    @Test
    public void dependentsCard_listsBothRelatives_aTapOpensThatRelativesData() {
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 3).thumbnail.performClick();
        MyRelatives relatives = StandIn.next(menu, MyRelatives.class);
        ListView list = (ListView) relatives.findViewById(R.id.lvMyRelatives);
        // waitFor idles the main looper until the background load has bound an adapter. Counting
        // rows before that would fail on a null adapter.
        StandIn.waitFor("the relatives", () -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5002 منى حسن إبراهيم Wife", row(list, 0));
        assertEquals("5003 عمر أحمد محمد Son", row(list, 1));

        // Position 1 with id 1 is the second relative. The MyQR fields that follow, id 1003 and
        // that relative's birthdate, show that the screen opened the tapped row's person.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MyQR qr = StandIn.next(relatives, MyQR.class);
        assertEquals("1003", StandIn.text(qr, R.id.lblIDVal));
        assertEquals("عمر أحمد محمد", StandIn.text(qr, R.id.lblNameVal));
        assertEquals("20-01-2010", StandIn.text(qr, R.id.lblBirthdateVal));
    }

    @Test
    public void relativeLookup_readsEachRelativesCodeNameAndRelation() {
        // Goes through the app's data layer alone, so a failure here points at reading the
        // server's answer rather than at the list adapter or the screen.
        relative[] relatives = new relativeDAL(RuntimeEnvironment.getApplication(), 1).getBenRelatives(1001);
        assertEquals(Arrays.asList("1002 5002 منى حسن إبراهيم Wife", "1003 5003 عمر أحمد محمد Son"), Arrays.stream(relatives)
                .map(r -> r.getId() + " " + r.getBenCode() + " " + r.getBenName() + " " + r.getRelationTypeText())
                .collect(Collectors.toList()));
    }
}
