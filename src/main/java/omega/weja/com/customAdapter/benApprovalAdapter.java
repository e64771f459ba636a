/*
 * List adapter for approval records. Each row shows the id, supplier, item name, benefit, status
 * and approval date, plus a button that opens the approval's PDF from the server. The language
 * code picks the English or the Arabic row layout, and the same getters fill both. Rows are
 * inflated again on every getView call and read from the benApps array.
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
import omega.weja.com.entities.benApproval;

public class benApprovalAdapter  extends ArrayAdapter<benApproval> {
    private final Context context;
    private final benApproval[] benApps;
    private Integer lang;
    /**
     * values is kept as benApps and also passed to ArrayAdapter; the count and the items are read
     * from benApps.
     */
    public benApprovalAdapter(Context context, benApproval[] values, Integer lang) {
        super(context, R.layout.ben_approval_item, values);
        this.context = context;
        this.benApps = values;
        this.lang = lang;

    }

    @Override
    public int getCount() {
        return benApps.length;
    }
    @Override
    public benApproval getItem(int position) {
        return benApps[position];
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
        // lang 1 selects ben_approval_item and any other value the _ar layout; both layouts must
        // define every id looked up below.
        if(lang == 1) {
            rowView = inflater.inflate(R.layout.ben_approval_item, parent, false);
        }else{
            rowView = inflater.inflate(R.layout.ben_approval_item_ar, parent, false);
        }


        TextView lblIDVal = rowView.findViewById(R.id.lblIDVal);
        TextView lblSupplierVal = rowView.findViewById(R.id.lblSupplierVal);
        TextView lblItemNameArabicVal = rowView.findViewById(R.id.lblItemNameArabicVal);
        TextView lblBenefitVal = rowView.findViewById(R.id.lblBenefitVal);
        TextView lblStatusVal = rowView.findViewById(R.id.lblStatusVal);
        TextView lblApprovalDateVal = rowView.findViewById(R.id.lblApprovalDateVal);
        Button btnPDF = rowView.findViewById(R.id.btnPDF);
        btnPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URL is the server_name string plus the approval page, with the record id
                // used as both id and fln; for example, id 42 gives the query ?id=42&fln=42. The
                // listener captures the position passed to getView.
                Uri uri = Uri.parse(context.getResources().getString(R.string.server_name) + "/approval/approvalR.aspx?id=" + benApps[position].getId() + "&fln=" + benApps[position].getId());
                // ACTION_VIEW lets the system choose an app that can open the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                // After launching, the tapped button's label becomes a fixed English text,
                // whatever lang is.
                Button b=(Button)view;
                b.setText("Get Approval PDF");
            }
        });

        // The button is enabled only when the status exactly equals the fixed Arabic status text
        // and the record allows client printing; the status must be non-null for the comparison.
        if(benApps[position].getStatus().equals("تمت الموافقة") && benApps[position].getCanBePrintedByClient())
        {
            btnPDF.setEnabled(true);
        }else{
            btnPDF.setEnabled(false);
        }

        lblIDVal.setText(Integer.toString(benApps[position].getId()));
        lblSupplierVal.setText(benApps[position].getSupplier().toString());
        lblItemNameArabicVal.setText(benApps[position].getItemNameArabic().toString());
        lblBenefitVal.setText(benApps[position].getBenefit().toString());
        lblStatusVal.setText(benApps[position].getStatus().toString());
        // Locale.ENGLISH keeps the day-month-year text independent of the device locale;
        // getApprovalDate must be non-null.
        lblApprovalDateVal.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(benApps[position].getApprovalDate()));


        return rowView;
    }
}
