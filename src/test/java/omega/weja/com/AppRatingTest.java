/*
 * Checks the rating screen opened by the menu's card at index 6. A member with no rating first
 * sees zero stars and an empty comment. She then submits four stars with a comment and gets the
 * saved toast. When the screen is opened again it reads both values back. StandIn.start runs
 * before the test so it begins from the same data each time.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void rating_startsBlank_isSaved_andShownWhenReopened() {
        // the wife (5002): no other test rates the app as her, so she has no rating yet
        Menu menu = StandIn.next(LoginTest.fill("5002", "2", "9", "1983"), Menu.class);
        MenuTest.card(menu, 6).thumbnail.performClick();
        // StandIn.next returns the AppRating that the card click started, so the test works on the
        // real screen the menu opened.
        AppRating rating = StandIn.next(menu, AppRating.class);
        RatingBar stars = (RatingBar) rating.findViewById(R.id.ratingBar);
        EditText comment = (EditText) rating.findViewById(R.id.txtComment);
        assertEquals(0f, stars.getRating(), 0f);
        assertEquals("", comment.getText().toString());

        stars.setRating(4);
        comment.setText("Easy to use");
        rating.findViewById(R.id.btnSubmitRating).performClick();
        assertEquals("AppRating saved", ShadowToast.getTextOfLatestToast());

        // Reopening through the same card shows the rating was stored, not just left on the first
        // screen's widgets.
        MenuTest.card(menu, 6).thumbnail.performClick();
        AppRating again = StandIn.next(menu, AppRating.class);
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Easy to use", StandIn.text(again, R.id.txtComment));
    }
}
