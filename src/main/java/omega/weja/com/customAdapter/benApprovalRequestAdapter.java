/*
 * List adapter for approval requests. Each row shows the request id, the request and last-updated
 * timestamps, the description, the linked approval id, the status and the comment. Each row also
 * has a button that opens the linked approval's PDF. lang 1 picks the English row layout and any
 * other value the Arabic one. Rows are inflated again on each getView call and read from the bars
 * array kept by the constructor.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.entities.benApprovalRequest;

public class benApprovalRequestAdapter   extends ArrayAdapter<benApprovalRequest> {
    private final Context context;
    private final benApprovalRequest[] bars;
    private Integer lang;
    public benApprovalRequestAdapter(Context context, benApprovalRequest[] values, Integer lang) {
        super(context, R.layout.ben_approval_request_item, values);
        this.context = context;
        this.bars = values;
        this.lang = lang;
    }

    @Override
    public int getCount() {
        return bars.length;
    }
    @Override
    public benApprovalRequest getItem(int position) {
        return bars[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if(lang == 1) {
            rowView = inflater.inflate(R.layout.ben_approval_request_item, parent, false);
        }else{
            rowView = inflater.inflate(R.layout.ben_approval_request_item_ar, parent, false);
        }

        TextView lblRequestIDVal = rowView.findViewById(R.id.lblRequestIDVal);
        // Both timestamp fields below must be non-null for format() to work.
        TextView lblRequestDateVal = rowView.findViewById(R.id.lblRequestDateVal);
        TextView lblLastUpdatedVal = rowView.findViewById(R.id.lblLastUpdatedVal);
        TextView lblDescriptionVal = rowView.findViewById(R.id.lblDescriptionVal);
        TextView lblApprovalIDVal = rowView.findViewById(R.id.lblApprovalIDVal);
        TextView lblStatusVal = rowView.findViewById(R.id.lblStatusVal);
        TextView lblCommentVal = rowView.findViewById(R.id.lblCommentVal);

        Button btnPDF = rowView.findViewById(R.id.btnPDF);
        btnPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The PDF is looked up by the linked approval id, not the request id; for example,
                // approval 17 gives the query ?id=17&fln=17.
                Uri uri = Uri.parse(context.getResources().getString(R.string.server_name) + "/approval/approvalR.aspx?id=" + bars[position].getApprovalID() + "&fln=" + bars[position].getApprovalID());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                Button b=(Button)view;
                b.setText("Get Approval PDF");
            }
        });
        lblRequestIDVal.setText(Integer.toString(bars[position].getId()));
        // hh together with a gives 12-hour time with an AM/PM marker; Locale.ENGLISH keeps that
        // marker and the digits independent of the device locale.
        lblRequestDateVal.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH).format(bars[position].getRequestDate()));
        lblLastUpdatedVal.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH).format(bars[position].getLastModified()));
        lblDescriptionVal.setText(bars[position].getDescription());
        // The status must be non-null; it is shown here and compared again below.
        lblStatusVal.setText(bars[position].getStatus().toString());
        lblCommentVal.setText(bars[position].getComment());

        // An approval id of 0 is skipped, so the label keeps whatever text the layout gives it.
        if(bars[position].getApprovalID() != 0) {
            lblApprovalIDVal.setText(Integer.toString(bars[position].getApprovalID()));
        }
        // The button is enabled only when the approval id is above 0 and the status equals the
        // fixed Arabic status text. A negative id still shows in the label above but leaves the
        // button disabled.
        if(bars[position].getApprovalID() > 0 && bars[position].getStatus().equals("تمت الموافقة"))
        {
            btnPDF.setEnabled(true);
        }else{
            btnPDF.setEnabled(false);
        }

        return rowView;
    }
}
