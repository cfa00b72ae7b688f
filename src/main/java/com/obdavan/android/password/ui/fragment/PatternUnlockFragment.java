/*
 * Pattern unlock screen built on SetupPatternFragment with its own layout. A show_pattern checkbox
 * stores its state in the "show_pattern" preference, turning the pattern view's stealth mode off
 * when checked and on when unchecked.
 */
package com.obdavan.android.password.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.ui.fragment.setup.SetupPatternFragment;

public class PatternUnlockFragment extends SetupPatternFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		CheckBox showPattern = v.findViewById(R.id.show_pattern);
		showPattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.putBoolean(PasswordApplication.getInstance(), "show_pattern", isChecked);
				getPatternView().setInStealthMode(!isChecked);
			}
		});
		// The listener is already attached, so setChecked writes the preference again only if the
		// box changes state; stealth mode is set directly because an unchanged box fires no event.
		boolean patternShown = PreferencesHelper.shouldShowPattern();
		showPattern.setChecked(patternShown);
		getPatternView().setInStealthMode(!patternShown);
		return v;
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_pattern_unlock;
	}
	
	/**
	 * Overrides the base reaction to a cleared pattern with no action.
	 */
	@Override
	public void onPatternCleared() {}
}
