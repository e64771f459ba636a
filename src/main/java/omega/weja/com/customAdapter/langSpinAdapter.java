package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import omega.weja.com.R;

/**
 * Spinner adapter shared by the entity spinners, built like areaSpinAdapter: each row is the
 * spinner_item TextView holding the English text when lang is 1, otherwise the Arabic text,
 * right-aligned. getItem returns the entity itself.
 */
abstract class langSpinAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater mInflater;
    Integer lang;

    langSpinAdapter(Context context, int resource, T[] objects, Integer lang) {
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lang = lang;
    }

    /**
     * The text shown for item, in English when english is true.
     */
    abstract String getText(T item, boolean english);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(position, parent);
    }

    private View label(int position, ViewGroup parent) {
        TextView label = (TextView) mInflater.inflate(R.layout.spinner_item, parent, false);
        label.setText(getText(getItem(position), lang == 1));
        if (lang != 1) {
            label.setGravity(Gravity.RIGHT);
        }
        return label;
    }
}
