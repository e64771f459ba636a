package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import omega.weja.com.entities.beneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /**
     * fill returns right after the click, and anything that depends on the server's answer arrives
     * later. Callers therefore wait with StandIn.next or StandIn.waitFor.
     */
    static Login fill(String user, String day, String month, String year) {
        // setup drives the activity through create, start and resume, so the fields exist before
        // they are filled.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserID)).setText(user);
        ((EditText) login.findViewById(R.id.txtDay)).setText(day);
        ((EditText) login.findViewById(R.id.txtMonth)).setText(month);
        ((EditText) login.findViewById(R.id.txtYear)).setText(year);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        return login;
    }

    @Test
    public void signIn_opensMenuAndIsRemembered() {
        Login login = fill("5001", "14", "5", "1980");
        Menu menu = StandIn.next(login, Menu.class);
        assertEquals("Ahmed Mohamed Ali", ((beneficiary) menu.getIntent().getSerializableExtra("ben")).getBenNameEng());
        // The stored id is 1001, not the typed code 5001, because sign-in looks up the member id
        // by card code. The unreachable-server test fails that same lookup.
        assertEquals("1001", prefs().getString("benID", null));

        // This second Login gets no input at all, yet it opens the menu, because benID is already
        // stored.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(1001, ((beneficiary) StandIn.next(again, Menu.class).getIntent().getSerializableExtra("ben")).getId());
    }

    @Test
    public void emptyFields_askForEach() {
        // Each call builds its own Login with exactly one field empty, and its prompt is read at
        // once without waiting.
        fill("", "14", "5", "1980");
        assertEquals("Please enter your user ID", StandIn.dialogMessage());
        fill("5001", "", "5", "1980");
        assertEquals("Please enter your birth day", StandIn.dialogMessage());
        fill("5001", "14", "", "1980");
        assertEquals("Please enter your birth month", StandIn.dialogMessage());
        fill("5001", "14", "5", "");
        assertEquals("Please enter your birth year", StandIn.dialogMessage());
    }

    @Test
    public void ineligible_showsTheServersReason() {
        fill("5005", "8", "3", "1975");
        // Only the start of the message is matched, because the rest comes from the server's
        // reply.
        StandIn.waitFor("the reason", () -> StandIn.dialogMessage().startsWith("Your insurance plan ended on"));
    }

    @Test
    public void wrongBirthDate_isRefused() {
        Login login = fill("5001", "15", "5", "1980");
        StandIn.waitFor("the refusal", () -> StandIn.dialogMessage().equals("Check your ID, Birth Date and Internet connection"));
        // peekNextStartedActivity looks at the queue without removing anything. null means the
        // refusal started no screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    static SharedPreferences prefs() {
        // Reads the same preference file and mode the app writes, so tests see benID and lang as
        // stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
    }

    @Test
    public void languageButton_reopensInArabicAndBack() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLang).performClick();
        // lang is written before the new Login opens. "2" is Arabic and "1" is English, as the
        // button labels below show.
        assertEquals("2", prefs().getString("lang", null));
        Login arabic = StandIn.next(login, Login.class);
        // The action bar title view is looked up by its name in the app's package rather than
        // through R.id.
        TextView title = (TextView) arabic.findViewById(arabic.getResources().getIdentifier("action_bar_title", "id", arabic.getPackageName()));
        assertEquals("دخول المستخدم", title.getText().toString());
        // In Arabic the button offers English, and after switching back it offers Arabic.
        assertEquals("English", ((Button) arabic.findViewById(R.id.btnLang)).getText().toString());

        arabic.findViewById(R.id.btnLang).performClick();
        assertEquals("1", prefs().getString("lang", null));
        assertEquals("عربى", ((Button) StandIn.next(arabic, Login.class).findViewById(R.id.btnLang)).getText().toString());
    }

    @Test
    public void aboutButton_showsTheAboutPage() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnAboutUs).performClick();
        outerAbout about = StandIn.next(login, outerAbout.class);
        String url = shadowOf((WebView) about.findViewById(R.id.wvAbout)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        // Also checks that the asset file exists and is not empty, not just that its address was
        // loaded.
        assertTrue(about.getAssets().open("about.html").available() > 0);
    }

    @Test
    public void codeOrDateThatIsNoNumber_isAskedForAgain() {
        fill("50a1", "14", "5", "1980");
        // A letter in the card code gets the empty-field prompt, shown at once.
        assertEquals("Please enter your user ID", StandIn.dialogMessage());
        fill("5001", "1x", "5", "1980");
        // A day that is not a number gets the connection message, and it shows without waiting.
        assertEquals("Check your ID, Birth Date and Internet connection", StandIn.dialogMessage());
    }

    @Test
    public void unreachableServer_isReported() {
        StandIn.server.failing.add("getBenIDByBenCode");
        fill("5001", "14", "5", "1980");
        StandIn.waitFor("the notice", () -> StandIn.dialogMessage().equals("Check your ID, Birth Date and Internet connection"));
    }
}
