/*
 * Shows the claim history of the beneficiary passed in the "ben" extra, or of one of their
 * relatives. onCreate reads the stored language, picks the English or Arabic layout, wires the
 * toolbar back button and the navigation drawer, and fills a relative spinner from relativeDAL.
 * Pressing the get-claims button copies the spinner's selection into relativeBen and starts
 * AsyncFetch. AsyncFetch calls the getBeneficiaryClaims web operation off the UI thread, then
 * turns the returned JSON array into benClaim objects and binds them to the list. The fields
 * relativeBen, lang and ben are the state the activity shares with the task.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import omega.weja.com.customAdapter.benClaimAdapter;
import omega.weja.com.customAdapter.relativeSpinAdapter;
import omega.weja.com.dal.relativeDAL;
import omega.weja.com.entities.benClaim;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.relative;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MyClaims extends AppCompatActivity {
    /**
     * 1 means English and 2 any other stored language; set once in onCreate, then passed to the
     * adapters and to every activity the drawer opens with extras.
     */
    Integer lang;
    /**
     * The logged-in beneficiary taken from the intent; onCreate calls ben.getId() without a check,
     * so the extra must be present.
     */
    beneficiary ben;
    /**
     * Rewritten from the spinner on each button press and read later by doInBackground; null when
     * the spinner has no adapter.
     */
    relative relativeBen;
    Spinner spnRelatives;
    Button btnGetClaims;

    private ListView lvBenClaims;
    private benClaimAdapter bcAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent prevIntent = getIntent();
        // getSerializableExtra returns a deserialized object, so changes made here are not seen by
        // the caller's instance.
        ben = (beneficiary) prevIntent.getSerializableExtra("ben");

//region Create Ui according to current language
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String restoredText = prefs.getString("lang", null);
        // A missing or empty preference means English; "1" also means English, and any other value
        // selects Arabic. For example, a stored "2" gives lang 2 and the _ar layout.
        if (TextUtils.isEmpty(restoredText)) {
            lang = 1;
        } else {
            if (restoredText.equals("") || restoredText.equals("1")) {
                lang = 1;
            }
            else {
                lang = 2;
            }
        }
        if(lang==1)
        {
            setContentView(R.layout.activity_my_claims);
            this.setTitle("History");
        }
        else
        {
            setContentView(R.layout.activity_my_claims_ar);
            this.setTitle("الإستهلاكات");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClaims.this.finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks the third drawer entry (index 2) as this screen's current item; the index depends
        // on the order of the menu resource.
        navigationView.getMenu().getItem(2).setChecked(true);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.navNetwork:
                    {
                        Intent intent = new Intent(MyClaims.this, SupplierNetwork.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        // Each drawer destination finishes this activity before starting the next,
                        // so screens replace each other instead of stacking, and Back does not
                        // return here.
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navApproval:
                    {
                        Intent intent = new Intent(MyClaims.this, ApprovalMenu.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navLang:
                    {
                        // Flips the stored language between "1" and "2" and restarts at Login;
                        // commit writes synchronously, so the new value is on disk before this
                        // activity finishes.
                        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                        if(lang==1)
                        {
                            editor.putString("lang", Integer.toString(2));
                            Intent intent = new Intent(MyClaims.this, Login.class);
                            editor.commit();
                            finish();
                            startActivity(intent);

                        }
                        else
                        {
                            editor.putString("lang", Integer.toString(1));
                            Intent intent = new Intent(MyClaims.this, Login.class);
                            editor.commit();
                            finish();
                            startActivity(intent);
                        }
                        break;
                    }
                    case R.id.navExit:
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                        // clear removes every key in MY_PREFS_NAME, including lang, so the next
                        // screen that reads it falls back to English.
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(MyClaims.this, Login.class);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navChat:
                    {
                        Intent intent = new Intent(MyClaims.this, Chat.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navContactUs:
                    {
                        Intent intent = new Intent(MyClaims.this, ContactUs.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navRaiting:
                    {
                        Intent intent = new Intent(MyClaims.this, AppRating.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navAbout:
                    {
                        Intent intent = new Intent(MyClaims.this, about.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navClaim:
                    {
                        Toast.makeText(MyClaims.this,"Chat",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case R.id.navRelatives:
                    {
                        Intent intent = new Intent(MyClaims.this, MyRelatives.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navMyData:
                    {
                        Intent intent = new Intent(MyClaims.this, MyQR.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                }

                // Runs for every selected item, including ids no case matches; returning true
                // marks the item as selected.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }

        });
//endregion
        lvBenClaims=findViewById(R.id.lvBenClaims);
        spnRelatives=findViewById(R.id.spnRelatives);
        relativeDAL relDAL=new relativeDAL(this,lang);
        // A null result is taken to mean the relatives could not be loaded: the spinner then gets
        // no adapter, getSelectedItem later returns null, and AsyncFetch falls back to the main
        // beneficiary.
        relative[] relativesItems=relDAL.getBenRelativesComboHeader(ben.getId());
        if(relativesItems!=null)
        {
            relativeSpinAdapter benRelativesAdapter=new relativeSpinAdapter(this,R.layout.spinner_item,relativesItems,lang);
            spnRelatives.setAdapter(benRelativesAdapter);
        }
        else
        {
            AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Acme Health");
            alertDialogBuilder.setPositiveButton("OK",null);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Please check your internet connection");
            AlertDialog alertDialog=alertDialogBuilder.create();
            alertDialog.show();
        }
        btnGetClaims=findViewById(R.id.btnGetClaims);
        btnGetClaims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at press time, so changing the spinner after pressing does
                // not affect a fetch that is already running.
                relativeBen = (relative) spnRelatives.getSelectedItem();
                // An AsyncTask instance can execute only once, so each press builds a new one; two
                // quick presses start two fetches, and the later one to finish sets the list.
                new AsyncFetch().execute();
            }
        });

    }

    /**
     * The background step returns the raw JSON text, or null, and onPostExecute parses it on the
     * UI thread. The dialog is not cancelable, so it blocks input until the reply arrives.
     */
    private class AsyncFetch extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed in the click handler, which runs on the UI thread, so
         * the dialog is tied to this activity.
         */
        ProgressDialog pdLoading = new ProgressDialog(MyClaims.this);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result=null;
            String wsResult=null;
            int benId=0;
            // An id above 0 means a real relative was picked. Zero or less, such as a header
            // entry, or no list at all, falls back to the main beneficiary, so a header with id 0
            // fetches the beneficiary's own claims.
            if (relativeBen != null && relativeBen.getId()>0){
                benId=relativeBen.getId();
            }
            else {
                benId=ben.getId();
            }
            webServiceManagement WebServiceManagementObj=new webServiceManagement();
            String serverName=getResources().getString(R.string.server_name);
            param p[]=new param[1];
            // The service takes a single beneficiaryID parameter as decimal text; benId 57 is sent
            // as "57".
            p[0]=new param("beneficiaryID",Integer.toString(benId));
            // The endpoint is the server_name string resource followed by
            // "/approval/approval.asmx"; the namespace, operation name and SOAP action are passed
            // separately.
            result=WebServiceManagementObj.getXmlResponse("http://tempuri.org/","getBeneficiaryClaims","http://tempuri.org/getBeneficiaryClaims",serverName +"/approval/approval.asmx",p);
            // When the reply is empty, wsResult stays null and onPostExecute leaves the list as it
            // was.
            if(!result.equals(null) && !result.equals(""))
            {
                xmlParser parser=new xmlParser();
                Document doc=parser.getDomElement(result);
                // getDomElement's result is checked for null before it is searched.
                NodeList resultNodes=doc==null ? null : doc.getElementsByTagName("getBeneficiaryClaimsResult");
                // The text of the first getBeneficiaryClaimsResult element is a JSON array of
                // claims; a reply without it counts as empty.
                wsResult=resultNodes==null || resultNodes.getLength()==0 ? null : resultNodes.item(0).getTextContent();
            }
            return wsResult;
        }
        @Override
        protected void onPostExecute(String result){

            //this method will be running on UI thread

            pdLoading.dismiss();
            // A new list is built on each run, so earlier results are replaced rather than
            // appended to.
            List<benClaim> data=new ArrayList<>();

            pdLoading.dismiss();
            try{
                // A null or empty result skips rebinding without any message, so the claims from
                // an earlier fetch stay on screen.
                if(result != null && !result.equals("")) {
                    JSONArray jArray = new JSONArray(result);
                    // Extract data from json and store into ArrayList as class objects
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        benClaim benClaimsData=new benClaim();
                        // getString returns the value as text even if the JSON holds a number, and
                        // parseInt turns it back into an int.
                        benClaimsData.setClaimID(Integer.parseInt(json_data.getString("claimID")));
                        benClaimsData.setProcedureArabic(json_data.getString("procedureArabic"));
                        String procedureDescription=json_data.getString("procedureDescription");
                        // A JSON null read with getString comes back as the four-letter text
                        // "null", so it is shown as an empty description.
                        if(procedureDescription.equals("null")){
                            procedureDescription="";
                        }
                        benClaimsData.setProcedureDescription(procedureDescription);
                        benClaimsData.setProviderName(json_data.getString("supplierName"));

                        // Expects a local date-time without zone, read in the device's default
                        // time zone; Locale.ENGLISH keeps the parsing independent of the device
                        // language.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        Date date=null;
                        try {
                            // parse(String) reads from the start of the text and ignores anything
                            // after a match, such as fractional seconds. A parse failure leaves
                            // date null, and the claim is still added.
                            date = format.parse(json_data.getString("startDate"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        benClaimsData.setStartDate(date);

                        data.add(benClaimsData);
                    }

                    // Show the claims in the list
                    lvBenClaims = findViewById(R.id.lvBenClaims);
                    // Each successful run replaces the adapter, so the list always shows exactly
                    // the latest reply.
                    bcAdapter = new benClaimAdapter(MyClaims.this, data,lang);
                    lvBenClaims.setAdapter(bcAdapter);
                }
            }
            catch (JSONException e) {
                // Any malformed field aborts the whole loop before the adapter is set, so none of
                // the claims are shown; the exception text appears in a long toast.
                Toast.makeText(MyClaims.this, e.toString(), Toast.LENGTH_LONG).show();
            }

        }

    }
}
