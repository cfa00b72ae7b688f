/*
 * Writes the password book to a file in a background dialog fragment. The "format" argument
 * (default 3) and the "internal" argument become two integers for runTask(). runTask() picks a
 * file name and exporter from the format, purges soft-deleted records, serialises the data as
 * UTF-8 and writes it to app-private or external storage. The result is 0 on success or the id of
 * a failure message string, and it is forwarded to a TaskListener activity. Encrypted exports also
 * remove the file left by the other unlock mode.
 */
package com.obdavan.android.password.tasks;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.task.AsyncDialogFragment;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.util.ExternalStorageState;
import com.obdavan.android.util.FileUtils;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.importexport.CsvExporter;
import com.obdavan.android.password.importexport.EncryptedExporter;
import com.obdavan.android.password.importexport.ExportBase;
import com.obdavan.android.password.importexport.XmlExporter;
import com.obdavan.android.password.ui.PasswordExportActivity;

import java.io.File;

public class ExportTask extends AsyncDialogFragment<Integer, Integer> {
	private static final String TAG = ExportTask.class.getName();

	public static ExportTask start(FragmentActivity activity, Bundle args) {
		ExportTask t = new ExportTask();
		t.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(t, TAG).commit();
		return t;
	}

	/**
	 * Deletes, from the same target as the new file, the encrypted export named for the unlock
	 * mode not in use. Any failure is ignored, since the new export is already written.
	 */
	private void deleteExportFile(int exportTarget) {
		final boolean isPatternUnlock = PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "pattern_unlock", false);
		try {
			if (isPatternUnlock) {
				// pattern: remove the file of the non-pattern mode
				if (exportTarget != 0) {
					PasswordApplication.getInstance().deleteFile("password_book.enc");
				} else {
					final File dir = PasswordExportActivity.exportDir(false);
					File eBook = new File(dir, "password_book.enc");
					if (eBook.exists()) {
						eBook.delete();
					}
				}
			} else {
				// no pattern: remove the file of the pattern mode
				if (exportTarget != 0) {
					PasswordApplication.getInstance().deleteFile("password_book_pattern.enc");
				} else {
					final File dir = PasswordExportActivity.exportDir(false);
					File eBook = new File(dir, "password_book_pattern.enc");
					if (eBook.exists()) {
						eBook.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Integer runTask(AsyncWorker task, Integer... params) {
		Integer result = 0;
		// Order matches onActivityCreated(): the format, then the target, where 1 means internal
		// and 0 means external.
		final int format = params[0];
		final int exportTarget = params[1];
		String fileName = null;
		ExportBase exportBase = null;
		// Format 1 is XML and 3 is encrypted; any other value, for example 2, falls back to CSV.
		switch (format) {
			case 1:
				fileName = "password_book.xml";
				exportBase = new XmlExporter();
				break;
			case 3:
				// The encrypted file name follows the current unlock mode, so pattern and
				// passphrase exports keep separate files.
				if (PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "pattern_unlock", false)) {
					fileName = "password_book_pattern.enc";
				} else {
					fileName = "password_book.enc";
				}
				exportBase = new EncryptedExporter();
				break;
			default:
				fileName = "password_book.csv";
				exportBase = new CsvExporter();
		}
		// Soft-deleted rows are purged first so they never reach the export; the boolean result is
		// ignored.
		PasswordApplication.getInstance().getSession().purgeDeletedRecords();
		String data = null;
		try {
			data = exportBase.export(PasswordApplication.getInstance(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return R.string.msg_export_data_failed;
		}
		// Null or empty data writes no file and still returns 0.
		if (data != null && data.length() > 0) {
			try {
				// non-zero target means the app's internal storage
				if (exportTarget != 0) {
					FileUtils.writeToAppFile(PasswordApplication.getInstance(), fileName, data, "UTF-8");
				} else {
					ExternalStorageState externalStorageState = new ExternalStorageState();
					if (externalStorageState.isWritable()) {
						File file = PasswordExportActivity.fileFor(fileName, true);
						FileUtils.writeStringToFile(file, data, "UTF-8");
					} else {
						// Nothing is written when external storage cannot be written, and the task
						// returns this message id.
						return R.string.msg_export_external_not_writable;
					}
				}
				if (format == 3) {
					// delete the export file of the other unlock mode to prevent it from being imported unintentionally
					deleteExportFile(exportTarget);
				}
			} catch (Exception e) {
				logError(TAG, e);
				return R.string.msg_export_save_failed;
			}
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
		final Bundle args = getArguments();
		// Starts on each onActivityCreated(), with or without saved state. internal=true becomes
		// target 1 and false becomes 0.
		executeTask(new AsyncWorker(R.string.tool_name_export),
				args.getInt("format", 3),
				args.getBoolean("internal", false) ? 1 : 0);
	}
}
