/*
 * Shows a list of MenuAlbumItem cards in a RecyclerView and turns a tap on a card's thumbnail into
 * navigation. The constructor stores the context, the items, the beneficiary and the language
 * code. onCreateViewHolder inflates an album_card, and onBindViewHolder fills in the title, the
 * subtitle and a Glide-loaded image, then attaches a click handler chosen by adapter position.
 * Positions 0 to 7 open a screen and pass the beneficiary and language as extras, position 8 logs
 * out, and position 9 switches the language, so the list order must match these positions.
 */
package omega.weja.com.customAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;

import omega.weja.com.AppRating;
import omega.weja.com.ApprovalMenu;
import omega.weja.com.Chat;
import omega.weja.com.ContactUs;
import omega.weja.com.Login;
import omega.weja.com.MenuAlbumItem;
import omega.weja.com.MyClaims;
import omega.weja.com.MyQR;
import omega.weja.com.MyRelatives;
import omega.weja.com.R;
import omega.weja.com.SupplierNetwork;
import omega.weja.com.entities.beneficiary;

public  class MenuAlbumsAdapter extends RecyclerView.Adapter<MenuAlbumsAdapter.MyViewHolder> {

    /**
     * Glide, startActivity and the preferences all go through this context; positions 8 and 9 cast
     * it to Activity, so it must be an Activity for those taps to work.
     */
    private Context mContext;
    private List<MenuAlbumItem> albumList;

    /**
     * Sent as the "ben" extra to each screen opened from positions 0 to 7.
     */
    beneficiary ben;
    /**
     * Language code: a value of 1 selects the English side of the toggle at position 9, and any
     * other value is switched to 1; it is also sent as the "lang" extra.
     */
    Integer lang;

    /**
     * Caches the four views of one album_card so that rebinding does not repeat findViewById.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
        }
    }
    public MenuAlbumsAdapter(Context mContext, List<MenuAlbumItem> albumList, beneficiary b, Integer lang) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.ben = b;
        this.lang = lang;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the card root's layout params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MenuAlbumItem album = albumList.get(position);
        holder.title.setText(album.getTitle());
        // The subtitle is shown in the view named count.
        holder.count.setText(album.getSubTitle());

        // loading album cover using Glide library
        Glide.with(mContext).load(album.getThumbnail()).into(holder.thumbnail);


        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when the item was bound, in the final parameter.
                // Each block below tests it separately, and none matches beyond 9, so tapping any
                // later item does nothing.
                if(position == 0 )
                {
                    Intent intent = new Intent(mContext, SupplierNetwork.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);

                }
                if(position == 1 )
                {
                    Intent intent = new Intent(mContext, ApprovalMenu.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);

                }
                if(position == 2 )
                {
                    Intent intent = new Intent(mContext, MyQR.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }
                if(position == 3 )
                {
                    Intent intent = new Intent(mContext, MyRelatives.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }

                if(position == 4 )
                {
                    Intent intent = new Intent(mContext, MyClaims.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }

                if(position == 5 )
                {
                    Intent intent = new Intent(mContext, Chat.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }

                if(position == 6 )
                {
                    Intent intent = new Intent(mContext, AppRating.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }

                if(position == 7 )
                {
                    Intent intent = new Intent(mContext, ContactUs.class);
                    intent.putExtra("ben", ben);
                    intent.putExtra("lang", lang);
                    mContext.startActivity(intent);
                }


                if(position == 8)
                {
                    // Clears every key in MY_PREFS_NAME, including the stored language; commit()
                    // writes synchronously before Login starts.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                    // Finishing the host activity takes the menu off the back stack before Login
                    // is shown.
                    Intent intent = new Intent(mContext, Login.class);
                    ((Activity)mContext).finish();
                    mContext.startActivity(intent);

                }

                if(position == 9)
                {
                    // Language toggle: when lang is 1 it stores "2", and any other value stores
                    // "1" (for example, lang 2 becomes "1"). The code is saved as a string; the
                    // activity is then finished and Login started. lang must be non-null because
                    // comparing the Integer with 1 unboxes it.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                    if(lang == 1) {
                        editor.putString("lang", Integer.toString(2));
                        Intent intent = new Intent(mContext, Login.class);
                        editor.commit();
                        ((Activity) mContext).finish();
                        mContext.startActivity(intent);
                    }else {
                            editor.putString("lang", Integer.toString(1));
                        Intent intent = new Intent(mContext, Login.class);
                        editor.commit();
                        ((Activity) mContext).finish();
                        mContext.startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Showing popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        // Fills the popup with menu_album and sends item clicks to MyMenuItemClickListener.
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, but the thumbnail click handling covers only the first
        // ten positions.
        return albumList.size();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for the two known item ids to mark the click as consumed; any other id
            // falls through to false, so default handling can run.
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Toast.makeText(mContext, "Add to favourite", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_play_next:
                    Toast.makeText(mContext, "Play next", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }
}
