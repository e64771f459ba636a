package omega.weja.com.customAdapter;

import android.content.Context;

import omega.weja.com.entities.relative;

/**
 * Spinner of a beneficiary's relatives by name; index 0 is the relativeDAL header.
 */
public class relativeSpinAdapter extends langSpinAdapter<relative> {

    public relativeSpinAdapter(Context context, int resource, relative[] objects, Integer lang) {
        super(context, resource, objects, lang);
    }

    @Override
    String getText(relative item, boolean english) {
        return item.getBenName();
    }
}
