/*
 * Process-wide holder of the unlocked state and data access. It keeps the master password in
 * memory, builds the cipher from it lazily, and lazily opens one DatabaseHelper that the three
 * table objects share. encryptField and decryptField convert between stored and plain text while
 * the encryption preference is on, and reencryptAll rewrites every record when the cipher changes.
 * Screens call checkLoginRequired, which finishes them and opens logon when the password has been
 * cleared (as on screen-off) or a redirect is pending. getInstance returns the object set by the
 * constructor, so it is null until the Application is created.
 */
package com.obdavan.android.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.password.database.DatabaseHelper;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.password.database.LoginTagTable;
import com.obdavan.android.password.database.TagTable;
import com.obdavan.android.password.ui.LogonActivity;
import com.obdavan.android.password.ui.MPSetupWizardActivity;
import com.obdavan.android.password.ui.base.PasswordLockListener;
import com.obdavan.android.ui.ThemePalette;
import com.obdavan.crypto.Cipher2;
import com.obdavan.crypto.PassphraseCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PasswordApplication extends ThemedApplication {
	/**
	 * Cached cipher for masterPassword; setMasterPassword nulls it, so the next getCipher builds
	 * one from the new password.
	 */
	private Cipher2 cipher;
	private String masterPassword;
	private DatabaseHelper session;
	private LoginRecordTable entryTable;
	private TagTable tagTable;
	private LoginTagTable loginTagTable;
	/**
	 * Null means not read yet: isEncryptionEnabled reads the preference once and keeps it, and
	 * clearEncryptionCache forces the next call to read it again.
	 */
	private Boolean encryptionEnabled;
	private BroadcastReceiver screenOffReceiver;

	/**
	 * If it is not null, the system will redirect users to this activity (i.e. LogonActivity)
	 */
	private Class<? extends Activity> redirectActivity;
	
	/**
	 * Runs before onCreate, so the static instance and the preferences file name are set before
	 * any preference read through PreferencesHelper.
	 */
	public PasswordApplication() {
		instance = this;
		PreferencesHelper.preferencesName = "com.fingersoft.android.loginbook_preferences";
		ThemePalette.light.setDefault(R.style.ObdavanTheme_Light_Default);
	}
	
	/**
	 * Any cipher exception propagates through reencryptAll's loop, so the remaining rows are not
	 * processed.
	 */
	private void reencryptColumn(Cipher2 oldCipher, Cipher2 newCipher, Cursor c, String columnName, int columnIndex, ContentValues values) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String s = c.getString(columnIndex);
		// The stored value is decrypted with the old cipher and encrypted with the new one. Null or
		// empty columns are left out of values, so a row with none is not updated.
		if(s != null && s.length() > 0) {
			s = newCipher.encrypt(oldCipher.decrypt(s));
			values.put(columnName, s);
		}
	}
	
	private static PasswordApplication instance;
	public static PasswordApplication getInstance() {
		return instance;
	}
	/**
	 * Called from onCreate; the null check keeps a second call from registering another receiver.
	 */
	private void registerScreenOffReceiver() {
		if(screenOffReceiver == null) {
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// If a master password is stored, the in-memory one and the cached cipher are
					// dropped and the next screen that calls checkLoginRequired is sent to logon.
					// With none stored there is nothing to lock, so nothing changes.
					if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						String masterPassword = PreferencesHelper.getString(PasswordApplication.this, "master_password", "");
						if(masterPassword != null && masterPassword.length() > 0) {
							setMasterPassword(null);
							redirectActivity = LogonActivity.class;
						}
					}
				}
			};
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			// Screen-off broadcasts reach only receivers registered in code, not in the manifest.
			registerReceiver(screenOffReceiver, intentFilter);
		}
	}
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * That error and any other are ignored, and the field is cleared in every case.
	 */
	private void unregisterScreenOffReceiver() {
		if(screenOffReceiver != null) {
			try {
				unregisterReceiver(screenOffReceiver);
			}
			catch(Throwable t) {
				// do nothing here.
			}
			screenOffReceiver = null;
		}
	}
	private void releaseResources() {
		if(session != null) {
			try {
				session.close();
			}
			catch(Throwable t) {
				// do nothing here.
			}
		}
		unregisterScreenOffReceiver();
	}
	/**
	 * Rewrites the login, password, url and notes columns of every record from oldCipher to
	 * newCipher inside one transaction, taking both ciphers from the caller rather than from
	 * getCipher. For example, a row with only a password set gives values of size 1 and one
	 * update, while a row whose four columns are all empty gives no update.
	 */
	public void reencryptAll(Cipher2 oldCipher, Cipher2 newCipher) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cursor cursor = null;
		DatabaseHelper session = getSession();
		session.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			cursor = getEntryTable().queryAll();
			if(cursor != null && cursor.getCount() > 0) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				int loginColumnIndex = cursor.getColumnIndex("login");
				int passwordColumnIndex = cursor.getColumnIndex("password");
				int urlColumnIndex = cursor.getColumnIndex("url");
				int notesColumnIndex = cursor.getColumnIndex("notes");
				for(boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = cursor.moveToNext()) {
					// values is reused across rows, so it is cleared first; otherwise a previous
					// row's columns would be written into this row.
					values.clear();
					reencryptColumn(oldCipher, newCipher, cursor, "login", loginColumnIndex, values);
					reencryptColumn(oldCipher, newCipher, cursor, "password", passwordColumnIndex, values);
					reencryptColumn(oldCipher, newCipher, cursor, "url", urlColumnIndex, values);
					reencryptColumn(oldCipher, newCipher, cursor, "notes", notesColumnIndex, values);
					if(values.size() > 0) {
						getEntryTable().updateById(cursor.getLong(idColumnIndex), values);
					}
					
				}
			}
			session.setTransactionSuccessful();
		} finally {
			// When any reencryptColumn throws, setTransactionSuccessful is skipped, but
			// endTransaction and cursor.close still run.
			session.endTransaction();
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Forces logon even while a password is held in memory: it sets the redirect, then applies
	 * checkLoginRequired, so the return value and the exempt screens are the same as there.
	 */
	public boolean redirectToLogon(Activity activity) {
		redirectActivity = LogonActivity.class;
		return checkLoginRequired(activity);
	}

	/**
	 * Passing null locks the app, as the screen-off receiver does; in every case the cached cipher
	 * is dropped.
	 */
	public void setMasterPassword(final String masterPassword) {
		this.masterPassword = masterPassword;
		cipher = null;
	}

	/**
	 * Returns true when the activity has been finished and should stop its own setup. Nothing
	 * happens while a password is held and no redirect is pending. The setup wizard, logon and
	 * launch screens are exempt and only clear the redirect, so reaching logon consumes it. Any
	 * other screen finishes, and only a task root starts the target first; a non-root screen
	 * leaves the redirect pending, so a later check acts on it.
	 */
	public boolean checkLoginRequired(Activity activity) {
		boolean result = false;
		if(redirectActivity != null || masterPassword == null) {
			if (!(activity instanceof MPSetupWizardActivity) && 
				!(activity instanceof LogonActivity) &&
				!(activity instanceof LaunchActivity)) {
			
				// Example: password null and no redirect on a root screen gives LogonActivity as
				// the target; it is started, the redirect is cleared, the screen finishes and the
				// method returns true.
				if(masterPassword == null && redirectActivity == null) {
					redirectActivity = LogonActivity.class;
				}

				if(activity.isTaskRoot()) { // if it is a new master activity
					activity.startActivity(new Intent(activity, redirectActivity));
					redirectActivity = null;
				}
				activity.finish();
				result = true;
			}
			else {
				redirectActivity = null;
			}
		}
		return result;
	}
	
	public String decryptField(String s) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Turns a stored field value into the plain text to show, export or back up. Null, empty,
		// or encryption disabled returns the input unchanged; otherwise getCipher throws
		// MasterPasswordException while no password is set.
		if(s != null && s.length() != 0 && isEncryptionEnabled()) {
			s = getCipher().decrypt(s);
		}
		return s;
	}
	
	/**
	 * Returns null here, so callers must allow for no controller; FullPasswordApplication
	 * overrides this.
	 */
	public PasswordLockListener createAdController() {
	    return null;
    }
	
	public String encryptField(String s) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Turns typed or imported plain text into its stored form (the reverse of decryptField).
		if(s != null && s.length() != 0 && isEncryptionEnabled()) {
			s = getCipher().encrypt(s);
		}
		return s;
	}
	
	/**
	 * Created on first use and then reused; releaseResources closes it but keeps the reference.
	 */
	public DatabaseHelper getSession() {
		if(session == null) {
			session = new DatabaseHelper(this);
		}
		return session;
	}

	public String getMasterPassword() {
		return masterPassword;
	}

	/**
	 * Each table object is created once, on first use, around the shared session.
	 */
	public LoginRecordTable getEntryTable() {
		if(entryTable == null) {
			entryTable = new LoginRecordTable(getSession());
		}
		return entryTable;
	}

	public TagTable getTagTable() {
		if(tagTable == null) {
			tagTable = new TagTable(getSession());
		}
		return tagTable;
	}

	public LoginTagTable getLoginTagTable() {
		if(loginTagTable == null) {
			loginTagTable = new LoginTagTable(getSession());
		}
		return loginTagTable;
	}
	
	/**
	 * Builds a PassphraseCipher from the in-memory password on first use and reuses it until
	 * setMasterPassword drops it. A null or empty password throws MasterPasswordException instead.
	 */
	public Cipher2 getCipher() {
		if(cipher == null) {
			if(masterPassword == null || masterPassword.length() == 0) {
				throw new MasterPasswordException("Master password is required.");
			}
			cipher = new PassphraseCipher(masterPassword);
		}
		return cipher;
	}
	
	public void clearEncryptionCache() {
		encryptionEnabled = null;
	}
	
	/**
	 * Defaults to true when the security_encryption preference has never been set.
	 */
	public boolean isEncryptionEnabled() {
		if(encryptionEnabled == null) {
			encryptionEnabled = PreferencesHelper.getBoolean(this, "security_encryption", true);
		}
		return encryptionEnabled;
	}

	/**
	 * The screen-off receiver is registered here and lives for the rest of the process.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		registerScreenOffReceiver();
	}
	
	@Override
	public void onTerminate() {
		releaseResources();
		super.onTerminate();
	}
}
