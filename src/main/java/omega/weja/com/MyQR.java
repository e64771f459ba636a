/*
 * Shows the beneficiary's profile card: id, name, birth date, plan dates, photo, organisation,
 * branch and a QR image that encodes the beneficiary id. onCreate does the same language, toolbar
 * and drawer setup as MyClaims, then fills the id, name and birth date straight from the "ben"
 * extra. The latest plan from beneficiaryPlanDAL decides what follows. If there is no plan, a
 * connection alert is shown and the rest of the card stays empty. If there is one, the plan dates,
 * photo, QR image from encodeAsBitmap, and organisation and branch from the getBenOrgBranch web
 * operation are filled in.
 */
package omega.weja.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.Locale;

import omega.weja.com.dal.beneficiaryPlanDAL;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.beneficiaryPlan;
import omega.weja.com.helper.CommonMethods;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MyQR extends AppCompatActivity {
    beneficiary ben;
    /**
     * 1 for English, 2 for any other stored language; forwarded to every activity the drawer opens
     * with extras.
     */
    Integer lang;

    TextView lblID;
    TextView lblName;
    TextView lblBirthdate;
    TextView lblStartDate;
    TextView lblEndDate;
    ImageView imgProfile;
    TextView lblOrg;
    TextView lblBranch;

    /**
     * ZXing is asked for a 400 by 400 matrix; this sets the pixel size of the QR bitmap.
     */
    public static final int WIDTH = 400;
    public static final int HEIGHT = 400;

    public static final String STR = "A string to be encoded as QR code";

    /**
     * ARGB colours with the top byte 0xFF, so both are fully opaque; encodeAsBitmap uses them for
     * dark and light modules.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent prevIntent = getIntent();
        ben = (beneficiary) prevIntent.getSerializableExtra("ben");

//region Create Ui according to current language
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String restoredText = prefs.getString("lang", null);
        // The same language rule as the claim screen: empty or "1" gives English, anything else
        // Arabic. Here each branch also picks the layout and title.
        if (TextUtils.isEmpty(restoredText)) {
            lang = 1;
            setContentView(R.layout.activity_my_qr);
            this.setTitle("My Profile");
        } else {
            if (restoredText.equals("") || restoredText.equals("1")) {
                lang = 1;
                setContentView(R.layout.activity_my_qr);
                this.setTitle("My Profile");
            }
            else {
                lang = 2;
                setContentView(R.layout.activity_my_qr_ar);
                this.setTitle("الملف الشخصى");
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQR.this.finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Unlike the claim screen, no drawer item is marked as checked here.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.navNetwork:
                    {
                        Intent intent = new Intent(MyQR.this, SupplierNetwork.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navApproval:
                    {
                        Intent intent = new Intent(MyQR.this, ApprovalMenu.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navLang:
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                        if(lang==1)
                        {
                            editor.putString("lang", Integer.toString(2));
                            Intent intent = new Intent(MyQR.this, Login.class);
                            editor.commit();
                            finish();
                            startActivity(intent);

                        }
                        else
                        {
                            editor.putString("lang", Integer.toString(1));
                            Intent intent = new Intent(MyQR.this, Login.class);
                            editor.commit();
                            finish();
                            startActivity(intent);
                        }
                        break;
                    }
                    case R.id.navExit:
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(MyQR.this, Login.class);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navChat:
                    {
                        Intent intent = new Intent(MyQR.this, Chat.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navContactUs:
                    {
                        Intent intent = new Intent(MyQR.this, ContactUs.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navRaiting:
                    {
                        Intent intent = new Intent(MyQR.this, AppRating.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navAbout:
                    {
                        Intent intent = new Intent(MyQR.this, about.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navClaim:
                    {
                        // Opens the claim history screen with the same beneficiary and language
                        // extras.
                        Intent intent = new Intent(MyQR.this, MyClaims.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navRelatives:
                    {
                        Intent intent = new Intent(MyQR.this, MyRelatives.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    case R.id.navMyData:
                    {
                        // Selecting this screen's own entry finishes it and starts a fresh copy,
                        // which reloads the plan, photo, QR image and web data.
                        Intent intent = new Intent(MyQR.this, MyQR.class);
                        intent.putExtra("ben", ben);
                        intent.putExtra("lang", lang);
                        finish();
                        startActivity(intent);
                        break;
                    }
                }

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }

        });
//endregion
        lblID=findViewById(R.id.lblIDVal);
        lblName=findViewById(R.id.lblNameVal);
        lblBirthdate=findViewById(R.id.lblBirthdateVal);
        lblStartDate=findViewById(R.id.lblStartDateVal);
        lblEndDate=findViewById(R.id.lblEndDateVal);
        imgProfile=findViewById(R.id.imgProfile);
        lblOrg=findViewById(R.id.lblOrgVal);
        lblBranch=findViewById(R.id.lblBranchVal);

        // ben must be present; its id, name and birth date are read without null checks.
        lblID.setText(Integer.toString(ben.getId()));
        lblName.setText(ben.getBenName());
        // Formats as day-month-year with English digits, so a date is always shown as dd-MM-yyyy
        // whatever the device language.
        lblBirthdate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(ben.getBirthdate()));
        beneficiaryPlanDAL planDAL=new beneficiaryPlanDAL(this);
        // A null plan is treated as a connection failure: only the alert is shown, and the dates,
        // photo, QR image, organisation and branch are left unset.
        beneficiaryPlan ben_plan=planDAL.getLatestPlan(ben.getId());
        if (ben_plan==null){
            AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Acme Health");
            alertDialogBuilder.setPositiveButton("OK",null);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Please check your internet connection");
            AlertDialog alertDialog=alertDialogBuilder.create();
            alertDialog.show();
        }
        else {
            lblStartDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(ben_plan.getStartDate()));
            lblEndDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(ben_plan.getEndDate()));

            String serverName=getResources().getString(R.string.server_name);
            // The photo URL is the server_name resource, then "/ben/pics/", then the file name
            // held by the beneficiary; a pic of "a.jpg" gives server_name + "/ben/pics/a.jpg".
            String finalURL=serverName +"/ben/pics/"+ben.getPic();
            Drawable img = CommonMethods.LoadImageFromWebOperations(finalURL);
            imgProfile.setImageDrawable(img);


            TextView lblMyQR=findViewById(R.id.lblMyQR);
            // The caption shows the same text that the QR image encodes.
            lblMyQR.setText(Integer.toString(ben.getId()));
            ImageView myImage = findViewById(R.id.imgQR);
            Bitmap bitmap = null;
            try {
                // encodeAsBitmap returns null if ZXing rejects the format; setImageBitmap(null)
                // then leaves the image view empty.
                bitmap = encodeAsBitmap(Integer.toString(ben.getId()));
                myImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            xmlParser parser ;
            Document doc;
            String result="";
            String wsResult="";

            parser = new xmlParser();
            webServiceManagement WebServiceManagementObj=new webServiceManagement();
            param p[]=new param[1];
            // This operation's single parameter is named benID and holds the beneficiary id as
            // decimal text.
            p[0]=new param("benID",Integer.toString(ben.getId()));
            result=WebServiceManagementObj.getXmlResponse("http://tempuri.org/","getBenOrgBranch","http://tempuri.org/getBenOrgBranch",serverName +"/approval/approval.asmx",p);
            // The reply goes to the parser without an empty check; a null document is handled on
            // the next line.
            doc=parser.getDomElement(result);
            NodeList resultNodes=doc==null ? null : doc.getElementsByTagName("getBenOrgBranchResult");
            // The first getBenOrgBranchResult element holds a JSON array; only its first object is
            // used. Without it (no connection) organisation and branch stay empty.
            wsResult=resultNodes==null || resultNodes.getLength()==0 ? "" : resultNodes.item(0).getTextContent();
            try{
                // An empty wsResult or an empty array "[]" throws JSONException here, so the
                // organisation and branch labels keep their layout defaults.
                JSONArray jArray = new JSONArray(wsResult);
                JSONObject json_data=jArray.getJSONObject(0);
                String orgName=json_data.getString("orgName");

                String branchName=json_data.getString("branchName");
                // A JSON null comes back from getString as the text "null", so the branch is shown
                // blank instead.
                if(branchName.equals("null")){
                    branchName="";
                }
                lblOrg.setText(orgName);
                lblBranch.setText(branchName);
            }
            catch (JSONException e){}
        }
    }

    /**
     * Encodes str as a QR matrix and copies it row by row into an ARGB pixel array: true modules
     * become BLACK and false ones WHITE. Pixel (x, y) lands at index y * w + x, so with w = 400
     * the point (3, 2) is index 803. An IllegalArgumentException from the writer returns null,
     * while a WriterException is passed to the caller.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The size is read back from the matrix instead of using WIDTH and HEIGHT, so the pixel
        // array always matches what ZXing returned.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 matches the 32-bit colour constants; setPixels uses w as the row stride, which
        // suits the dense row-major array.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

}
