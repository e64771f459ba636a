/*
 * Takes numbered photos into a picFolder folder under the public pictures directory. Each press of
 * the capture button picks the next unused number, creates an empty file with that name and has
 * the camera app write the photo into it; a successful result is only logged.
 */
package omega.weja.com;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Camera extends AppCompatActivity {

    /**
     * Static, so numbering carries on across instances within the same process.
     */
    public static int count;

    int TAKE_PHOTO_CODE = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_camera);

        final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";

        File newdir = new File(dir);
        newdir.mkdirs();

        Button capture = findViewById(R.id.btnCapture);

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count starts at 0 in each new process: numbers whose photo is already saved are
                // passed over
                do {
                    count++;
                } while (new File(dir + count + ".jpg").exists());

                // With 1.jpg and 2.jpg present and count at 0, the loop stops at 3, so this path
                // ends in 3.jpg.
                String file = dir + count + ".jpg";
                File newfile = new File(file);
                try {
                    newfile.createNewFile();
                } catch (IOException e) {
                    Toast.makeText(Camera.this, e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri outputFileUri = Uri.fromFile(newfile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture logs nothing and leaves the empty file in place.
        if (requestCode == TAKE_PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("CameraDemo", "Pic saved");
            }
        }
    }

}
