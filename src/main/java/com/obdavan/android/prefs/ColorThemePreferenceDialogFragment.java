/*
 * Single-choice dialog for the color theme list preference. Each entry is drawn in the first color
 * of the theme its value names, and tapping an entry saves it at once and closes the dialog, with
 * no confirm button. The chosen index is kept in selectedIndex: it is set when the builder is
 * prepared and on each tap. onDialogClosed turns it into the stored value if the preference's
 * change listener accepts it.
 */
package com.obdavan.android.prefs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.ui.ThemePalette;

public class ColorThemePreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    /**
     * Index into the entry values. It is -1 when the stored value matches no entry; then no row is
     * checked and closing without a tap saves nothing.
     */
    private int selectedIndex;

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    public static ColorThemePreferenceDialogFragment newInstance(String key) {
        ColorThemePreferenceDialogFragment fragment =
                new ColorThemePreferenceDialogFragment();
        Bundle args = new Bundle(1);
        // ARG_KEY is the argument the base dialog fragment reads to look up its preference through
        // the target fragment.
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
        final ListPreference preference = getListPreference();
        selectedIndex = preference.findIndexOfValue(preference.getValue());
        ListAdapter listAdapter = new ArrayAdapter<CharSequence>(
                getActivity(),
                AppResources.Layout.select_dialog_singlechoice_material,
                android.R.id.text1,
                preference.getEntries())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                if (view != null) {
                    // show each entry in the text color of the theme it stands for
                    TextView textView = view.findViewById(android.R.id.text1);
                    // Entry values run parallel to the entries shown, so the row position picks
                    // the value, for example position 1 gives the second value. The palette turns
                    // that value into a theme style and then into colors.
                    String key = preference.getEntryValues()[position].toString();
                    ThemePalette palette = ThemedApplication.getInstance().getThemePalette();
                    int theme = palette.getThemeStyle(key);
                    int[] colors = palette.getThemeColors(getContext(), theme);
                    textView.setTextColor(colors[0]);
                }

                return view;
            }
        };

        builder.setSingleChoiceItems(listAdapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                // Reporting BUTTON_POSITIVE to the fragment's own click handler makes the dismiss
                // that follows close the dialog as a positive result, so onDialogClosed saves the
                // tapped entry.
                ColorThemePreferenceDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        /*
         * Clicking an item already dismisses the dialog,
         * so no confirm button is shown.
         */
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        ListPreference preference = getListPreference();
        CharSequence[] entryValues = preference.getEntryValues();
        // The value is saved only after a positive close with a valid index. If the change
        // listener returns false, the old value stays; for example, tapping index 1 of values
        // ["Default", "Dark"] saves "Dark" only when the listener accepts it.
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
