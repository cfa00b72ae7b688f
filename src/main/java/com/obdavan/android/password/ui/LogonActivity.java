/*
 * Logon screen that shows either a password field or an unlock pattern, depending on the
 * "pattern_unlock" preference. A typed password, or a hash of the drawn pattern, goes to
 * attemptLogon. That method checks it against the stored "master_password" through checkPassword,
 * counts failures and wipes data once the configured limit is reached. After a successful check it
 * hands control to LoginFingerprintCallback, which also receives saved state and any dialog
 * results not handled here. onCreate sizes the fragment container from the display size.
 */
package com.obdavan.android.password.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.listener.DialogResultListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.password.util.PatternSerializer;
import com.obdavan.android.password.fingerprint.LoginFingerprintCallback;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.LogonFragment;
import com.obdavan.android.password.ui.fragment.PatternUnlockFragment;
import com.obdavan.android.password.ui.fragment.setup.SetupPatternFragment;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.crypto.FallbackCipher;
import com.obdavan.crypto.PrimaryCipher;

import java.util.List;

public class LogonActivity extends LockableActivity
		implements DialogResultListener, LogonFragment.LogonListener, SetupPatternFragment.PatternListenerCallback,
		MessageDialogFragment.OnDialogResultListener {
	/**
	 * Fragment, der die Eingabe von Daten steuert.
	 */
	private Fragment authFragment;
	/**
	 * Decides whether authFragment is a PatternUnlockFragment or a LogonFragment; every cast of
	 * authFragment depends on it.
	 */
	private boolean patternUnlock;
	/**
	 * Reset in each onCreate, so the count does not survive recreation of the activity.
	 */
	private int failedAttempts;
	/**
	 * Read from "security_logon_attempts" with -1 as default; zero or below turns the wipe off.
	 */
	private int maxAttempts;
	private LoginFingerprintCallback fingerprintCallback;

	/**
	 * Encrypts the input with the application's current cipher and compares it with the stored
	 * value. On a mismatch it tries PrimaryCipher, then FallbackCipher, each keyed by the input. A
	 * match re-encrypts all records into the current cipher when "security_encryption" is on,
	 * stores the current-cipher encoding and returns true. Returns false when nothing matches.
	 */
	private boolean checkPassword(final String plainText, final String encodedText) {
		boolean result = true;
		// Stays null if the current cipher throws; the method then returns false without trying
		// the other ciphers.
		String plainTextEnc = null;
		try {
			plainTextEnc = PasswordApplication.getInstance().getCipher().encrypt(plainText);
			if (plainTextEnc.equals(encodedText)) {
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logErrorWithThrowable("LogonActivity", ex);
		}
		if (plainTextEnc == null) {
			result = false;
		} else {
			//
			// password didn't match the current cipher, maybe the stored password
			// was encrypted with another cipher.
			//
			try {
				PrimaryCipher primaryCipher = new PrimaryCipher(plainText);
				if (primaryCipher.encrypt(plainText).equals(encodedText)) {
                    // switch to the password ciphers
                    if (Preferences.getBoolean(getApplication(), "security_encryption", true)) {
                        // If re-encryption throws, the catch below skips the password update and
                        // the fallback cipher is tried next.
                        PasswordApplication.getInstance().reencryptAll(primaryCipher, PasswordApplication.getInstance().getCipher());
                    }
                    // save the new password
                    Preferences.putString(getApplication(), "master_password", plainTextEnc);
                    return result;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logErrorWithThrowable("LogonActivity", ex);
			}
			try {
				FallbackCipher fallbackCipher = new FallbackCipher(plainText);
				if (fallbackCipher.encrypt(plainText).equals(encodedText)) {
					// switch to the password ciphers
					if (Preferences.getBoolean(PasswordApplication.getInstance(),
							"security_encryption", true)) {
						PasswordApplication.getInstance().reencryptAll(fallbackCipher, PasswordApplication.getInstance().getCipher());
					}
					// save the new password
					Preferences.putString(PasswordApplication.getInstance(), "master_password", plainTextEnc);
					return result;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logErrorWithThrowable("LogonActivity", ex);
			}
			result = false;
		}
		return result;
	}

	private void attemptLogon(final String password) {
		PasswordApplication application = PasswordApplication.getInstance();
		// Set before the check and cleared again on each failure path, so it is kept only after a
		// successful logon.
		application.setMasterPassword(password);
		try {
			if (!checkPassword(password,
					Preferences.getString(PasswordApplication.getInstance(), "master_password", ""))) {
				application.setMasterPassword(null);
				failedAttempts++;
				// With a limit of 3, the third wrong entry in this activity instance wipes the
				// data.
				if (maxAttempts > 0 && failedAttempts >= maxAttempts) {
					wipeData();
					if (patternUnlock) {
						((PatternUnlockFragment) authFragment).resetPattern();
					}
					// Dismissing this dialog ends the process in onDialogResult.
					showWarningDialogWithId(
                        R.string.msg_max_logon_attempts_reached_delete_on, R.string.msg_invalid_login,
                            R.string.msg_max_logon_attempts_reached_delete_on);
					return;
				}
				if (patternUnlock) {
                    ((PatternUnlockFragment) authFragment).resetPattern();
                    return;
                }
                showWarningDialogWithId(R.string.msg_password_incorrect, R.string.login, R.string.msg_password_incorrect);
                return;
			}
            if (patternUnlock) ((PatternUnlockFragment) authFragment).setInfoText(R.string.pattern_recognised);
		} catch (Exception ex) {
			application.setMasterPassword(null);
			showWarningDialog(R.string.master_password, R.string.msg_encryption_error);
			return;
		}
		// Reached only after a password check that succeeded.
		fingerprintCallback.requestSetupOrLaunch();
	}

	@Override
	protected boolean isThemeEnabled() {
		return false;
	}

	@Override
	public void onDialogResult(final int messageId, final MessageDialogFragment fragment, final Bundle arguments) {
		switch(messageId) {
			case R.string.msg_max_logon_attempts_reached_delete_on:
				// Kills the process after the wipe dialog has been acknowledged.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			// Clears the input after the wrong-password dialog so the user can try again.
			case R.string.msg_password_incorrect:
				if (patternUnlock) {
					((PatternUnlockFragment) authFragment).resetPattern();
				} else {
					((LogonFragment) authFragment).clearPassword();
				}
				break;
            // Dialog ids not handled here belong to the fingerprint flow.
            default:
                fingerprintCallback.onErrorDismissed(messageId);
                break;
		}
	}

	@Override
	public void onPatternDetected(final Fragment fragment, final List<LockPatternView.PatternCell> pattern) {
		// The pattern hash is checked exactly like a typed password.
		attemptLogon(PatternSerializer.hashPattern(pattern));
	}

	@Override
	public void onDialogResult(final ConfirmDialogFragment fragment, final int dialogId, final int resultCode, final Bundle data) {
    	fingerprintCallback.onDialogResult(dialogId, resultCode);
	}

	/**
	 * Removes records, the stored master password and exported files, after which no password
	 * matches.
	 */
	private void wipeData() {
		PasswordApplication.getInstance().getSession().clearAllRecords();
		Preferences.removeKey(getApplication(), "master_password");
		PasswordExportActivity.deleteAll(PasswordApplication.getInstance());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fingerprintCallback = new LoginFingerprintCallback(this);
		//
		// translucent status and navigation bars
		//
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_logon);

		Point size;
		failedAttempts = 0;
		maxAttempts = Preferences.getInt(PasswordApplication.getInstance(), "security_logon_attempts", -1);
		patternUnlock = Preferences.getBoolean(PasswordApplication.getInstance(), "pattern_unlock", false);
        int containerWidth = 0;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fresh start adds a new fragment; after recreation the existing one is found again
		// under the "Logon" tag.
		if (savedInstanceState == null) {
			authFragment = patternUnlock ? new PatternUnlockFragment() : new LogonFragment();
			fragmentManager.beginTransaction().add(R.id.fragment_container, authFragment, "Logon").commit();
		} else {
			authFragment = fragmentManager.findFragmentByTag("Logon");
		}

		size = AppUtils.getDisplaySize(PasswordApplication.getInstance());
		View logonContainer = findViewById(R.id.fragment_container);
		if (patternUnlock) {
			if (DisplayUtils.isTablet()) {
				// A portrait tablet 800 wide gets 800*3/4+20 = 620.
				if (size.x < size.y) {
					//
					// width = 3/4 screen width + padding
					//
					containerWidth = (size.x * 3 / 4) + 20;
                } else {
                    // A landscape tablet 1280 wide gets 1280*2/5 = 512.
                    containerWidth = size.x * 2 / 5;
                }
            } else {
                // A phone 1080 wide in portrait gets round(1080*0.80) = 864, and is then locked to
                // portrait.
                containerWidth = Math.round(size.x < size.y ? size.x * 0.80f : size.x * 0.45f);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Keeps the pattern container no wider than the screen is tall: width 900 with height
            // 800 becomes 790.
            if (containerWidth > size.y) {
                containerWidth = size.y - 10;
            }
		} else {
			// Password layout: portrait uses 3/4 of the width on tablets and 4/5 on phones,
			// landscape uses 45%.
			if (size.x < size.y) {
				if (DisplayUtils.isTablet()) {
					containerWidth = size.x * 3 / 4;
				} else {
					containerWidth = size.x * 4 / 5;
				}
			} else {
				containerWidth = Math.round(size.x * 0.45f);
			}
		 }

		// Changes the existing layout params in place before the first layout pass.
		logonContainer.getLayoutParams().width = containerWidth;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Lets the fingerprint flow restore its state once the views exist.
		fingerprintCallback.onCreateState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		fingerprintCallback.saveState(outState);
	}

	@Override
	public void onLogon(final String password) {
			attemptLogon(password);
		}
}
