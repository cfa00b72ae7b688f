package com.obdavan.android.password.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.dialog.ToolbarFragment;

/**
 * Class to handle password input
 */
public class LogonFragment extends ToolbarFragment {
    @BindView(R.id.input_password)
    EditText password;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
    public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout parameters are not applied from a
		// parent.
		View v = inflater.inflate(R.layout.fragment_logon, null);
		ButterKnife.bind(this, v);

		// The keyboard's Go action submits the same way as the login button. Other editor actions
		// return false and are left to the default handling.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					onLogonClicked();
					return true;
				} else
					return false;
			}
		});
		return v;
    }

    /**
     * Listener for logon event
     */
    public interface LogonListener {
    	/**
    	 * Implemented by the activity that wants to be notified by this fragment
    	 * @param masterPassword The master password the user entered
    	 */
    	void onLogon(String masterPassword);
    }
    
    /**
     * removes the password from the view
     */
    public void clearPassword() {
    	// Lets the host wipe the entered master password, for example after a failed logon.
    	password.setText("");
    }
    
    @OnClick
    public void onLogonClicked() {
    	String pwd = password.getText().toString();
    	// A blank or whitespace-only entry is rejected. Otherwise the untrimmed text is passed on
    	// unchanged.
    	if (pwd.trim().length() == 0) {
    		showInfoDialog(R.string.master_password, R.string.msg_password_required);
    	} else {
    		FragmentActivity activity = getActivity();
            // If the host activity does not implement LogonListener, the click does nothing.
            if (activity instanceof LogonListener)
                ((LogonListener) activity).onLogon(pwd);
		}
	}
}
