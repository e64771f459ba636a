/*
 * Rows are recycled through a ViewHolder stored in each view's tag, so inflation and findViewById
 * happen only for new rows. The file is still decoded again on every getView call, including for
 * recycled rows.
 */
package omega.weja.com.customAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import omega.weja.com.R;

/**
 * Grid of images decoded from the file paths in filePaths. Each image view is forced to imgHeight
 * pixels tall.
 */
public class dgrImgAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    ArrayList<String> filePaths;
    int imgHeight;
    public dgrImgAdapter(Context c, ArrayList<String> filePaths, int imgHeight) {
        mInflater = (LayoutInflater)c.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.filePaths = filePaths;
        this.imgHeight = imgHeight;

    }


    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the file path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row, null);
            holder.imageview = convertView.findViewById(R.id.thumbImage);
            // The height is set only when the row is inflated; recycled rows keep the height they
            // were given.
            holder.imageview.getLayoutParams().height = imgHeight;
            convertView.setTag(holder);
        }
        else {

            holder = (ViewHolder) convertView.getTag();
        }

        // decodeFile loads the full-size image on the calling thread and returns null if the file
        // cannot be decoded, in which case the image view is cleared.
        Bitmap myBitmap = BitmapFactory.decodeFile(filePaths.get(position));

        holder.imageview.setImageBitmap(myBitmap);




        return convertView;
    }


}
