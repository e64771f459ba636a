/*
 * Shows a message for the version-check result passed in the "appVerRes" extra, with a button that
 * simply finishes the activity. Result "1" shows a connectivity message. Result "2" turns the
 * message into a link that opens the application's store page. Any other value leaves the layout's
 * default text.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AppUpdate extends AppCompatActivity {
    TextView txtMsg;
    Button btnExit;
    Integer lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        // Same lookup as the other screens: null, empty or "1" gives 1, and anything else gives 2;
        // this screen uses one layout either way.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        if(TextUtils.isEmpty(language))
        {
            lang = 1;
        }
        else
        {
            if(language.equals("") || language.equals("1"))
            {
                lang = 1;
            }
            else {
                lang = 2;
            }
        }

        String appVerRes = getIntent().getStringExtra("appVerRes");

        txtMsg = findViewById(R.id.txtMsg);
        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Two independent exact-string checks, so at most one matches; appVerRes must be non-null
        // for equals to be called.
        if(appVerRes.equals("1"))
        {
            txtMsg.setText("Check Internet Connectivity");

        }
        if(appVerRes.equals("2"))
        {
            txtMsg.setText("Click here to download the updated version");
            txtMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.weja.omega");

                    // ACTION_VIEW lets the system choose an installed handler for the store URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    AppUpdate.this.startActivity(intent);
                }
            });

        }
    }
}
