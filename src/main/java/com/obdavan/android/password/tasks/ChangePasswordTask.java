/*
 * Changes the master password in a background dialog fragment. start() packs the old and new
 * passwords and the pattern flag into the arguments, and onActivityCreated() passes them to
 * runTask() as three strings. runTask() re-keys the stored password and possibly all data, and the
 * boolean outcome goes to the host activity. On failure, the in-memory master password and the
 * pattern preference are reset to their earlier values, and changeMasterPassword() puts back the
 * earlier stored password.
 */
package com.obdavan.android.password.tasks;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.task.AsyncDialogFragment;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.crypto.PassphraseCipher;

public class ChangePasswordTask extends AsyncDialogFragment<String, Boolean> {
	public static final String TAG = ChangePasswordTask.class.getName();

	/**
	 * Arguments travel in the Bundle under the keys that onActivityCreated() reads back, plus the
	 * progress title and message string ids.
	 */
	public static ChangePasswordTask start(FragmentActivity activity, String oldPassword, String newPassword, boolean isPattern) {
		ChangePasswordTask task = new ChangePasswordTask();
		Bundle args = new Bundle();
		args.putString("oldPassword", oldPassword);
		args.putString("newPassword", newPassword);
		args.putBoolean("isPattern", isPattern);
		args.putInt("progress_title", R.string.change_master_password);
		args.putInt("progress_message", R.string.saving_change);
		task.setArguments(args);
		// The fragment has no view; the work begins once it reaches onActivityCreated().
		activity.getSupportFragmentManager().beginTransaction().add(task, TAG).commit();
		return task;
	}

	@Override
	protected Boolean runTask(AsyncWorker task, String... params) {
		final String oldPassword = params[0];
		final String newPassword = params[1];
		// Every parameter is a String, so the flag travels as "true" or "false".
		final boolean isPattern = Boolean.parseBoolean(params[2]);
		final PasswordApplication app = PasswordApplication.getInstance();
		// Read before anything changes so the catch block can restore it.
		final boolean wasPattern = PreferencesHelper.getBoolean(app, "pattern_unlock", false);
		Boolean result;
		try {
			// Any exception from here on, including one rethrown by changeMasterPassword(), sets
			// result to false.
			changeMasterPassword(oldPassword, newPassword);
			app.setMasterPassword(newPassword);
			if (wasPattern != isPattern) {
				PreferencesHelper.putBoolean(app, "pattern_unlock", isPattern);
			}
			result = true;
		} catch (Exception e) {
			app.setMasterPassword(oldPassword);
			PreferencesHelper.putBoolean(app, "pattern_unlock", wasPattern);
			result = false;
		}
		return result;
	}

	private void changeMasterPassword(String oldPassword, String newPassword) throws Exception {
		// Equal passwords skip everything, so nothing is re-encrypted and runTask() still reports
		// true.
		if (!oldPassword.equals(newPassword)) {
			PassphraseCipher oldCipher = new PassphraseCipher(oldPassword);
			PassphraseCipher newCipher = new PassphraseCipher(newPassword);
			final PasswordApplication app = PasswordApplication.getInstance();
			final String previous = PreferencesHelper.getString(app, "master_password", "");
			try {
				// The new password is stored encrypted with a cipher built from itself. Existing
				// data moves from the old cipher to the new one only when security_encryption is
				// on, which is the default.
				final boolean success = PreferencesHelper.putString(app, "master_password", newCipher.encrypt(newPassword));
				if (success) {
					if (PreferencesHelper.getBoolean(app, "security_encryption", true)) {
						app.reencryptAll(oldCipher, newCipher);
					}
				} else {
					throw new Exception("Can't save the new password.");
				}
			} catch (Exception e) {
				// restore the previous master password
				PreferencesHelper.putString(app, "master_password", previous);
				// Rethrown so runTask() also rolls back the in-memory password and the pattern
				// flag.
				throw e;
			}
		}
	}

	@Override
	public void onTaskFinished(int who, Boolean result, boolean cancelled, String errorMessage) {
		// The result is forwarded only when getActivity() returns a TaskListener; otherwise it is
		// dropped.
		if (getActivity() instanceof TaskListener) {
			((TaskListener) getActivity()).onTaskFinished(who, result, cancelled, errorMessage);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null state means first creation; after recreation the task is not started again, so
		// the change runs at most once per start().
		if (savedInstanceState == null) {
			final Bundle args = getArguments();
			executeTask(new AsyncWorker(R.string.change_master_password),
					args.getString("oldPassword"),
					args.getString("newPassword"),
					String.valueOf(args.getBoolean("isPattern")));
		}
	}
}
