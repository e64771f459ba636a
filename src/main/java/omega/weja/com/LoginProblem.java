/*
 * Sends a sign-in problem report: the user enters a card id and a mobile number, and the pair is
 * posted to the approval web service, which answers with a Status value. onCreate picks the
 * English or _ar layout from the saved "lang" preference and wires a back button, a language
 * toggle and the submit button. The submit handler validates the fields into benID and mobile,
 * disables itself, and starts AsyncSubmit, whose background call reads those fields and whose
 * onPostExecute reports success or re-enables the button.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginProblem extends AppCompatActivity {
    Button btnLang,btnSubmit;
    EditText txtBenID,txtMobile;
    /**
     * benID and mobile are filled by the submit handler just before AsyncSubmit reads them; lang
     * is 1 for English and 2 for the _ar layout.
     */
    Integer benID,lang;
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);

        // A missing or empty preference and "1" give English; any other stored value selects the
        // _ar layout.
        if (TextUtils.isEmpty(language)) {
            lang = 1;
            setTitle("Login Problem");
            setContentView(R.layout.activity_login_problem);
        }
        else if (language.equals("")) {
            lang = 1;
            setTitle("Login Problem");
            setContentView(R.layout.activity_login_problem);
        }
        else if (language.equals("1")) {
            lang = 1;
            setTitle("Login Problem");
            setContentView(R.layout.activity_login_problem);
        }
        else{
            lang = 2;
            setTitle("مشكلة فى الدخول");
            setContentView(R.layout.activity_login_problem_ar);
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ImageButton ibtnBack = myToolbar.findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtBenID = findViewById(R.id.txtBenID);
        txtMobile = findViewById(R.id.txtMobile);

        btnLang = findViewById(R.id.btnLang);
        btnLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                // Caption "English" stores "1", otherwise "2"; the commit completes before this
                // screen is restarted so the new instance reads the new value.
                if(btnLang.getText().equals("English")){
                    editor.putString("lang", Integer.toString(1));
                    Intent inte = new Intent(LoginProblem.this, LoginProblem.class);
                    editor.commit();
                    finish();
                    startActivity(inte);
                }else{
                    editor.putString("lang", Integer.toString(2));
                    Intent inte = new Intent(LoginProblem.this, LoginProblem.class);
                    editor.commit();
                    finish();
                    startActivity(inte);

                }
            }
        });

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginProblem.this);
                builder.setTitle("Acme Health");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(false);

                // Disabled first to block a second submission while validating or sending; each
                // failed check below turns it back on before returning.
                btnSubmit.setEnabled(false);

                if(txtBenID.getText().toString().trim().length() == 0){
                    builder.setMessage("Please enter your card id");
                    builder.create().show();
                    btnSubmit.setEnabled(true);
                    return;
                }
                // The card id must parse as an int; spaces around it are dropped, and anything
                // else is asked for again.
                try {
                    benID = Integer.parseInt(txtBenID.getText().toString().trim());
                } catch (NumberFormatException e) {
                    builder.setMessage("Please enter your card id");
                    builder.create().show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                if(txtMobile.getText().toString().trim().length() == 0){
                    builder.setMessage("Please enter mobile number");
                    builder.create().show();
                    btnSubmit.setEnabled(true);
                    return;
                }
                // The emptiness check trims, but the number is kept exactly as typed, surrounding
                // spaces included.
                mobile = txtMobile.getText().toString();

                new AsyncSubmit().execute();
            }
        });
    }

    private class AsyncSubmit extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(LoginProblem.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            xmlParser parser = new xmlParser();
            webServiceManagement service = new webServiceManagement();
            String baseURL = getResources().getString(R.string.server_name);

            // Both values go as SOAP parameters; benID is the int parsed from the card id field.
            param[] p = {new param("benID", Integer.toString(benID)),
                    new param("mobile", mobile)};

            // Stays empty if the call, the parse or the element lookup throws, which onPostExecute
            // treats as a failed send.
            String value = "";
            try {
                String response = service.getXmlResponse("http://tempuri.org/", "addBeneficiaryMobLoginProblem",
                        "http://tempuri.org/addBeneficiaryMobLoginProblem",
                        baseURL + "/approval/approval.asmx",p);
                Document doc = parser.getDomElement(response);
                Element el = (Element) doc.getElementsByTagName("addBeneficiaryMobLoginProblemResult").item(0);
                // Reads the Status child of the result element as text.
                value = parser.getValue(el, "Status");
            }catch (Exception e){}

            return value;
        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginProblem.this);
            builder.setTitle("Acme Health");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);

            try {


                   // Only the exact text "true" counts as success; the button then stays disabled,
                   // so the report cannot be sent again from this screen.
                   if(result.equals("true")){
                    builder.setMessage("Data submitted successfully, we will call you soon");
                    builder.create().show();
                   }
                    else{
                       builder.setMessage("Could not send data, please try again later");
                       builder.create().show();
                       // Every other result, the empty string included, lets the user try again.
                       btnSubmit.setEnabled(true);
                       return;
                   }

            } catch (Exception e) {
                // Any exception here shows its text as a toast.
                Toast.makeText(LoginProblem.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
