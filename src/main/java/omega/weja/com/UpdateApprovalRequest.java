/*
 * Lets the user add text and camera photos to an existing approval request received in the intent.
 * Two folders under Pictures are set up: picFolder holds the single capture file 1.jpg and is
 * emptied at start, and picReq holds downloaded attachments. AsyncGetImages clears picReq, asks
 * the service for the request's attachments, downloads each one and fills the grid. The Update
 * button sends the typed description through AsyncUpdateRequestDesc. The add-image button starts
 * the camera writing to 1.jpg and sets takingPic, so onResume runs AsyncAddRequestImg. That task
 * uploads the photo and, on success, resends the description and reloads the images. takingPic,
 * arrLstFiles and the folder paths are the state these steps share.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import omega.weja.com.customAdapter.dgrImgAdapter;
import omega.weja.com.entities.benApprovalRequest;
import omega.weja.com.helper.CommonMethods;
import omega.weja.com.helper.MyGridView;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApprovalRequest extends AppCompatActivity {

    /**
     * Absolute paths of downloaded attachments, handed to the grid adapter. AsyncGetImages only
     * appends to it, so callers clear it before a reload to avoid duplicate entries.
     */
    ArrayList arrLstFiles = new ArrayList();
    MyGridView dgrImg;
    /**
     * Holds one remote address per attachment and is rebuilt on each image load.
     */
    String[] URLs;
    benApprovalRequest bar;
    TextView lblApprovalCurrentDetails;
    EditText txtApprovalDetails;
    Button btnUpdate, btnAddImg;
    Integer lang;

    String dirNewImgs, dirCurrentImgs, requestDetails;
    /**
     * Set just before the camera is launched and cleared at the start of AsyncAddRequestImg. It
     * lets onResume tell a return from the camera apart from other resumes.
     */
    boolean takingPic = false;
    /**
     * The upload is driven from onResume, not from this request code.
     */
    int TAKE_PHOTO_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bar = (benApprovalRequest) getIntent().getSerializableExtra("bar");

        SharedPreferences prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String lng = prefs.getString("lang", null);
        if (TextUtils.isEmpty(lng))
            lang = 1;
        else if (lng.equals("") || lng.equals("1"))
            lang = 1;
        else
            lang = 2;

        if (lang == 1) {
            setContentView(R.layout.activity_update_approval_request);
            setTitle("Approval Request");
        } else {
            setContentView(R.layout.activity_update_approval_request_ar);
            setTitle("طلب موافقة");
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);

        // perform back action
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Initialize directory paths
        try {
            // mkdirs accepts a folder that already exists. If an exception occurs, the permission
            // dialog shows and onCreate returns early, leaving the buttons unwired and no images
            // loaded.
            dirNewImgs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
            new File(dirNewImgs).mkdirs();
        } catch (Exception exc) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateApprovalRequest.this);
            dialog.setTitle("Health Desk");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);
            dialog.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> HD -> Permissions");
            dialog.create().show();
            return;
        }
        // Removes leftover files from picFolder before any capture, so an old 1.jpg cannot be
        // uploaded by mistake.
        delFromSdcard();
        try {
            dirCurrentImgs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picReq/";
            new File(dirCurrentImgs).mkdirs();
        } catch (Exception exc) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateApprovalRequest.this);
            dialog.setTitle("Health Desk");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);
            dialog.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> HD -> Permissions");
            dialog.create().show();
            return;
        }

        lblApprovalCurrentDetails = findViewById(R.id.lblApprovalCurrentDetails);
        txtApprovalDetails = findViewById(R.id.txtApprovalDetails);

        // Shows the existing description read-only, and the new text is typed into the separate
        // field.
        lblApprovalCurrentDetails.setText(bar.getDescription());
        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(UpdateApprovalRequest.this);
                alert.setTitle("Health Desk");
                alert.setPositiveButton("OK", null);
                alert.setCancelable(false);
                // Disabled to block double submission. It is re-enabled on the empty-input path
                // and when the update fails.
                btnUpdate.setEnabled(false);

                // Text that is only whitespace counts as empty.
                if (txtApprovalDetails.getText().toString().trim().length() == 0) {
                    alert.setMessage("Please enter approval details");
                    alert.create().show();
                    btnUpdate.setEnabled(true);
                    return;
                }
                // The current and new text are joined with nothing between them, so "A" and "B"
                // give "AB".
                requestDetails = lblApprovalCurrentDetails.getText().toString() + txtApprovalDetails.getText().toString();
                new AsyncUpdateRequestDesc().execute();
            }
        });

        dgrImg = findViewById(R.id.dgrImg);
        ViewCompat.setNestedScrollingEnabled(dgrImg, true);
        btnAddImg = findViewById(R.id.btnAddImg);
        btnAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same file name is used every time, so only one photo is pending at once. The
                // file is recreated empty, and it stays at length 0 unless the camera writes to
                // it.
                String _path = dirNewImgs + "1.jpg";
                File file = new File(_path);
                try {
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    } else {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    Toast.makeText(UpdateApprovalRequest.this, e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                takingPic = true;
                // Passing the file as EXTRA_OUTPUT makes the camera write the full image into
                // 1.jpg.
                Uri outputFileUri = Uri.fromFile(file);
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(i, TAKE_PHOTO_CODE);
            }
        });

        new AsyncGetImages().execute();
    }

    @Override
    public void onResume()    // After Camera
    {
        super.onResume();
        // This also fires after a cancelled capture. AsyncAddRequestImg then finds the file empty
        // and does nothing visible.
        if (takingPic)
            new AsyncAddRequestImg().execute();
    }

    /**
     * Deletes only the direct entries of picFolder. Any exception shows the same
     * storage-permission dialog used in onCreate.
     */
    public void delFromSdcard() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + "picFolder");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception exc) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateApprovalRequest.this);
            dialog.setTitle("Health Desk");
            dialog.setPositiveButton("OK", null);
            dialog.setCancelable(false);
            dialog.setMessage("Application needs permission to access mobile storage and camera, Settings -> Apps -> HD -> Permissions");
            dialog.create().show();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The trailing separator stops a
     * sibling such as picReq2 from matching picReq. For example, picReq/../a.jpg resolves outside
     * the base and gives false. An IOException also gives false.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private class AsyncAddRequestImg extends AsyncTask<String, String, String> {

        ProgressDialog pdSending = new ProgressDialog(UpdateApprovalRequest.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first so later resumes do not upload the same photo again.
            takingPic = false;
            String _path = dirNewImgs + "1.jpg";
            File file = new File(_path);
            // A zero length means the camera wrote nothing, for example after a cancel. The dialog
            // is never shown, and doInBackground repeats the check to return the marker.
            if (file.length() == 0)
                return;

            //this method will be running on UI thread
            pdSending.setMessage("\tSending...");
            pdSending.setCancelable(false);
            pdSending.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String resData = "";
            String imgPath = dirNewImgs + "1.jpg";
            File file = new File(imgPath);
            // The marker tells onPostExecute to exit quietly, since no dialog was shown.
            if (file.length() == 0)
                return "faleAlarm";

            try {
                xmlParser parser = new xmlParser();

                webServiceManagement wb = new webServiceManagement();
                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "addBenApprovalRequestImg";
                String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
                String serverName = getResources().getString(R.string.server_name);
                String URL = serverName + "/approval/approval.asmx";

                // The photo is read through a path built from the external storage root, not from
                // dirNewImgs.
                String path = Environment.getExternalStorageDirectory() + "/Pictures/" + "picFolder/1.jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 10 out of 100 shrinks the payload before Base64. Base64.DEFAULT
                // also wraps the output with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                String imgData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                param[] par = new param[2];
                par[0] = new param("benApprovalRequestID", Integer.toString(bar.getId()));
                par[1] = new param("imgString", imgData);
                String xmlString = wb.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, URL, par);

                // Any failure, such as an undecodable file, a network error or a missing result
                // element, leaves resData as "" and leads to the failure alert.
                resData = parser.getDomElement(xmlString).getElementsByTagName("addBenApprovalRequestImgResult")
                        .item(0).getTextContent();


            } catch (Exception e) {
            }
            return resData;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("faleAlarm"))
                return;

            //this method will be running on UI thread
            pdSending.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(UpdateApprovalRequest.this);
            alert.setTitle("Health Desk");
            alert.setPositiveButton("OK", null);
            alert.setCancelable(false);

            // On success, the text currently in the field is sent again and the grid is reloaded.
            // The list is cleared first because AsyncGetImages appends to it.
            if (result.equals("succeeded")) {
                new AsyncUpdateRequestDesc().execute();
                arrLstFiles.clear();
                new AsyncGetImages().execute();

                alert.setMessage("Image sent successfully !!!");
                alert.create().show();
            } else {
                alert.setMessage("Couldn't send image !!!");
                alert.create().show();
            }
        }
    }

    private class AsyncUpdateRequestDesc extends AsyncTask<String, String, String> {

        ProgressDialog pdSending = new ProgressDialog(UpdateApprovalRequest.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdSending.setMessage("\tSending...");
            pdSending.setCancelable(false);
            pdSending.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            try {
                xmlParser parser = new xmlParser();

                webServiceManagement wb = new webServiceManagement();
                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "updateBenApprovalDescription";
                String SOAP_ACTION = "http://tempuri.org/" + "updateBenApprovalDescription";
                String serverName = getResources().getString(R.string.server_name);
                String URL = serverName + "/approval/approval.asmx";

                param[] par = new param[2];
                par[0] = new param("benApprovalRequestID", Integer.toString(bar.getId()));
                // Only the text-field contents are sent, not the joined requestDetails.
                par[1] = new param("description", txtApprovalDetails.getText().toString());
                String xmlString = wb.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, URL, par);

                res = parser.getDomElement(xmlString).getElementsByTagName("updateBenApprovalDescriptionResult")
                        .item(0).getTextContent();
                // Only "succeeded" is passed through, and any other reply or exception yields "".
                if (res.equals("succeeded")) {
                    return res;
                }
            } catch (Exception e) {
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            pdSending.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(UpdateApprovalRequest.this);
            alert.setTitle("Health Desk");
            alert.setPositiveButton("OK", null);
            alert.setCancelable(false);

            // The Update button is re-enabled only on failure, so after a successful send it stays
            // disabled.
            if (result.equals("succeeded")) {
                alert.setMessage("Approval sent successfully !!!");
                alert.create().show();
            } else {
                alert.setMessage("Couldn't send approval !!!");
                alert.create().show();
                btnUpdate.setEnabled(true);
            }
        }
    }

    private class AsyncGetImages extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(UpdateApprovalRequest.this);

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

            // Local copies are deleted before downloading so attachments no longer on the server
            // do not linger. arrLstFiles is not touched here.
            File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + "picReq");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }

            webServiceManagement wb = new webServiceManagement();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "getRequestAttachments";
            String SOAP_ACTION = "http://tempuri.org/" + "getRequestAttachments";
            String serverName = getResources().getString(R.string.server_name);
            String URL = serverName + "/approval/approval.asmx";

            param[] par = new param[1];
            par[0] = new param("requestID", Integer.toString(bar.getId()));
            String xmlString = wb.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, URL, par);
            // An empty reply is reported with the same alert as the other load failures.
            if (xmlString.equals(null) || xmlString.equals(""))
                return "noDataOrNetwork";
            xmlParser parser = new xmlParser();
            String jsonRes;
            try {
                jsonRes = parser.getDomElement(xmlString).getElementsByTagName("getRequestAttachmentsResult")
                        .item(0).getTextContent();
            } catch (NullPointerException e) {
                // a reply without the result element, such as a fault
                return "noDataOrNetwork";
            }
            // An empty result text means the request has no attachments, and it returns "noData".
            if (!TextUtils.isEmpty(jsonRes)) {
                try {
                    JSONArray jArray = new JSONArray(jsonRes);

                    // Extract data from json and store into ArrayList as class objects
                    URLs = new String[jArray.length()];
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // The URL is recorded before the folder check, so a skipped entry keeps
                        // its URL but gets no local file or grid cell.
                        URLs[i] = serverName + "/approval/benReq/" + json_data.getString("imgPath");
                        // Rejects an imgPath that resolves outside picReq, such as "../x.jpg".
                        if (!isInsideFolder(dir, new File(dir, json_data.getString("imgPath"))))
                            continue;

                        // Load image and add to arrLst
                        CommonMethods.saveImageFromURL(URLs[i], "/Pictures/picReq/" + json_data.getString("imgPath"));
                        arrLstFiles.add(new File(Environment.getExternalStorageDirectory() + "/Pictures/picReq/"
                                + json_data.getString("imgPath")).getAbsolutePath());
                    }
                    // Returns "yes" even if every entry was skipped, which shows an empty grid.
                    return "yes";
                } catch (JSONException e) {
                    return "err";
                }
            } else
                return "noData";
        }

        @Override
        protected void onPostExecute(String result) {

            pdLoading.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(UpdateApprovalRequest.this);
            alert.setTitle("Health Desk");
            alert.setPositiveButton("OK", null);
            alert.setCancelable(false);

            // The three failure codes share one message, and only "yes" binds the collected files
            // to the grid.
            if (result.equals("err") || result.equals("noData") || result.equals("noDataOrNetwork")) {
                alert.setMessage("Couldn't load images !!!");
                alert.create().show();
            } else if (result.equals("yes")) {
                dgrImgAdapter dia = new dgrImgAdapter(UpdateApprovalRequest.this, arrLstFiles, 450);
                dgrImg.setAdapter(dia);
            }
        }
    }
}
