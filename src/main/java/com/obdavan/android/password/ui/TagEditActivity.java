/*
 * Creates a new tag or edits an existing one. A tagId of 0 means a new tag; any other value loads
 * that row into the name, description and icon views. The icon path lives as the tag of
 * tagIconBtn: it is set on load, replaced by the icon picker's result (request code 1) and read
 * back on save. Saving validates the name, inserts or updates, keeps the row id in tagId and
 * returns it as "tag_id". Delete only returns the id with a "deleted" flag and leaves the database
 * alone.
 */
package com.obdavan.android.password.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.database.TagTable;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.util.ViewUtils;
import com.obdavan.android.widget.CircularIconView;

/**
 * <h1>TagEditActivity - Create or edit tag</h1>
 */
public class TagEditActivity extends LockableActivity {

    /**
     * Filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.tag_name)
    EditText name;
    @BindView(R.id.tag_description)
    EditText description;
    @BindView(R.id.tag_icon)
    CircularIconView tagIconBtn;
    @BindView(R.id.tag_icon_image)
    ImageView tagIconView;

    /**
     * 0 for a new tag until an insert returns its id.
     */
    private long tagId;

    /**
     * @param activity    {@code Activity} that receives the result
     * @param requestCode code passed back
     */
    public static void startNew(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TagEditActivity.class), requestCode);
    }

    /**
     * @param fragment    {@code Fragment} that receives the result
     * @param requestCode code passed back
     * @param id          id of the tag to edit
     */
    public static void startEdit(Fragment fragment, int requestCode, long id) {
        // The id goes under "tag_id", the key onCreate reads; startNew passes no id, so tagId
        // becomes 0.
        Intent intent = new Intent(fragment.getActivity(), TagEditActivity.class);
        intent.putExtra("tag_id", id);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void showTagIcon(String iconPath) {
        if (iconPath == null || iconPath.length() == 0) {
            iconPath = "@drawable/ic_fol";
        }

        IconCatalog.IconEntry iconEntry = IconCatalog.findByKey(iconPath);
        if (iconEntry != null) {
            tagIconBtn.setImageResource(iconEntry.getIconRes());
            tagIconBtn.setTag(iconPath);
            tagIconView.setImageResource(iconEntry.getIconRes());
        }
    }

    private void populateFields() {
        // For a new tag only the default path is stored as the button tag; the image views keep
        // whatever the layout shows.
        if (tagId != 0) {
            // Bind columns to user interface
            Cursor cursor = PasswordApplication.getInstance().getTagTable().queryById(tagId);
            try {

                bindColumnToText(name, cursor, "title");
                bindColumnToText(description, cursor, "description");
                showTagIcon(getStringColumn(cursor, "icon_path"));

            } catch (Exception e) {
                // Errors while reading are logged and not rethrown; the fields keep whatever was
                // filled before the failure.
                logErrorWithThrowable("TagEditActivity", e);
            } finally {
                // The cursor is closed in every case, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            tagIconBtn.setTag("@drawable/ic_fol");
        }
    }

    private boolean validateName() {
        // Validates tag name
        final String nameStr = name.getText().toString();
        // Whitespace-only names are rejected, but the untrimmed text is what gets checked and
        // stored, so " Work " is saved with its spaces.
        if (nameStr.trim().length() == 0) {
            showAlertDialog(R.string.tag_name, R.string.tag_name_required);
            return false;
        }

        // The duplicate check gets the current id along with the name (0 for a new tag).
        if (PasswordApplication.getInstance().getTagTable().isTitleTaken(tagId, nameStr)) {
            showAlertDialog(R.string.tag_name, R.string.tag_name_duplicated);
            return false;
        }
        return true;
    }

    /**
     * Returns true only after a successful insert or update. Each failing path has already shown a
     * dialog, so callers only act on true.
     */
    private boolean saveTag() {
        if (!validateName()) {
            return false;
        }

        ContentValues values = new ContentValues();
        try {
            values.put("title", name.getText().toString());
            values.put("description", description.getText().toString());
            // The cast expects the String set by showTagIcon or populateFields; any exception here
            // returns false.
            values.put("icon_path", (String) tagIconBtn.getTag());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long id = tagId;
        final TagTable tagsTable = PasswordApplication.getInstance().getTagTable();
        if (id == 0) {
            id = tagsTable.insert(values);
            // An insert result below 1 counts as a failure.
            if (id < 1) {
                showWarningDialog(R.string.add_new_tag, R.string.msg_save_failure);
                return false;
            }
        } else {
            if (!tagsTable.updateById(id, values)) {
                showWarningDialog(R.string.edit_tag, R.string.msg_save_failure);
                return false;
            }
        }

        // After an insert, tagId holds the new row id, so onSaveClicked returns it and any later
        // save updates the row instead of inserting.
        tagId = id;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the code onTagIconClicked passes to PasswordIconSelectActivity.start; the picked
        // path arrives under "iconPath".
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String iconPath = bundle.getString("iconPath");
                showTagIcon(iconPath);
            }
        }
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_edit);
        ButterKnife.bind(this);

        boolean showInView = PreferencesHelper.getBoolean(PasswordApplication.getInstance(),
                "icon_in_view", true);
        // Hides icon column 0 of the edit table when the "icon_in_view" preference is false; the
        // preference defaults to true.
        if (!showInView) {
            final TableLayout layout = findViewById(R.id.editTable);
            layout.setColumnCollapsed(0, true);
        }

        // Reads the "tag_id" key written by startEdit; 0 when absent, which means a new tag.
        tagId = getLongArg(savedInstanceState, "tag_id", 0L);
        if (tagId == 0) {
            setTitle(R.string.add_new_tag);
            // A new tag has no row yet, so the delete button is hidden.
            ViewUtils.setVisibility(findViewById(R.id.delete), View.GONE);
        } else {
            setTitle(R.string.edit_tag);
        }
        populateFields();
    }

    @OnClick(R.id.delete)
    public void onDeleteClicked() {
        // The result carries _ID and deleted=1; removing the tag is left to the caller.
        Intent intent = new Intent();
        intent.putExtra(BaseColumns._ID, tagId);
        intent.putExtra("deleted", 1);
        setResult(RESULT_OK, intent);

        finish();
    }

    @OnClick(R.id.save)
    public void onSaveClicked() {
        if (saveTag()) {
            ThemedApplication.showToast(R.string.tag_saved);

            Intent intent = new Intent();
            // After an insert this is the new row id.
            intent.putExtra("tag_id", tagId);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @OnClick(R.id.tag_icon)
    public void onTagIconClicked() {
        // The picked icon comes back through onActivityResult under request code 1.
        PasswordIconSelectActivity.start(this, 1);
    }
}
