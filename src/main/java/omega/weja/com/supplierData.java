/*
 * Shows one provider's details, all taken from extras on the launching intent. It also lets the
 * user act on that provider: start an approval request, open the stored location, rate the
 * provider and dial one of its phone numbers. Ratings go through supplierRatingDAL, keyed by the
 * "id" extra and the beneficiary id. The language preference picks the title and either the
 * English or the Arabic layout.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import omega.weja.com.customAdapter.phoneListAdapter;
import omega.weja.com.dal.supplierRatingDAL;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.provider;

public class supplierData extends AppCompatActivity {

    beneficiary ben;
    Integer lang;
    Button btnApprovalRequest;
    RatingBar ratingBarIndicator;
    RatingBar ratingBar;
    Button btnSubmitRating;
    /**
     * Taken from the "id" extra, -1 when absent; used only as the key for reading and saving this
     * beneficiary's rating, while "mainProviderID" is what is shown and sent to ApprovalRequest.
     */
    int supplierID;
    ListView lstTel;
    /**
     * Only the exact string "true" selects the path that fills an existing ApprovalRequest screen;
     * null or any other value starts a new ApprovalRequest with a provider object.
     */
    String appReqIsActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-------------------------- Link To Beneficiary object ---------------------------

        ben = (beneficiary)getIntent().getSerializableExtra("ben");

        //-------------------------- Read English/Arabic Settings ---------------------------
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        if (TextUtils.isEmpty(language)) {
            lang = 1;
        } else if (language.equals("") || language.equals("1")) {
            lang = 1;
        } else {
            lang = 2;
        }

        supplierID = getIntent().getIntExtra("id", -1);

        appReqIsActive = getIntent().getStringExtra("appReqIsActive");

        //-----------------------------------------------------------------------------------
        if (lang == 1) {
            this.setTitle("Provider Details");
            // The later findViewById calls run against whichever layout is set here, so both
            // layouts need the same view ids.
            setContentView(R.layout.activity_supplier_data);
        } else {
            this.setTitle("بيانات مقدم الخدمة");
            setContentView(R.layout.activity_supplier_data_ar);
        }

        //---------------------------- Toolbar -----------------------

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //--------------------------------------------------------------------------------
        TextView lblTitle = findViewById(R.id.lblTitle);
        TextView lblSpeciality = findViewById(R.id.lblSpeciality);
        TextView lblDetails = findViewById(R.id.lblDetails);
        TextView lblIDVal = findViewById(R.id.lblIDVal);
        TextView lblNameVal = findViewById(R.id.lblNameVal);
        TextView lblTypeVal = findViewById(R.id.lblTypeVal);
        TextView lblGovVal = findViewById(R.id.lblGovVal);
        TextView lblAreaVal = findViewById(R.id.lblAreaVal);
        TextView lblAddressVal = findViewById(R.id.lblAddressVal);
        TextView lblAcademicDegreeVal = findViewById(R.id.lblAcademicDegreeVal);
        TextView lblCategoryVal = findViewById(R.id.lblCategoryVal);

        ImageView imgLocation = findViewById(R.id.imgLocation);

        lstTel = findViewById(R.id.lstTel);


        //----------------------------- Brings new Approval request ---------------------------------------------

        btnApprovalRequest = findViewById(R.id.btnApprovalRequest);
        btnApprovalRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appReqIsActive != null){
                    // This path writes straight into ApprovalRequest's static views, so it relies
                    // on those views already existing; FLAG_ACTIVITY_REORDER_TO_FRONT then brings
                    // that instance forward instead of creating another.
                    if (appReqIsActive.equals("true")){
                        Intent intent = new Intent(supplierData.this, ApprovalRequest.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // A missing mainProviderID extra shows as "-1" in the request's provider
                        // field.
                        ApprovalRequest.txtProviderID.setText(Integer.toString(getIntent().getIntExtra("mainProviderID", -1)));   // ID
                        ApprovalRequest.txtProvider.setText((getIntent().getStringExtra("name")));   // name
                        ApprovalRequest.spnProvType.setSelection(ApprovalRequest.getSupTypeSpinIndex(ApprovalRequest.spnProvType, getIntent().getStringExtra("type"))); //  type
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(supplierData.this, ApprovalRequest.class);
                        intent.putExtra("ben", ben);

                        // The new request gets a provider carrying only ID, name and type, sent as
                        // the serializable extra "prov" together with the beneficiary.
                        provider prov = new provider();

                        prov.setProviderID(getIntent().getIntExtra("mainProviderID", -1));
                        prov.setName(getIntent().getStringExtra("name"));
                        prov.setType(getIntent().getStringExtra("type"));

                        intent.putExtra("prov", prov);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(supplierData.this, ApprovalRequest.class);
                    intent.putExtra("ben", ben);

                    provider prov = new provider();

                    prov.setProviderID(getIntent().getIntExtra("mainProviderID", -1));
                    prov.setName(getIntent().getStringExtra("name"));
                    prov.setType(getIntent().getStringExtra("type"));

                    intent.putExtra("prov", prov);
                    startActivity(intent);
                }
            }
        });
        //-------------------------------------------------------------------------------------------------------

        lblTitle.setText(getIntent().getStringExtra("name"));
        lblSpeciality.setText(getIntent().getStringExtra("speciality"));
        // The three values are joined with " - " and then read as HTML; a missing extra appears as
        // the text "null" through string concatenation.
        lblDetails.setText(Html.fromHtml(getIntent().getStringExtra("gov") + " - " + getIntent().getStringExtra("area") + " - " + getIntent().getStringExtra("address")));

        // Here a missing mainProviderID shows as "0", unlike the -1 default used for the approval
        // request.
        lblIDVal.setText(Integer.toString(getIntent().getIntExtra("mainProviderID", 0)));
        lblTypeVal.setText(getIntent().getStringExtra("type"));
        lblGovVal.setText(getIntent().getStringExtra("gov"));
        lblAreaVal.setText(getIntent().getStringExtra("area"));
        lblAddressVal.setText(getIntent().getStringExtra("address"));


        // The listener runs on every touch event it receives. An empty location or the literal
        // string "null" only shows a toast, and any other value is opened as a URI with
        // ACTION_VIEW. Returning false leaves the event unconsumed.
        imgLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getIntent().getStringExtra("location") != null){
                    if (getIntent().getStringExtra("location").equals("") || getIntent().getStringExtra("location").equals("null")){
                        Toast msg = Toast.makeText(supplierData.this,"Location not set", Toast.LENGTH_LONG);
                        msg.show();
                    } else {
                        Uri gmmIntentUri = Uri.parse(getIntent().getStringExtra("location"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                } else {
                    Toast msg = Toast.makeText(supplierData.this,"Location not set", Toast.LENGTH_LONG);
                    msg.show();
                }
                return false;
            }
        });

        lblAcademicDegreeVal.setText(getIntent().getStringExtra("academicDegree"));
        lblCategoryVal.setText(getIntent().getStringExtra("category"));

        //------------------------- Insurance rating -------------------------
        ratingBarIndicator = findViewById(R.id.ratingBarIndicator);
        ratingBar = findViewById(R.id.ratingBar);

        btnSubmitRating = findViewById(R.id.btnSubmitRating);
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supplierRatingDAL rating = new supplierRatingDAL(supplierData.this);
                // The editable bar's float rating is truncated to an int, so 3.5 stars is saved as
                // 3; the call needs ben to be non-null.
                if (rating.addSupplierBenRating(supplierID,ben.getId(), (int)ratingBar.getRating())){
                    Toast msg = Toast.makeText(supplierData.this,"AppRating saved", Toast.LENGTH_LONG);
                    msg.show();
                } else {
                    Toast msg = Toast.makeText(supplierData.this,"System is not available, plz try again later", Toast.LENGTH_LONG);
                    msg.show();
                }
            }
        });

        // The read-only indicator shows the "insuranceRating" extra, or 0 stars when it is absent.
        ratingBarIndicator.setRating(getIntent().getIntExtra("insuranceRating", 0));
        // The editable bar is pre-filled with the rating this beneficiary has already stored for
        // the supplier.
        ratingBar.setRating(getRating(supplierID, ben.getId()));

        //-------------------------------------------------------------
        String telephone = getIntent().getStringExtra("tel");
        // The "tel" extra must be present, since split is called on it directly. For example, "111
        // - 222" gives two numbers, and a string without the separator gives one.
        String[] telList = telephone.split(" - ");
        ArrayList<String> telListNo = new ArrayList<String>(Arrays.asList(telList));
        phoneListAdapter adapter = new phoneListAdapter(this, telListNo);

        ViewGroup.LayoutParams params = lstTel.getLayoutParams();
        // The list height is 100 pixels per number, for example 300 for three numbers.
        params.height = 100*telList.length;
        lstTel.setAdapter(adapter);
        lstTel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedTel = (String)lstTel.getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the chosen number filled in but does not place
                // the call.
                intent.setData(Uri.parse("tel:" + selectedTel));
                startActivity(intent);
            }
        });

    }

    /**
     * Opens a new DAL for each lookup and returns whatever rating it holds for this supplier and
     * beneficiary pair.
     */
    int getRating(int supplierId, int benId){
        supplierRatingDAL rating = new supplierRatingDAL(supplierData.this);
        return rating.getSupplierBenRating(supplierId,benId);
    }

}
