/*
 * Binds provider branches to provider_item rows and fills four labels through
 * relativesAdapter.setText, all using one alignment chosen from lang.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import omega.weja.com.R;
import omega.weja.com.entities.provider;

/**
 * Rows of provider branches: name, type, speciality and "gov - area - address", right-aligned
 * unless lang is 1. getItem returns the provider.
 */
public class providerListAdapter extends ArrayAdapter<provider> {
    private Integer lang;

    public providerListAdapter(Context context, List<provider> values, Integer lang) {
        super(context, R.layout.provider_item, values);
        this.lang = lang;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.provider_item, parent, false);
        provider p = getItem(position);
        // lang 1 left-aligns the labels, and any other value right-aligns them.
        int gravity = lang == 1 ? Gravity.LEFT : Gravity.RIGHT;
        relativesAdapter.setText(rowView, R.id.lblName, p.getName(), gravity);
        relativesAdapter.setText(rowView, R.id.lblType, p.getType(), gravity);
        relativesAdapter.setText(rowView, R.id.lblSpeciality, p.getSpeciality(), gravity);
        // String concatenation prints null parts literally, so gov "A", area null and address "B"
        // show as "A - null - B".
        relativesAdapter.setText(rowView, R.id.lblAddress, p.getGov() + " - " + p.getArea() + " - " + p.getAddress(), gravity);
        return rowView;
    }
}
