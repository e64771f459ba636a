package omega.weja.com.helper;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonMethods {

    /**
     * Today as a display string, e.g. "14-05-2026".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /**
     * The time now as a display string, e.g. "09:27 AM".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date());
    }

    /**
     * Downloads the image at url; null when it can't be fetched or decoded.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream in = new URL(url).openStream();
            Drawable d = Drawable.createFromStream(in, "src");
            in.close();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads url into the file path under external storage, e.g. "/Pictures/picReq/a.jpg".
     * A failed download leaves no complete file.
     */
    public static void saveImageFromURL(String url, String path) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + path);
            copy(in, out);
            out.close();
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the rest of in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
