/*
 * Edits one login record: onCreate picks the starting values (saved instance state first, then the
 * stored row for a non-zero id, else the tag ids handed in by startWithTag), and the icon, colour
 * and tags are then changed through picker screens and swatches, held in fields until Save.
 * saveLogin validates the title, encrypts the four secret fields, inserts or updates the row and
 * rewrites its tag links, and onClick returns the row id to the caller. Delete and cancel never
 * touch the database here; iconPath, color, tagIds and loginId are the state kept across
 * recreation.
 */
package com.obdavan.android.password.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.password.database.LoginTagTable;
import com.obdavan.android.password.database.TagTable;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.util.RandomPasswordGenerator;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.util.ViewUtils;
import com.obdavan.android.widget.CircularIconView;

import java.util.List;

/**
 * <h1>PasswordEditActivity - Create or edit a login</h1>
 * The login, password, url and notes are shown as plain text (PasswordApplication.decryptField of the
 * stored value) and stored in their stored form (PasswordApplication.encryptField of the typed text).
 */
public class PasswordEditActivity extends LockableActivity implements View.OnClickListener {

    /**
     * The colours offered for a login. -1 means no colour (the list shows the theme colour).
     */
    private static final int[] COLORS = {-1, 0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF3949AB,
            0xFF1E88E5, 0xFF00897B, 0xFF43A047, 0xFFFDD835, 0xFFFB8C00, 0xFF6D4C41, 0xFF546E7A};

    /**
     * Used when neither saved state nor the stored row supplies an icon path; showIcon resolves it
     * through IconCatalog and falls back to misc_default if it is not a known key.
     */
    private static final String DEFAULT_ICON = "@drawable/ic_item_icon";

    private EditText title;
    private EditText login;
    private EditText password;
    private EditText url;
    private EditText notes;
    private CircularIconView iconView;
    private TextView tagsView;

    /**
     * 0 means a new login. After the first successful save it holds the inserted row id.
     */
    private long loginId;
    /**
     * IconCatalog key, saved as icon_path and replaced by the icon picker's result.
     */
    private String iconPath;
    /**
     * Either -1 or one of COLORS; stored unchanged in the color column, while the views paint -1
     * as defaultColor.
     */
    private int color = -1;
    /**
     * Selected tag ids; null when no tag was chosen or handed in.
     */
    private long[] tagIds;
    /**
     * Theme colorPrimary, read in onCreate before the swatches and the icon need it.
     */
    private int defaultColor;

    /**
     * @param activity    {@code Activity} that receives the result
     * @param requestCode code passed back
     * @param tagId       tag given to the new login, -1 for none
     */
    public static void startWithTag(Activity activity, int requestCode, long tagId) {
        Intent intent = new Intent(activity, PasswordEditActivity.class);
        // Only positive ids are attached, so 0 as well as -1 opens a new login with no tag.
        if (tagId > 0) {
            // Wrapped in an array because onCreate reads tag_id as a long array, the same shape
            // the tag picker returns.
            intent.putExtra("tag_id", new long[] {tagId});
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param fragment    {@code Fragment} that receives the result
     * @param requestCode code passed back
     * @param loginId     id of the login to edit
     */
    public static void startForLogin(Fragment fragment, int requestCode, long loginId) {
        Intent intent = new Intent(fragment.getActivity(), PasswordEditActivity.class);
        // Read back in onCreate; 0 means a new login, and a negative id is treated the same way.
        intent.putExtra("login_id", loginId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the status bar to a darker shade of the given colour (API 21 and later).
     */
    public static void darkenStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Only the HSV value channel is scaled, keeping hue, saturation and alpha: 0xFF1E88E5
            // has value 229/255, about 0.90, which becomes about 0.72, giving roughly 0xFF186DB7.
            hsv[2] *= 0.8f;
            activity.getWindow().setStatusBarColor(Color.HSVToColor(Color.alpha(color), hsv));
        }
    }

    private void showIcon() {
        IconCatalog.IconEntry iconEntry = IconCatalog.findByKey(iconPath);
        if (iconEntry != null) {
            iconView.setImageResource(iconEntry.getIconRes());
        } else {
            iconView.setImageResource(R.drawable.misc_default);
        }
        iconView.setFillColor(color == -1 ? defaultColor : color);
    }

    private void showTags() {
        List<TagTable.TagEntry> tags = PasswordApplication.getInstance().getTagTable().getTagsByIds(tagIds);
        String text = TagTable.join(tags, ",");
        // A null result from join shows the no_tags text instead of an empty line.
        if (text == null) {
            tagsView.setText(R.string.no_tags);
        } else {
            tagsView.setText(text);
        }
    }

    /**
     * For an existing login, fills the fields from its row (the encrypted fields shown as plain
     * text) and reads its tags. Errors are logged and the cursor is always closed.
     */
    private void populateFields() {
        PasswordApplication app = PasswordApplication.getInstance();
        Cursor cursor = app.getEntryTable().queryById(loginId);
        try {
            // If no row is found, the fields stay empty while loginId keeps its value, so a later
            // save updates by that id.
            if (cursor != null && cursor.getCount() > 0) {
                bindColumnToText(title, cursor, "title");
                decryptInto(login, cursor, "login");
                decryptInto(password, cursor, "password");
                decryptInto(url, cursor, "url");
                decryptInto(notes, cursor, "notes");
                iconPath = getStringColumn(cursor, "icon_path");
                color = getIntColumn(cursor, "color");
            }
        } catch (Exception e) {
            // An error from reading or decrypting leaves the fields filled only up to the failing
            // column.
            logErrorWithThrowable("PasswordEditActivity", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Tags are read even when the row query failed; a null or empty list leaves tagIds null.
        List<TagTable.TagEntry> tags = app.getLoginTagTable().getTagsForLogin(loginId);
        if (tags != null && tags.size() > 0) {
            tagIds = new long[tags.size()];
            for (int i = 0; i < tagIds.length; i++) {
                tagIds[i] = tags.get(i).getId();
            }
        }
    }

    private boolean saveLogin() {
        final String titleStr = title.getText().toString();
        // A title of only spaces is rejected, but a valid title is stored untrimmed.
        if (titleStr.trim().length() == 0) {
            showAlertDialog(R.string.login_title, R.string.login_title_required);
            return false;
        }

        PasswordApplication app = PasswordApplication.getInstance();
        ContentValues values = new ContentValues();
        try {
            values.put("title", titleStr);
            // All four fields are encrypted before any database call, so an encryption failure
            // writes nothing.
            values.put("login", app.encryptField(login.getText().toString()));
            values.put("password", app.encryptField(password.getText().toString()));
            values.put("url", app.encryptField(url.getText().toString()));
            values.put("notes", app.encryptField(notes.getText().toString()));
        } catch (Exception e) {
            logErrorWithThrowable("PasswordEditActivity", e);
            showWarningDialog(R.string.login_password, R.string.msg_encryption_error);
            return false;
        }
        values.put("icon_path", iconPath);
        values.put("color", color);

        long id = loginId;
        final LoginRecordTable table = app.getEntryTable();
        // Id 0 inserts, and an insert result below 1 counts as failure. Any other id updates that
        // row.
        if (id == 0) {
            id = table.insert(values);
            if (id < 1) {
                showWarningDialog(R.string.add_new_login, R.string.msg_save_failure);
                return false;
            }
        } else {
            if (!table.updateById(id, values)) {
                showWarningDialog(R.string.edit_login, R.string.msg_save_failure);
                return false;
            }
        }

        final LoginTagTable loginTags = app.getLoginTagTable();
        // The login's tag links are replaced as a whole by tagIds, not merged; this runs only
        // after the row itself was saved, and its outcome is not checked.
        loginTags.deleteForLogin(id);
        loginTags.addTags(id, tagIds);

        // Keeping the new id makes a repeated save update this row instead of inserting another,
        // and onClick returns it to the caller.
        loginId = id;
        return true;
    }

    private void addColorSwatches(LinearLayout palette) {
        // Each swatch is a 32 dp square with 4 dp on every side; at density 2.0 that is 64 px plus
        // 8 px margins, 80 px per swatch.
        int size = Math.round(DisplayUtils.dpToPx(this, 32));
        int margin = Math.round(DisplayUtils.dpToPx(this, 4));
        for (int swatchColor : COLORS) {
            View swatch = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            // The -1 swatch is painted with the theme colour, matching how showIcon paints no
            // colour.
            swatch.setBackgroundColor(swatchColor == -1 ? defaultColor : swatchColor);
            // The colour travels as an Integer tag, which is how the last branch of onClick
            // recognises a swatch.
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(this);
            palette.addView(swatch);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the icon picker, 3 the tag selection.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                // A missing iconPath extra keeps the current icon.
                String path = data.getStringExtra("iconPath");
                if (path != null) {
                    iconPath = path;
                    showIcon();
                }
            } else if (requestCode == 3) {
                // A result without tag_id sets tagIds to null, clearing the selection.
                tagIds = data.getLongArrayExtra("tag_id");
                showTags();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save) {
            if (saveLogin()) {
                ThemedApplication.showToast(R.string.login_saved);
                Intent intent = new Intent();
                // After saveLogin, loginId holds the saved row, including a newly inserted one.
                intent.putExtra(BaseColumns._ID, loginId);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.delete) {
            // Nothing is removed here. The id and deleted=1 go back to the caller, which deletes
            // with undo.
            Intent intent = new Intent();
            intent.putExtra(BaseColumns._ID, loginId);
            intent.putExtra("deleted", 1);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.cancel) {
            // No result is set, so the caller receives RESULT_CANCELED and nothing is saved.
            finish();
        } else if (id == R.id.button_generate) {
            String generated = RandomPasswordGenerator.generate(PasswordApplication.getInstance());
            // A null or empty result keeps the current password and shows an alert.
            if (generated != null && generated.length() != 0) {
                password.setText(generated);
            } else {
                showAlertDialog(R.string.generate_password, R.string.msg_generate_password_failed);
            }
        } else if (id == R.id.login_icon) {
            PasswordIconSelectActivity.start(this, 1);
        } else if (id == R.id.login_tags) {
            TagSelectionListActivity.launch(this, 3, tagIds);
        } else if (view.getTag() instanceof Integer) {
            // Picking a colour only updates the preview; it is stored on the next save.
            color = (Integer) view.getTag();
            showIcon();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_edit);
        title = findViewById(R.id.login_title);
        login = findViewById(R.id.login_name);
        password = findViewById(R.id.login_password);
        url = findViewById(R.id.login_url);
        notes = findViewById(R.id.login_notes);
        iconView = findViewById(R.id.login_icon);
        tagsView = findViewById(R.id.login_tags);
        // Must be read before addColorSwatches and showIcon, which both paint with it.
        defaultColor = DisplayUtils.getThemeColor(this, R.attr.colorPrimary);

        for (int id : new int[] {R.id.save, R.id.delete, R.id.cancel, R.id.button_generate, R.id.login_icon,
                R.id.login_tags}) {
            findViewById(id).setOnClickListener(this);
        }
        addColorSwatches(findViewById(R.id.color_palette));

        // "login_id" comes from startForLogin or the detail screen. Without it the screen creates
        // a new login and hides delete.
        loginId = getLongArg(savedInstanceState, "login_id", 0L);
        // Negative ids are treated like 0, that is, as a new login.
        if (loginId < 0) {
            loginId = 0;
        }
        // Saved state wins over the database, so a recreated activity keeps unsaved icon, colour
        // and tag changes instead of reloading the row.
        if (savedInstanceState != null) {
            // The text fields restore themselves.
            iconPath = savedInstanceState.getString("icon_path");
            color = savedInstanceState.getInt("color", -1);
            tagIds = savedInstanceState.getLongArray("tag_id");
        } else if (loginId != 0) {
            populateFields();
        } else {
            // A new login starts with the tags handed in by startWithTag, if any.
            tagIds = getIntent().getLongArrayExtra("tag_id");
        }
        // Applies after every branch above, including a stored row with no icon.
        if (iconPath == null || iconPath.length() == 0) {
            iconPath = DEFAULT_ICON;
        }

        if (loginId == 0) {
            setTitle(R.string.add_new_login);
            ViewUtils.setVisibility(findViewById(R.id.delete), View.GONE);
        } else {
            setTitle(R.string.edit_login);
        }
        showIcon();
        showTags();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving loginId keeps a recreated screen editing the same row.
        outState.putLong("login_id", loginId);
        outState.putString("icon_path", iconPath);
        outState.putInt("color", color);
        outState.putLongArray("tag_id", tagIds);
    }
}
