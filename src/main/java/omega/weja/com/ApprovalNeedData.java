/*
 * Lists the beneficiary's approval requests that need more data, loading them through
 * benApprovalRequestDAL and showing them with requestsNeedMoreDataAdapter. The language code from
 * preferences selects the layout and title and is also passed to the adapter. The list is loaded
 * once in onCreate and again each time the refresh button is pressed.
 */
package omega.weja.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import omega.weja.com.customAdapter.requestsNeedMoreDataAdapter;
import omega.weja.com.dal.benApprovalRequestDAL;
import omega.weja.com.entities.benApprovalRequest;
import omega.weja.com.entities.beneficiary;

public class ApprovalNeedData extends AppCompatActivity {
    beneficiary ben;
    ListView lvRequests;
    Integer lang;
    Button btnGetApprovals;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary)getIntent().getSerializableExtra("ben");

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        //  restoring strings
        String language = prefs.getString("lang", null);
        // Null or empty falls back to 1, "1" gives 1, and any other value gives 2, which loads the
        // "_ar" layout.
        if(TextUtils.isEmpty(language))
        {
            lang = 1;
        }
        else
        {
            if(language.equals("") || language.equals("1"))
            {
                lang = 1;
            }
            else {
                lang = 2;
            }
        }
        if(lang == 1)
        {
            setContentView(R.layout.activity_approval_need_data);
            setTitle("Approval Needs Data");
        }
        else
        {
            setContentView(R.layout.activity_approval_need_data_ar);
            setTitle("الموافقات-بيانات إضافية");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvRequests = findViewById(R.id.lvRequests);
        btnGetApprovals = findViewById(R.id.btnGetApprovals);

        // Each press repeats the query and installs a fresh adapter, so the new rows replace the
        // old ones instead of being appended.
        btnGetApprovals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLvRequests();
            }
        });
        // Runs after lvRequests is bound, and ben from the "ben" extra must be present, since its
        // id keys the query.
        bindLvRequests();
    }

    /**
     * Queries the requests for ben's id and hands the resulting array, with lang, to a new adapter
     * on the list view.
     */
    void bindLvRequests() {
        benApprovalRequestDAL dal = new benApprovalRequestDAL( ApprovalNeedData.this);
        benApprovalRequest[] arrReq = dal.getRequestsNeedMoreData(ben.getId());
        lvRequests.setAdapter(new requestsNeedMoreDataAdapter(ApprovalNeedData.this,arrReq,lang));
    }
}
