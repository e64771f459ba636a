/*
 * Grid adapter for a fixed three-entry menu. Each cell is an icon with a caption, in English when
 * lang is 1 and in Arabic otherwise. The icon array and both caption arrays run in parallel and
 * are indexed by position, and the count comes from the icon array.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import omega.weja.com.R;

public class dgrAppMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * The order here sets each cell's position; both label arrays must keep the same length and
     * order, or getView reads past their end.
     */
    private Integer[] mThumbIds = {
            R.drawable.incoming,
            R.drawable.my_approvals,
            R.drawable.approval
    };
    private String[] mThumbIdsLbls = {
            "Approval Request",
            "My Requests",
            "All Approvals"
    };
    private String[] mThumbIdsLblsAr = {
            "طلب موافقة",
            "الموافقات المطلوبة",
            "جميع الموافقات"
    };
    /**
     * Because this field is static, all instances share one inflater, and each constructor
     * replaces it with one built from its own context.
     */
    private static LayoutInflater inflater = null;
    Integer lang;

    public dgrAppMenuAdapter(Context context, Integer lang) {
        this.context = context;
        this.lang = lang;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class Holder {

        ImageView imgIcon;
        TextView lblIconTitle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // Inflating with a null parent drops the dgr_menu root's layout attributes; a new view and
        // Holder are created on every call.
        View rowView = inflater.inflate(R.layout.dgr_menu, null);
        holder.imgIcon = rowView
                .findViewById(R.id.imgIcon);
        holder.imgIcon.setImageResource(mThumbIds[position]);
        holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // setPadding takes pixels, so this padding is 8 px on each side, not 8 dp.
        holder.imgIcon.setPadding(8, 8, 8, 8);

        holder.lblIconTitle = rowView
                .findViewById(R.id.lblIconTitle);
        if (lang == 1) {
            holder.lblIconTitle.setText(mThumbIdsLbls[position]);
        } else {
            holder.lblIconTitle.setText(mThumbIdsLblsAr[position]);
        }

        return rowView;
    }

}
