/*
 * Lets the user pick an export format and a place, turns the two radio choices into a Bundle for
 * ExportTask and closes once the task reports success. The static members all work from the one
 * list of export names, so deleting, migrating and recognising exports cover the same four files.
 * onCreate must wire the three buttons before onClick can run, and onTaskFinished receives the
 * status the started task returns.
 */
package com.obdavan.android.password.ui;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.password.tasks.ExportTask;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.util.ExternalStorageState;
import com.obdavan.android.util.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Exports every login with ExportTask as CSV, XML or an encrypted file, into app-private storage
 * or the export directory. Its static members give the export files' places to the rest of the
 * app.
 */
public class PasswordExportActivity extends LockableActivity implements TaskListener, View.OnClickListener {

    /**
     * Every name an export is written under: one per format, and one per unlock mode for the
     * encrypted file.
     */
    private static final String[] EXPORT_FILES = {"password_book.xml", "password_book.csv",
            "password_book.enc", "password_book_pattern.enc"};

    /**
     * The export directory on external storage, where the files outlive the app.
     */
    public static File exportDir(boolean create) {
        // create is passed straight to FileUtils.getExternalDir; deleteAll passes false, while
        // migrateOldExports passes true for the move target.
        return FileUtils.getExternalDir("PasswordBook", create);
    }

    /** Whether the name is one an export is written under. */
    static boolean isExportFile(String name) {
        // An exact, case-sensitive match against the four names; null or any other name gives
        // false.
        return Arrays.asList(EXPORT_FILES).contains(name);
    }

    public static File fileFor(String name, boolean create) {
        // The name is not checked against the export list, so any name resolves into the export
        // directory.
        return new File(exportDir(create), name);
    }

    /**
     * Deletes every export file, from app-private storage and from the export directory.
     */
    public static void deleteAll(Context context) {
        for (String name : EXPORT_FILES) {
            // Context.deleteFile removes the copy in the app-private files directory; both delete
            // results are ignored, so a name missing in either place is simply skipped.
            context.deleteFile(name);
            // Passing false keeps a delete from creating the export directory.
            fileFor(name, false).delete();
        }
    }

    /**
     * Moves the exports left in the app's external files directory into the export directory. A
     * file already there is kept, and so is the old one then.
     */
    public static void migrateOldExports(Application application) {
        // Nothing moves while external storage is not writable; the old files stay for a later
        // call.
        if (!new ExternalStorageState().isWritable()) {
            return;
        }
        File oldDir = FileUtils.getExternalAppDir(application, false);
        for (String name : EXPORT_FILES) {
            File oldFile = new File(oldDir, name);
            if (oldFile.isFile()) {
                File newFile = fileFor(name, true);
                if (!newFile.exists()) {
                    // The result of renameTo is ignored, so a failed move leaves the old file
                    // where it was.
                    oldFile.renameTo(newFile);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_export);
        findViewById(R.id.data_export).setOnClickListener(this);
        findViewById(R.id.export_help).setOnClickListener(this);
        findViewById(R.id.export_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_export:
                // ExportTask formats: 1 is XML, 3 is encrypted, any other value is CSV.
                int formatId = ((RadioGroup) findViewById(R.id.export_format)).getCheckedRadioButtonId();
                Bundle args = new Bundle();
                // Worked through: the XML button gives 1, the encrypted button gives 3, and both
                // the CSV button and no choice at all (getCheckedRadioButtonId returns -1) give 2.
                args.putInt("format", formatId == R.id.export_format_xml ? 1 : formatId == R.id.export_format_encrypted ? 3 : 2);
                // internal is true only when the internal place is checked; any other choice,
                // including none, exports to the export directory.
                args.putBoolean("internal", ((RadioGroup) findViewById(R.id.export_place)).getCheckedRadioButtonId() == R.id.export_place_internal);
                args.putInt("progress_title", R.string.tool_name_export);
                args.putInt("progress_message", R.string.exporting);
                ExportTask.start(this, args);
                break;
            case R.id.export_help:
                HelpDetailActivity.start(this, "dataexport/help", getText(R.string.tool_name_export));
                break;
            case R.id.export_cancel:
                finish();
                break;
        }
    }

    /**
     * The result is 0 on success, otherwise the id of the message to show.
     */
    @Override
    public void onTaskFinished(int taskId, Object result, boolean isCancelled, String errorMsg) {
        // A cancelled export neither shows a toast nor closes the activity.
        if (isCancelled) {
            return;
        }
        // result must be a non-null Integer here, or the unboxing throws.
        int status = (Integer) result;
        if (status == 0) {
            ThemedApplication.showToast(R.string.export_success);
            finish();
        } else {
            // Any non-zero status is used directly as the string resource of the warning, shown
            // under the export title, and the activity stays open for another try.
            showWarningDialog(R.string.tool_name_export, status);
        }
    }
}
