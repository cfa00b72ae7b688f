/*
 * Offers a radio choice between password and pattern setup, with password preselected unless the
 * isPasswordMode flag is false. Every change of choice is forwarded to the host activity when that
 * activity itself listens for radio changes.
 */
package com.obdavan.android.password.ui.fragment.setup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.dialog.ToolbarFragment;

public class SetupOptionFragment extends ToolbarFragment implements RadioGroup.OnCheckedChangeListener {


	RadioGroup optionGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_setup_option, null);
		optionGroup = view.findViewById(R.id.setup_option_group);
		optionGroup.setOnCheckedChangeListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean isPasswordMode = getBooleanArg(savedInstanceState, "isPasswordMode", true);
		// The listener was attached in onCreateView, so when this call changes the checked button,
		// the host hears about the initial mode too.
		optionGroup.check(isPasswordMode ? R.id.setup_option_password : R.id.setup_option_pattern );
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentActivity activity = getActivity();
		if (activity instanceof RadioGroup.OnCheckedChangeListener){
			((RadioGroup.OnCheckedChangeListener)activity).onCheckedChanged(group, checkedId);
		}		
	}


}
