/*
 * Binds an array of approval requests to rows, choosing the English or Arabic layout by lang, and
 * fills seven labels from each request. The array is also kept in bars, so both getView and the
 * click handler read the request by position. Tapping a row's Update button starts
 * UpdateApprovalRequest with that request as "bar" and lang as "lang".
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.UpdateApprovalRequest;
import omega.weja.com.entities.benApprovalRequest;

/**
 * Rows of the approval requests that need more data, like benApprovalRequestAdapter plus the
 * data asked for. Each row's button opens UpdateApprovalRequest for that request.
 */
public class requestsNeedMoreDataAdapter extends ArrayAdapter<benApprovalRequest> {
    private final Context context;
    private final benApprovalRequest[] bars;
    private Integer lang;

    public requestsNeedMoreDataAdapter(Context context, benApprovalRequest[] values, Integer lang) {
        super(context, R.layout.request_need_data_item, values);
        this.context = context;
        this.bars = values;
        this.lang = lang;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both layouts must define every id used below, or the matching setText call throws
        // NullPointerException.
        View rowView = inflater.inflate(lang == 1 ? R.layout.request_need_data_item : R.layout.request_need_data_item_ar, parent, false);

        // The pattern gives day-month-year and 12-hour time with seconds and an AM/PM marker, and
        // Locale.ENGLISH keeps that text in English form even in Arabic mode. The request date and
        // last-modified date must be non-null, because formatting a null Date throws.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH);
        ((TextView) rowView.findViewById(R.id.lblRequestIDVal)).setText(Integer.toString(bars[position].getId()));
        ((TextView) rowView.findViewById(R.id.lblRequestDateVal)).setText(format.format(bars[position].getRequestDate()));
        ((TextView) rowView.findViewById(R.id.lblLastUpdatedVal)).setText(format.format(bars[position].getLastModified()));
        ((TextView) rowView.findViewById(R.id.lblDescriptionVal)).setText(bars[position].getDescription());
        ((TextView) rowView.findViewById(R.id.lblStatusVal)).setText(bars[position].getStatus());
        ((TextView) rowView.findViewById(R.id.lblCommentVal)).setText(bars[position].getComment());
        ((TextView) rowView.findViewById(R.id.lblRequiredDataVal)).setText(bars[position].getRequiredData());

        Button btnUpdate = rowView.findViewById(R.id.btnUpdate);
        // position is final, so each listener remembers its own row's index. Because every call
        // inflates a new row, every call also attaches a new listener.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateApprovalRequest.class);
                intent.putExtra("bar", bars[position]);
                intent.putExtra("lang", lang);
                // context needs to be an Activity here, because starting an activity from another
                // kind of context without FLAG_ACTIVITY_NEW_TASK fails.
                context.startActivity(intent);
            }
        });
        return rowView;
    }
}
