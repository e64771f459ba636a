/*
 * Standalone version of the about screen with only a toolbar back button and no navigation drawer.
 * It reads the shared preference "lang" to choose the title and the language code. It then loads
 * the about page asset into a WebView.
 */
package omega.weja.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import omega.weja.com.entities.beneficiary;

public class outerAbout extends AppCompatActivity {

    beneficiary ben;
    Integer lang;
    WebView wvAbout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-------------------------- Read English/Arabic Settings ---------------------------

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        // A null or empty preference, or "1", gives the English title and lang 1; any other value
        // gives the Arabic title and lang 2.
        if (TextUtils.isEmpty(language)) {
            setContentView(R.layout.activity_about);
            this.setTitle("About Us");
            lang = 1;
        } else if (language.equals("") || language.equals("1")) {
            setContentView(R.layout.activity_about);
            this.setTitle("About Us");
            lang = 1;
        } else {
            setContentView(R.layout.activity_about);
            this.setTitle("عنا");
            lang = 2;
        }

        //---------------------------- Toolbar -----------------------

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The back button only finishes this screen, since there is nowhere else to navigate from
        // here.
        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //--------------------------------------------------------------------------------

        wvAbout = findViewById(R.id.wvAbout);
        // Both branches load the same asset, so lang has no effect on the page shown.
        if (lang == 1) {
            wvAbout.loadUrl("file:///android_asset/about.html");
        } else {
            wvAbout.loadUrl("file:///android_asset/about.html");
        }

    }


}
