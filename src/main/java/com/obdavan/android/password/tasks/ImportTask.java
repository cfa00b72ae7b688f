/*
 * Reads an exported password book back into the database in a background dialog fragment. The
 * argument Bundle itself is the task parameter. "file" picks the importer by exact name and
 * "internal" picks app-private or external storage. "password" may supply a passphrase for
 * encrypted files, and "append" is passed to the importer. runTask() returns 0 on success, 2 on
 * BadPaddingException and 1 for any other failure, and the host activity receives it when it is a
 * TaskListener.
 */
package com.obdavan.android.password.tasks;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.task.AsyncDialogFragment;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.importexport.XmlImporter;
import com.obdavan.android.password.importexport.EncryptedImporter;
import com.obdavan.android.password.importexport.ImportBase;
import com.obdavan.android.password.importexport.CsvItemImporter;
import com.obdavan.android.password.ui.PasswordExportActivity;
import com.obdavan.crypto.Cipher2;
import com.obdavan.crypto.PassphraseCipher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParserException;

public class ImportTask extends AsyncDialogFragment<Bundle, Integer> {
	private static final String TAG = ImportTask.class.getName();

	public static void start(FragmentActivity activity, Bundle args) {
		ImportTask t = new ImportTask();
		// Null args get an empty Bundle so the progress ids can be stored; such a task has no file
		// name and imports nothing.
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("progress_title", R.string.tool_name_import);
		args.putInt("progress_message", R.string.importing);
		t.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(t, TAG).commit();
	}

	private void importFile(Bundle args) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, XmlPullParserException {
		// Soft-deleted rows are purged before reading.
		PasswordApplication.getInstance().getSession().purgeDeletedRecords();
		final String fileName = args.getString("file");
		ImportBase importBase = null;
		// Only these four names select an importer; any other name leaves importBase null, so
		// nothing is read and runTask() returns 0.
		if ("password_book.xml".equals(fileName)) {
			importBase = new XmlImporter();
		} else if ("password_book.csv".equals(fileName)) {
			importBase = new CsvItemImporter();
		} else if ("password_book.enc".equals(fileName) || "password_book_pattern.enc".equals(fileName)) {
			Cipher2 cipher;
			final String passphrase = args.getString("password");
			// A non-empty passphrase builds a fresh cipher; null or empty falls back to the
			// application's current cipher.
			if (passphrase != null && passphrase.length() > 0) {
				cipher = new PassphraseCipher(passphrase);
			} else {
				cipher = PasswordApplication.getInstance().getCipher();
			}
			importBase = new EncryptedImporter(cipher);
		}
		if (importBase != null) {
			InputStream is = null;
			try {
				is = openInputStream(args);
				importBase.importStream(PasswordApplication.getInstance(), is, args.getBoolean("append"));
			} finally {
				// The stream is closed even when the import throws, and close errors are swallowed
				// so they cannot replace the import's exception.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private InputStream openInputStream(Bundle args) throws FileNotFoundException {
		final String fileName = args.getString("file");
		// A missing "internal" key reads as false, which selects the external file.
		final boolean internal = args.getBoolean("internal");
		if (internal) {
			return PasswordApplication.getInstance().openFileInput(fileName);
		}
		return new FileInputStream(PasswordExportActivity.fileFor(fileName, false));
	}

	@Override
	protected Integer runTask(AsyncWorker task, Bundle... args) {
		int result = 0;
		try {
			importFile(args[0]);
		} catch (BadPaddingException e) {
			result = 2;
		} catch (Exception e) {
			logError(TAG, e);
			result = 1;
		}
		return result;
	}

	@Override
	public void onTaskFinished(int who, Integer result, boolean cancelled, String errorMessage) {
		if (getActivity() instanceof TaskListener) {
			((TaskListener) getActivity()).onTaskFinished(who, result, cancelled, errorMessage);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts on each onActivityCreated(), with or without saved state.
		executeTask(new AsyncWorker(R.string.tool_name_import), getArguments());
	}
}
