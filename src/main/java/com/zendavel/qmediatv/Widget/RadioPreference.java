package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference row with a radio button (the layout's android:id/checkbox). The screen that shows it
 * decides which row is checked.
 */
public class RadioPreference extends Preference {
    private boolean mChecked = false;

    public RadioPreference(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View radio = holder.findViewById(android.R.id.checkbox);
        if (radio instanceof Checkable) {
            ((Checkable) radio).setChecked(mChecked);
        }
    }
}
