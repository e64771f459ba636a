/*
 * Tests imageProcessor.compressImage under Robolectric's native graphics mode, using JPEGs written
 * with ImageIO. The first test draws a 1600x1200 picture, red over blue, and tags it EXIF
 * orientation 6. It expects a 459x612 result under MyFolder/Images, with the colours moved as a
 * quarter turn clockwise. The second test expects null for a content Uri from the app's
 * FileProvider and for a file that holds no picture.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

    @Test
    public void compressImage_fitsInto612x816_andTurnsAnExifOrientation6PictureAQuarter() throws Exception {
        // a camera picture lying on its side: 1600x1200, red top half, blue bottom half, EXIF orientation 6
        BufferedImage photo = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics g = photo.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 1600, 600);
        g.setColor(Color.BLUE);
        g.fillRect(0, 600, 1600, 600);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "side.jpg");
        ImageIO.write(photo, "jpg", source);
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        // The pixels stay landscape; only the saved tag says the picture lies on its side, so any
        // turn in the output comes from reading EXIF.
        exif.saveAttributes();

        // compressImage takes the Uri as a string and returns the path of the file it wrote.
        String path = new imageProcessor(RuntimeEnvironment.getApplication()).compressImage(Uri.fromFile(source).toString());

        assertTrue(path, path.startsWith(new File(Environment.getExternalStorageDirectory(), "MyFolder/Images/").getPath()));
        BufferedImage out = ImageIO.read(new File(path));
        // Worked numbers: the landscape 1600x1200 picture is scaled to 612 wide, giving 612x459
        // (612/1600 = 0.3825, and 1200 x 0.3825 = 459). The quarter turn then swaps this to
        // 459x612.
        assertEquals(459, out.getWidth());
        assertEquals(612, out.getHeight());
        // turned a quarter clockwise: the red top is now on the right, the blue bottom on the left
        assertTrue(new Color(out.getRGB(400, 306)).getRed() > 200);
        // Row 306 is half of 612. Column 400 lies near the right edge of 459 and column 50 near
        // the left, one point in each colour half.
        assertTrue(new Color(out.getRGB(50, 306)).getBlue() > 200);
    }

    @Test
    public void pictureWithoutAFilePath_orNoPictureAtAll_givesNoFile() throws Exception {
        imageProcessor processor = new imageProcessor(RuntimeEnvironment.getApplication());
        // the app's own file provider answers without a DATA column
        File photo = new File(Environment.getExternalStorageDirectory(), "shared.jpg");
        // ImageIO.write cannot create the file if its folder is missing, so the storage folder is
        // made first.
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // getUriForFile needs this authority to belong to a provider the app declares, and the
        // file's folder to be one of that provider's configured paths.
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "omega.weja.com.provider", photo);
        assertNull(processor.compressImage(shared.toString()));

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        // The file has a .jpg name but plain text inside, so the null answer comes from the
        // content and not from the name.
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        assertNull(processor.compressImage(Uri.fromFile(text).toString()));
    }
}
