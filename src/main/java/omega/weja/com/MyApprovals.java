/*
 * Lists the signed-in beneficiary's approval requests. It reads the beneficiary from the "ben"
 * extra and chooses the language from the saved preference. It then fetches requests for that
 * beneficiary's id through benApprovalRequestDAL and binds them with benApprovalRequestAdapter.
 * The toolbar's back button only finishes the activity.
 */
package omega.weja.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import omega.weja.com.customAdapter.benApprovalRequestAdapter;
import omega.weja.com.dal.benApprovalRequestDAL;
import omega.weja.com.entities.benApprovalRequest;
import omega.weja.com.entities.beneficiary;

/**
 * The beneficiary's own approval requests ("My Requests" on the approvals hub), newest first.
 */
public class MyApprovals extends AppCompatActivity {
    beneficiary ben;
    ListView lvMyApprovals;
    Integer lang;
    /**
     * Passed as the second argument of the DAL call, together with the beneficiary's id.
     */
    int numOfRows = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary) getIntent().getSerializableExtra("ben");

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        // Empty or "1" means English, and any other stored value means Arabic.
        if (TextUtils.isEmpty(language) || language.equals("1")) {
            lang = 1;
            setTitle("My Requests");
        } else {
            lang = 2;
            setTitle("طلباتى");
        }
        setContentView(R.layout.activity_my_approvals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvMyApprovals = findViewById(R.id.lvMyApprovals);
        benApprovalRequest[] bars = new benApprovalRequestDAL(this).getBenApprovalRequestByBenID(ben.getId(), numOfRows);
        // A null result leaves the list without an adapter, so the screen shows no rows.
        if (bars != null) {
            lvMyApprovals.setAdapter(new benApprovalRequestAdapter(this, bars, lang));
        }
    }
}
