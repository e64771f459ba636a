package omega.weja.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * What the screen tests share: the stand-in for the insurer's services (stubs/server), the waits
 * for the screens' background work and the text of the dialog the user sees.
 */
final class StandIn {

    /** The stand-in this test run started; null when another one already served the port. */
    static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the stand-in once per test run on the port of the app's server_name, when that port
     * is free.
     */
    static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_name)).getPort();
        try (ServerSocket probe = new ServerSocket(port)) {
            probe.setReuseAddress(true);
        } catch (IOException busy) {
            return;
        }
        server = StandInServer.start(port);
    }

    /**
     * Runs the main looper until cond holds, for at most 15 s: the screens' AsyncTasks and timers
     * work on real threads against the stand-in and post their results to the main looper.
     */
    static void waitFor(String what, BooleanSupplier cond) {
        // counted in 20 ms sleeps: Robolectric fakes System.nanoTime() and currentTimeMillis() here
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (tries == 750) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The message of the latest dialog shown, "" when none.
     */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) {
            return "";
        }
        TextView message = (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
