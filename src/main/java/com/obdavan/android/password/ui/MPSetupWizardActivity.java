/*
 * Wizard that lets the user choose a password or an unlock pattern and saves it as the master
 * password. Step 1 offers the choice, step 2 takes a password, step 3 records a pattern and step 4
 * confirms it. showStep records the step, finds or creates the fragment tagged "STEP_n" and sets
 * the buttons, while the next, previous and redraw handlers and the back handling move between
 * steps. Finishing step 2 saves the password, and finishing step 4 saves the hashed pattern with
 * pattern mode on. The step, the mode and the drawn pattern are kept in the instance state.
 */
package com.obdavan.android.password.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.password.util.PatternSerializer;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.setup.SetupPasswordFragment;
import com.obdavan.android.password.ui.fragment.setup.SetupPatternFragment;
import com.obdavan.android.password.ui.fragment.setup.SetupOptionFragment;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.android.util.ViewUtils;
import com.obdavan.crypto.PassphraseCipher;

import java.util.List;

public class MPSetupWizardActivity extends LockableActivity
		implements RadioGroup.OnCheckedChangeListener, SetupPasswordFragment.SetupListener,
		SetupPatternFragment.PatternListenerCallback {
    @BindView(value = R.id.prev)
	Button prevButton;
    @BindView(value = R.id.next)
	Button nextButton;
    @BindView(value = R.id.redraw)
	Button redrawButton;
	/**
	 * Drawn at step 3 and compared at step 4; it is cleared each time step 3 is shown.
	 */
	private List<LockPatternView.PatternCell> pattern;
	/**
	 * Holds 1 to 4; every button handler branches on it.
	 */
	private int step;
	/**
	 * True when the password option is chosen; defaults to true.
	 */
	private boolean passwordMode;

	protected boolean isSetupWizard() {
		return true;
	}

    @Override
    public void onPasswordEditorAction(final Fragment fragment, final int viewId) {
		String tag = fragment.getTag();
		// The keyboard action on the password step acts like the Finish button.
		if (tag.equals("STEP_2")) {
			onNextClicked();
		}
	}

	@Override
	public void onPatternDetected(final Fragment fragment, final List<LockPatternView.PatternCell> pattern) {
		String tag = fragment.getTag();
		if (tag.equals("STEP_3")) {
			redrawButton.setEnabled(true);
			nextButton.setEnabled(true);
			this.pattern = pattern;
		} else if (tag.equals("STEP_4")) {
			// Next is enabled only when the step 4 drawing matches the step 3 pattern; otherwise
			// the drawing is shown as wrong until the next one.
			if (PatternSerializer.isSamePattern(this.pattern, pattern)) {
				nextButton.setEnabled(true);
			} else {
				((SetupPatternFragment) fragment).showWrongPattern();
				nextButton.setEnabled(false);
			}
		}
	}

	/**
	 * Encrypts the password with a PassphraseCipher keyed by itself and stores the mode and the
	 * encoding. On success it sets the master password and opens the main screen; any exception
	 * shows a save-failure warning instead.
	 */
	protected void saveCredentials(final String password, final boolean patternMode) {
		boolean saved;
		try {
			PassphraseCipher cipher = new PassphraseCipher(password);
			Preferences.putBoolean(PasswordApplication.getInstance(), "pattern_unlock", patternMode);
            saved = Preferences.putString(PasswordApplication.getInstance(), "master_password", cipher.encrypt(password));
			if (!saved) {
				// Turns a failed preference write into the warning in the catch block.
				throw new Exception("Can't save new password.");
			}
			PasswordApplication.getInstance().setMasterPassword(password);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} catch (Exception ex) {
			showWarningDialog(patternMode ? R.string.setup_option_pattern : R.string.master_password,
					R.string.msg_save_failure);
		}
	}

	@Override
	protected boolean isThemeEnabled() {
		return false;
	}

	@Override
	protected void configureToolbar() {
		super.configureToolbar();
		ViewUtils.setVisibility(findViewById(R.id.app_actionbar), View.GONE);
	}

	/**
	 * Returns the shown fragment, or null for a step outside 1 to 4, in which case the buttons
	 * stay unchanged.
	 */
	private Fragment showStep(final int step) {
		Fragment fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Recorded before the switch so the handlers and the saved state see the new step.
		this.step = step;

		switch (step) {
		case 1:
			fragment = fragmentManager.findFragmentByTag("STEP_1");
			if (fragment == null) {
				// create the setup option fragment
				fragment = new SetupOptionFragment();

				Bundle arguments = new Bundle();
				arguments.putBoolean("isPasswordMode", passwordMode);
				// isSetupWizard() is true here and false in MPLogonChangeActivity, so the
				// fragments can tell the two flows apart.
				arguments.putBoolean("isSetupWizard", isSetupWizard());

				fragment.setArguments(arguments);

				// A fragment that already exists under the tag is only shown, so its input
				// survives returning to the step.
				fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "STEP_1").commit();
			} else {
				fragmentManager.beginTransaction().show(fragment).commit();
			}
			ViewUtils.setVisibility(prevButton, View.VISIBLE);
			ViewUtils.setVisibility(redrawButton, View.GONE);
			prevButton.setEnabled(false);
			nextButton.setEnabled(true);
			nextButton.setText(R.string.next);
			break;
		case 2:
			fragment = fragmentManager.findFragmentByTag("STEP_2");
			if (fragment == null) {
				fragment = new SetupPasswordFragment();
				Bundle arguments = new Bundle();
				arguments.putBoolean("isSetupWizard", isSetupWizard());
				fragment.setArguments(arguments);
				fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "STEP_2").commit();
			} else {
				fragmentManager.beginTransaction().show(fragment).commit();
			}
			ViewUtils.setVisibility(prevButton, View.VISIBLE);
			ViewUtils.setVisibility(redrawButton, View.GONE);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setText(R.string.finish);
			break;
		case 3:
			// Clearing here means Next needs a fresh drawing, also when coming back from step 4.
			pattern = null;
			fragment = fragmentManager.findFragmentByTag("STEP_3");
			if (fragment == null) {
				fragment = new SetupPatternFragment();
				Bundle arguments = new Bundle();
				arguments.putInt("promptId", R.string.lockscreen_pattern_instructions);
				arguments.putBoolean("isSetupWizard", isSetupWizard());
				fragment.setArguments(arguments);
				fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "STEP_3").commit();
			} else {
				fragmentManager.beginTransaction().show(fragment).commit();
			}
			ViewUtils.setVisibility(prevButton, View.VISIBLE);
			ViewUtils.setVisibility(redrawButton, View.VISIBLE);
			prevButton.setEnabled(true);
			// Next and Redraw stay disabled until onPatternDetected reports a drawing.
			nextButton.setEnabled(false);
			redrawButton.setEnabled(false);
			nextButton.setText(R.string.next);
			break;
		case 4:
			fragment = fragmentManager.findFragmentByTag("STEP_4");
			if (fragment == null) {
				fragment = new SetupPatternFragment();
				Bundle args = new Bundle();
				args.putInt("promptId", R.string.lockscreen_pattern_confirm);
				args.putBoolean("isSetupWizard", isSetupWizard());
				fragment.setArguments(args);
				fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "STEP_4").commit();
			} else {
				fragmentManager.beginTransaction().show(fragment).commit();
			}
			ViewUtils.setVisibility(prevButton, View.VISIBLE);
			ViewUtils.setVisibility(redrawButton, View.GONE);
			prevButton.setEnabled(true);
			// Stays disabled until the confirmation matches the step 3 pattern.
			nextButton.setEnabled(false);
			nextButton.setText(R.string.finish);
			break;
		}
		return fragment;
	}

    @Override
    protected boolean finishActionModeIfActive() {
		// Back goes to the previous step instead of leaving, except on step 1.
		if (step != 1) {
			onPrevClicked();
			return true;
		} else {
			return super.finishActionModeIfActive();
		}
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		if (group.getId() == R.id.setup_option_group) {
			passwordMode = checkedId == R.id.setup_option_password;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_wizard);
        ButterKnife.bind(this);

		// Defaults give step 1 in password mode on a fresh start.
		step = getIntArg(savedInstanceState, "step", 1);
		passwordMode = getBooleanArg(savedInstanceState, "isPasswordMode", true);

		String state = getStringArg(savedInstanceState, "pattern");
		// An empty saved string leaves the pattern unset.
		if (state != null && state.length() > 0) {
			pattern = PatternSerializer.parse(state);
		}
		showStep(step);
		getWindow().setBackgroundDrawableResource(R.drawable.wallpaper_1);
	}

    @OnClick(value = R.id.next)
	public void onNextClicked() {
		if (step == 1) {
			// The chosen option decides the branch: password goes to 2, pattern to 3.
			showStep(passwordMode ? 2 : 3);
		} else if (step == 3) {
			showStep(4);
		} else if (step == 4) {
			saveCredentials(PatternSerializer.hashPattern(pattern), true);
		} else if (step == 2) {
			SetupPasswordFragment passwordFragment = (SetupPasswordFragment) getSupportFragmentManager()
					.findFragmentByTag("STEP_2");
			if (passwordFragment != null) {
				String password = passwordFragment.getPassword();
				// An empty or missing password is ignored and the wizard stays on step 2.
				if (password != null && password.length() > 0) {
					saveCredentials(password, false);
				}
			}
		}
	}

    @OnClick(value = R.id.prev)
    public void onPrevClicked() {
		// Steps 2 and 3 return to the choice and step 4 returns to drawing; step 1 has no previous
		// step.
		if (step == 2 || step == 3) {
			showStep(1);
		} else if (step == 4) {
			showStep(3);
		}
	}

    @OnClick(value = R.id.redraw)
	public void onRedrawClicked() {
		// Redraw acts only on step 3 and disables Next until a new pattern is drawn.
		if (step == 3) {
			SetupPatternFragment patternFragment = (SetupPatternFragment) getSupportFragmentManager()
					.findFragmentByTag("STEP_3");
			if (patternFragment != null) {
				patternFragment.resetPattern();
				redrawButton.setEnabled(false);
				nextButton.setEnabled(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);
		out.putInt("step", step);
		out.putBoolean("isPasswordMode", passwordMode);
		// The pattern is saved only when one was drawn, matching the empty-string check on
		// restore.
		if (pattern != null && pattern.size() > 0) {
			out.putString("pattern", PatternSerializer.serialize(pattern));
		}
	}

	/**
	 * Lets the change activity tell the password step from the pattern steps.
	 */
	public int currentStep() {
		return step;
	}
}
