/*
 * Base for preference screens. It creates subclass instances with the name held in Preferences as
 * the root argument, wires change and click listeners to preferences looked up by key, and opens
 * alert and confirm dialogs. When the framework asks to show the dialog for the ListPreference
 * keyed "color_theme", it shows ColorThemePreferenceDialogFragment instead of the stock list
 * dialog. A subclass can pass a theme change to onColorThemeChanged, which reapplies the theme and
 * recreates the activity after a short delay.
 */
package com.obdavan.android.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.obdavan.android.ThemedApplication;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
{
	public static <T extends BasePreferenceFragment> BasePreferenceFragment instantiateFragment(Context context, Class<T> fragmentClass)
	{
		Bundle bundle = new Bundle();
		// Preferences.preferencesName must already be set here, or the root argument is null.
		bundle.putString(ARG_PREFERENCE_ROOT, Preferences.preferencesName);
		
		// Fragment.instantiate creates the class by reflection, so each subclass needs a public
		// no-argument constructor.
		return (BasePreferenceFragment)Fragment.instantiate(context, fragmentClass.getName(), bundle);
	}
	
	public void showAlertDialog(int titleResourceId, int messageResourceId)
	{
		MessageDialogFragment.createAlert(titleResourceId, messageResourceId)
			.show(getFragmentManager(), "AlertDialog");
	}
	
	public void showConfirmDialog(int requestCode, int titleResourceId, int messageResourceId, Bundle arguments)
	{
		DialogFragment confirmDialog = ConfirmDialogFragment.createWithDefaultButton(requestCode,
				titleResourceId, messageResourceId, arguments);
		confirmDialog.show(getFragmentManager(), "ConfirmDialog");
		// The target fragment and request code let the dialog report back to this fragment. show()
		// only commits a transaction, so the target is already set when the dialog attaches.
		confirmDialog.setTargetFragment(this, requestCode);
	}
	
	/**
	 * Every name must be a key in the screen: findPreference returns null for an unknown key, and
	 * the next line then throws. A null or empty name list does nothing.
	 */
	public void setChangeListeners(PreferenceScreen screen, Preference.OnPreferenceChangeListener changeListener, String... preferences)
	{
		if(preferences != null && preferences.length > 0)
		{
			for(String preferenceName : preferences)
			{
				Preference preference = screen.findPreference(preferenceName);
				preference.setOnPreferenceChangeListener(changeListener);
			}
		}
	}
	
	public void setClickListeners(PreferenceScreen screen, Preference.OnPreferenceClickListener clickListener, String... preferences)
	{
		if(preferences != null && preferences.length > 0)
		{
			for(String preferenceName : preferences)
			{				
				Preference preference = screen.findPreference(preferenceName);
				preference.setOnPreferenceClickListener(clickListener);
			}
		}
	}
	
	/**
	 * The stored value is read before the new one is saved, because a change listener runs before
	 * the preference stores it. Only a real change, such as "Default" to another theme, schedules
	 * the restart.
	 */
	protected void onColorThemeChanged(Object newValue)
	{
		String oldValue = Preferences.getString(ThemedApplication.getInstance(),
				"color_theme", "Default");
		
		if(!oldValue.equals(newValue))
		{
			// After the 400 ms delay the change listener has returned and the dialog has already
			// called setValue, so the new value is stored before the theme is applied and the
			// activity recreated.
			getListView().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					ThemedApplication.getInstance().applyTheme();
					getActivity().recreate();
				}
			}, 400L);
		}
	}
	
	/**
	 * Resources are added in the order given, so later ones append to the same screen. A null or
	 * empty list adds nothing.
	 */
	public void addPreferencesFromResources(int... preferenceResources)
	{
		if(preferenceResources != null && preferenceResources.length > 0)
		{
			for(int preferenceResource : preferenceResources)
			{
				addPreferencesFromResource(preferenceResource);
			}
		}
	}
	
	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		final String FRAGMENT_TAG = "android.support.v7.preference.ColorThemePreferenceDialogFragment.DIALOG";
		
		// While a dialog with this tag is still attached, the request is ignored, so a quick
		// double tap does not stack a second dialog.
		if(getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null)
		{
			if(preference instanceof ListPreference &&
					"color_theme".equals(preference.getKey()))
			{
				final DialogFragment dialog = ColorThemePreferenceDialogFragment.newInstance("color_theme");
				// PreferenceDialogFragmentCompat finds its preference through the target fragment,
				// which is this PreferenceFragmentCompat, by the key passed to newInstance.
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), FRAGMENT_TAG);
			}
			else
			{
				super.onDisplayPreferenceDialog(preference);
			}
		}
	}
}
