/*
 * Shows the providers that match a search whose filters arrive in the launching intent, and opens
 * a provider's detail screen when a row is tapped. onCreate reads the beneficiary, the filters and
 * the stored language, wires the list's click handler and then starts AsyncFetch. AsyncFetch sends
 * the filters to the getSuppliersBranchesJson SOAP method on a background thread. It then turns
 * the JSON array in the reply into provider objects and binds them through providerListAdapter.
 * The click handler reads those same provider objects back out of the list and copies their fields
 * into the intent for supplierData.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import omega.weja.com.customAdapter.providerListAdapter;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.provider;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierNetworkList extends AppCompatActivity {

    /**
     * Set to 1 or 2 in onCreate. It picks the layout and title here and is also passed to the
     * adapter and to supplierData.
     */
    Integer lang;
    beneficiary ben;
    private ListView lvProvider;
    private providerListAdapter plAdapter;
    String appReqIsActive;
    /**
     * Each filter defaults to 0 when the intent lacks the extra. Each is sent to the service as a
     * decimal string, so 0 becomes "0".
     */
    int govID = 0, areaID = 0, typeID = 0, specialityID = 0;
    String supplierName = "", recommended = "", recentlyUpdated = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary) getIntent().getSerializableExtra("ben");
        SharedPreferences prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String lng = prefs.getString("lang", null);
        // A null, empty or "1" preference gives 1, and any other stored value, such as "2", gives
        // 2.
        if (TextUtils.isEmpty(lng))
            lang = 1;
        else if (lng.equals("") || lng.equals("1"))
            lang = 1;
        else
            lang = 2;
        // This value is not used on this screen. It is only passed on unchanged to supplierData.
        appReqIsActive = getIntent().getStringExtra("appReqIsActive");
        if (lang == 1) {
            setContentView(R.layout.activity_supplier_network_list);
            this.setTitle("Provider List");
        } else {
            setContentView(R.layout.activity_supplier_network_list_ar);
            this.setTitle("قائمة مقدمى الخدمة");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);

        // perform back action
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The filters must be stored before AsyncFetch is started at the end of onCreate, because
        // doInBackground reads these fields.
        govID = getIntent().getIntExtra("govID", 0);
        areaID = getIntent().getIntExtra("areaID", 0);
        typeID = getIntent().getIntExtra("typeID", 0);
        specialityID = getIntent().getIntExtra("specialityID", 0);
        // getStringExtra returns null when the extra is absent, so the empty-string initializers
        // above do not survive a missing extra.
        supplierName = getIntent().getStringExtra("supplierName");
        recommended = getIntent().getStringExtra("recommended");
        recentlyUpdated = getIntent().getStringExtra("recentlyUpdated");

        lvProvider = findViewById(R.id.lvProvider);
        lvProvider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after onPostExecute has set the adapter, so every clicked item
                // is one of the provider objects built there.
                provider p = (provider) lvProvider.getItemAtPosition(position);

                // Each provider field goes in as its own extra, and the map URL travels under the
                // key "location". Latitude, longitude and the recommended flag are parsed but not
                // passed on.
                Intent intent = new Intent(SupplierNetworkList.this, supplierData.class);
                intent.putExtra("ben", ben);
                intent.putExtra("lang", lang);

                intent.putExtra("id", p.getProviderID());
                intent.putExtra("mainProviderID", p.getMainProviderID());
                intent.putExtra("name", p.getName());
                intent.putExtra("tel", p.getTel());
                intent.putExtra("type", p.getType());
                intent.putExtra("gov", p.getGov());
                intent.putExtra("area", p.getArea());
                intent.putExtra("address", p.getAddress());
                intent.putExtra("location", p.getGoogleMapURL());
                intent.putExtra("speciality", p.getSpeciality());
                intent.putExtra("academicDegree", p.getAcademicDegree());
                intent.putExtra("category", p.getCategory());
                intent.putExtra("appReqIsActive", appReqIsActive);
                intent.putExtra("insuranceRating", p.getInsuranceRating());

                startActivity(intent);
            }
        });

        // Load the provider list
        new AsyncFetch().execute();

    }

    private class AsyncFetch extends AsyncTask<String, String, String> {

        /**
         * Created together with the task on the UI thread, so one dialog belongs to each
         * execution.
         */
        ProgressDialog pdLoading = new ProgressDialog(SupplierNetworkList.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            webServiceManagement wb = new webServiceManagement();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "getSuppliersBranchesJson";
            String SOAP_ACTION = "http://tempuri.org/" + "getSuppliersBranchesJson";
            String serverName = getResources().getString(R.string.server_name);
            // The base address comes from a string resource, and the service path is appended to
            // it.
            String URL = serverName + "/supplier/supplierWS.asmx";

            param[] par = new param[8];
            par[0] = new param("name", supplierName);
            par[1] = new param("supType", Integer.toString(typeID));
            par[2] = new param("govID", Integer.toString(govID));
            par[3] = new param("areaID", Integer.toString(areaID));
            par[4] = new param("speciality", Integer.toString(specialityID));
            // The row limit is fixed at 5000 for every search.
            par[5] = new param("numOfRows", Integer.toString(5000));
            par[6] = new param("recommended", recommended);
            par[7] = new param("recentlyUpdated", recentlyUpdated);
            String xmlString = wb.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, URL, par);
            // An empty reply becomes null, which onPostExecute reports as a connectivity problem.
            if (xmlString.equals(null) || xmlString.equals(""))
                return null;
            xmlParser parser = new xmlParser();
            // Only the first matching element is read. The JSON array arrives as its text content.
            // A reply without it (a fault) counts as no response.
            try {
                return parser.getDomElement(xmlString).getElementsByTagName("getSuppliersBranchesJsonResult")
                        .item(0).getTextContent();
            } catch (NullPointerException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first so the dialog closes on every path, including the null-result early
            // return.
            pdLoading.dismiss();
            List<provider> data = new ArrayList<>();
            pdLoading.dismiss();
            // A null result covers both an empty reply and a reply without the result element.
            if (result == null) {
                Toast.makeText(SupplierNetworkList.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // The result text must be a JSON array. Otherwise the JSONException below shows
                // its text in a toast and the list stays empty.
                JSONArray jArray = new JSONArray(result);

                // Extract data from json and store into ArrayList as class objects
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    provider p = new provider();
                    // The ids arrive as strings and are parsed to int. A missing key makes
                    // getString throw JSONException, which abandons the whole list.
                    p.setProviderID(Integer.parseInt(json_data.getString("id")));
                    p.setMainProviderID(Integer.parseInt(json_data.getString("mainProviderID")));
                    p.setName(json_data.getString("name"));
                    p.setType(json_data.getString("typeName"));


                    // org.json's getString turns a JSON null into the text "null". It is mapped to
                    // "" so that, for example, {"govName": null} shows as blank.
                    String gov = json_data.getString("govName");
                    if (gov.equals("null"))
                        gov = "";
                    p.setGov(gov);

                    String area = json_data.getString("areaName");
                    if (area.equals("null"))
                        area = "";
                    p.setArea(area);

                    // Address, phone and map URL are not normalized, so a JSON null reaches the
                    // provider as "null".
                    p.setAddress(json_data.getString("address"));
                    p.setTel(json_data.getString("tel"));
                    p.setGoogleMapURL(json_data.getString("googleMapURL"));

                    String speciality = json_data.getString("speciality");
                    if (speciality.equals("null"))
                        speciality = "";
                    p.setSpeciality(speciality);

                    // The academic degree is always read from the academicDegreeAr key, whatever
                    // the language setting.
                    String academicDegree = json_data.getString("academicDegreeAr");
                    if (academicDegree.equals("null"))
                        academicDegree = "";
                    p.setAcademicDegree(academicDegree);

                    String category = json_data.getString("category");
                    if (category.equals("null"))
                        category = "";
                    p.setCategory(category);

                    String insuranceRating = json_data.getString("insuranceRating");
                    // The rating is set only when it is present and parses as an integer. A value
                    // such as "4.5" is silently skipped and leaves the provider's default.
                    if (!insuranceRating.equals("null")) {
                        try {
                            p.setInsuranceRating(Integer.parseInt(insuranceRating));
                        } catch (Exception e) {
                        }
                    }

                    // Only the exact text "true" marks a provider recommended. "false", "null" or
                    // "1" all give false.
                    if (json_data.getString("recommended").equals("true"))
                        p.setRecommended(true);
                    else
                        p.setRecommended(false);

                    // Coordinates follow the same rule as the rating: they are set only if present
                    // and parseable, and a bad value is ignored.
                    String latitude = json_data.getString("latitude");
                    if (!latitude.equals("null")) {
                        try {
                            p.setLatitude(Double.parseDouble(latitude));
                        } catch (Exception e) {
                        }
                    }


                    String longitude = json_data.getString("longitude");
                    if (!longitude.equals("null")) {
                        try {
                            p.setLongitude(Double.parseDouble(longitude));
                        } catch (Exception e) {
                        }
                    }

                    data.add(p);
                }

                // Setup and hand over data to the list view
                lvProvider = findViewById(R.id.lvProvider);
                // A fresh adapter replaces any earlier one, and it receives lang for its own
                // display choices.
                plAdapter = new providerListAdapter(SupplierNetworkList.this, data, lang);
                lvProvider.setAdapter(plAdapter);
            } catch (JSONException e) {
                Toast.makeText(SupplierNetworkList.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
