/*
 * Reuses the setup wizard's steps to change an existing master password or pattern. The toolbar is
 * shown and the logo hidden. saveCredentials starts ChangePasswordTask with the current and the
 * new password instead of writing preferences directly. When the task ends, a failure shows an
 * alert. A success offers the fingerprint dialog when fingerprint is enabled and available, and
 * otherwise shows a toast and finishes.
 */
package com.obdavan.android.password.ui;

import android.os.Bundle;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.fingerprint.ActivityFingerprintCallback;
import com.obdavan.android.password.fingerprint.FingerprintHelper;
import com.obdavan.android.password.tasks.ChangePasswordTask;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;
import com.obdavan.android.util.ViewUtils;

public class MPLogonChangeActivity extends MPSetupWizardActivity implements TaskListener,
		MessageDialogFragment.OnDialogResultListener {
	private ActivityFingerprintCallback fingerprintCallback;

	@Override
	protected boolean isSetupWizard() {
		// Passed on to the step fragments as "isSetupWizard", where it tells them this is the
		// change flow.
		return false;
	}

	@Override
	protected void configureToolbar() {
		super.configureToolbar();
		View actionbar = findViewById(R.id.app_actionbar);
		if (actionbar != null) {
			ViewUtils.setVisibility(actionbar, View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View logo = findViewById(R.id.logo);
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPostCreate(final Bundle inState) {
		super.onPostCreate(inState);
		// After recreation the callback is rebuilt only when a fingerprint dialog fragment is
		// still present, so that it can reattach to it.
		if (inState != null && null != getSupportFragmentManager().findFragmentByTag("FingerprintLoginFragment") && FingerprintHelper.isAvailable(null)) {
			fingerprintCallback = new ActivityFingerprintCallback(this);
			fingerprintCallback.restoreDialog(inState);
		}
	}

	@Override
	public void onDialogResult(final int messageId, final MessageDialogFragment fragment, final Bundle arguments) {
		// The fingerprint update error closes the screen; other ids go to the callback and are
		// dropped while none exists.
		if (messageId == R.string.err_fingerprint_update) {
			finish();
		} else if (fingerprintCallback != null) {
			fingerprintCallback
					.handleError(messageId);
		}
	}

	@Override
	protected void saveCredentials(final String password, final boolean patternMode) {
		ChangePasswordTask.start(this, PasswordApplication.getInstance().getMasterPassword(), password, patternMode);
	}

	@Override
	public void onTaskFinished(final int taskId, final Object result, final boolean cancelled, final String message) {
		// A null result counts as success; only an explicit false shows the failure alert.
		Boolean updated = (Boolean) result;
		// Step 2 is the password step, so any other step means a pattern was saved.
		boolean isPassword = currentStep() == 2;

		if (updated != null && !updated) {
			showAlertDialog(isPassword ? R.string.master_password : R.string.setup_option_pattern,
					R.string.msg_save_failure);
		} else if (FingerprintHelper.isEnabled() && FingerprintHelper.isAvailable(null)) {
			if (fingerprintCallback == null) {
				fingerprintCallback = new ActivityFingerprintCallback(this);
			}
			fingerprintCallback.showFingerprintDialog(isPassword);
		} else {
			ThemedApplication.showToast(isPassword ? R.string.master_password_changed : R.string.pattern_saved);
			finish();
		}
	}
}
