/*
 * Binds relatives to relative_item rows with one label each for code, name and relation, all
 * aligned by lang. The static setText helper is also used by providerListAdapter for its rows.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import omega.weja.com.R;
import omega.weja.com.entities.relative;

/**
 * Rows of a beneficiary's dependents: code, name and relation, right-aligned unless lang is 1.
 */
public class relativesAdapter extends ArrayAdapter<relative> {
    private Integer lang;

    public relativesAdapter(Context context, List<relative> values, Integer lang) {
        super(context, R.layout.relative_item, values);
        this.lang = lang;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, ignoring convertView.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.relative_item, parent, false);
        relative r = getItem(position);
        int gravity = lang == 1 ? Gravity.LEFT : Gravity.RIGHT;
        setText(rowView, R.id.lblBenCode, r.getBenCode(), gravity);
        setText(rowView, R.id.lblBenName, r.getBenName(), gravity);
        setText(rowView, R.id.lblRelation, r.getRelationTypeText(), gravity);
        return rowView;
    }

    /**
     * The id must exist in row's layout. Otherwise findViewById returns null and the next call
     * throws NullPointerException.
     */
    static void setText(View row, int id, String text, int gravity) {
        TextView label = row.findViewById(id);
        label.setText(text);
        label.setGravity(gravity);
    }
}
