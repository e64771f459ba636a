/*
 * Lists a beneficiary's approvals, or a single approval chosen by id, in a ListView. The
 * beneficiary comes from the intent extra; if reading that extra throws, it is rebuilt from the
 * stored id and birth date. When a numeric "targetAppID" preference is stored, onCreate fetches
 * that approval at once. The button instead sets the target to -1 and lists the approvals of the
 * selected relative, or of the beneficiary when no relative with a positive id is selected.
 * AsyncGetBenApprovals loads the data in the background and fills the list on the UI thread.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import omega.weja.com.customAdapter.benApprovalAdapter;
import omega.weja.com.customAdapter.relativeSpinAdapter;
import omega.weja.com.dal.benApprovalDAL;
import omega.weja.com.dal.beneficiaryDAL;
import omega.weja.com.dal.relativeDAL;
import omega.weja.com.entities.benApproval;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.relative;

public class BenApprovals extends AppCompatActivity {

    beneficiary ben;
    relative relativeBen;
    /**
     * approvalID is null when no target is stored, greater than 0 to fetch that single approval,
     * and -1 after the button is pressed so the list branch is taken.
     */
    Integer approvalID=null,lang;
    int benID;
    Spinner spnRelatives;
    ListView approvalList;
    benApproval benApps[];
    Button btnGetApprovals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        Date birthDate;

        // The preference fallback runs only when getSerializableExtra throws. If the extra is
        // simply absent, ben stays null and benID is read from preferences further down.
        try {
            ben = (beneficiary) getIntent().getSerializableExtra("ben");
        } catch (Exception e) {
            String benIDGot = prefs.getString("benID", null);
            String benBirthDate = prefs.getString("benBirthDate", null);
            if (benIDGot!=null) {
                benID = Integer.parseInt(benIDGot);
                birthDate = null;
                try {
                    // If the stored date does not match this pattern, or is missing, birthDate
                    // stays null and is still passed to the lookup.
                    birthDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(benBirthDate);
                } catch (Exception ex) {
                }
                beneficiaryDAL benDAL = new beneficiaryDAL(BenApprovals.this);
                ben = benDAL.getBenByBirthdateAndID(benID, birthDate);
            }
        }

        String langPref = prefs.getString("lang", null);

        // A non-numeric stored target is ignored, leaving approvalID null so no automatic fetch
        // happens.
        String approvalIDPref = prefs.getString("targetAppID", null);
        if (approvalIDPref!=null) {
            try {
                approvalID = Integer.parseInt(approvalIDPref);
            }catch (Exception ex)
            {}
        }

        if (TextUtils.isEmpty(langPref))
            lang = 1;
        else if (langPref.equals("") || langPref.equals("1"))
            lang = 1;
        else
            lang = 2;


        // lang is always set just above, so this branch behaves the same as lang 1.
        if (lang==null)
        {
            setContentView(R.layout.activity_ben_approvals);
            setTitle("All Approvals");
        }else if (lang==1) {
            setContentView(R.layout.activity_ben_approvals);
            setTitle("All Approvals");
        } else {
            setContentView(R.layout.activity_ben_approvals_ar);
            setTitle("جميع الموافقات");
        }

        //menu item handling
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        //end of menu item handling

        if (ben!=null)
            benID = ben.getId();
        else
        {
            // Without a beneficiary object, the id comes straight from the "benID" preference.
            benID = Integer.parseInt(prefs.getString("benID", null));
        }

        approvalList = findViewById(R.id.approvalList);
        spnRelatives = findViewById(R.id.spnRelatives);
        // A null result is reported as a connection problem and leaves the relatives spinner
        // empty.
        relative[] relatives = new relativeDAL(this,lang).getBenRelativesComboHeader(benID);
        if (relatives != null) {
            relativeSpinAdapter relativeSpinAdapter = new relativeSpinAdapter(this, R.layout.spinner_item, relatives, lang);
            spnRelatives.setAdapter(relativeSpinAdapter);
        }else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cedar Wellness");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            builder.setMessage("Please check your internet connection");
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // With a stored target, the approval is fetched immediately; the selected relative is
        // captured too, although the single-approval path does not use it.
        if (approvalID!=null)
        {
            relativeBen = (relative) spnRelatives.getSelectedItem();
            new AsyncGetBenApprovals().execute();
        }

        btnGetApprovals = findViewById(R.id.btnGetApprovals);
        btnGetApprovals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 makes doInBackground take the list branch, even when a target id was stored.
                approvalID=-1;
                relativeBen = (relative)spnRelatives.getSelectedItem();
                new AsyncGetBenApprovals().execute();
            }
        });
    }

    private class AsyncGetBenApprovals extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(BenApprovals.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // A selected relative with a positive id overrides the beneficiary's id.
            int id = benID;
            if (relativeBen != null && relativeBen.getId()>0)
                id = relativeBen.getId();

            // approvalID is non-null here, because the task starts only when a target was parsed
            // or after the button set it to -1.
            if (approvalID > 0)
                benApps = new benApprovalDAL(BenApprovals.this).getApproval(approvalID);
            else
                benApps = new benApprovalDAL(BenApprovals.this).getBeneficiaryApprovals(id);

                // A null result returns "false", and onPostExecute then only closes the dialog,
                // leaving the list as it was.
                if (benApps==null)
                    return "false";
                else
                    return "true";
        }

        @Override
        protected void onPostExecute(String strResult) {
            pdLoading.dismiss();
            if (strResult.equals("true")) {

                // The adapter is rebuilt from the fetched array each time, replacing the previous
                // contents of the list.
                benApprovalAdapter adapter = new benApprovalAdapter(BenApprovals.this,benApps,lang);
                approvalList.setAdapter(adapter);
            }
        }
    }
}
