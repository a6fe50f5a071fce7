/*
 * Stand-in for androidx.leanback.preference's LeanbackListPreferenceDialogFragment (not served by
 * Maven Central): a list preference's choices as a screen of their own, stacked over the settings
 * screen. Picking one stores it (if its change listener agrees) and goes back.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;

public class LeanbackListPreferenceDialogFragment extends Fragment {
    private static final String ARG_KEY = "key";

    /**
     * Only the single-choice factory exists here; the leanback class also offers newInstanceMulti.
     */
    public static LeanbackListPreferenceDialogFragment newInstanceSingle(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        LeanbackListPreferenceDialogFragment fragment = new LeanbackListPreferenceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListPreference preference = (ListPreference) ((DialogPreference.TargetFragment) getTargetFragment())
                .findPreference(getArguments().getString(ARG_KEY));
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        // Only the title is shown; the leanback fragment also shows the preference's dialog
        // message when it has one.
        title.setText(preference.getDialogTitle() != null ? preference.getDialogTitle() : preference.getTitle());
        list.addView(title);
        CharSequence[] entries = preference.getEntries();
        for (int i = 0; i < entries.length; i++) {
            final String value = preference.getEntryValues()[i].toString();
            CheckedTextView entry = new CheckedTextView(context);
            entry.setText(entries[i]);
            entry.setCheckMarkDrawable(android.R.drawable.btn_radio);
            entry.setChecked(value.equals(preference.getValue()));
            entry.setFocusable(true);
            entry.setOnClickListener(v -> {
                if (preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
                getFragmentManager().popBackStack();
            });
            list.addView(entry);
            if (entry.isChecked()) {
                entry.requestFocus();
            }
        }
        ScrollView screen = new ScrollView(context);
        screen.addView(list);
        return screen;
    }
}
