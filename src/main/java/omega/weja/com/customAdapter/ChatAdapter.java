/*
 * Adapts a list of ChatMessage objects for a ListView and inflates chat_bubble rows, styling each
 * one by whether the message is the user's own. The adapter keeps a reference to the caller's list
 * rather than a copy of it, so add appends to that same list.
 */
package omega.weja.com.customAdapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import omega.weja.com.ChatMessage;
import omega.weja.com.R;

/**
 * Chat bubbles: the beneficiary's own messages (isMine) on the right, replies on the left.
 */
public class ChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ChatMessage> chatMessageList;

    public ChatAdapter(Activity activity, ArrayList<ChatMessage> list) {
        chatMessageList = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return chatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = chatMessageList.get(position);
        // Reuses convertView when one is given. Each row resets its text, background and gravity,
        // so a recycled bubble never keeps the previous message's look.
        View vi = convertView != null ? convertView : inflater.inflate(R.layout.chat_bubble, parent, false);
        TextView msg = vi.findViewById(R.id.message_text);
        msg.setText(message.body);
        msg.setBackgroundResource(message.isMine ? R.color.chatMine : R.color.chatOther);
        ((LinearLayout) vi).setGravity(message.isMine ? Gravity.RIGHT : Gravity.LEFT);
        return vi;
    }

    /**
     * Nothing is refreshed here, so the ListView shows the new message only after
     * notifyDataSetChanged is called.
     */
    public void add(ChatMessage object) {
        chatMessageList.add(object);
    }
}
