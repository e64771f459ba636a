/*
 * Checks the three-cell approval menu adapter in both languages, built directly on the application
 * context with language 1 or 2. cell inflates one cell with no recycled view and no parent. It
 * joins the cell's label with the resource entry name of its icon, so one string compares both the
 * text and the picture.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import omega.weja.com.customAdapter.dgrAppMenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DgrAppMenuAdapterTest {

    /** A grid cell as the user sees it: its label and the resource its icon was made from. */
    private static String cell(dgrAppMenuAdapter adapter, int position) {
        View cell = adapter.getView(position, null, null);
        // getCreatedFromResId gives the resource id Robolectric recorded for the drawable, and the
        // next line turns that id into its entry name.
        int icon = shadowOf(((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
        return ((TextView) cell.findViewById(R.id.lblIconTitle)).getText() + " "
                + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(icon);
    }

    @Test
    public void threeIcons_labelledInEnglishOrArabic() {
        // The second argument picks the language: 1 gives the English labels checked here, and 2
        // gives the Arabic ones below.
        dgrAppMenuAdapter english = new dgrAppMenuAdapter(RuntimeEnvironment.getApplication(), 1);
        assertEquals(3, english.getCount());
        assertEquals("Approval Request incoming", cell(english, 0));
        assertEquals("My Requests my_approvals", cell(english, 1));
        assertEquals("All Approvals approval", cell(english, 2));

        // Only the labels change between languages, so position 0 still carries the incoming icon
        // in Arabic.
        dgrAppMenuAdapter arabic = new dgrAppMenuAdapter(RuntimeEnvironment.getApplication(), 2);
        assertEquals("طلب موافقة incoming", cell(arabic, 0));
        assertEquals("الموافقات المطلوبة my_approvals", cell(arabic, 1));
        assertEquals("جميع الموافقات approval", cell(arabic, 2));
    }
}
