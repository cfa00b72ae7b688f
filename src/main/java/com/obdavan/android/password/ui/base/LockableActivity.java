package com.obdavan.android.password.ui.base;

import android.database.Cursor;
import android.view.MenuItem;
import android.widget.EditText;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Class to serve as base for Activities that need to enforce the master password
 */
public class LockableActivity extends BaseActivity {
	/**
	 * Null until configureToolbar runs, and it stays null if createAdController returns null.
	 */
	private PasswordLockListener lockListener = null;
	
	/**
	 * Copy the decoded contents of the string column "columnName" to "text"
	 * @param text EditText to hold the string
	 * @param cursor Cursor
	 * @param columnName Name of the string column
	 */
	public void decryptInto(EditText text, Cursor cursor, String columnName) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// If the cipher call throws, the EditText keeps its previous text, because setText runs
		// only after it succeeds.
		String str = getStringColumn(cursor, columnName);
		str = PasswordApplication.getInstance().decryptField(str);
		text.setText(str);
	}

	/* (non-Javadoc)
	 * @see com.obdavan.android.ui.BaseActivity#isThemeEnabled()
	 */
	@Override
	protected boolean isThemeEnabled() {
		return true;
	}

	@Override
    protected void configureToolbar() {
        super.configureToolbar();

        // Created after the toolbar is set up, so lifecycle calls made before this see a null
        // listener.
        lockListener = PasswordApplication.getInstance().createAdController();
        if (lockListener != null)
            lockListener.onAttached(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() {
        // Notify the listener before super.onDestroy so it can still use the activity.
        if (lockListener != null)
        	lockListener.onDestroyed();
        super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			// At the task root, home is swallowed (returns true) instead of closing the only
			// activity.
			if (!isTaskRoot())
				finish();
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	/* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
	protected void onPause() {
        // Notified before super.onPause, while the activity is still fully resumed.
        if (lockListener != null)
        	lockListener.onPaused();
        super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume. The listener resumes only when the screen is not finishing
		// and checkLoginRequired returns false.
		if (!isFinishing() &&
				!PasswordApplication.getInstance().checkLoginRequired(this) &&
				lockListener != null)
				lockListener.onResumed();
	}
}
