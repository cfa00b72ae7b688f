/*
 * Shows one login record as a list of labelled fields and handles edit and delete for it.
 * showPassword loads the record through loadFields, which decrypts the encrypted columns, and puts
 * the result in a PasswordDetailAdapter; loginId holds the shown record and drives the menu. A
 * registered loader's onDataLoaded reloads the record, or closes the screen if it no longer
 * exists. handleAction serves the menu, clicks and the edit result, deleting through the master
 * list in two-pane mode or by returning a deleted flag to the caller otherwise.
 */
package com.obdavan.android.password.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.MasterPasswordException;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.adapter.PasswordDetailAdapter;
import com.obdavan.android.password.adapter.PasswordDetailAdapter.PasswordDetailItem;
import com.obdavan.android.password.ui.PasswordDetailActivity;
import com.obdavan.android.password.ui.PasswordEditActivity;
import com.obdavan.android.password.ui.base.MasterListFragment;
import com.obdavan.android.results.Table;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Fragment to show a password's details
 */

public class PasswordDetailFragment extends MasterListFragment implements View.OnClickListener {
	/**
	 * -1 means no record is shown; only values above zero enable the menu.
	 */
	private long loginId = -1;
	
	/**
	 * Add a field to the field list
	 * @param fields Field list
	 * @param cursor Cursor
	 * @param iconResId Icon that identifies the field
	 * @param labelResId Label to be shown with the field
	 * @param fieldName Name of the field in the record
	 * @param encrypted If true, the field is encrypted
	 * @param flags Display flags of the field
	 * @return The newly added field, or null if the field was empty (not added)
	 */
	private PasswordDetailItem addField(List<PasswordDetailItem> fields, 
			Cursor cursor, int iconResId, int labelResId, String fieldName, boolean encrypted, int flags)
					throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		// Empty or null values add nothing and return null, so callers must check the result; only
		// non-empty values are decrypted.
		String value = Table.getString(cursor, fieldName);
		PasswordDetailItem item = null;
		if (value != null && value.length() > 0) {
			if (encrypted)
				value = PasswordApplication.getInstance().decryptField(value);
            item = new PasswordDetailItem(PasswordApplication.getInstance(), iconResId, labelResId, value, flags);
			fields.add(item);
		}
		return item;
	}
    
	/**
	 * Load a list of fields from the database to be shown in the detail view
	 * @param loginId ID of the login record
	 * @return The list of fields, or null if nothing could be loaded
	 */
	private List<PasswordDetailItem> loadFields(long loginId) {
		List<PasswordDetailItem> fields = null;
		Cursor cursor = null;
        try {
			cursor = PasswordApplication.getInstance().getEntryTable().queryById(loginId);
			// With no matching row, fields stays null, which showPassword treats like an empty
			// list.
			if (cursor.moveToFirst()) {
				// The preference defaults to true; when it is false the password item gets flag
				// 256 in addition to 1.
				final boolean showPassword = PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "security_show_password", true);
				fields = new ArrayList<PasswordDetailItem>();
				addField(fields, cursor, R.drawable.ic_title, R.string.label_title, "title", false, 0);
                PasswordDetailItem loginItem = addField(fields, cursor, R.drawable.misc_default, R.string.label_login, "login", true, 1);
                PasswordDetailItem passwordItem = addField(fields, cursor, R.drawable.ic_key_grey600_24dp, R.string.label_password, "password", true, 
                        (showPassword ? 0 : 256) | 1);
				// Login and password share one tag: with login "bob" and password "pw" both get
				// "bob pw", with only a password it is "pw", and with neither it is empty.
				String sharedTag = null;
				if (loginItem == null)
					sharedTag = null;
				else
					sharedTag = loginItem.getSubtitle().toString();
                if (passwordItem != null && passwordItem.getSubtitle().length() > 0) {
					if (sharedTag == null || sharedTag.length() == 0) 
						sharedTag = passwordItem.getSubtitle().toString();
					else
						sharedTag += " " + passwordItem.getSubtitle().toString();
				}
				if (sharedTag == null)
					sharedTag = "";
				if (loginItem != null)
					loginItem.setTag(sharedTag);
				if (passwordItem != null)
					passwordItem.setTag(sharedTag);
				addField(fields, cursor, R.drawable.ic_language_grey600_24dp, R.string.label_url, "url", true, 16);
				// Tag titles come from the row's own _id, joined with the tag_name_separator
				// string; a blank result adds no row.
				String tagNames = PasswordApplication.getInstance().getLoginTagTable().getTagTitles(Table.getLong(cursor, "_id"), getString(R.string.tag_name_separator));
				if (tagNames != null && tagNames.trim().length() > 0)
                    fields.add(new PasswordDetailItem(PasswordApplication.getInstance(), R.drawable.misc_tag, R.string.tags, tagNames, 0));

				addField(fields, cursor, R.drawable.ic_comment_grey600_24dp, R.string.label_notes, "notes", true, 0);
			}
		} catch (GeneralSecurityException e) {
			logError("PasswordDetailFragment", e);
			showInfoDialog(R.string.error, R.string.msg_decryption_error);
			return null;
		} catch (MasterPasswordException e) {
			PasswordApplication.getInstance().redirectToLogon(getActivity());
			return null;
		} catch (Exception e) {
			logError("PasswordDetailFragment", e);
			showInfoDialog(R.string.error, R.string.unknown_error);
			return null;
		} finally {
			// Closed on every path, including the early returns from the catch blocks.
			if (cursor != null)
				cursor.close();
		}
        return fields;
	}
	
	private void clear() {
		loginId = -1;
		setWrappedAdapter(null);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 104 is the request code handleAction uses for the edit screen; a result with deleted set
		// to 1 runs the same delete path as the menu.
		if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int deleted = data.getIntExtra("deleted", 0);
				if (deleted == 1) 
                    handleAction(R.id.delete);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Display the details of a password
	 * @param id Id of the password to be displayed 
	 */
	public void showPassword(long id) {
		// Zero or negative ids just clear the view.
		if (id <= 0)
			clear();
		else {
			loginId = id;
			FragmentActivity activity = getActivity();
            List<PasswordDetailItem> fields = loadFields(loginId);
			// With nothing to show, a single-pane screen closes, while two-pane keeps the activity
			// and empties the detail.
			if (fields == null || fields.size() == 0) {
				if (!isTwoPane())
					activity.finish();
				else
					clear();
			} else {
                PasswordDetailAdapter adapter = new PasswordDetailAdapter(activity, fields, 
                		PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "icon_in_view", true));
				setWrappedAdapter(adapter);
				scheduleToolbarUpdate();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {		
		// The edit item exists only when the menu was inflated for a record, not for a record
		// loaded after the menu was made. It is hidden inside PasswordDetailActivity.
		MenuItem item = menu.findItem(R.id.edit);
		if (loginId > 0 && item != null)
			item.setVisible(!(getActivity() instanceof PasswordDetailActivity));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu is inflated until a record is shown.
		if (loginId > 0)
			inflater.inflate(R.menu.menu_options_password_detail, menu);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		// This loader id is the one onDataLoaded checks before reloading.
		registerLoader(R.id.password_detail_loader, "TAG,LOGIN_RECORD");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled ids fall through to the superclass because handleAction returns false for
		// them.
		return handleAction(item.getItemId())  || super.onOptionsItemSelected(item);
	}

	@Override
	public void onDataLoaded(int loaderId) {
		if (loaderId == R.id.password_detail_loader) {
			// A deleted record closes a single-pane screen and leaves two-pane unchanged; this
			// also holds when loginId is -1, since no row matches.
			if (PasswordApplication.getInstance().getEntryTable().count("_id = " + loginId) == 0) {
				if (!isTwoPane())
					getActivity().finish();
			} else
				showPassword(loginId);
		}
	}

	/**
	 * Returns true for edit, delete and cancel, and false for anything else.
	 */
	public boolean handleAction(int action) {
		boolean result;
		if (action == R.id.edit) {
			Intent intent = new Intent(getActivity(), PasswordEditActivity.class);
			intent.putExtra("login_id", loginId);
            startActivityForResult(intent, 104);
			result = true;
		} else if (action == R.id.delete) {
			// In two-pane mode the list fragment, found by the "master_fragment" tag, deletes the
			// record and the detail is cleared; in single pane the id and deleted flag go back to
			// the caller with RESULT_OK.
			if (isTwoPane()) {
				PasswordListFragment master = (PasswordListFragment) getFragmentManager().findFragmentByTag("master_fragment");
				master.deletePassword(loginId);
				clear();
			} else {
				Intent data = new Intent();
				data.putExtra("_id", loginId);
				data.putExtra("deleted", 1);
				Activity activity = getActivity();
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
			result = true;
		} else if (action == R.id.cancel) {
            getActivity().finish();
			result = true;
		} else
			result = false;
		return result;
	}

	/*
	 * Click listener
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The boolean result is not needed for a click.
		handleAction(view.getId());
	}

}
