/*
 * Shows a static about page in a WebView and wires a toolbar back button and a navigation drawer
 * around it. onCreate first reads the shared preference "lang" to choose the title and set the
 * language code in lang. The drawer listener reads that code and the beneficiary from the
 * launching intent. Most items forward both to another screen and finish this one. The language
 * item flips the stored preference and the exit item clears every preference, and both restart at
 * Login.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import omega.weja.com.entities.beneficiary;

public class about extends AppCompatActivity {
    /**
     * Beneficiary received as the serializable extra "ben"; it is never read here, only passed on
     * unchanged to each drawer destination, and is null when the extra is absent.
     */
    beneficiary ben;
    /**
     * Language code, 1 for English and 2 otherwise; it is set in onCreate before any listener can
     * read it.
     */
    Integer lang;
    WebView wvAbout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary)getIntent().getSerializableExtra("ben");

        //-------------------------- Read English/Arabic Settings ---------------------------

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // An unset preference comes back as null, which the first branch treats the same as an
        // empty value.
        String language = prefs.getString("lang", null);
        // TextUtils.isEmpty is true for both null and "", so a missing or blank preference selects
        // English with lang 1.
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

        //---------------------------- Navigation Drawer Actions -----------------------

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The back button lives inside the toolbar layout, so it is looked up on the toolbar;
        // finishing returns to whatever screen launched this one.
        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle drives the drawer icon in the toolbar, and syncState after adding the
        // listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        //------------------------ Navigation drawer select -----------------------------------
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected( MenuItem item) {

                // Each navigation branch puts ben and lang on the intent and finishes this screen,
                // so it is not left on the back stack; finish only marks the activity to close, so
                // the startActivity that follows still launches.
                if (item.getItemId() == R.id.navNetwork){
                    Intent intent = new Intent(about.this, SupplierNetwork.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navApproval){
                    Intent intent = new Intent(about.this, ApprovalMenu.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navClaim){
                    Intent intent = new Intent(about.this, MyClaims.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navRelatives){
                    Intent intent = new Intent(about.this, MyRelatives.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navMyData){
                    Intent intent = new Intent(about.this, MyQR.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navLang){

                    SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    // Stores the opposite code, so current lang 1 writes "2" and lang 2 writes
                    // "1"; commit writes synchronously, so Login reads the new value when it
                    // starts.
                    if (lang == 1){
                        editor.putString("lang",Integer.toString(2));
                        Intent intent = new Intent(about.this, Login.class);
                        editor.commit();
                        finish();
                        startActivity(intent);
                    } else {
                        editor.putString("lang",Integer.toString(1));
                        Intent intent = new Intent(about.this, Login.class);
                        editor.commit();
                        finish();
                        startActivity(intent);
                    }
                } else if (item.getItemId() == R.id.navExit){
                    SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    // clear removes every key in MY_PREFS_NAME, including lang, so the next screen
                    // that reads it falls back to English.
                    editor.clear();
                    editor.commit();

                    Intent intent = new Intent(about.this, Login.class);
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navChat){
                    Intent intent = new Intent(about.this, Chat.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navContactUs){
                    Intent intent = new Intent(about.this, ContactUs.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navRaiting){
                    Intent intent = new Intent(about.this, AppRating.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                } else if (item.getItemId() == R.id.navAbout){
                    // Choosing About here restarts this same screen, which reads the language
                    // preference again.
                    Intent intent = new Intent(about.this, about.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    //---kill about activity
                    finish();
                    startActivity(intent);
                }

                // The drawer is closed after any item, and returning true marks the item as
                // handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });


        //--------------------------------------------------------------------------------

        wvAbout = findViewById(R.id.wvAbout);
        // Both branches load the same asset file, so the page content is the same for either
        // language; only the title changes.
        if (lang == 1) {
            wvAbout.loadUrl("file:///android_asset/about.html");
        } else {
            wvAbout.loadUrl("file:///android_asset/about.html");
        }

    }


}
