/*
 * Start screen that only routes: with no stored master password it opens the setup wizard,
 * otherwise it migrates old exports and opens logon. In both cases it finishes itself at once.
 */
package com.obdavan.android.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdavan.android.password.ui.LogonActivity;
import com.obdavan.android.password.ui.MPSetupWizardActivity;
import com.obdavan.android.password.ui.PasswordExportActivity;

public class LaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String password;
		password = PreferencesHelper.getString(getApplication(), "master_password", "");
		if(password == null || password.length() == 0) {
			startActivity(new Intent(this, MPSetupWizardActivity.class));
		}
		else {
			PasswordExportActivity.migrateOldExports(getApplication());
			startActivity(new Intent(this, LogonActivity.class));
		}
		// Finished at once, so Back from the next screen does not return here.
		finish();
	}

}
