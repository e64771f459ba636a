package omega.weja.com.customAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import omega.weja.com.R;

/**
 * A provider's phone numbers, one a row (phone_item is a TextView); getItem returns the number.
 */
public class phoneListAdapter extends ArrayAdapter<String> {

    public phoneListAdapter(Context context, ArrayList<String> numbers) {
        super(context, R.layout.phone_item, numbers);
    }
}
