/*
 * Presents the approvals hub: a grid of cards that each open a different approval screen, plus the
 * same navigation drawer as the other screens. onCreate reads the stored "lang" preference to
 * choose the layout and title. It then wires the back button and drawer and attaches grid click
 * handlers through setSingleEvent. The beneficiary from the "ben" extra and the lang code are
 * forwarded to every screen opened from here. Card screens start without finishing this one, so
 * back returns to the menu, while most drawer entries finish it first.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import omega.weja.com.entities.beneficiary;

public class ApprovalMenu extends AppCompatActivity {
    beneficiary ben;
    GridLayout mainGrid;
    /**
     * 1 selects the default layout and title, 2 selects the "_ar" layout.
     */
    Integer lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary)getIntent().getSerializableExtra("ben");

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        //  restoring strings
        String language = prefs.getString("lang", null);
        // Null or empty falls back to 1, "1" gives 1, and any other stored text, e.g. "2", gives
        // 2.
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
        if(lang == 1)
        {
            setContentView(R.layout.activity_approval_menu);
            setTitle("Approvals");

        }
        else
        {
            setContentView(R.layout.activity_approval_menu_ar);
            setTitle("الموافقات الطبية");
        }

        // Both layouts must provide the same ids for toolbar, ibtnBack, drawer_layout, nav_view
        // and mainGrid, since the lookups below do not depend on lang.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Index 1 is the second menu item; checking it highlights this screen in the drawer, and
        // the menu needs at least two items for the call to succeed.
        navigationView.getMenu().getItem(1).setChecked(true);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                int itemId = item.getItemId();
                if(itemId == R.id.navNetwork)
                {
                    Intent nav = new Intent(ApprovalMenu.this, SupplierNetwork.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navApproval)
                {
                    // Already on the approvals screen, so this entry only shows a toast.
                    Toast.makeText(ApprovalMenu.this, "Approvals", Toast.LENGTH_SHORT).show();

                }
                else if(itemId == R.id.navClaim)
                {
                    Intent nav = new Intent(ApprovalMenu.this, MyClaims.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navRelatives)
                {
                    Intent nav = new Intent(ApprovalMenu.this, MyRelatives.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navMyData)
                {
                    Intent nav = new Intent(ApprovalMenu.this, MyQR.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();
                    startActivity(nav);

                }

                else if(itemId == R.id.navLang)
                {
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // toggle the stored language and restart from login
                    if(lang == 1) {
                        editor.putString("lang", Integer.toString(2));
                        Intent nav = new Intent(ApprovalMenu.this, Login.class);
                        editor.commit();
                        ApprovalMenu.this.finish();
                        startActivity(nav);
                    }
                    else {
                        editor.putString("lang", Integer.toString(1));
                        Intent nav = new Intent(ApprovalMenu.this, Login.class);
                        editor.commit();
                        ApprovalMenu.this.finish();
                        startActivity(nav);
                    }
                }

                else if(itemId == R.id.navExit)
                {
                    // Clears every key in the preferences file, including "lang", before returning
                    // to Login.
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear().commit();


                    Intent nav = new Intent(ApprovalMenu.this, Login.class);
                    ApprovalMenu.this.finish();
                    startActivity(nav);

                }

                else if(itemId == R.id.navChat)
                {
                    // Unlike the other destinations, this one does not finish the menu, so back
                    // from the chat returns here.
                    Intent nav = new Intent(ApprovalMenu.this, Chat.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);

                    startActivity(nav);

                }
                else if(itemId == R.id.navContactUs)
                {
                    Intent nav = new Intent(ApprovalMenu.this, ContactUs.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();

                    startActivity(nav);

                }
                else if(itemId == R.id.navRaiting)
                {
                    Intent nav = new Intent(ApprovalMenu.this, AppRating.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();

                    startActivity(nav);
                }
                else if(itemId == R.id.navAbout)
                {
                    Intent nav = new Intent(ApprovalMenu.this, about.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    ApprovalMenu.this.finish();
                     startActivity(nav);

                }

                // Runs after every branch, so the drawer closes and the selection is reported as
                // handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                return true;
            }
        });

        // mainGrid must already be bound here, because setSingleEvent walks its current children.
        mainGrid = findViewById(R.id.mainGrid);
        setSingleEvent(mainGrid);
    }

    /**
     * Attaches one click listener per grid child and maps the child's index to a target screen: 0
     * opens ApprovalRequest, 1 MyApprovals, 2 BenApprovals and 3 ApprovalNeedData. Children at
     * index 4 or above get a listener that does nothing.
     */
    private  void setSingleEvent(GridLayout mainGrid){
        for(int i=0; i<mainGrid.getChildCount(); i++)
        {
            // The loop variable is copied into a final local so the anonymous listener can capture
            // it; each listener keeps its own index.
            final int finalI = i;
            // Every child of the grid must be a CardView, or this cast throws.
            CardView cardView = (CardView) mainGrid.getChildAt(i);
            cardView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    if(finalI == 0){
                        // Each target receives the same ben and lang extras, and this activity
                        // stays on the back stack.
                        Intent intent = new Intent(ApprovalMenu.this,ApprovalRequest.class);
                        intent.putExtra("ben",ben);
                        intent.putExtra("lang",lang);
                        startActivity(intent);
                    }
                    if(finalI == 1){
                        Intent intent = new Intent(ApprovalMenu.this,MyApprovals.class);
                        intent.putExtra("ben",ben);
                        intent.putExtra("lang",lang);
                        startActivity(intent);
                    }
                    if(finalI == 2){
                        Intent intent = new Intent(ApprovalMenu.this,BenApprovals.class);
                        intent.putExtra("ben",ben);
                        intent.putExtra("lang",lang);
                        startActivity(intent);
                    }
                    if(finalI == 3){
                        Intent intent = new Intent(ApprovalMenu.this,ApprovalNeedData.class);
                        intent.putExtra("ben",ben);
                        intent.putExtra("lang",lang);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
