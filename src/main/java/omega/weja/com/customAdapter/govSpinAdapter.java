/*
 * Governorate spinner adapter that only supplies each row's text; langSpinAdapter does the
 * inflating and the alignment.
 */
package omega.weja.com.customAdapter;

import android.content.Context;

import omega.weja.com.entities.governorate;

/**
 * Spinner of governorates by English or Arabic name.
 */
public class govSpinAdapter extends langSpinAdapter<governorate> {

    public govSpinAdapter(Context context, int resource, governorate[] objects, Integer lang) {
        super(context, resource, objects, lang);
    }

    @Override
    String getText(governorate item, boolean english) {
        // english is true only when lang is 1, so any other value shows the Arabic name.
        return english ? item.getEnglishName() : item.getArabicName();
    }
}
