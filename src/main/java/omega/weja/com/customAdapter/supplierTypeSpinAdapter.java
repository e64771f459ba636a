/*
 * Spinner adapter for provider types that only supplies each row's text; langSpinAdapter handles
 * inflating and alignment.
 */
package omega.weja.com.customAdapter;

import android.content.Context;

import omega.weja.com.entities.supplierType;

/**
 * Spinner of provider types by English or Arabic name.
 */
public class supplierTypeSpinAdapter extends langSpinAdapter<supplierType> {

    public supplierTypeSpinAdapter(Context context, int resource, supplierType[] objects, Integer lang) {
        super(context, resource, objects, lang);
    }

    @Override
    String getText(supplierType item, boolean english) {
        // english is true only when lang is 1, so any other value shows typeAr.
        return english ? item.getTypeEn() : item.getTypeAr();
    }
}
