package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import omega.weja.com.dal.beneficiaryDAL;
import omega.weja.com.entities.beneficiary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/**
 * What the screen tests share: the stand-in for the insurer's services (stubs/server), the waits
 * for the screens' background work, what the user sees, and the camera and its media store.
 */
final class StandIn {

    /** The stand-in this test run started; null when another one already served the port. */
    static StandInServer server;

    /** The application of the test that last started the stand-in. */
    private static Application test;

    private StandIn() {
    }

    /**
     * Starts the stand-in once per test run on the port of the app's server_name, when that port
     * is free; each test (each with its own application) starts with every method answering.
     */
    static synchronized void start() {
        if (server != null) {
            if (test != RuntimeEnvironment.getApplication()) {
                test = RuntimeEnvironment.getApplication();
                server.failing.clear();
            }
            return;
        }
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_name)).getPort();
        try (ServerSocket probe = new ServerSocket(port)) {
            probe.setReuseAddress(true);
        } catch (IOException busy) {
            return;
        }
        try {
            server = StandInServer.start(port);
            test = RuntimeEnvironment.getApplication();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
     * True while a screen's "Loading..." or "Sending..." progress dialog shows.
     */
    static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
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

    /**
     * The stand-in's main member (code 5001, id 1001, born 14-05-1980) as the app's own
     * beneficiaryDAL reads it for a signed-in user.
     */
    static beneficiary mainBeneficiary() throws Exception {
        start();
        return new beneficiaryDAL(RuntimeEnvironment.getApplication()).getBenByBirthdateAndID(1001,
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("1980-05-14"));
    }

    /**
     * The text the user sees in the TextView (or EditText) id of screen.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The texts the user sees in each row of list, as its adapter draws them: the TextView id of
     * each row, or the row itself when id is 0 (spinner rows).
     */
    static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return out;
    }

    /**
     * Waits until from has started a cls screen (after its background work, if any), then starts
     * that screen from that very Intent. Screens started meanwhile by late background work, such
     * as a second sign-in, are passed over.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        List<Intent> started = new ArrayList<>();
        waitFor(cls.getSimpleName(), () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                started.add(i);
            }
            return started.stream().anyMatch(i -> isFor(i, cls));
        });
        Intent intent = started.stream().filter(i -> isFor(i, cls)).findFirst().get();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static boolean isFor(Intent intent, Class<?> cls) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName());
    }

    /**
     * Puts the device's external storage, Pictures included, under root, as on a phone (Robolectric
     * keeps the public folders apart by default).
     */
    static void storage(Path root) {
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }

    /**
     * Presses the screen's photo button and plays the camera for the ACTION_IMAGE_CAPTURE request
     * it makes: writes a small JPEG to the file its EXTRA_OUTPUT names and returns that file.
     */
    static File takePhoto(Activity screen, int button) throws IOException {
        mediaStore();
        screen.findViewById(button).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Gives Robolectric the device's media store: for an app that targets SDK 28, Android hands
     * the file:// EXTRA_OUTPUT of a camera request to it before the camera starts.
     */
    static void mediaStore() {
        Robolectric.setupContentProvider(MediaStore_.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, as far as a camera request needs it: asked to scan the file, it
     * hands back the file's own URI, so the camera writes to the file the app named.
     */
    public static class MediaStore_ extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
