/*
 * List adapter for a beneficiary's claims that reads from the List it is given instead of an
 * array. Each row shows the procedure, its description, the provider name and the start date. lang
 * 1 picks the English row layout and any other value the Arabic one, and the same getters fill
 * both.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import omega.weja.com.R;
import omega.weja.com.entities.benClaim;

public class benClaimAdapter extends ArrayAdapter<benClaim> {
    private final Context context;
    /**
     * The empty default is replaced by the constructor's list, so getCount and getItem always read
     * the caller's list.
     */
    private List<benClaim> bc = Collections.emptyList();
    private Integer lang;
    public benClaimAdapter(Context context, List<benClaim> values,   Integer lang) {
        // provider_list_item serves only as ArrayAdapter's default row resource; getView inflates
        // the claim layouts instead.
        super(context, R.layout.provider_list_item, values);
        this.context = context;
        this.bc = values;
        this.lang = lang;
    }

    @Override
    public int getCount() {
        return bc.size();
    }
    @Override
    public benClaim getItem(int position) {
        return bc.get(position);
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
        // lang must be non-null, because comparing the Integer with 1 unboxes it.
        if(lang == 1) {
            rowView = inflater.inflate(R.layout.ben_clm_list_item, parent, false);
        }else{
            rowView = inflater.inflate(R.layout.ben_clm_list_item_ar, parent, false);
        }
        TextView lblTitle= rowView.findViewById(R.id.lblTitle);
        TextView lblDescription= rowView.findViewById(R.id.lblDescription);
        TextView lblDetails= rowView.findViewById(R.id.lblDetails);
        TextView lblDate= rowView.findViewById(R.id.lblDate);

        benClaim b = bc.get(position);
        lblTitle.setText(b.getProcedureArabic());
        lblDescription.setText(b.getProcedureDescription());
        lblDetails.setText(b.getProviderName());
        // No locale is given, so the abbreviated month name follows the device's default locale,
        // and getStartDate must be non-null.
        lblDate.setText(new SimpleDateFormat("dd/MMM/yyyy").format(b.getStartDate()));
        return rowView;
    }
}
