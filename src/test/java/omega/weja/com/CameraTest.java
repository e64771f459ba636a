/*
 * Checks the Camera screen's capture button. It asks the system camera, through
 * ACTION_IMAGE_CAPTURE, to write into Pictures/picFolder under a name built from Camera.count, and
 * creates that file first. The second case resets the counter as a new process would have it. It
 * shows that an existing 1.jpg is neither picked again nor overwritten.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void capture_asksTheCameraForPicFolderNJpg_andMakesThatFile() {
        StandIn.mediaStore();
        Camera camera = Robolectric.buildActivity(Camera.class).setup().get();
        camera.findViewById(R.id.btnCapture).performClick();

        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picFolder");
        // The expected name uses Camera.count as it stands after the click, plus .jpg.
        assertEquals(new File(folder, Camera.count + ".jpg"), file);
        assertTrue(file.isFile());
    }

    @Test
    public void captureInANewProcess_keepsTheSavedPhotos() throws Exception {
        StandIn.mediaStore();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picFolder");
        folder.mkdirs();
        File saved = new File(folder, "1.jpg");
        Files.write(saved.toPath(), new byte[] {1, 2, 3});
        // With the counter back at 0 the next name would be 1.jpg, so the capture must pick a
        // different name because that file already exists.
        Camera.count = 0; // the counter of a new process
        Camera camera = Robolectric.buildActivity(Camera.class).setup().get();
        camera.findViewById(R.id.btnCapture).performClick();

        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertNotEquals(saved, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The three bytes written earlier are still there, so the saved photo was not truncated.
        assertEquals(3, saved.length());
    }
}
