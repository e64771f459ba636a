/*
 * Shows a screen where the beneficiary passed in the "ben" extra scores the application and leaves
 * a comment. onCreate picks the layout and title from the stored "lang" preference and wires the
 * back button and navigation drawer. It then binds the rating widgets and calls getRating to
 * prefill them. Both getRating and the submit handler call the approval web service through
 * webServiceManagement with a namespace, function name, SOAP action and parameter array. They
 * parse the reply with xmlParser and read the text of one result element, which decides the
 * outcome. The beneficiary's id keys both calls, so ben must be present before either runs.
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import omega.weja.com.entities.beneficiary;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppRating extends AppCompatActivity {

    /**
     * Beneficiary taken from the launching Intent; its id keys both service calls, and it is
     * forwarded to every screen opened from the drawer.
     */
    beneficiary ben;
    RatingBar ratingBar;
    EditText txtComment;
    Button btnSubmitRating;
    /**
     * Language code: 1 selects the default layout and title, 2 selects the "_ar" layout; it is
     * forwarded as the "lang" extra when navigating.
     */
    Integer lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary)getIntent().getSerializableExtra("ben");

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        //  restoring strings
        String language = prefs.getString("lang", null);
        // A missing or empty preference falls back to 1, "1" gives 1, and any other stored value
        // gives 2, e.g. "2" loads activity_app_rating_ar.
        if(TextUtils.isEmpty(language))
        {
            lang = 1;
            setContentView(R.layout.activity_app_rating);
            setTitle("Application Rating");
        }
        else
        {
            if(language.equals("") || language.equals("1"))
            {
                lang = 1;
                setContentView(R.layout.activity_app_rating);
                setTitle("Application Rating");
            }
            else {
                lang = 2;
                setContentView(R.layout.activity_app_rating_ar);
                setTitle("تقييم البرنامج");
            }
        }

        // Both layouts must supply toolbar, ibtnBack, drawer_layout, nav_view and the rating
        // widgets under the same ids, since the lookups below do not depend on lang.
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
        // The toggle links the drawer to the toolbar's navigation icon; syncState aligns that icon
        // with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Most destination entries finish this activity before starting the next, so back
                // from the new screen does not return here; ben and lang are carried along as
                // extras.
                int itemId = item.getItemId();
                if(itemId == R.id.navNetwork)
                {
                    Intent nav = new Intent(AppRating.this, SupplierNetwork.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navApproval)
                {
                    Intent nav = new Intent(AppRating.this, ApprovalMenu.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navClaim)
                {
                    Intent nav = new Intent(AppRating.this, MyClaims.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navRelatives)
                {
                    Intent nav = new Intent(AppRating.this, MyRelatives.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();
                    startActivity(nav);
                }
                else if(itemId == R.id.navMyData)
                {
                    Intent nav = new Intent(AppRating.this, MyQR.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();
                    startActivity(nav);

                }

                else if(itemId == R.id.navLang)
                {
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // toggle the stored language and restart from login
                    if(lang == 1) {
                        editor.putString("lang", Integer.toString(2));
                        Intent nav = new Intent(AppRating.this, Login.class);
                        editor.commit();
                        AppRating.this.finish();
                        startActivity(nav);
                    }
                    else {
                        editor.putString("lang", Integer.toString(1));
                        Intent nav = new Intent(AppRating.this, Login.class);
                        editor.commit();
                        AppRating.this.finish();
                        startActivity(nav);
                    }
                }

                else if(itemId == R.id.navExit)
                {
                    // Clearing removes every key in this preferences file, including "lang", so
                    // later screens fall back to language 1.
                    SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear().commit();


                    Intent nav = new Intent(AppRating.this, Login.class);
                    AppRating.this.finish();
                    startActivity(nav);

                }

                else if(itemId == R.id.navChat)
                {
                    Intent nav = new Intent(AppRating.this, Chat.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();

                    startActivity(nav);

                }
                else if(itemId == R.id.navContactUs)
                {
                    Intent nav = new Intent(AppRating.this, ContactUs.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();

                    startActivity(nav);

                }
                else if(itemId == R.id.navRaiting)
                {
                    // This is already the rating screen, so the entry only shows a toast and
                    // stays.
                    Toast.makeText(AppRating.this, "Raiting", Toast.LENGTH_SHORT).show();
                }
                else if(itemId == R.id.navAbout)
                {
                    Intent nav = new Intent(AppRating.this, about.class);
                    nav.putExtra("ben",ben);
                    nav.putExtra("lang",lang);
                    AppRating.this.finish();

                    startActivity(nav);

                }

                // Reached after every branch, including the toast-only one, so the drawer always
                // closes and true reports the item as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                return true;
            }
        });

        // These must be bound before getRating runs at the end of onCreate, because it writes into
        // them.
        ratingBar = findViewById(R.id.ratingBar);
        txtComment = findViewById(R.id.txtComment);
        btnSubmitRating = findViewById(R.id.btnSubmitRating);

        btnSubmitRating.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Submits the current stars and comment; the service call runs inline in this
                // click handler, and its text result decides which toast appears.
                xmlParser xP = new xmlParser();
                webServiceManagement xml_service = new webServiceManagement();
                String WS_URL =  getResources().getString( R.string.server_name ) + "/approval/approval.asmx";
                String WS_NAMESPACE = "http://tempuri.org/";
                String SOAP_ACTION = "http://tempuri.org/addMobBenAppRating";
                String FUNCTION_NAME = "addMobBenAppRating";
                param[] param = new param[3];
                param[0] = new param("benID", Integer.toString(ben.getId()));
                // The float rating is cast to int, dropping any fraction: 3.5 stars is sent as
                // "3".
                param[1] = new param("rating", Integer.toString((int)ratingBar.getRating()));
                param[2] = new param("comment", txtComment.getText().toString());


                String xml_doc  = xml_service.getXmlResponse(WS_NAMESPACE,FUNCTION_NAME,SOAP_ACTION,WS_URL,param);
                Boolean success = false;
                try{
                    Document doc = xP.getDomElement(xml_doc);
                    // Only the exact text "succeeded" in the first addMobBenAppRatingResult
                    // element counts as success. Any other text, a missing element (item(0) then
                    // gives null) or any exception leads to the failure toast.
                    NodeList nl = doc.getElementsByTagName("addMobBenAppRatingResult");
                    Node n = nl.item(0);
                    String res = n.getTextContent();

                    if(res.equals("succeeded"))
                    {
                        success = true;
                    }
                    else
                    {
                        success = false;
                    }
                }
                catch (Exception ex) {
                    success = false;

                }

                if(success)
                {
                    Toast.makeText(AppRating.this,"AppRating saved" , Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(AppRating.this,"System is not available, plz try again later" , Toast.LENGTH_LONG).show();
                }




            }
        });

        // Called last so that ratingBar and txtComment are already bound when the previous rating
        // is written into them.
        getRating();
    }


    /**
     * Fetches the beneficiary's latest stored rating and prefills the widgets; it runs
     * synchronously and leaves the widgets untouched if any step throws.
     */
    void getRating()
    {
        xmlParser xP = new xmlParser();
        webServiceManagement xml_service = new webServiceManagement();
        String WS_URL =  getResources().getString( R.string.server_name ) + "/approval/approval.asmx";
        String WS_NAMESPACE = "http://tempuri.org/";
        String SOAP_ACTION = "http://tempuri.org/getLatestBenRating";
        String FUNCTION_NAME = "getLatestBenRating";
        param[] param = new param[1];
        param[0] = new param("benID", Integer.toString(ben.getId()));


        String xml_doc  = xml_service.getXmlResponse(WS_NAMESPACE,FUNCTION_NAME,SOAP_ACTION,WS_URL,param);

        try{
            Document doc = xP.getDomElement(xml_doc);
            NodeList nl = doc.getElementsByTagName("getLatestBenRatingResult");
            Node n = nl.item(0);
            String res = n.getTextContent();

            // The literal "[]" means no earlier rating exists, so the layout defaults remain.
            if(res.equals("[]"))
            {
            }
            else
            {
                // Only the first array element is read, and its rating must be an integer string.
                // "4" shows four stars, but "4.5" makes parseInt throw; the catch swallows it, and
                // the comment stays unset because setText comes after.
                JSONArray arr = new JSONArray(res);
                JSONObject obj = arr.getJSONObject(0);

                String rating = obj.getString("rating");
                String comment = obj.getString("comment");


                ratingBar.setRating(Integer.parseInt(rating));
                txtComment.setText(comment);

            }
        }
        catch (Exception ex) {

        }

    }
}
