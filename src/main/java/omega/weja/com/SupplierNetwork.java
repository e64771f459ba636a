/*
 * Builds the search form for the supplier network and hands the chosen filters to
 * SupplierNetworkList. The language stored in shared preferences picks the English or Arabic
 * layout and title, and the navigation drawer is set up only when a beneficiary with an id other
 * than -1 was passed in. Background tasks fill the four spinners: governorates first, then areas,
 * types and specialities, which reload whenever a governorate is selected. The govID field and the
 * four result arrays are shared state: the selection listener writes govID, doInBackground reads
 * it and fills an array, and onPostExecute binds that array to its spinner on the UI thread.
 */
package omega.weja.com;

import android.app.ActionBar;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import omega.weja.com.customAdapter.areaSpinAdapter;
import omega.weja.com.customAdapter.govSpinAdapter;
import omega.weja.com.customAdapter.specialitySpinAdapter;
import omega.weja.com.customAdapter.supplierTypeSpinAdapter;
import omega.weja.com.dal.areaDAL;
import omega.weja.com.dal.governorateDAL;
import omega.weja.com.dal.specialityDAL;
import omega.weja.com.dal.supplierTypeDAL;
import omega.weja.com.entities.area;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.governorate;
import omega.weja.com.entities.speciality;
import omega.weja.com.entities.supplierType;

public class SupplierNetwork extends AppCompatActivity {
    RelativeLayout.LayoutParams layoutparams;
    ActionBar actionbar;
    /**
     * Beneficiary taken from the "ben" extra and passed on to every screen this one starts; an id
     * of -1 leaves the navigation drawer unset.
     */
    beneficiary ben;

    TextView textview ;

    /**
     * Taken from the starting intent and passed unchanged to the result list; it stays null if the
     * extra is absent.
     */
    String appReqIsActive ;

    /**
     * 1 selects the English layout and strings, 2 the Arabic ones; forwarded as the "lang" extra.
     */
    Integer lang;

    /**
     * Id of the chosen governorate, or -1 when none or a header entry is chosen; written by the
     * governorate listener and read by the background loaders.
     */
    int govID = -1;

    Spinner spnGov , spnArea , spnType , spnSpeciality;
    EditText txtSupplierName;
    CheckBox chkRecommended , chkRecentlyUpdated;
    Button btnGetProviders;

    /**
     * Filled on background threads and read only in the matching onPostExecute; a null array means
     * that load failed.
     */
    governorate[] govs ;
    area[] areas ;
    supplierType[] supTypes ;
    speciality[] specialities ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ben = (beneficiary)getIntent().getSerializableExtra("ben");
        // Language resolution: a missing or empty value, or "1", gives 1; any other string, such
        // as "2" or "x", gives 2.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        if(TextUtils.isEmpty(language)){
            lang = 1;
        }else if(language.equals("")){
            lang = 1;
        }else if (language.equals("1")) {
            lang = 1;
        }else {
            lang = 2;
        }

        if(lang == 1){
            setContentView(R.layout.activity_supplier_network);
            setTitle("Network Search");

        }else{
            setContentView(R.layout.activity_supplier_network_ar);
            setTitle("بحث الشبكة الطبية");

        }
        // The back button in the toolbar closes this screen.
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a registered beneficiary the drawer toggle and menu listener are not set up, so
        // the rest of the form works without them.
        if(ben.getId() != -1){
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            // Marks the first drawer entry as the current screen.
            MenuItem item = navigationView.getMenu().getItem(0);
            item.setChecked(true);

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            int id = menuItem.getItemId();

                            // The network entry is this screen, so it only shows a toast and opens
                            // nothing.
                            if (id == R.id.navNetwork) {
                                Toast.makeText(SupplierNetwork.this,"Network",Toast.LENGTH_SHORT).show();
                            } else if (id == R.id.navApproval) {
                                // For most entries finish() runs before the next screen starts, so
                                // Back does not return to this form.
                                Intent i = new Intent(SupplierNetwork.this, ApprovalMenu.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            } else if (id == R.id.navClaim) {
                                Intent i = new Intent(SupplierNetwork.this, MyClaims.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            } else if (id == R.id.navRelatives) {
                                Intent i = new Intent(SupplierNetwork.this, MyRelatives.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            }else if (id == R.id.navMyData) {
                                Intent i = new Intent(SupplierNetwork.this, MyQR.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            }else if (id == R.id.navLang) {
                                // Switches the stored language between "1" and "2"; commit()
                                // writes synchronously, so the new value is saved before Login
                                // starts.
                                SharedPreferences prefs = getSharedPreferences(
                                        "MY_PREFS_NAME", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();

                                if(lang == 1){
                                    editor.putString("lang", Integer.toString(2));
                                    Intent i = new Intent(SupplierNetwork.this,Login.class);
                                    editor.commit();
                                    finish();
                                    startActivity(i);
                                }else{
                                    editor.putString("lang", Integer.toString(1));
                                    Intent i = new Intent(SupplierNetwork.this,Login.class);
                                    editor.commit();
                                    finish();
                                    startActivity(i);
                                }
                            }else if (id == R.id.navExit) {
                                // Clears every stored preference, including the language, so a
                                // later start falls back to language 1.
                                SharedPreferences prefs = getSharedPreferences(
                                        "MY_PREFS_NAME", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.commit();

                                Intent i = new Intent(SupplierNetwork.this,Login.class);
                                finish();
                                startActivity(i);
                            }else if (id == R.id.navChat) {
                                // Chat is the one entry that does not call finish(), so Back from
                                // the chat returns to this form.
                                Intent i = new Intent(SupplierNetwork.this, Chat.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                startActivity(i);
                            }else if (id == R.id.navContactUs) {
                                Intent i = new Intent(SupplierNetwork.this, ContactUs.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            }else if (id == R.id.navRaiting) {
                                Intent i = new Intent(SupplierNetwork.this, AppRating.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            }else if (id == R.id.navAbout) {
                                Intent i = new Intent(SupplierNetwork.this, about.class);
                                i.putExtra("ben", ben);
                                i.putExtra("lang", lang);
                                finish();
                                startActivity(i);
                            }

                            // The drawer closes after any entry; returning true shows the item as
                            // selected.
                            DrawerLayout drawer = findViewById(R.id.drawer_layout);
                            drawer.closeDrawer(GravityCompat.START);
                            return true;
                        }

                    }
            );
        }

        appReqIsActive = getIntent().getStringExtra("appReqIsActive");


        spnGov = findViewById(R.id.spnGov);
        spnArea = findViewById(R.id.spnArea);

        spnGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Ids of 0 or below, such as a header entry, reset govID to -1; e.g. id 0 gives
                // -1, id 7 gives 7.
                governorate obj = (governorate) parent.getItemAtPosition(position);

                if(obj.getId() > 0 ) {
                    govID = obj.getId();
                } else {
                    govID = -1;
                }

                // All three dependent lists reload for the new governorate. AsyncTask.execute runs
                // tasks one after another, and each task reads govID only when its doInBackground
                // starts.
                new AsyncGetArea().execute();
                new AsyncGetType().execute();
                new AsyncGetSpeciality().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnType = findViewById(R.id.spnType);

        // First loads of types and specialities, made while govID is still -1, so they are not
        // filtered by governorate; a governorate selection loads them again.
        new AsyncGetType().execute();

        spnSpeciality = findViewById(R.id.spnSpeciality);
        new AsyncGetSpeciality().execute();


        txtSupplierName = findViewById(R.id.txtSupplierName);
        chkRecommended = findViewById(R.id.chkRecommended);
        chkRecentlyUpdated = findViewById(R.id.chkRecentlyUpdated);

        btnGetProviders = findViewById(R.id.btnGetProviders);

        // Builds the search request only from what the spinners show now; text, ids and flags go
        // to SupplierNetworkList as extras.
        btnGetProviders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String supplierName =  txtSupplierName.getText().toString();
               // This local govID reads the spinner directly and shadows the field. Negative ids,
               // or no selection when the list failed to load, are sent as 0.
               int govID = spnGov.getSelectedItem() == null ? 0 : ((governorate) spnGov.getSelectedItem()).getId() ;

                if(govID < 0 ){
                    govID = 0 ;
                }

               int areaID = 0 ;
                // The catch covers an area spinner with no adapter or no selection, which would
                // make the cast call fail; such cases send area 0.
                try {
                     areaID = ((area) spnArea.getSelectedItem()).getId();

                }catch (Exception ex){ areaID = 0 ;}
                if(areaID < 0 ) areaID = 0 ;

                // Type and speciality ids below 0, or no selection, are likewise sent as 0.
                int typeID = spnType.getSelectedItem() == null ? 0 : ((supplierType) spnType.getSelectedItem()).getId();
                if(typeID < 0 ) typeID = 0 ;

                int specializationId = spnSpeciality.getSelectedItem() == null ? 0 : ((speciality) spnSpeciality.getSelectedItem()).getId();
                if(specializationId < 0 ) specializationId = 0 ;

                // ben and lang go with the request so the result screen keeps the same beneficiary
                // and language.
                Intent intent = new Intent(SupplierNetwork.this , SupplierNetworkList.class);
                intent.putExtra("ben", ben);
                intent.putExtra("lang", lang);

                intent.putExtra("govID",govID);
                intent.putExtra("areaID",areaID);
                intent.putExtra("typeID",typeID);
                intent.putExtra("specialityID",specializationId);
                intent.putExtra("supplierName",supplierName);
                intent.putExtra("appReqIsActive",appReqIsActive);

                // Both flags are sent as the strings "true" or "false", not as booleans.
                if (chkRecommended.isChecked())
                    intent.putExtra("recommended", "true");
                else
                    intent.putExtra("recommended", "false");

                if (chkRecentlyUpdated.isChecked())
                    intent.putExtra("recentlyUpdated", "true");
                else
                    intent.putExtra("recentlyUpdated","false");



                // This form is not finished here, so Back from the results returns to it with the
                // filters kept.
                startActivity(intent);


            }
        });

        // The governorate load starts last. Setting its adapter lets the spinner report a
        // selection, which in turn reloads the dependent lists.
        new AsyncGetGov().execute();


    }
    /**
     * Loads the speciality list for the current govID in the background and binds it to the
     * speciality spinner.
     */
    private class AsyncGetSpeciality extends AsyncTask<String , String , String> {
        /**
         * The dialog is created when the task object is built on the UI thread. It cannot be
         * cancelled, so input is blocked until onPostExecute dismisses it.
         */
        ProgressDialog pdLoading = new ProgressDialog(SupplierNetwork.this);
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            //this method will be running on UI thread

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }
        @Override
        protected String doInBackground(String... params) {

            // A positive govID filters by governorate; otherwise null is passed in its place.
            if(govID > 0) {
                specialityDAL specDal = new specialityDAL(SupplierNetwork.this,govID,null,lang);
                specialities = specDal.getAllSpecialitiesComboHeader();
            } else {
                specialityDAL specDal = new specialityDAL(SupplierNetwork.this,null,null,lang);
                specialities = specDal.getAllSpecialitiesComboHeader();
            }

            // An empty string marks a failed load, which onPostExecute checks for.
            if(specialities == null){
                return "";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result){
            // Dismissed before the result is checked, so the dialog closes on success and on
            // failure alike.
            pdLoading.dismiss();
            try {
                if (result.equals("ok")) {

                    specialitySpinAdapter adapter = new specialitySpinAdapter(
                            SupplierNetwork.this,
                            android.R.layout.simple_spinner_item,
                            specialities,lang);

                    spnSpeciality.setAdapter(adapter);
                } else {
                    // A null adapter empties the spinner; the search button then finds no
                    // selection and sends speciality 0.
                    spnSpeciality.setAdapter(null);
                }
            } catch (Exception ex) {
                // Any error while binding the list is shown as a long toast instead of ending the
                // screen.
                Toast.makeText(SupplierNetwork.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Loads supplier types for the current govID in the background and binds them to the type
     * spinner.
     */
    private class AsyncGetType extends AsyncTask<String , String , String> {
        ProgressDialog pdLoading = new ProgressDialog(SupplierNetwork.this);
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            //this method will be running on UI thread

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }
        @Override
        protected String doInBackground(String... params) {

            // Same filter rule as specialities, but the language goes only to the adapter, not to
            // the DAL.
            if(govID > 0 ) {
                supplierTypeDAL supplierTypeDal = new supplierTypeDAL(SupplierNetwork.this,govID,null);
                supTypes = supplierTypeDal.getSupplierTypeComboHeader();
            } else {
                supplierTypeDAL supplierTypeDal = new supplierTypeDAL(SupplierNetwork.this,null,null);
                supTypes = supplierTypeDal.getSupplierTypeComboHeader();
            }

            // A null result leads to an empty string, which makes onPostExecute clear the type
            // spinner.
            if(supTypes == null){
                return "";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result){
            // Dismissed first so the dialog closes whatever the outcome.
            pdLoading.dismiss();
            try {
                if (result.equals("ok")) {

                    supplierTypeSpinAdapter adapter = new supplierTypeSpinAdapter(
                            SupplierNetwork.this,
                            android.R.layout.simple_spinner_item,
                            supTypes,lang);

                    spnType.setAdapter(adapter);
                } else {
                    // With no adapter the search sends type 0.
                    spnType.setAdapter(null);
                }
            } catch (Exception ex) {
                // Binding errors appear as a toast.
                Toast.makeText(SupplierNetwork.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Loads the areas of the current governorate in the background and binds them to the area
     * spinner.
     */
    private class AsyncGetArea extends AsyncTask<String , String , String> {
        ProgressDialog pdLoading = new ProgressDialog(SupplierNetwork.this);
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            //this method will be running on UI thread

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }
        @Override
        protected String doInBackground(String... params) {

            // only areas that contain providers of the selected governorate
            areaDAL areadb = new areaDAL(SupplierNetwork.this);
            // govID is passed unchanged, including -1 when no governorate is chosen.
            areas = areadb.getGovAreasByExistingProvComboHeader(govID);

            // A null list is treated as a failed load.
            if(areas == null){
                return "";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result){
            // The dialog closes before the result is checked.
            pdLoading.dismiss();
            try {
                if (result.equals("ok")) {

                    // Areas use the app's own spinner_item layout, unlike the types and
                    // specialities.
                    areaSpinAdapter adapter = new areaSpinAdapter(
                            SupplierNetwork.this,
                            R.layout.spinner_item,
                            areas ,lang);

                    spnArea.setAdapter(adapter);
                } else {
                    // A cleared area spinner leads the search button's catch to send area 0.
                    spnArea.setAdapter(null);
                }
            } catch (Exception ex) {
                Toast.makeText(SupplierNetwork.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Loads the governorate list that drives every other spinner; it runs once, from the end of
     * onCreate.
     */
    private class AsyncGetGov extends AsyncTask<String , String , String> {
        ProgressDialog pdLoading = new ProgressDialog(SupplierNetwork.this);
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            //this method will be running on UI thread

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }
        @Override
        protected String doInBackground(String... params) {

            governorateDAL govdb = new governorateDAL(SupplierNetwork.this);
            // A null array here is reported as a connection problem, not as an empty list.
            govs = govdb.getAllGovernoratesComboHeader();
            if(govs == null){
                return "";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result){
            // The dialog closes before the result is handled.
            pdLoading.dismiss();
            try {
                if (result.equals("ok")) {

                    govSpinAdapter adapter = new govSpinAdapter(
                            SupplierNetwork.this,
                            R.layout.spinner_item,
                            govs ,lang);

                    // Setting this adapter is what starts the selection callback, which reloads
                    // areas, types and specialities.
                    spnGov.setAdapter(adapter);
                } else {
                    // On failure the governorate spinner keeps no adapter and the user gets a
                    // non-cancelable alert; the search then sends governorate 0.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SupplierNetwork.this);

                    builder.setTitle("Maven Care");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.setMessage("Please check your internet connection");

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch (Exception ex) {
                // Binding errors are shown as a long toast.
                Toast.makeText(SupplierNetwork.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
