/*
 * Shows the relatives of the beneficiary passed in the "ben" extra as a list, using one of two
 * layouts chosen by the saved "lang" preference. onCreate picks the layout, wires the toolbar back
 * button and the navigation drawer, then starts AsyncFetch. AsyncFetch calls the getBenRelatives
 * SOAP method with the beneficiary id on a background thread and pulls JSON text out of the XML
 * reply. Back on the UI thread, it turns that text into relative objects for relativesAdapter.
 * Tapping a row looks up the matching beneficiary through beneficiaryDAL and opens MyQR for it.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import omega.weja.com.customAdapter.relativesAdapter;
import omega.weja.com.dal.beneficiaryDAL;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.relative;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MyRelatives extends AppCompatActivity {
    /**
     * Beneficiary read from the launching intent. Its id is sent to the web service, and the
     * object is forwarded to each drawer destination except the language switch and exit.
     */
    beneficiary ben;
    /**
     * 1 selects the default layout and English title, 2 the _ar layout. It is passed to the other
     * screens and to relativesAdapter.
     */
    Integer lang;

    private ListView lvMyRelatives;
    private relativesAdapter brAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before AsyncFetch runs, since doInBackground reads ben.getId().
        ben = (beneficiary) getIntent().getSerializableExtra("ben");
        //Retrieve lang
        SharedPreferences pref = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String lang_setting = pref.getString("lang", null);

        // A missing or empty preference means 1, and so does a stored "1". Any other stored value,
        // such as "2", selects 2 and the _ar layout.
        if (TextUtils.isEmpty(lang_setting)) {
            lang = 1;
            setContentView(R.layout.activity_my_relatives);
            this.setTitle("Dependents");
        }
        else {
            if (lang_setting.equals("") || lang_setting.equals("1")){
                lang = 1;
                setContentView(R.layout.activity_my_relatives);
                this.setTitle("Dependents");
            }
            else {
                lang = 2;
                setContentView(R.layout.activity_my_relatives_ar);
                this.setTitle("التابعين");
            }
        }


        //onBackPress btn ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back button sits inside the toolbar layout, so it is looked up from the toolbar. It
        // only finishes this screen.
        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Navigation drawer menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer, and syncState sets the icon to
        // match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks the item at index 3 of the drawer menu as checked.
        navigationView.getMenu().getItem(3).setChecked(true);
        // Every branch below except navRelatives finishes this activity before starting the next
        // one, so this screen is not left on the back stack.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navNetwork) {
                    Intent intent = new Intent(MyRelatives.this, SupplierNetwork.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navApproval) {
                    Intent intent = new Intent(MyRelatives.this, ApprovalMenu.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navClaim) {
                    Intent intent = new Intent(MyRelatives.this, MyClaims.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navRelatives) {
                    Toast.makeText(MyRelatives.this, "Relatives", Toast.LENGTH_SHORT).show();
                }
                else if (id == R.id.navMyData) {
                    Intent intent = new Intent(MyRelatives.this, MyQR.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navLang) {
                    // Flips the stored language between "1" and "2", so lang 1 stores "2". It
                    // commits synchronously so the new value is saved before the app restarts at
                    // Login.
                    SharedPreferences.Editor edit = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    if (lang == 1) {
                        edit.putString("lang", Integer.toString(2));
                        Intent intent = new Intent(MyRelatives.this, Login.class);
                        edit.commit();
                        finish();
                        startActivity(intent);
                    } else {
                        edit.putString("lang", Integer.toString(1));
                        Intent intent = new Intent(MyRelatives.this, Login.class);
                        edit.commit();
                        finish();
                        startActivity(intent);
                    }
                }
                else if (id == R.id.navExit) {
                    // Clears every value in this preferences file, including "lang", so the next
                    // start falls back to language 1.
                    SharedPreferences.Editor edit = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    Intent intent = new Intent(MyRelatives.this, Login.class);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navChat) {
                    Intent intent = new Intent(MyRelatives.this, Chat.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navContactUs) {
                    Intent intent = new Intent(MyRelatives.this, ContactUs.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navRaiting) {
                    Intent intent = new Intent(MyRelatives.this, AppRating.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                else if (id == R.id.navAbout) {
                    Intent intent = new Intent(MyRelatives.this, about.class);
                    intent.putExtra("ben",ben);
                    intent.putExtra("lang",lang);
                    finish();
                    startActivity(intent);
                }
                // Reached after every branch, including navRelatives, which only shows a toast.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        //My relatives list
        lvMyRelatives = findViewById(R.id.lvMyRelatives);
        // The task runs once per onCreate, after lvMyRelatives is looked up; onPostExecute looks
        // the list view up again before filling it.
        AsyncFetch task = new AsyncFetch();
        task.execute();
    }

    /**
     * Fetches the relatives list. Only the result type is used: it carries the raw JSON text, or
     * null when there is no usable reply.
     */
    private class AsyncFetch extends AsyncTask<String, String, String> {
        /**
         * Shown before the request and dismissed when the result arrives. It is not cancelable, so
         * the screen stays blocked until the call finishes.
         */
        ProgressDialog pdLoading = new ProgressDialog(MyRelatives.this);
        List<relative> brArray;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            webServiceManagement ws = new webServiceManagement();

            //call web service...
            String serverName = getResources().getString(R.string.server_name);
            // The service takes a single parameter, beneficiaryID, sent as the decimal text of the
            // id; for example, id 42 is sent as "42".
            param p[] = new param[1];
            p[0] = new param("beneficiaryID", Integer.toString(ben.getId()));

            String methodName="getBenRelatives";
            String nameSpace="http://tempuri.org/";
            String soapAction="http://tempuri.org/" + methodName;
            String wsdlLocation=serverName + "/approval/approval.asmx";
            // The SOAP action is the namespace plus the method name. The endpoint is approval.asmx
            // under the server name from resources.
            String strResult = ws.getXmlResponse(nameSpace, methodName,soapAction,wsdlLocation, p);

            // An empty reply returns null, which onPostExecute treats as a connectivity failure.
            if (strResult.equals(null) || (strResult.equals(""))) {
                return null;
            }
            else{
                Document doc = null;
                Element root;
                xmlParser parser = new xmlParser();
                doc = parser.getDomElement(strResult);
                // The payload is the text of the first getBenRelativesResult element. A failed
                // parse or a missing element gives null, which is handled the same way as an empty
                // reply.
                root = doc == null ? null : (Element) doc.getElementsByTagName(methodName+"Result").item(0);
                data = root == null ? null : root.getTextContent();
                return data;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            // A fresh list is built for every result, so rows from an earlier call are not kept.
            brArray =  new ArrayList<relative>();
        pdLoading.dismiss();
        try {


            // Both null and "" count as no data and show the connectivity alert instead of the
            // list.
            if (TextUtils.isEmpty(result)){
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MyRelatives.this);
                dlgAlert.setTitle("Acces-MS");
                dlgAlert.setPositiveButton("OK",null);
                dlgAlert.setCancelable(true);
                dlgAlert.setMessage("Please check internet connectivity");

                dlgAlert.create().show();
            } else {
                // The payload must be a JSON array of objects, each with id, benCode, benName and
                // relationTypeText. For example,
                // [{"id":"7","benCode":"A1","benName":"X","relationTypeText":"Y"}] yields one
                // relative with id 7.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    relative br = new relative();
                    // getString also turns a JSON number such as 7 into "7", so the id may arrive
                    // as a number or as a string before it is parsed to int.
                    br.setId(Integer.parseInt(object.getString("id")));
                    br.setBenCode(object.getString("benCode"));
                    br.setBenName(object.getString("benName"));
                    br.setRelationTypeText(object.getString("relationTypeText"));
                    brArray.add(br);
                }

                lvMyRelatives = findViewById(R.id.lvMyRelatives);
                lvMyRelatives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // getItemAtPosition returns the adapter's item at that row, which is cast
                        // back to the relative built above.
                        relative selectedRelative = (relative) lvMyRelatives.getItemAtPosition(position);
                        beneficiaryDAL ds = new beneficiaryDAL(MyRelatives.this);
                        // The relative's id is used to fetch a full beneficiary through
                        // beneficiaryDAL. MyQR is then started without finishing this screen and
                        // without the lang extra.
                        beneficiary ben = ds.getBenByID(selectedRelative.getId());
                        Intent intent = new Intent(MyRelatives.this, MyQR.class);
                        intent.putExtra("ben", ben);
                        startActivity(intent);
                    }
                });

                // Setting the adapter shows the rows; lang is passed along with the list.
                brAdapter = new relativesAdapter(MyRelatives.this, brArray,lang);
                lvMyRelatives.setAdapter(brAdapter);
            }

        } catch (JSONException e) {
            // A malformed payload shows the exception text in a long toast and leaves the list
            // unset.
            Toast.makeText(MyRelatives.this, e.toString(), Toast.LENGTH_LONG).show();
        }
        }

    }

}
