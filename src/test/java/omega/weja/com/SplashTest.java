/*
 * Tests the launcher path. Splash opens Login when the server's appVersion setting matches, and
 * AppUpdate when that setting is higher. AppUpdate's message opens the store page, and its exit
 * button finishes the screen. Another test starts AppUpdate directly with an appVerRes extra of
 * "1" to see the connection notice. The last test checks that tapping the splash image opens Login
 * once and that the timer does not open it again.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start and update notice. `mvn -B test -Dtest=SplashTest` starts the app from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts the launcher screen, whose 3 s timer moves on by itself (tests wait for it). */
    static Splash splash() {
        StandIn.start();
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    @Test
    public void sameVersion_opensLogin() throws Exception {
        StandIn.next(splash(), Login.class);
    }

    @Test
    public void newerServerVersion_opensTheStoreNotice() throws Exception {
        // Called before splash() so that the settings table can be edited before the version check
        // runs. The second start inside splash() then only returns.
        StandIn.start();
        Map<String, String> version = StandIn.server.rows("settings").get(0);
        // Raising the stored version to 10 makes the server newer than the app. The finally block
        // puts 9 back even if no AppUpdate opens, because the server and its tables last for the
        // whole test run and sameVersion_opensLogin expects 9.
        version.put("value", "10");
        AppUpdate update;
        try {
            update = StandIn.next(splash(), AppUpdate.class);
        } finally {
            version.put("value", "9");
        }
        TextView message = (TextView) update.findViewById(R.id.txtMsg);
        assertEquals("Click here to download the updated version", message.getText().toString());
        message.performClick();
        // The message tap must start a VIEW intent for the app's store page, read from the next
        // Intent the screen started.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.weja.omega", store.getDataString());

        update.findViewById(R.id.btnExit).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void unreadableServer_asksToCheckTheConnection() {
        Intent intent = new Intent().putExtra("appVerRes", "1");
        AppUpdate update = Robolectric.buildActivity(AppUpdate.class, intent).setup().get();
        assertEquals("Check Internet Connectivity", StandIn.text(update, R.id.txtMsg));
    }

    @Test
    public void tapBeforeTheTimer_opensLoginOnce() throws Exception {
        Splash splash = splash();
        splash.findViewById(R.id.imageView1).performClick();
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Sleeps in real time past the 3 s timer. A second Login start would appear as another
        // queued Intent, so null proves the tap made the only start.
        Thread.sleep(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
