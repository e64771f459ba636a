/*
 * Tests the provider search screen, SupplierNetwork, and its result list, SupplierNetworkList. The
 * helpers loaded, search and names are shared with SupplierDataTest. search waits for the lists to
 * load, fills the name field and the recommended box, presses search, and waits until the result
 * list has an adapter. The tests cover a visitor arriving from Login choosing a governorate and
 * seeing the other lists reload, name and recommended filters from the Menu, an empty result,
 * lists that fail to load, and the area DAL and spinner adapter called directly.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import omega.weja.com.customAdapter.areaSpinAdapter;
import omega.weja.com.dal.areaDAL;
import omega.weja.com.entities.area;
import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupplierNetworkTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** Waits until the screen's loaders are done: the areas are bound and no loading dialog shows. */
    static void loaded(SupplierNetwork net) {
        // Waits for both conditions: the area spinner's adapter must be set, and no shown dialog
        // may still be showing. The screen's other lists load in the background behind dialogs, so
        // the area adapter alone does not mean loading has finished.
        StandIn.waitFor("the search lists", () -> ((Spinner) net.findViewById(R.id.spnArea)).getAdapter() != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Searches with name and the recommended box as they are and returns the list once it shows. */
    static SupplierNetworkList search(SupplierNetwork net, String name, boolean recommended) {
        // Setting the fields before loading ends could leave them overwritten or the spinners
        // unset when the search is sent.
        loaded(net);
        ((EditText) net.findViewById(R.id.txtSupplierName)).setText(name);
        ((CheckBox) net.findViewById(R.id.chkRecommended)).setChecked(recommended);
        net.findViewById(R.id.btnGetProviders).performClick();
        // StandIn.next passes over any other screens started meanwhile and builds the list from
        // the Intent the search button produced.
        SupplierNetworkList list = StandIn.next(net, SupplierNetworkList.class);
        StandIn.waitFor("the branches", () -> ((ListView) list.findViewById(R.id.lvProvider)).getAdapter() != null);
        return list;
    }

    static List<String> names(SupplierNetworkList list) {
        return StandIn.texts((ListView) list.findViewById(R.id.lvProvider), R.id.lblName);
    }

    @Test
    public void fromLogin_governorateReloadsItsListsAndFindsItsBranches() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnNetwork).performClick();
        SupplierNetwork net = StandIn.next(login, SupplierNetwork.class);
        // A visitor from Login carries a beneficiary whose id is -1, unlike the 1001 a signed-in
        // member carries.
        assertEquals(-1, ((beneficiary) net.getIntent().getSerializableExtra("ben")).getId());
        loaded(net);
        // no drawer for a visitor: its items lead nowhere
        ((NavigationView) net.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navApproval, 0);
        // peekNextStartedActivity leaves the queue as it is. Null means the drawer item started
        // nothing.
        assertNull(shadowOf(net).peekNextStartedActivity());

        Spinner gov = (Spinner) net.findViewById(R.id.spnGov);
        assertEquals(Arrays.asList("Select Governorate", "Cairo", "Giza"), StandIn.texts(gov, 0));
        // Position 0 is the placeholder, so 2 picks the second governorate. Choosing it makes the
        // screen reload its lists for that governorate, and the test waits until the speciality
        // spinner shows 3 rows: the placeholder plus two.
        gov.setSelection(2);
        Spinner speciality = (Spinner) net.findViewById(R.id.spnSpeciality);
        StandIn.waitFor("Giza's specialities", () -> StandIn.texts(speciality, 0).size() == 3);
        assertEquals(Arrays.asList("Select speciality", "باطنة", "تحاليل طبية"), StandIn.texts(speciality, 0));
        // Areas and types are read after the specialities have reloaded, with no wait of their
        // own.
        assertEquals(Arrays.asList("Select Area", "Dokki", "Mohandessin"), StandIn.texts((Spinner) net.findViewById(R.id.spnArea), 0));
        assertEquals(Arrays.asList("Select Type", "Hospital", "Laboratory", "Pharmacy"),
                StandIn.texts((Spinner) net.findViewById(R.id.spnType), 0));

        // An empty name and an unchecked box leave only the governorate as a filter. The server
        // returns branches in ascending id order, so exactly these three appear, in this order.
        SupplierNetworkList list = search(net, "", false);
        assertEquals(Arrays.asList("Nile Hospital - Dokki", "Pyramids Pharmacy", "Giza Scan Lab"), names(list));
    }

    @Test
    public void fromMenu_nameAndRecommendedGiveExactlyTheMatchingBranches() throws Exception {
        SupplierNetwork net = MenuTest.open(0, SupplierNetwork.class);
        assertEquals(1001, ((beneficiary) net.getIntent().getSerializableExtra("ben")).getId());
        // The server lower-cases both the name filter and each branch name before testing
        // contains, so "hospital" matches. The recommended flag then leaves a single branch.
        assertEquals(Arrays.asList("Nile Hospital"), names(search(net, "hospital", true)));
    }

    @Test
    public void filterMatchingNothing_givesAnEmptyList() throws Exception {
        SupplierNetwork net = MenuTest.open(0, SupplierNetwork.class);
        // A name that matches nothing must give a bound adapter with zero rows, not a missing
        // list.
        assertEquals(0, names(search(net, "No such provider", false)).size());
    }

    @Test
    public void listsThatFailToLoad_searchWithoutThatFilter_andAFailedSearchIsReported() throws Exception {
        // Only these three list loaders fault. The area loader still answers, so loaded() is not
        // used here.
        StandIn.server.failing.addAll(List.of("getGovernoratesByExistingProviders", "getSupplierType", "getAllSpecialities"));
        SupplierNetwork net = MenuTest.open(0, SupplierNetwork.class);
        // Waits for both the failure message and the end of any progress dialog, because the
        // notice can appear while another loader is still busy.
        StandIn.waitFor("the failed lists", () -> StandIn.dialogMessage().equals("Please check your internet connection")
                && !StandIn.busy());
        net.findViewById(R.id.btnGetProviders).performClick();
        SupplierNetworkList list = StandIn.next(net, SupplierNetworkList.class);
        // The unloaded lists send 0 for governorate, type and speciality, which the server treats
        // as no filter. The -1 default would show up if an extra were missing altogether.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(list.getIntent().getIntExtra("govID", -1),
                list.getIntent().getIntExtra("typeID", -1), list.getIntent().getIntExtra("specialityID", -1)));
        StandIn.waitFor("the branches", () -> ((ListView) list.findViewById(R.id.lvProvider)).getAdapter() != null);

        // Now the branch search itself faults. SupplierNetworkList still opens, and the failure is
        // reported as a toast.
        StandIn.server.failing.add("getSuppliersBranchesJson");
        net.findViewById(R.id.btnGetProviders).performClick();
        StandIn.next(net, SupplierNetworkList.class);
        StandIn.waitFor("the notice", () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void areasOfAGovernorate_andAnAreaListWithNoAreasYet() {
        // Governorate 2 has three areas here, with ids 4 to 6 and Arabic names. The search
        // screen's spinner above lists only two for the same governorate.
        area[] giza = new areaDAL(RuntimeEnvironment.getApplication()).getGovernorateAreas(2);
        assertEquals(Arrays.asList("4 الدقي", "5 المهندسين", "6 الهرم"),
                Arrays.stream(giza).map(a -> a.getId() + " " + a.getArabicName()).collect(Collectors.toList()));
        Spinner empty = new Spinner(RuntimeEnvironment.getApplication());
        // An adapter built with no areas must report zero rows rather than fail when the spinner
        // asks for its count.
        empty.setAdapter(new areaSpinAdapter(RuntimeEnvironment.getApplication(), R.layout.spinner_item, 1));
        assertEquals(0, empty.getCount());
    }
}
