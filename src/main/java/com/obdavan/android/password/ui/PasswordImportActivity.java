/*
 * Imports password data from export files found in app-private storage and in the export folder on
 * external storage. onCreate scans for these files, sets up the choice (a prompt for one file,
 * radio buttons for several) and hides the import button when there are none. An import starts
 * ImportTask with the chosen entry, the append/update choice and an optional password.
 * onTaskFinished then reads an integer status and may ask for a master password, or for a pattern
 * through PatternUnlockActivity, before calling startImport again. fileEntries is shared by all of
 * these steps.
 */
package com.obdavan.android.password.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.task.TaskListener;
import com.obdavan.android.listener.DialogInputListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.tasks.ImportTask;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.ui.dialog.factory.InputDialogFragment;
import com.obdavan.android.util.ExternalStorageState;
import com.obdavan.android.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PasswordImportActivity extends LockableActivity implements TaskListener, DialogInputListener {

    /**
     * Filled by ButterKnife.bind in onCreate; these fields are null before that call.
     */
    @BindView(R.id.import_place)
    RadioGroup dataFileGroup;
    @BindView(R.id.import_method_append)
    RadioButton importMethodAppend;
    @BindView(R.id.import_place_prompt)
    TextView importPlacePrompt;

    /**
     * Set once in onCreate. Each Bundle holds "file" (a bare file name) and "internal" (true for
     * app-private storage).
     */
    private List<Bundle> fileEntries;

    /**
     * Copies the selected entry, so the "append", progress and password keys do not land in the
     * Bundle tagged on a radio button. password is null on the first try and set only on a retry
     * after status 2. With no selected entry nothing starts.
     */
    private void startImport(String password) {
        Bundle entry = selectedEntry();
        if (entry != null) {
            Bundle params = new Bundle(entry);
            params.putBoolean("append", importMethodAppend.isChecked());
            params.putInt("progress_title", R.string.tool_name_import);
            params.putInt("progress_message", R.string.importing);
            if (password != null) {
                params.putString("password", password);
            }
            ImportTask.start(this, params);
        }
    }

    private void addEntry(List<Bundle> fileEntries, String fileName, boolean isInternal) {
        Bundle entry = new Bundle();
        entry.putString("file", fileName);
        entry.putBoolean("internal", isInternal);
        fileEntries.add(entry);
    }

    /**
     * Internal names are added before external ones, so if the same name exists in both places,
     * the private copy's button comes first and is the one checked by default.
     */
    private List<Bundle> scanImportFiles() {
        List<Bundle> fileEntries = new ArrayList<>();

        PasswordApplication application = PasswordApplication.getInstance();

        // Context.fileList gives the names in the app's private files directory.
        String[] fileNames = application.fileList();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                // Only the exact names are listed: populateFileList makes radio buttons and
                // ImportTask picks its importer by these names.
                if (PasswordExportActivity.isExportFile(fileName)) {
                    addEntry(fileEntries, fileName, true);
                }
            }
        }

        // External files are skipped entirely when external storage is not readable.
        ExternalStorageState storageState = new ExternalStorageState();
        if (storageState.isReadable()) {
            File exportDir = PasswordExportActivity.exportDir(false);
            // File.listFiles returns null when the directory is missing or unreadable, hence the
            // check.
            File[] shouldBeFiles = exportDir.listFiles();
            if (shouldBeFiles != null) {
                for (File file : shouldBeFiles) {
                    // Directories and unreadable files are left out.
                    if (file.isFile() && file.canRead()) {
                        String fileName = file.getName();
                        if (PasswordExportActivity.isExportFile(fileName)) {
                            addEntry(fileEntries, fileName, false);
                        }
                    }
                }
            }
        }

        return fileEntries;
    }

    /**
     * With one entry there are no radio buttons, so that entry is taken directly. With several,
     * the checked button's tag holds its entry. The result is null when there are no entries, or
     * when no button is checked (the checked id is then -1).
     */
    private Bundle selectedEntry() {

        Bundle selected = null;
        if (fileEntries.size() == 1) {
            selected = fileEntries.get(0);
        } else if (fileEntries.size() > 1) {
            int checkedId = dataFileGroup.getCheckedRadioButtonId();
            if (checkedId >= 0) {
                selected = (Bundle) findViewById(checkedId).getTag();
            }
        }
        return selected;
    }

    @Override
    public void onTaskFinished(int taskId, Object result, boolean isCancelled, String errorMsg) {
        // Status 0 ends in a toast and finish. Status 1 shows a warning naming internal or
        // external storage. Status 2 asks for a key before a retry. Any other value does nothing.
        Integer status = (Integer) result;
        if (status == 1) {

            boolean internal = selectedEntry().getBoolean("internal");
            showWarningDialog(R.string.tool_name_import,
                    internal ? R.string.import_internal_failed : R.string.import_external_failed);
        } else if (status == 2) {
            Bundle entry = selectedEntry();
            String fileName = entry.getString("file");
            // This is a substring test, and "password_book.enc" is not a substring of
            // "password_book_pattern.enc", so the pattern file takes the else branch.
            if (fileName.contains("password_book.enc")) {
                // The answer comes back through onDialogInput, with what set to
                // R.string.master_password.
                InputDialogFragment.showInputDialogForManager(this, R.string.master_password,
                        R.string.import_decryption_failed, R.string.import_decryption_failed_msg,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
            } else {
                // Request code 300 is the one matched in onActivityResult.
                startActivityForResult(new Intent(this, PatternUnlockActivity.class), 300);
            }
        } else if (status == 0) {
            ThemedApplication.showToast(R.string.import_success);
            finish();
        }

    }

    @Override
    public void onDialogInput(InputDialogFragment dlgFrag, int what, int which, String inputResult, Bundle arguments) {
        // Only the positive button of the master-password dialog retries; any other button leaves
        // the screen as it is.
        if (what == R.string.master_password && which == DialogInterface.BUTTON_POSITIVE) {
            startImport(inputResult);
        }
    }

    /**
     * With no files, the step markers num_1, step_2 and step_3 are hidden and a "no export" prompt
     * is shown. With one file, only a prompt naming its storage is set. With several, one radio
     * button is added per known name and tagged with its entry, so selectedEntry can read it back.
     */
    public void populateFileList(List<Bundle> fileEntries) {

        if (fileEntries.size() == 0) {
            importPlacePrompt.setText(R.string.import_place_prompt_no_export);
            findViewById(R.id.num_1).setVisibility(View.GONE);
            findViewById(R.id.step_2).setVisibility(View.GONE);
            findViewById(R.id.step_3).setVisibility(View.GONE);
        } else if (fileEntries.size() == 1) {
            Bundle entry = fileEntries.get(0);
            if (entry.getBoolean("internal")) {
                importPlacePrompt.setText(R.string.import_place_prompt_internal_export);
            } else {
                importPlacePrompt.setText(R.string.import_place_prompt_external_export);
            }
        } else {

            LayoutInflater layoutInflater = getLayoutInflater();
            boolean first = true;
            // Declared outside the loop, so after an unknown name it still points at the previous
            // button. The first-check test only fires once some button exists.
            RadioButton dataFileBtn = null;

            String fileName;
            for (Bundle entry : fileEntries) {
                fileName = entry.getString("file");
                boolean internal = entry.getBoolean("internal");

                if ("password_book.xml".equals(fileName)) {
                    dataFileBtn = (RadioButton) layoutInflater.inflate(R.layout.radio_button, dataFileGroup, false);
                    dataFileBtn.setText(internal ? R.string.import_internal_xml : R.string.import_external_xml);
                    dataFileBtn.setTag(entry);
                    dataFileGroup.addView(dataFileBtn);
                } else if ("password_book.csv".equals(fileName)) {
                    dataFileBtn = (RadioButton) layoutInflater.inflate(R.layout.radio_button, dataFileGroup, false);
                    dataFileBtn.setText(internal ? R.string.import_internal_csv : R.string.import_external_csv);
                    dataFileBtn.setTag(entry);
                    dataFileGroup.addView(dataFileBtn);
                } else if ("password_book.enc".equals(fileName)) {
                    dataFileBtn = (RadioButton) layoutInflater.inflate(R.layout.radio_button, dataFileGroup, false);
                    dataFileBtn.setText(internal ? R.string.import_internal_encrypted : R.string.import_external_encrypted);
                    dataFileBtn.setTag(entry);
                    dataFileGroup.addView(dataFileBtn);
                } else if ("password_book_pattern.enc".equals(fileName)) {
                    dataFileBtn = (RadioButton) layoutInflater.inflate(R.layout.radio_button, dataFileGroup, false);
                    dataFileBtn
                            .setText(internal ? R.string.import_internal_encrypted_pattern : R.string.import_external_encrypted_pattern);
                    dataFileBtn.setTag(entry);
                    dataFileGroup.addView(dataFileBtn);
                }

                // Checks the first button added, so selectedEntry finds a choice even if the user
                // never taps one.
                if (first && dataFileBtn != null) {
                    dataFileBtn.setChecked(true);
                    first = false;
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {

                // The extra holds the pattern hash from PatternUnlockActivity, which is passed to
                // ImportTask as "password".
                final String pattern = data.getStringExtra("pattern");
                if (pattern != null && pattern.length() > 0) {
                    // Posted on a new Handler with a 200 ms delay. An empty or missing pattern, or
                    // a cancelled unlock, starts nothing.
                    new Handler().postDelayed(() -> startImport(pattern), 200);
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_import);
        // Fills the annotated fields. The next line then checks update as the default, so
        // startImport sends append false unless the user picks append.
        ButterKnife.bind(this);

        ((RadioButton) findViewById(R.id.import_method_update)).setChecked(true);
        fileEntries = scanImportFiles();
        // With no import files the import button is hidden, so the user cannot start an import
        // from an empty list.
        if (fileEntries == null || fileEntries.size() == 0) {
            ViewUtils.setVisibility(findViewById(R.id.button_bar).findViewById(R.id.data_import), View.GONE);
        }
        // Also called for an empty list, so the "no export" prompt and the hidden steps appear.
        populateFileList(fileEntries);
    }

    @OnClick(R.id.help)
    public void onHelpClicked() {
        // Opens the help page "dataimport/help", titled with the import tool name.
        HelpDetailActivity.start(this, "dataimport/help", getText(R.string.tool_name_import));
    }

    @OnClick(R.id.data_import)
    public void onImportClicked() {
        startImport(null);
    }
}
