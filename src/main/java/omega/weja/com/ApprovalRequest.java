/*
 * Lets a beneficiary compose an approval request, attach photos taken with the camera, and submit
 * it to a SOAP web service. onCreate empties the picture folder and wires the camera button to
 * create numbered JPEG files there. onResume rebuilds the grid from the non-empty files in that
 * folder. The send button checks the fields on the UI thread, including a provider lookup by ID,
 * copies the inputs into fields and starts AsyncSendRequest, which reads those fields in the
 * background. The first image goes with the request itself; once the server returns the new
 * request's ID, each remaining image is uploaded with its own call.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import omega.weja.com.customAdapter.dgrImgAdapter;
import omega.weja.com.customAdapter.relativeSpinAdapter;
import omega.weja.com.customAdapter.supplierTypeSpinAdapter;
import omega.weja.com.dal.providerDAL;
import omega.weja.com.dal.relativeDAL;
import omega.weja.com.dal.supplierTypeDAL;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.provider;
import omega.weja.com.entities.relative;
import omega.weja.com.entities.supplierType;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApprovalRequest extends AppCompatActivity {

    beneficiary ben;
    relative relativeBen;
    provider prov;
    /**
     * Absolute paths of the non-empty files in the picture folder, replaced with a new list on
     * every onResume; the first entry is sent with the request and the others are uploaded
     * afterwards as extra images.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    GridView dgrImg;
    Button btnAddImg, btnSend, btnGetProviderID;
    EditText txtMobile, txtApprovalDetails;
    private String[] arrPath;
    private Bitmap[] thumbnails;
    private int columnIndex;
    /**
     * Holds the selected supplier type's id, not its spinner position; it is clamped to 0 when
     * negative, and 0 blocks sending.
     */
    int spnProvTypeIndex;
    private Cursor cursor;
    /**
     * 1 selects the default layout and 2 the _ar layout; the value is also passed to the adapters
     * and the relatives DAL.
     */
    Integer lang;
    /**
     * Counter that names the next photo file. Being static, it keeps counting for as long as the
     * process lives, so photos taken on a later visit still get new file names after the folder is
     * cleared.
     */
    public static int count;
    File[] listFile;
    /**
     * These views are held at class level, so they refer to the views of whichever instance ran
     * onCreate most recently.
     */
    static EditText txtProvider,txtProviderID;
    supplierTypeSpinAdapter suppTypeSpinAdapter;
    static Spinner spnProvType;
    Spinner spnRelatives;
    /**
     * Request code passed to startActivityForResult with the camera intent.
     */
    int TAKE_PHOTO_CODE = 0;
    /**
     * Absolute picture-folder path ending in a slash, so a file name can be appended directly.
     */
    String dir="";
    /**
     * Copied from the views on the UI thread just before the send task starts, so doInBackground
     * reads plain strings instead of touching views.
     */
    String mobNum, provName, requestDetails,provID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The beneficiary extra is required: ben.getId() is dereferenced further down when the
        // relatives spinner is loaded.
        ben = (beneficiary) getIntent().getSerializableExtra("ben");

        // A missing, empty or "1" language preference gives lang 1; any other stored value, for
        // example "2", gives lang 2.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String langPref = prefs.getString("lang", null);

        if (TextUtils.isEmpty(langPref))
            lang = 1;
        else if (langPref.equals("") || langPref.equals("1"))
            lang = 1;
        else
            lang = 2;

        // Optional provider; when present, the provider fields are prefilled at the end of
        // onCreate.
        prov = (provider) getIntent().getSerializableExtra("prov");

        // The layout must be set before any findViewById call below.
        if (lang == 1) {
            setContentView(R.layout.activity_approval_request);
            setTitle("Approval Request");
        } else {
            setContentView(R.layout.activity_approval_request_ar);
            setTitle("طلب موافقة");
        }

        // default VM policy so file:// URIs can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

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

        try {
            // Builds the picture folder under the public Pictures directory; mkdirs does nothing
            // if the folder already exists. If this throws, a permission hint is shown and
            // onCreate returns before any view is bound.
            dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES)
                    + "/picFolder/";
            File newdir = new File(dir);
            newdir.mkdirs();
        } catch(Exception ex){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            builder.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> ML -> Permissions");
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        // The folder is emptied before it is read, so each new request starts with no images and
        // leftovers from an earlier visit are discarded.
        delFromSdcard();
        getFromSdcard();

        txtMobile = findViewById(R.id.txtMobile);
        txtProvider = findViewById(R.id.txtProvider);
        txtApprovalDetails = findViewById(R.id.txtApprovalDetails);
        dgrImg = findViewById(R.id.dgrImg);
        // The grid displays the entries of imagePaths through dgrImgAdapter.
        dgrImg.setAdapter(new dgrImgAdapter(ApprovalRequest.this,imagePaths,100));

        btnAddImg = findViewById(R.id.btnAddImg);
        btnAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is incremented first, so the first photo of the process is written
                // to dir + "1.jpg".
                count++;
                String file = dir+count+".jpg";
                File newfile = new File(file);
                try {
                    // Creates the empty file the camera app writes into; if a file of that name
                    // already exists, createNewFile returns false and the capture reuses it.
                    newfile.createNewFile();
                }
                catch (IOException e)
                {
                    Toast.makeText(ApprovalRequest.this, e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri outputFileUri = Uri.fromFile(newfile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

                // The new photo reaches the grid when onResume runs after the camera activity
                // returns.
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
            }
        });

        spnProvType = findViewById(R.id.spnProvType);
        // A null result is treated as a connection problem. The spinner then has no adapter, so
        // getSelectedItem is null, spnProvTypeIndex becomes 0 and sending is refused.
        supplierType[] types = new supplierTypeDAL(this,null,null).getSupplierTypeComboHeader();
        if (types != null) {
            suppTypeSpinAdapter = new supplierTypeSpinAdapter(this, android.R.layout.simple_spinner_item, types,lang);
            spnProvType.setAdapter(suppTypeSpinAdapter);
        }else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            builder.setMessage("Please check your internet connection");
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        spnRelatives = findViewById(R.id.spnRelatives);
        // If no relatives are returned, the spinner stays empty, relativeBen is null and the
        // request is filed under the beneficiary's own id.
        relative[] relatives = new relativeDAL(this,lang).getBenRelativesComboHeader(ben.getId());
        if (relatives != null) {
            relativeSpinAdapter relativeSpinAdapter = new relativeSpinAdapter(this, R.layout.spinner_item, relatives, lang);
            spnRelatives.setAdapter(relativeSpinAdapter);
        }

        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ApprovalRequest.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setPositiveButton("OK", null);
                builder.setCancelable(false);

                // Disabled while the request is checked and sent; each early return below enables
                // it again before leaving.
                btnSend.setEnabled(false);

                // Takes the supplier type's id, not its position. For example, a selected type
                // with id -1 is clamped to 0, and the type check below then rejects it.
                spnProvTypeIndex = spnProvType.getSelectedItem() == null ? 0 : ((supplierType)spnProvType.getSelectedItem()).getId();
                if (spnProvTypeIndex<0)
                    spnProvTypeIndex = 0;

                // The checks run in a fixed order (details, mobile, type, provider ID), and only
                // the first failing one shows its message.
                if (txtApprovalDetails.getText().toString().trim().length()==0)
                {
                    builder.setMessage("Please enter approval details");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    btnSend.setEnabled(true);
                    return;
                }

                if (txtMobile.getText().toString().trim().length()==0)
                {
                    builder.setMessage("Please enter your mobile number");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    btnSend.setEnabled(true);
                    return;
                }

                if (spnProvTypeIndex<=0)
                {
                    builder.setMessage("Please select approval type");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    btnSend.setEnabled(true);
                    return;
                }

                if (txtProviderID.getText().toString().trim().length()==0)
                {
                    builder.setMessage("Please review provider id");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    btnSend.setEnabled(true);
                    return;
                }
                else
                {
                    try{
                        // The provider is looked up synchronously on the UI thread. Non-numeric
                        // text such as "12a" makes parseInt throw, and that lands in the catch
                        // below, which shows the connection message.
                        provider p = new providerDAL(ApprovalRequest.this).getSupplierByID(Integer.parseInt(txtProviderID.getText().toString()));
                        if (p==null)
                        {
                            builder.setMessage("Invalid provider id");
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            btnSend.setEnabled(true);
                            return;
                        }
                    }catch (Exception ex)
                    {
                        builder.setMessage("Please check your internet connection");
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        btnSend.setEnabled(true);
                        return;
                    }
                }

                // The selected relative may be a header entry; the background task uses it only
                // when its id is greater than 0.
                relativeBen = (relative)spnRelatives.getSelectedItem();
                mobNum = txtMobile.getText().toString();
                provName = txtProvider.getText().toString();
                requestDetails = txtApprovalDetails.getText().toString();
                provID = txtProviderID.getText().toString();

                // The task reads the fields assigned just above, so they must be set before
                // execute.
                new AsyncSendRequest().execute();
            }
        });

        // Bound after the send listener is created; that listener reads it only when clicked, by
        // which time this assignment has run.
        txtProviderID = findViewById(R.id.txtProviderID);
        btnGetProviderID = findViewById(R.id.btnGetProviderID);
        btnGetProviderID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Non-empty text looks up the provider and fills the name and type from it. Empty
                // text opens SupplierNetwork with the beneficiary and an "appReqIsActive" flag, so
                // the user can pick a provider there.
                if (txtProviderID.getText().length()>0) {
                    provider p = new providerDAL(ApprovalRequest.this).getSupplierByID(Integer.parseInt(txtProviderID.getText().toString()));
                    if (p == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ApprovalRequest.this);
                        builder.setTitle(getResources().getString(R.string.app_name));
                        builder.setPositiveButton("OK", null);
                        builder.setCancelable(false);

                        builder.setMessage("Invalid provider id");
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        btnSend.setEnabled(true);
                    }
                    else
                    {
                        txtProvider.setText(p.getName());
                        spnProvType.setSelection(getSupTypeSpinIndex(spnProvType,p.getType()));
                    }
                }
                else
                {
                    Intent suppNetIntent = new Intent(ApprovalRequest.this, SupplierNetwork.class);
                    suppNetIntent.putExtra("ben", ben);
                    suppNetIntent.putExtra("appReqIsActive", "true");
                    startActivity(suppNetIntent);
                }
            }
        });

        // Prefills the ID, name and type from a provider passed in the intent.
        if (prov!=null)
        {
            txtProviderID.setText(Integer.toString(prov.getProviderID()));
            txtProvider.setText(prov.getName());
            spnProvType.setSelection(getSupTypeSpinIndex(spnProvType,prov.getType()));
        }
    }

    /**
     * Linear scan that returns the first position whose supplierType getTypeAr equals the given
     * string, or 0 when nothing matches. For example, a match at positions 3 and 5 returns 3. The
     * caller's type string must therefore match the getTypeAr value.
     */
    static int getSupTypeSpinIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (((supplierType)spinner.getItemAtPosition(i)).getTypeAr().equals(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh list prevents duplicate entries on repeated resumes. Because the field now
        // points at a new list, the adapter is recreated as well.
        imagePaths = new ArrayList<String>();
        getFromSdcard();
        dgrImg.setAdapter(new dgrImgAdapter(ApprovalRequest.this,imagePaths,100));
    }

    public void getFromSdcard()
    {
        try {
            // Reads the folder through a path built from the external storage root. File.listFiles
            // gives no ordering guarantee, so which photo becomes the first (sent with the
            // request) follows the listing order.
            File file= new File(android.os.Environment.getExternalStorageDirectory(),"Pictures/picFolder");
            if (file.isDirectory())
            {
                listFile = file.listFiles();


                for (int i = 0; i < listFile.length; i++)
                {
                    // a cancelled capture leaves its file empty: it is no picture
                    if (listFile[i].length() > 0)
                        imagePaths.add(listFile[i].getAbsolutePath());
                }
            }
        }catch (Exception ex)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            builder.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> ML -> Permissions");
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void delFromSdcard()
    {
        try {
            // Deletes every entry, including empty placeholders from cancelled captures; a failed
            // delete only returns false and is ignored.
            File file= new File(android.os.Environment.getExternalStorageDirectory(),"Pictures/picFolder");
            if (file.isDirectory())
            {
                listFile = file.listFiles();

                for (int i = 0; i < listFile.length; i++)
                {
                    listFile[i].delete();
                }
            }
        }catch (Exception ex)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cedar Wellness");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            builder.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> ML -> Permissions");
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private class AsyncSendRequest extends AsyncTask<String, String, String> {

        /**
         * Created together with the task, which is constructed on the UI thread.
         */
        ProgressDialog pdSending = new ProgressDialog(ApprovalRequest.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdSending.setMessage("\tSending...");
            pdSending.setCancelable(false);
            pdSending.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Ends as "succeeded" only when the server status is "true" and every extra image
            // reports "succeeded". Any exception, including a failed decode, yields "".
            String result = "";
            try {
                xmlParser parser = new xmlParser();
                String xml;
                webServiceManagement ws = new webServiceManagement();
                NodeList nl;
                Element e;

                String serverName = getResources().getString(R.string.server_name);
                int id;
                // A selected relative with a positive id is the subject of the request; otherwise
                // the beneficiary's id is used.
                if (relativeBen != null && relativeBen.getId()>0){
                    id = relativeBen.getId();
                }else{
                    id = ben.getId();
                }

                param[] f;
                Bitmap bitmap=null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 decodes at one eighth of the width and height, so a 4000x3000
                // photo becomes 500x375. RGB_565 stores 2 bytes per pixel.
                options.inSampleSize = 8;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig= Bitmap.Config.RGB_565;
                options.inDither=true;

                String imgstring;
                // The two parameter layouts differ only by imgString at index 2, so appType,
                // senderType and providerID sit at different positions in each.
                if (imagePaths.size()>0)
                {
                    f = new param[6];
                    f[0] = new param("benID", Integer.toString(id));
                    // The mobile number and the details are merged into one field. For example,
                    // mobile "123" and details "scan" give "Mob:123- Proc:scan".
                    f[1] = new param("description", "Mob:"+mobNum + "- Proc:"+requestDetails);

                    // decodeFile returns null for an undecodable file; compress then throws, and
                    // the catch turns the whole send into a failure.
                    bitmap = BitmapFactory.decodeFile(imagePaths.get(0), options);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 10 keeps the JPEG small before Base64 encoding; Base64.DEFAULT
                    // inserts line breaks into the encoded string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                    byte[] b = baos.toByteArray();
                    imgstring = Base64.encodeToString(b, Base64.DEFAULT);

                    f[2] = new param("imgString", imgstring);
                    f[3] = new param("appType", Integer.toString(spnProvTypeIndex));
                    f[4] = new param("senderType", "1");
                    f[5] = new param("providerID", provID);
                }
                else
                {
                    f = new param[5];
                    f[0] = new param("benID", Integer.toString(id));
                    f[1] = new param("description", "Mob:"+mobNum + "- Proc:"+requestDetails);
                    f[2] = new param("appType", Integer.toString(spnProvTypeIndex));
                    f[3] = new param("senderType", "1");
                    f[4] = new param("providerID", provID);
                }

                xml = ws.getXmlResponse("http://tempuri.org/", "addBenApprovalRequest", "http://tempuri.org/addBenApprovalRequest"
                        , serverName+"/approval/approval.asmx", f);

                // Takes the first addBenApprovalRequestResult element. Its Status must equal
                // "true", and its ResObj holds the new request's ID, which the image uploads below
                // reference.
                nl = parser.getDomElement(xml).getElementsByTagName("addBenApprovalRequestResult");
                e = (Element) nl.item(0);
                String status, reqID;
                status = parser.getValue(e, "Status");
                reqID = parser.getValue(e, "ResObj");
                if (status.equals("true"))
                {
                    result = "succeeded";
                }else{
                    result = "";
                }

                // remaining images are attached to the created request one by one
                if (result.equals("succeeded") && imagePaths.size()>1)
                {
                    // Starts at 1 because image 0 already went with the request. The previous
                    // bitmap is recycled before the next one is decoded, so only one decoded image
                    // is held at a time.
                    for (int i = 1; i < imagePaths.size(); i++)
                    {
                        bitmap.recycle();

                        bitmap = BitmapFactory.decodeFile(imagePaths.get(i), options);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                        byte[] b = baos.toByteArray();
                        imgstring = Base64.encodeToString(b, Base64.DEFAULT);
                        f = new param[2];
                        f[0] = new param("benApprovalRequestID", reqID);
                        f[1] = new param("imgString", imgstring);
                        xml = ws.getXmlResponse("http://tempuri.org/", "addBenApprovalRequestImg", "http://tempuri.org/addBenApprovalRequestImg"
                                , serverName+"/approval/approval.asmx", f);
                        // A failed upload clears result, but the loop still sends the remaining
                        // images.
                        if (!parser.getDomElement(xml).getElementsByTagName("addBenApprovalRequestImgResult").item(0).getTextContent().equals("succeeded"))
                            result = "";
                    }
                }

            } catch (Exception ex) {
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The progress dialog is dismissed first so the result dialog is not hidden behind it.
            pdSending.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(ApprovalRequest.this);
            builder.setTitle("Cedar Wellness");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);

            if (result.equals("succeeded")) {
                builder.setMessage("Approval sent successfully !!!");
                AlertDialog dialog = builder.create();
                dialog.show();

                // On success, the activity closes 3000 ms after the message appears; the TimerTask
                // runs on the Timer's own thread.
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                };

                Timer mTimer = new Timer();
                mTimer.schedule(tt, 3000);
            } else {
                // On failure the activity stays open with its inputs intact.
                builder.setMessage("Couldn't send approval !!!");
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

}
