package omega.weja.com.customAdapter;

import android.content.Context;

import omega.weja.com.entities.speciality;

/**
 * Spinner of specialities; the name is the same in both languages.
 */
public class specialitySpinAdapter extends langSpinAdapter<speciality> {

    public specialitySpinAdapter(Context context, int resource, speciality[] objects, Integer lang) {
        super(context, resource, objects, lang);
    }

    @Override
    String getText(speciality item, boolean english) {
        return item.getSpeciality();
    }
}
