package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Login problem, opened from Login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProblemTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void report_isSubmitted() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLoginProblem).performClick();
        // The form is reached through Login's own button, not built on its own, so it starts from
        // the Intent Login gives it.
        LoginProblem problem = StandIn.next(login, LoginProblem.class);
        ((EditText) problem.findViewById(R.id.txtBenID)).setText("5001");
        ((EditText) problem.findViewById(R.id.txtMobile)).setText("01011112222");
        problem.findViewById(R.id.btnSubmit).performClick();
        // The success message comes only after the server answers, so the test waits until the
        // condition holds instead of reading the dialog once.
        StandIn.waitFor("the reply", () -> StandIn.dialogMessage().equals("Data submitted successfully, we will call you soon"));
        assertTrue(StandIn.server.rows("loginProblems").stream()
                .anyMatch(r -> r.get("benID").equals("5001") && r.get("mobile").equals("01011112222")));
    }

    @Test
    public void emptyCardId_isAskedFor() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLoginProblem).performClick();
        LoginProblem problem = StandIn.next(login, LoginProblem.class);
        problem.findViewById(R.id.btnSubmit).performClick();
        // The message is read at once with no wait, which shows the empty check happens before
        // anything is sent.
        assertEquals("Please enter your card id", StandIn.dialogMessage());
    }

    @Test
    public void cardId_spacesAroundItAreDropped_otherwiseItMustBeANumber() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLoginProblem).performClick();
        LoginProblem problem = StandIn.next(login, LoginProblem.class);
        ((EditText) problem.findViewById(R.id.txtMobile)).setText("01033334444");
        ((EditText) problem.findViewById(R.id.txtBenID)).setText("50a1");
        // "50a1" contains a letter, so it is refused with the same prompt as an empty id.
        problem.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter your card id", StandIn.dialogMessage());

        ((EditText) problem.findViewById(R.id.txtBenID)).setText(" 5003 ");
        // The mobile number is still filled in, so only the card id changes. The assertion below
        // shows " 5003 " was stored as 5003.
        problem.findViewById(R.id.btnSubmit).performClick();
        StandIn.waitFor("the reply", () -> StandIn.dialogMessage().equals("Data submitted successfully, we will call you soon"));
        assertTrue(StandIn.server.rows("loginProblems").stream()
                .anyMatch(r -> r.get("benID").equals("5003") && r.get("mobile").equals("01033334444")));
    }
}
