/*
 * Spinner adapter over an area array. It shows each area's English name when lang is 1, and
 * otherwise its Arabic name, right-aligned. The count, the items and the views all read the areas
 * field instead of ArrayAdapter's own storage. The closed view and the drop-down rows are built
 * from spinner_item in the same way.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import omega.weja.com.R;
import omega.weja.com.entities.area;

public class areaSpinAdapter extends ArrayAdapter<area> {
    private LayoutInflater mInflater;

    private Context context;
    /**
     * Starts as an empty array, so an adapter made with the second constructor, which takes no
     * array, reports a count of zero.
     */
    private area[] areas = new area[0];
     Integer lang;

    //Constructor
    public areaSpinAdapter(Context context, int resource, area[] objects,Integer lang) {
        super(context, resource, objects);

        this.context = context;
        this.areas = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lang = lang;



    }

        /**
         * Leaves areas at its empty default and context unset; only the inflater and the language
         * are stored.
         */
        public areaSpinAdapter(Context context, int textViewResourceId, Integer lang) {
        super(context, textViewResourceId);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            this.lang = lang;

    }


    @Override
    public int getCount(){
        return areas.length;
    }

    @Override
    public area getItem(int position){
        return areas[position];
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the id, so ids are stable only while the array stays unchanged.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View row = mInflater.inflate(R.layout.spinner_item, parent, false);

        // Set the area name into the 'lblItem' TextView
        TextView label=row.findViewById(R.id.lblItem);
        // lang must be non-null, because comparing the Integer with 1 unboxes it.
        if(lang == 1)
        {
            label.setText(areas[position].getEnglishName());
        }
        else {
            label.setText(areas[position].getArabicName());
            label.setGravity(Gravity.RIGHT);
        }


        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row =  mInflater.inflate(R.layout.spinner_item, parent, false);

        TextView label=row.findViewById(R.id.lblItem);
        if(lang == 1)
        {
            label.setText(areas[position].getEnglishName());
        }
        else {
            label.setText(areas[position].getArabicName());
            label.setGravity(Gravity.RIGHT);
        }
        return label;
    }




}
