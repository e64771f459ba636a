/*
 * Registers an existing beneficiary's governorate, area, address, national ID, mobile number and
 * two photos. onCreate picks the English or Arabic layout from a saved preference, empties the
 * photo folder, binds the form and starts loading governorates, and each governorate choice
 * reloads the area spinner. Each photo button has the camera app write a fixed-name JPEG into the
 * shared folder, and onResume previews whatever those files hold. The submit button validates the
 * form into instance fields, then AsyncSubmit sends the text data over SOAP and, only if that
 * succeeds, uploads both photos before opening Menu.
 */
package omega.weja.com;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import omega.weja.com.customAdapter.areaSpinAdapter;
import omega.weja.com.customAdapter.govSpinAdapter;
import omega.weja.com.dal.areaDAL;
import omega.weja.com.dal.governorateDAL;
import omega.weja.com.entities.area;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.governorate;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BenRegistration extends AppCompatActivity {

    /**
     * Beneficiary received under the "ben" extra; its id goes into every request, and it is passed
     * on to Menu or to the restarted screen.
     */
    beneficiary ben;
    /**
     * Written by AsyncGetGov on its background thread and read in its onPostExecute; null when the
     * lookup returned nothing.
     */
    governorate[] govs;
    /**
     * Areas of the selected governorate, filled by AsyncGetArea in the same way.
     */
    area[] areas;

    /**
     * 1 for English, 2 for Arabic; both spinner adapters receive it so they can show names in that
     * language.
     */
    Integer lang;

    /**
     * Copied from the form by the submit handler just before AsyncSubmit starts, then read on that
     * task's background thread.
     */
    String address;
    String nationalID;
    String mobile;

    /**
     * Ids sent with the registration; gov and area come from the selected spinner items and are
     * only set once validation reaches them.
     */
    Integer benID;
    Integer gov;
    Integer area;

    Spinner spnGov;
    Spinner spnArea;

    EditText txtAddress;
    EditText txtNationalID;
    EditText txtMobile;

    ImageView ivBenImg;
    ImageView ivIdImg;

    Button btnLang;
    Button btnSetBenImg;
    Button btnSetIdImg;
    Button btnSubmit;

    /**
     * Governorate whose areas are loaded; -1 until an item with a positive id is selected.
     */
    int govID = -1;

    /**
     * Both photo buttons use this same request code, so a result cannot tell which photo was
     * taken.
     */
    int TAKE_PHOTO_CODE = 0;

    /**
     * Listing of the photo folder from the last delFromSdcard call.
     */
    File[] listFile;
    /**
     * Folder for both photos; it ends in a slash so file names can be appended directly, and it
     * stays empty if building it throws.
     */
    String dir = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent receivedIntent = getIntent();

        //---------------- receive beneficiary -------------------------------
        ben = (beneficiary) receivedIntent.getSerializableExtra("ben");
        //---------------------------------------------------------------------

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // Null when the language button has never been pressed on this device.
        String restoredLang = prefs.getString("lang", null);

        // TextUtils.isEmpty is true for null and for "", so both mean English; any stored value
        // other than "1" leads to the Arabic title and layout.
        if (TextUtils.isEmpty(restoredLang)) {
            //%%%%%%  for default language English
            lang = 1;
            setTitle("Registration");
            // Each branch sets its layout before any findViewById below, since the views only
            // exist once a layout is set.
            setContentView(R.layout.activity_ben_registration);
        } else if (restoredLang.equals("") || (restoredLang.equals("1"))) {
            //%%%%%%  for English
            lang = 1;
            setTitle("Registration");
            setContentView(R.layout.activity_ben_registration);
        } else {
            //%%%%%%% For Arabic
            lang = 2;
            setTitle("التسجيل");
            setContentView(R.layout.activity_ben_registration_ar);
        }

        // empty VM policy so file:// uris can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Both requests are asynchronous: onCreate continues at once, so the folder work below can
        // run before the user has answered.
        checkStoragePermissions();
        checkCameraPermissions();

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        //-----------------------------------------------
        ImageButton ibtnBack = toolbar.findViewById(R.id.ibtnBack);

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        //---------------------------------------
        try
        {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
            // mkdirs leaves an existing folder alone and its boolean result is not checked, so
            // only a thrown exception reaches the catch.
            new File(dir).mkdirs();
        }
        catch (Exception ex)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Maven Care");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);
            dialog.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> ML -> Permissions");
            AlertDialog alert = dialog.create();
            alert.show();

            // Returning here leaves every view below unbound and no governorates loaded; the try
            // blocks in onResume swallow the exceptions that follow.
            return;
        }

        //---------------- delete pics from sdcard -------------------------------------
        delFromSdcard();
        //-----------------------------------------------------------------------------

        spnGov = findViewById(R.id.spnGov);
        spnArea = findViewById(R.id.spnArea);
        txtAddress = findViewById(R.id.txtAddress);
        txtNationalID = findViewById(R.id.txtNationalID);
        txtMobile = findViewById(R.id.txtMobile);
        ivBenImg = findViewById(R.id.ivBenImg);
        ivIdImg = findViewById(R.id.ivIdImg);

        // Each selection stores the item's id, or -1 for an item whose id is not positive, and
        // starts a new AsyncGetArea that replaces the area spinner's adapter when done.
        spnGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                governorate item = (governorate) parent.getItemAtPosition(position);
                if (item.getId() > 0) {

                    govID = item.getId();

                } else {
                    govID = -1;
                }

                new AsyncGetArea().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSetBenImg = findViewById(R.id.btnSetBenImg);

        btnSetBenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fixed file name, so a retake overwrites the earlier photo; onResume, the submit
                // check and AsyncSubmit all read this same name.
                String dir2 = dir + "pesonalImg" + ".jpg";
                File newfile = new File(dir2);
                try {
                    // createNewFile returns false without throwing when the file already exists,
                    // so a second press still reaches the camera.
                    newfile.createNewFile();
                } catch (IOException e) {
                    Toast.makeText(BenRegistration.this, e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                // The camera app writes the full-size photo straight to this path rather than
                // returning it in the result.
                Uri outputFileUri = Uri.fromFile(newfile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);

            }
        });

        btnSetIdImg = findViewById(R.id.btnSetIdImg);

        btnSetIdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The national ID photo has its own fixed name and is checked separately on
                // submit.
                String dir2 = dir + "nationalIdImg" + ".jpg";
                File newfile = new File(dir2);
                try {
                    newfile.createNewFile();
                } catch (IOException e) {
                    Toast.makeText(BenRegistration.this, e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri outputFileUri = Uri.fromFile(newfile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);

            }
        });

        btnLang = findViewById(R.id.btnLang);

        btnLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

                // The button text decides the target: the exact text "English" saves "1", any
                // other text saves "2".
                if (btnLang.getText().equals("English")) {

                    //-------- English =>=1 ----------------
                    editor.putString("lang", Integer.toString(1));

                    //-----------------------------------------------------------
                    Intent myIntent = new Intent(BenRegistration.this, BenRegistration.class);
                    // The restarted instance gets the beneficiary only from its Intent, so it must
                    // be passed again.
                    myIntent.putExtra("ben", ben);
                    // commit writes synchronously, so the new instance's onCreate already reads
                    // the changed language.
                    editor.commit();
                    //-----------------------------------------------------------
                    finish();
                    // finish before startActivity replaces this screen instead of stacking a
                    // second copy of it.
                    startActivity(myIntent);
                    //-----------------------------------------------------------
                } else {
                    //-------- Arabic =>=2 ----------------
                    editor.putString("lang", Integer.toString(2));

                    //-----------------------------------------------------------
                    Intent myIntent = new Intent(BenRegistration.this, BenRegistration.class);
                    myIntent.putExtra("ben", ben);
                    editor.commit();
                    //-----------------------------------------------------------
                    finish();
                    startActivity(myIntent);
                    //-----------------------------------------------------------

                }
            }
        });

        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(BenRegistration.this);
                dialog.setTitle("Maven Care");
                dialog.setPositiveButton("OK", null);
                dialog.setCancelable(false);

                // Disabled for the whole submit to block repeated taps; every failed check and a
                // failed AsyncSubmit re-enable it, while success leaves the screen.
                btnSubmit.setEnabled(false);

                benID = ben.getId();

                //----------- validate gov --------------------------------------
                gov = spnGov.getSelectedItem() == null ? 0 : ((governorate) spnGov.getSelectedItem()).getId();

                // getSelectedItem is null when the spinner has no adapter; null and an item with
                // id 0 or less both count as no choice.
                if (gov <=0)
                {
                    dialog.setMessage("Please select the governorate");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- validate area --------------------------------------
                area = spnArea.getSelectedItem() == null ? 0 : ((area) spnArea.getSelectedItem()).getId();

                // When AsyncGetArea got null the area adapter was cleared, so this reads 0 and
                // stops here.
                if (area <=0)
                {
                    dialog.setMessage("Please select the area");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- validate address -----------------------------------
                address = txtAddress.getText().toString();

                // Only the trimmed copy is checked; the untrimmed text stored in address is what
                // gets sent.
                if (txtAddress.getText().toString().trim().length() == 0)
                {
                    dialog.setMessage("Please enter the address");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- validate nationalID---------------------------------
                nationalID = txtNationalID.getText().toString();

                if (txtNationalID.getText().toString().trim().length() == 0)
                {
                    dialog.setMessage("Please enter the National ID");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- validate mobile---------------------------------
                mobile = txtMobile.getText().toString();

                if (txtMobile.getText().toString().trim().length() == 0)
                {
                    dialog.setMessage("Please enter mobile number");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- set mobile---------------------------------
                mobile = txtMobile.getText().toString();

                //----------- validate pesonal picture -------------------------------------------------------
                if (fileExists(BenRegistration.this, dir + "pesonalImg.jpg") == false)
                {
                    // Only the file's existence is tested, under the same fixed name the personal
                    // photo button uses.
                    dialog.setMessage("Please review your personal picture");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }

                //----------- set mobile---------------------------------
                mobile = txtMobile.getText().toString();

                //----------- validate national id picture -------------------------------------------------------
                if (fileExists(BenRegistration.this, dir + "nationalIdImg.jpg") == false)
                {
                    dialog.setMessage("Please review national id picture");
                    AlertDialog alert = dialog.create();
                    alert.show();
                    btnSubmit.setEnabled(true);
                    return;
                }
                //-----------------------------------------------------------------------------------------

                new AsyncSubmit().execute();

            }
        });

        // Started last, once the governorate listener is in place to react to the adapter it sets.
        new AsyncGetGov().execute();

    }

    //----------------------------------------------------------

    @Override
    public void onResume() {
        // Runs after onCreate and again on return from the camera app, so the previews show the
        // latest captures.
        super.onResume();
        try {
            // decodeFile returns null for a missing or undecodable file, which leaves the preview
            // empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(dir + "pesonalImg.jpg");
            ivBenImg.setImageBitmap(myBitmap);
        } catch (Exception ex) {

        }

        try {
            Bitmap myBitmap = BitmapFactory.decodeFile(dir + "nationalIdImg.jpg");
            ivIdImg.setImageBitmap(myBitmap);
        } catch (Exception ex) {

        }
    }

    //----------------------------------------------------------------------------------------------------

    public void delFromSdcard() {
        // Deletes each file in Pictures/picFolder under external storage, the folder dir also
        // points to, so photos from an earlier session cannot satisfy the submit checks; a null
        // listing is skipped.
        try {
            File myMediaDir = new File(Environment.getExternalStorageDirectory(), "Pictures/picFolder");
            if (myMediaDir.isDirectory()) {
                listFile = myMediaDir.listFiles();
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        listFile[i].delete();
                    }
                }
            }
        } catch (Exception ex) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(BenRegistration.this);
            dialog.setTitle("Maven Care");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);
            dialog.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> ML -> Permissions");
            AlertDialog alert = dialog.create();
            alert.show();

            return;
        }
    }

    //-------------------------------------------------------------------------------------------------------
    void checkStoragePermissions() {
        // Requests write access to external storage with code 1 only when it is not granted yet;
        // both rationale branches make the same request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

        }

    }

    //----------------------------------------------------------------------------------------------------------
    void checkCameraPermissions() {
        // Same pattern for the camera permission, with request code 2.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }

        }

    }

    //----------------------------------------------------------------------------------------------------------
    public boolean fileExists(Context context, String filePath) {
        // True for any existing path, an empty file included.
        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }

        return true;
    }

    //----------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    private class AsyncGetGov extends AsyncTask<String, String, String> {
        /**
         * Built with the task on the UI thread; shown in onPreExecute and dismissed in
         * onPostExecute whatever the result.
         */
        ProgressDialog pdLoading = new ProgressDialog(BenRegistration.this);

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

            // Runs off the UI thread; the data travels through the shared govs field, and the
            // returned "ok" or "" only says whether it is null.
            governorateDAL govDAL = new governorateDAL(BenRegistration.this);
            govs = govDAL.getAllGovernoratesComboHeader();

            if (govs != null) {
                return "ok";
            } else {
                return "";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            //this method will be running on UI thread
            pdLoading.dismiss();

            try {
                // On "ok" the adapter shows the governorates in the chosen language; otherwise a
                // connection message appears and the spinner keeps its previous adapter.
                if (result.equals("ok")) {
                    govSpinAdapter sAdap = new govSpinAdapter(BenRegistration.this, R.layout.spinner_item, govs, lang);

                    spnGov.setAdapter(sAdap);
                } else {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(BenRegistration.this);
                    dialog.setTitle("Maven Care");
                    dialog.setPositiveButton("OK", null);
                    dialog.setCancelable(false);
                    dialog.setMessage("Please check your internet connection");
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            } catch (Exception ex) {
                Toast.makeText(BenRegistration.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    private class AsyncGetArea extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(BenRegistration.this);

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

            areaDAL areaDal = new areaDAL(BenRegistration.this);
            // govID is -1 when no governorate is chosen; whatever the lookup returns for it is
            // shown.
            areas = areaDal.getGovernorateAreasComboHeader(govID);

            if (areas != null) {
                return "ok";
            } else {
                return "";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            //this method will be running on UI thread
            pdLoading.dismiss();

            try {
                if (result.equals("ok")) {
                    areaSpinAdapter sAdap = new areaSpinAdapter(BenRegistration.this, R.layout.spinner_item, areas, lang);

                    spnArea.setAdapter(sAdap);
                } else {

                    // Clearing the adapter leaves no selected item, which the submit check reads
                    // as area 0.
                    spnArea.setAdapter(null);
                }
            } catch (Exception ex) {
                Toast.makeText(BenRegistration.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    private class AsyncSubmit extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(BenRegistration.this);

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

            xmlParser parser = new xmlParser();
            webServiceManagement wb = new webServiceManagement();

            String namespace = "http://tempuri.org/";
            String opName = "addBeneficiaryMobRegistration";
            String soapAction = "http://tempuri.org/addBeneficiaryMobRegistration";
            String serverName = getResources().getString(R.string.server_name);
            // All three calls go to this one service URL, built from the server_name string
            // resource.
            String url = serverName + "/approval/approval.asmx";

            // Reads the fields the submit handler set; Integer.toString unboxes benID, gov and
            // area.
            param[] params2 = {
                    new param("benID", Integer.toString(benID)),
                    new param("gov", Integer.toString(gov)),
                    new param("area", Integer.toString(area)),
                    new param("address", address),
                    new param("nationalID", nationalID),
                    new param("mobile", mobile)
            };

            // Stays "" if the call, parsing or lookup throws, which onPostExecute reports as a
            // failure.
            String respStatus = "";

            try {
                String xml = wb.getXmlResponse(namespace, opName, soapAction, url, params2);
                Document doc = parser.getDomElement(xml);
                // Status is read from the first addBeneficiaryMobRegistrationResult element; only
                // the exact text "true" lets the photos follow.
                respStatus = parser.getValue((Element) doc.getElementsByTagName("addBeneficiaryMobRegistrationResult").item(0), "Status");
            } catch (Exception ex) {

            }

            try {
                // Photos are uploaded only after the registration itself succeeded, with the same
                // benID.
                if (respStatus.equals("true")) {
                    //----------------------------------

                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // inSampleSize 8 keeps one pixel per 8×8 block: a 4000×3000 photo decodes to
                    // 500×375, and RGB_565 at 2 bytes per pixel makes that 375,000 bytes.
                    options2.inSampleSize = 8;

                    options2.inJustDecodeBounds = false;
                    options2.inPreferredConfig = Bitmap.Config.RGB_565;
                    options2.inDither = true;

                    //----------- send pic params -------------------
                    param[] picParams = new param[2];

                    // Slot 0 keeps benID for both uploads; slot 1 is replaced by each photo in
                    // turn.
                    picParams[0] = new param("benID", Integer.toString(benID));
                    //-----------------------------------------------

                    Bitmap bm2;

                    String pathP = dir + "pesonalImg.jpg";

                    bm2 = BitmapFactory.decodeFile(pathP, options2);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // JPEG quality 10 out of 100 shrinks the payload further; Base64.DEFAULT also
                    // breaks the text into lines of 76 characters.
                    bm2.compress(Bitmap.CompressFormat.JPEG, 10, bos);
                    byte[] b = bos.toByteArray();
                    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                    //--------------------------------------------------------

                    picParams[1] = new param("imgString", encodedImage);

                    //------------ send pic params ------------------------------
                    String opName2 = "addBenMobRegPersonalImg";
                    String soapAction2 = "http://tempuri.org/addBenMobRegPersonalImg";

                    // Unlike the first call, Status is read under the response's root element;
                    // anything other than "true" clears respStatus, but the second upload is still
                    // attempted.
                    if (!parser.getValue(parser.getDomElement(wb.getXmlResponse(namespace, opName2, soapAction2, url, picParams)).getDocumentElement(), "Status").equals("true"))
                        respStatus = "";
                    //-----------------------------------------------

                    Bitmap bm3;

                    String pathP3 = dir + "nationalIdImg.jpg";

                    // decodeFile returns null for an empty or undecodable file; compress then
                    // throws and the catch turns the submit into a failure.
                    bm3 = BitmapFactory.decodeFile(pathP3, options2);

                    ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
                    bm3.compress(Bitmap.CompressFormat.JPEG, 10, bos3);
                    byte[] b3 = bos3.toByteArray();
                    String encodedImage3 = Base64.encodeToString(b3, Base64.DEFAULT);
                    //--------------------------------------------------------

                    picParams[1] = new param("imgString", encodedImage3);

                    //------------ send pic params ------------------------------
                    String opName3 = "addBenMobRegNationalIdImg";
                    String soapAction3 = "http://tempuri.org/addBenMobRegNationalIdImg";

                    if (!parser.getValue(parser.getDomElement(wb.getXmlResponse(namespace, opName3, soapAction3, url, picParams)).getDocumentElement(), "Status").equals("true"))
                        respStatus = "";
                    //-----------------------------------------------
                }
            } catch (Exception ex) {
                // Any exception, even one after the registration succeeded, makes the whole submit
                // report failure.
                respStatus = "";
            }

            // Only "true" makes onPostExecute treat the submit as done.
            return respStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            //this method will be running on UI thread
            pdLoading.dismiss();

            AlertDialog.Builder dialog = new AlertDialog.Builder(BenRegistration.this);
            dialog.setTitle("Maven Care");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);

            try {
                if (result.equals("true")) {

                    dialog.setMessage("Data submitted successfully");
                    AlertDialog alert = dialog.create();
                    alert.show();

                    // On success the screen closes and Menu opens with the same beneficiary.
                    Intent menuIntent = new Intent(BenRegistration.this, Menu.class);

                    //---------------- send beneficiary -------------------------------
                    menuIntent.putExtra("ben", ben);
                    //----------------------------------------------------------------

                    finish();
                    startActivity(menuIntent);
                } else {

                    dialog.setMessage("Could not save data please try again later");
                    AlertDialog alert = dialog.create();
                    alert.show();

                    // Re-enabled only on failure so the user can try again.
                    btnSubmit.setEnabled(true);
                }
            } catch (Exception ex) {
                Toast.makeText(BenRegistration.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
