/*
 * Row cache for dgrImgAdapter: it keeps one row's image view in that view's tag so recycled rows
 * skip findViewById.
 */
package omega.weja.com.customAdapter;

import android.widget.ImageView;

class ViewHolder
{
    ImageView imageview;
}
