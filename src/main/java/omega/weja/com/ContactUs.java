/*
 * Shows the contact screen in English or Arabic, chosen from the "lang" value saved in shared
 * preferences, with a toolbar back button, a navigation drawer and a tappable address. Most drawer
 * items pass the beneficiary and the language number on to another screen and finish this one
 * first, so these screens replace one another instead of stacking. The language and exit items
 * instead rewrite or clear the saved preferences and go to Login without the beneficiary.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import omega.weja.com.entities.beneficiary;

public class ContactUs extends AppCompatActivity {
    TextView lblAddress;
    /**
     * 1 for English, 2 for Arabic; set once in onCreate and forwarded as the "lang" extra.
     */
    Integer lang;
    /**
     * Taken from the "ben" extra and passed on unchanged to every screen the drawer opens except
     * Login.
     */
    beneficiary ben;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ben = (beneficiary) getIntent().getSerializableExtra("ben");
        // Same preferences file that the language and exit items below write to.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String restoredText = prefs.getString("lang", null);
        // A missing or empty stored value falls back to English. "1" also means English, and any
        // other non-empty value, for example "2", selects the Arabic layout and title.
        if (!TextUtils.isEmpty(restoredText)) {
            if (restoredText.equals("") || restoredText.equals("1")) {
                lang = 1;
                setContentView(R.layout.activity_contact_us);
                setTitle("Contact Us");
            }
            else {
                lang = 2;
                setContentView(R.layout.activity_contact_us_ar);
                setTitle("إتصل بنا");
            }
        }
        else{
            lang = 1;
            setContentView(R.layout.activity_contact_us);
            setTitle("Contact Us");
        }
        // The views below are looked up after setContentView, so both layouts must contain the
        // same ids.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever screen lies under it.
                finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Syncing after the listener is added shows the drawer icon in its closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();

                // Each branch calls finish before startActivity; the new screen still opens, and
                // this one is removed from the back stack.
                if (id == R.id.navNetwork) {
                    Intent network = new Intent(ContactUs.this, SupplierNetwork.class);
                    network.putExtra("ben", ben);
                    network.putExtra("lang", lang);
                    finish();
                    startActivity(network);
                } else if (id == R.id.navApproval) {
                    Intent s = new Intent(ContactUs.this, ApprovalMenu.class);
                    s.putExtra("ben", ben);
                    s.putExtra("lang", lang);
                    finish();
                    startActivity(s);
                } else if (id == R.id.navClaim) {
                    Intent s = new Intent(ContactUs.this, MyClaims.class);
                    s.putExtra("ben", ben);
                    s.putExtra("lang", lang);
                    finish();
                    startActivity(s);
                } else if (id == R.id.navRelatives) {
                    Intent myRel = new Intent(ContactUs.this, MyRelatives.class);
                    myRel.putExtra("ben", ben);
                    myRel.putExtra("lang", lang);
                    finish();
                    startActivity(myRel);
                } else if (id == R.id.navMyData) {
                    Intent myQR = new Intent(ContactUs.this, MyQR.class);
                    myQR.putExtra("ben", ben);
                    myQR.putExtra("lang", lang);
                    finish();
                    startActivity(myQR);
                } else if (id == R.id.navLang) {
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    // Flips the stored language between 1 and 2 and restarts from Login. commit
                    // writes synchronously, so the value is saved before Login starts.
                    if (lang == 1) {
                        ed.putString("lang", Integer.toString(2));
                        Intent i = new Intent(ContactUs.this, Login.class);
                        ed.commit();
                        finish();
                        startActivity(i);
                    } else {
                        ed.putString("lang", Integer.toString(1));
                        Intent i = new Intent(ContactUs.this, Login.class);
                        ed.commit();
                        finish();
                        startActivity(i);
                    }
                } else if (id == R.id.navExit) {
                    //do exit activity with clear sharedPrefs
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    // clear removes every key in this file, the language included, so this screen
                    // would fall back to English the next time it opens.
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.clear();
                    ed.commit();
                    Intent i = new Intent(ContactUs.this, Login.class);
                    finish();
                    startActivity(i);
                } else if (id == R.id.navChat) {
                    Intent i = new Intent(ContactUs.this, Chat.class);
                    i.putExtra("ben", ben);
                    i.putExtra("lang", lang);
                    finish();
                    startActivity(i);

                } else if (id == R.id.navContactUs) {
                    // Already on this screen, so only a toast is shown.
                    Toast.makeText(ContactUs.this, "Contact Us", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.navRaiting) {
                    Intent rate = new Intent(ContactUs.this, AppRating.class);
                    rate.putExtra("ben", ben);
                    rate.putExtra("lang", lang);
                    finish();
                    startActivity(rate);
                } else if (id == R.id.navAbout) {
                    Intent i = new Intent(ContactUs.this, about.class);
                    i.putExtra("ben", ben);
                    i.putExtra("lang", lang);
                    finish();
                    startActivity(i);
                }

                // Runs after every item, including those that have already finished the activity.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        lblAddress = findViewById(R.id.lblAddress);
        lblAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed map location through ACTION_VIEW, so the system picks the app that
                // shows it.
                Uri gmmIntentUri = Uri.parse("https://www.google.com/maps?q=29.9736389,31.2889795&z=17&hl=en");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });
    }
}
