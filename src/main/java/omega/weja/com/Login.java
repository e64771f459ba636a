/*
 * Runs the sign-in screen: it checks a user code and birth date, asks the approval web service
 * whether that beneficiary may sign in, and opens either the menu or the first-registration
 * screen. onCreate picks the English or _ar layout from the saved "lang" preference, wires the
 * buttons, and starts the check on its own when a beneficiary id and birth date were saved by an
 * earlier sign-in. onClick validates the form, fills the id and birthDate fields, and starts
 * AsyncGetBenEligibility, whose background calls and final login() read those same two fields. A
 * successful login() saves them to preferences, which is what lets the next onCreate skip the
 * form.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import omega.weja.com.dal.beneficiaryDAL;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText txtUserID,txtDay,txtMonth,txtYear;
    Button btnLang,btnLogin,btnLoginProblem,btnNetwork,btnAboutUs;
    /**
     * Set by onClick or by onCreate from the saved benID, then overwritten in doInBackground once
     * a typed code is translated; login() and the status call both read it.
     */
    int id;
    /**
     * Filled either from the three date fields or from the saved text; login() passes it to the
     * local lookup and it is saved again from the found beneficiary.
     */
    Date birthDate = null;
    /**
     * 1 means the English layout and 2 the _ar layout; it is handed on as the "lang" extra to each
     * screen this activity opens.
     */
    Integer lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // permitAll lifts the main-thread network check; login() calls benHasBeenRegistered from
        // onPostExecute, so that web call runs on the UI thread and relies on this policy.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder()
                        .permitAll()
                        .build();
        StrictMode.setThreadPolicy(policy);

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.title_bar);

        // The title TextView lives inside the custom title_bar view, so it can only be found after
        // setCustomView has inflated it.
        int titleId = getResources().getIdentifier("action_bar_title", "id", getPackageName());
        TextView titleBar = findViewById(titleId);

        // A missing or empty preference and "1" all give English (lang 1); any other stored value
        // gives the _ar layout and lang 2.
        if (TextUtils.isEmpty(language)) {
            lang = 1;
            setContentView(R.layout.activity_login);
            titleBar.setText("Login");
        }
        else if (language.equals("")) {
            lang = 1;
            setContentView(R.layout.activity_login);
            titleBar.setText("Login");
        }
        else if (language.equals("1")) {
            lang = 1;
            setContentView(R.layout.activity_login);
            titleBar.setText("Login");
        }
        else{
            lang = 2;
            setContentView(R.layout.activity_login_ar);
            titleBar.setText("دخول المستخدم");
        }


        txtUserID = findViewById(R.id.txtUserID);
        txtDay = findViewById(R.id.txtDay);
        txtMonth = findViewById(R.id.txtMonth);
        txtYear = findViewById(R.id.txtYear);

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnLang = findViewById(R.id.btnLang);
        btnLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                // The button caption decides the target: "English" stores "1", anything else "2".
                // commit writes synchronously, so the restarted Login reads the new value in its
                // onCreate.
                if(btnLang.getText().equals("English")){
                    editor.putString("lang", Integer.toString(1));
                    Intent inte = new Intent(Login.this, Login.class);
                    editor.commit();
                    finish();
                    startActivity(inte);
                }else{
                    editor.putString("lang", Integer.toString(2));
                    Intent inte = new Intent(Login.this, Login.class);
                    editor.commit();
                    finish();
                    startActivity(inte);

                }
            }
        });

        btnLoginProblem = findViewById(R.id.btnLoginProblem);
        btnLoginProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, LoginProblem.class);
                intent.putExtra("lang", lang);
                startActivity(intent);
            }
        });

        btnNetwork = findViewById(R.id.btnNetwork);
        btnNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, SupplierNetwork.class);

                // No beneficiary is known before sign-in, so the network screen receives one whose
                // id is -1.
                beneficiary ben = new beneficiary();
                ben.setId(-1);
                intent.putExtra("ben",ben);

                intent.putExtra("lang", lang);
                startActivity(intent);
            }
        });

        btnAboutUs = findViewById(R.id.btnAboutUs);
        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, outerAbout.class);
                intent.putExtra("lang", lang);
                startActivity(intent);
            }
        });

        // Both keys are written together by login(); if either is absent the screen simply waits
        // for the form.
        String benID = prefs.getString("benID", null);
        String benBirthDate = prefs.getString("benBirthDate", null);

        if (benID == null || benBirthDate == null) return;

        id = Integer.parseInt(benID);
        try {
            // The pattern matches what login() writes, e.g. "1990-05-17T00:00:00Z"; the Z is a
            // literal, so the text is read in local time. A parse failure leaves birthDate null
            // and the check still runs.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            birthDate = sdf.parse(benBirthDate);
        } catch (Exception ex) {

        }

        // The user-code field is empty on this path, so doInBackground skips the code lookup and
        // sends the saved id straight to the status check.
        new AsyncGetBenEligibility().execute();
    }

    @Override
    public void onClick(View v) {
        // One builder serves every validation message below; each failed check shows it and
        // returns before any network work starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);

        if(txtUserID.getText().toString().trim().length() == 0){
            builder.setMessage("Please enter your user ID");
            builder.create().show();
            return;
        }

        // At this point id holds the typed user code. The background task replaces it with the
        // server's beneficiary id. A code that is no number is asked for again, before the date
        // fields are checked.
        try {
            id = Integer.parseInt(txtUserID.getText().toString().trim());
        } catch (NumberFormatException e) {
            builder.setMessage("Please enter your user ID");
            builder.create().show();
            return;
        }

        if(txtDay.getText().toString().trim().length() == 0){
            builder.setMessage("Please enter your birth day");
            builder.create().show();
            return;
        }
        if(txtMonth.getText().toString().trim().length() == 0){
            builder.setMessage("Please enter your birth month");
            builder.create().show();
            return;
        }
        if(txtYear.getText().toString().trim().length() == 0){
            builder.setMessage("Please enter your birth year");
            builder.create().show();
            return;
        }
        // Non-numeric date parts get the same general message that a failed server check shows.
        int day, month, year;
        try {
            day = Integer.parseInt(txtDay.getText().toString().trim());
            month = Integer.parseInt(txtMonth.getText().toString().trim());
            year = Integer.parseInt(txtYear.getText().toString().trim());
        } catch (NumberFormatException e) {
            builder.setMessage("Check your ID, Birth Date and Internet connection");
            builder.create().show();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 5 becomes index 4 (May). The calendar is
        // lenient: day 31, month 2, year 1990 rolls over to 3 March 1990.
        calendar.set(year, month - 1, day, 0, 0, 0);
        this.birthDate = calendar.getTime();

        new AsyncGetBenEligibility().execute();
    }

    /**
     * Asks the server whether the beneficiary may sign in. Returns the result text, which is
     * expected to be JSON, or null when a response is empty or lacks its result.
     */
    private class AsyncGetBenEligibility extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(Login.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            webServiceManagement service = new webServiceManagement();
            String baseURL = getResources().getString(R.string.server_name);

            // A typed user code is first translated into the beneficiary id
            if (txtUserID.getText().toString().trim().length() != 0) {
                // First SOAP call: the typed code goes out as benCode and the result element's
                // text, parsed as an int, replaces id for every later step.
                param[] p = {new param("benCode", Integer.toString(id))};
                String response = service.getXmlResponse("http://tempuri.org/", "getBenIDByBenCode",
                        "http://tempuri.org/getBenIDByBenCode",
                        baseURL + "/approval/approval.asmx",p);

                // An empty response, an unparsable document or a missing result element all end
                // the task with null.
                if (!response.equals(null) && !response.equals("")) {
                    xmlParser parser = new xmlParser();
                    Document doc = parser.getDomElement(response);
                    Element el = doc == null ? null : (Element) doc.getElementsByTagName("getBenIDByBenCodeResult").item(0);
                    if (el == null)
                        return null;
                    String value = el.getTextContent();
                    id = Integer.parseInt(value);
                } else
                    return null;
            }

            // Second call: asks for the beneficiary's status by id, with useServerDate set to true
            // so the date is taken on the server side.
            param[] p = {new param("benID", Integer.toString(id)),
                    new param("useServerDate", Boolean.toString(true))};

            String response = service.getXmlResponse("http://tempuri.org/", "getBenStatusByDateWS",
                    "http://tempuri.org/getBenStatusByDateWS",
                    baseURL + "/approval/approval.asmx",p);

            if (!response.equals(null) && !response.equals("")) {
                xmlParser parser = new xmlParser();
                Document doc = parser.getDomElement(response);
                Element el = doc == null ? null : (Element) doc.getElementsByTagName("getBenStatusByDateWSResult").item(0);
                // Returns the raw text of the result element, which onPostExecute parses as JSON.
                return el == null ? null : el.getTextContent();

            } else
                return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            // null: the server could not be read
            if (result == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setPositiveButton("OK", null);
                builder.setMessage("Check your ID, Birth Date and Internet connection");
                builder.create().show();
                return;
            }
            try {
                // The result must be an object with a Status field; a "false" status carries its
                // reason in the first entry of ResMsgs.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("Status");

                if (status.equals("false")) {
                    // getString returns a nested array's text form too, so ResMsgs parses whether
                    // it arrives as an array or as a JSON string.
                    JSONArray jsonArray = new JSONArray(jsonObject
                            .getString("ResMsgs"));
                    status = jsonArray.getJSONObject(0).getString("Info");

                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.setMessage(status);
                    builder.create().show();
                }
                else{
                    // Any Status other than "false" counts as eligible.
                    login();
                }
            } catch (JSONException e) {
                // Malformed JSON or missing keys show the exception text instead of a dialog.
                Toast.makeText(Login.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        void login() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);

            beneficiaryDAL dal = new beneficiaryDAL(Login.this);
            // The id here is the server's beneficiary id and birthDate the entered or saved date;
            // a null result gets the same general failure message.
            beneficiary b = dal.getBenByBirthdateAndID(id, birthDate);
            if (b == null){
                builder.setMessage("Check your ID, Birth Date and Internet connection");
                builder.create().show();
                return;
            }

            SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
            editor.putString("benID", Integer.toString(b.getId()));
            // Saved with the pattern onCreate parses, so the next launch signs in without the
            // form.
            editor.putString("benBirthDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).format(b.getBirthdate()));
            editor.commit();

            // A beneficiary who never registered from the app does the first registration first.
            Intent intent = new Intent(Login.this, benHasBeenRegistered(b.getId()) ? Menu.class : BenRegistration.class);
            intent.putExtra("ben",b);
            // finish before startActivity drops Login from the back stack, so Back from the next
            // screen does not return here.
            finish();
            startActivity(intent);
        }

        /**
         * True only when the benHasBeenRegisteredResult text is exactly "true"; an empty response
         * or missing element gives false, which sends the user to BenRegistration.
         */
        boolean benHasBeenRegistered(int id) {
            webServiceManagement service = new webServiceManagement();
            String baseURL = getResources().getString(R.string.server_name);

            param[] p = {new param("benID", Integer.toString(id))};

            String response = service.getXmlResponse("http://tempuri.org/", "benHasBeenRegistered",
                    "http://tempuri.org/benHasBeenRegistered",
                    baseURL + "/approval/approval.asmx",p);

            if (!response.equals(null) && !response.equals("")) {
                xmlParser parser = new xmlParser();
                Document doc = parser.getDomElement(response);
                Element el = doc == null ? null : (Element) doc.getElementsByTagName("benHasBeenRegisteredResult").item(0);

                return el != null && el.getTextContent().equals("true");
            }
            else return false;
        }

    }
}
