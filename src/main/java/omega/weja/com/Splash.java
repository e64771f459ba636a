/*
 * Shows a splash screen, first checking a fixed expiry date; once it has passed, the app opens
 * AppUpdate with appVerRes "2". Before that date, it shows the splash image and calls startMenu
 * after 3 seconds or when the image is tapped. startMenu asks the server's getAndroidAppVersion
 * SOAP method for the current version and compares it with the appVersion resource. A higher
 * server version opens AppUpdate with "2". A server version below 1, including the -1 returned on
 * failure, opens it with "1". Otherwise Login opens.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Splash extends AppCompatActivity implements View.OnClickListener {
    /**
     * 1 or 2 from the "lang" preference; it only chooses between the two splash layouts.
     */
    Integer lang;
    /** Starts startMenu after 3 seconds, unless a tap did first. */
    Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve lang
        SharedPreferences pref = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String lang_setting = pref.getString("lang", null);

        // A missing, empty or "1" value gives 1; any other value gives 2.
        if (TextUtils.isEmpty(lang_setting)) {
            lang = 1;
        }
        else{
            if (lang_setting.equals("") || lang_setting.equals("1")){
                lang = 1;
            }
            else{
                lang = 2;
            }
        }


        // Title removal and full screen are set before any setContentView call, which Android
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setTitle(null);
        getSupportActionBar().hide();
        // Locale.ENGLISH keeps the month abbreviation parseable whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        //Check expiry date
        Date testDate = null;
        try {
            testDate = format.parse("20/Nov/2027");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date();
        // Past the expiry date, no layout is set and no timer is scheduled; AppUpdate opens with
        // appVerRes "2" after the pause below.
        if (today.after(testDate)) {
            Toast.makeText(this, "Inconvenience circumstances", Toast.LENGTH_SHORT).show();
            try {
                //Make a delay to show the message
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            Intent intent = new Intent(Splash.this, AppUpdate.class);
            intent.putExtra("appVerRes", "2");
            finish();
            startActivity(intent);
        } else {


            if (lang == 1) {
                setContentView(R.layout.activity_splash);
            } else {
                setContentView(R.layout.activity_splash_ar);
            }

            ImageView image = findViewById(R.id.imageView1);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(this);
            //Wait 3 seconds and start menu
            TimerTask mt = new TimerTask() {
                public void run() {
                    startMenu();
                }
            };

            timer = new Timer();
            // The delayed startMenu call runs on the Timer's own background thread, not on the UI
            // thread.
            timer.schedule(mt, 3000);
        }
    }

    /**
     * Returns true without inflating anything, so no menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onClick(View v) {
        startMenu();
    }

    private void startMenu(){
        // Runs once: a tap stops the timer from starting it again, and the timer's thread ends.
        timer.cancel();
        // The app's own version comes from the appVersion string resource, which must hold an
        // integer.
        int localAppVersion = Integer.parseInt(getResources().getString(R.string.appVersion));
        int currentAppVersion = getCurrentAppVersion();

        // getCurrentAppVersion returns -1 on any failure, so a failed request lands here with
        // appVerRes "1".
        if (currentAppVersion < 1){
            Intent intent = new Intent(Splash.this, AppUpdate.class);
            intent.putExtra("appVerRes","1");
            finish();
            startActivity(intent);
        }else{
            // Example: resource 4 and server 5 give 4 < 5, so AppUpdate opens with "2". An equal
            // or lower server version goes to Login.
            if (localAppVersion < getCurrentAppVersion()) {
                Intent intent = new Intent(Splash.this, AppUpdate.class);
                intent.putExtra("appVerRes","2");
                finish();
                startActivity(intent);
            } else {
                Intent intent = new Intent(Splash.this, Login.class);
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Makes a blocking SOAP call with no parameters and returns the parsed integer. It returns -1
     * if any step throws, such as a missing reply, a missing element or non-numeric text.
     */
    int getCurrentAppVersion() {
        int currentVersion = -1;

        try {
            Document doc = null;
            Element root;
            String strResult = null;

            //call web service...
            webServiceManagement ws = new webServiceManagement();
            String serverName = getResources().getString(R.string.server_name);
            String methodName="getAndroidAppVersion";
            String nameSpace="http://tempuri.org/";
            String soapAction="http://tempuri.org/" + methodName;
            String wsdlLocation=serverName + "/approval/approval.asmx";
            strResult = ws.getXmlResponse(nameSpace, methodName,soapAction,wsdlLocation, null);

            //Extract webReturn result
            xmlParser parser = new xmlParser();
            doc = parser.getDomElement(strResult);
            // The version is the getAndroidAppVersionResult value, read through the parser from
            // the first getAndroidAppVersionResponse element.
            root = (Element) doc.getElementsByTagName(methodName+"Response").item(0);
            String data = parser.getValue(root, methodName+"Result");

            //return value
            currentVersion = Integer.parseInt(data);

        }catch(Exception ex){
        }
        return currentVersion;
    }
}
