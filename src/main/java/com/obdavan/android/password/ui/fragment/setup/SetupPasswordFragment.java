/*
 * Collects a master password typed twice and hands it out through getPassword only after
 * validation passes. Blank input is rejected with an info dialog. A mismatch shows a dialog whose
 * id comes back to onDialogResult, which clears both fields. Pressing done on the confirm field is
 * forwarded to a host implementing SetupListener, which can then call getPassword. The generate
 * button is wired only when the random-password preference is on, and the container width is set
 * from the display size once the activity exists.
 */
package com.obdavan.android.password.ui.fragment.setup;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.util.RandomPasswordGenerator;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;

public class SetupPasswordFragment extends ToolbarFragment implements MessageDialogFragment.OnDialogResultListener, View.OnClickListener {

	protected EditText passwordInput; 
	protected EditText confirmInput; 
	protected LinearLayout container;
	protected TextView promptView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_setup_option_password, null);
		promptView = view.findViewById(R.id.setup_prompt);
		this.container = view.findViewById(R.id.container);
		passwordInput = view.findViewById(R.id.input_password);
		confirmInput = view.findViewById(R.id.confirm_password);
		confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE){
					FragmentActivity activity = getActivity();
					if (activity instanceof SetupListener){
						((SetupListener)activity).onPasswordEditorAction(SetupPasswordFragment.this, v.getId());
						// The action is consumed only when a host listener took it. Returning
						// false lets the editor handle done itself.
						return true;
					}
				}  
				return false;
			}
		});
		View button = view.findViewById(R.id.button_generate);
		// The preference is read with a default of true, so the button is hidden only when the
		// preference is explicitly off.
		if (PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "random_password_enabled", true)){
			button.setOnClickListener(this);
		}else{
			button.setVisibility(View.GONE);
		}
		return view;
	}
	@Override
	public void onDialogResult(int actionCode, MessageDialogFragment dialog, Bundle args) {
		// The action code is the message id passed to showInfoDialogWithId in validateInput. On a
		// mismatch both fields are cleared so entry starts over.
		if (actionCode == R.string.msg_password_not_match){
			passwordInput.setText("");
			confirmInput.setText("");
			passwordInput.requestFocus();
		}		
	}

	public String getPassword(){
		// Returns null when validation fails. The explaining dialog has already been shown, so
		// callers only need to stop.
		return validateInput() ? passwordInput.getText().toString() : null; 
	}
	public interface SetupListener{
		public abstract void onPasswordEditorAction(Fragment fragment, int viewId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PasswordApplication app = PasswordApplication.getInstance();
		Point size = AppUtils.getDisplaySize(app);
		// Multiplying before dividing keeps integer math from truncating 3/4 to zero. For example,
		// a 1080-pixel-wide phone gets a width of 864 and a 1600-pixel-wide tablet gets 1200.
		container.getLayoutParams().width = DisplayUtils.isTablet() ? (size.x * 3/4) : (size.x * 4/5);
	}
	private boolean validateInput(){
		boolean rv = false;
		String password = passwordInput.getText().toString();
		// A password made only of spaces counts as blank. A non-blank password is kept as typed,
		// spaces included, and compared exactly with the confirmation.
		if (password.trim().length() == 0){
			showInfoDialog(R.string.master_password, R.string.msg_password_required);
		}else if (password.equals(confirmInput.getText().toString())){
			rv = true;
		}else{
			showInfoDialogWithId(R.string.msg_password_not_match, R.string.master_password, R.string.msg_password_not_match);
		}
		return rv;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_generate){
			String password = RandomPasswordGenerator.generate(PasswordApplication.getInstance());
			if (password != null && password.length() != 0){	
				// Clearing the password variation bit shows the generated text in plain view. The
				// confirm field is emptied, so validateInput fails until the user retypes the
				// password there.
				passwordInput.setInputType( passwordInput.getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD );
				passwordInput.setText(password);
				confirmInput.setText(null);
			}else{
				showInfoDialog(R.string.random_password, R.string.msg_random_password_generation_failure);
			}

		}

	}

}
