/*
 * Runs the Dropbox backup screen as a small state machine. pendingAction holds the one action
 * under way: setPendingAction stores it, and runPendingAction starts the matching background task,
 * whose callback clears it and redraws. A restore chains steps: a confirm dialog picks the backup,
 * the download fills backupJson, then a JSON restore runs. On a decryption failure, a password or
 * pattern is asked for before retrying. selectedBackup, backupJson and masterPassword are shared
 * across these steps and cleared together by resetPendingState.
 */
package com.obdavan.android.password.dropbox.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.files.FileMetadata;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.listener.DialogInputListener;
import com.obdavan.android.listener.DialogResultListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.dropbox.v2.tasks.AccountCheckTask;
import com.obdavan.android.password.dropbox.v2.tasks.AsyncResult;
import com.obdavan.android.password.dropbox.v2.tasks.DeleteFileTask;
import com.obdavan.android.password.dropbox.v2.tasks.DownloadFileTask;
import com.obdavan.android.password.dropbox.v2.tasks.DropboxTask;
import com.obdavan.android.password.dropbox.v2.tasks.ListFilesTask;
import com.obdavan.android.password.dropbox.v2.tasks.RestoreBackupTask;
import com.obdavan.android.password.dropbox.v2.tasks.UploadFileTask;
import com.obdavan.android.password.ui.PatternUnlockActivity;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.InputDialogFragment;
import com.obdavan.android.ui.recycler.AdapterItem;
import com.obdavan.android.ui.recycler.RecyclerViewFragment;
import com.obdavan.android.ui.recylerview.LinearDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class DropboxFragment extends RecyclerViewFragment<FileListAdapter> implements
		DialogResultListener, DialogInputListener {

	/**
	 * Null means logged out; refreshView, the options menu and logoff all test it.
	 */
	private com.dropbox.core.v2.DbxClientV2 client;

	/**
	 * Holds one of the PICK_ codes. Anything other than PICK_NONE counts as busy, which disables
	 * the buttons and hides refresh.
	 */
	private int pendingAction = PICK_NONE;

	public static final int PICK_NONE = 0;
	public static final int PICK_SELECT_FILE_ONLINE = 1;
	public static final int PICK_RESTORE_FILE_FROM_BACKUP = 2;
	public static final int PICK_SYNC_FILE_TO_UPLOAD = 3;
	public static final int PICK_DELETE_BACKUP = 4;
	public static final int PICK_RESTORE_FILE_FROM_JSON = 5;

	public static final int PICK_LOGON = 6;
	public static final int PICK_LOGOFF = 7;

	private FileMetadata selectedBackup;

	/**
	 * A Handler built without arguments is bound to the creating thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Runs setPendingAction on a later message instead of inside the current callback or result
	 * handler.
	 */
	private void postAction(final int pickAction) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				setPendingAction(pickAction);
			}
		});
	}

	private boolean isActionPending() {
		return pendingAction != PICK_NONE;
	}

	/**
	 * The stored token wins. Only when none is stored is the token left by a finished Auth flow
	 * taken and saved, and createClient runs only if some token was found. The Dropbox uid is
	 * saved whenever it differs from the stored one.
	 */
	private void restoreSession() {
		Context ctx = getContext();
		String accessToken = PreferencesHelper.getString(ctx,
				"dropbox-access-token", null);
		if (accessToken == null) {
			accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
			if (accessToken != null) {
				PreferencesHelper.putString(ctx,
						"dropbox-access-token", accessToken);
				createClient(accessToken);
			}

		} else
			createClient(accessToken);

		String uid = com.dropbox.core.android.Auth.getUid();
		String storedUid = PreferencesHelper
				.getString(ctx, DROPBOX_USER_ID, null);
		if (uid != null && !uid.equals(storedUid)) {
			PreferencesHelper.putString(ctx, DROPBOX_USER_ID, uid);
		}
	}

	/**
	 * The cast requires the host to be DropboxActivity. With no client, the empty text asks for
	 * authentication; when logged in with no items, it says there are no backups.
	 */
	private void refreshView() {
		boolean loggedIn = client != null;
		((DropboxActivity) getActivity()).updateButtons(loggedIn,
				pendingAction != PICK_NONE);

		// show the empty text that matches the login state
		if (loggedIn) {
			FileListAdapter adapter = getAdapter();
			if (adapter == null || adapter.getItemCount() == 0) {
				setEmptyTextRes(R.string.empty_backup_list);
			}
		} else {
			setEmptyTextRes(R.string.authentication_required);
		}
	}

	/**
	 * Each branch either starts a task, whose TaskCallback later sets pendingAction back to
	 * PICK_NONE, or clears pendingAction itself when its input is missing. Any code without a
	 * case, such as PICK_NONE, starts nothing but still redraws.
	 */
	private void runPendingAction() {

		switch (pendingAction) {
		case PICK_RESTORE_FILE_FROM_BACKUP:

			if (selectedBackup != null) {
				setProgressTextRes(R.string.progress_downloading_backup);
				setContentShown(false);
				DropboxTask.execute(
						new DownloadFileTask(client, selectedBackup),
						new BackupContentCallback());

			} else
				pendingAction = PICK_NONE;

			break;
		case PICK_DELETE_BACKUP:
			if (selectedBackup != null) {
				setProgressTextRes(R.string.progress_deleting_backup);
				setContentShown(false);
				DropboxTask.execute(new DeleteFileTask(client, selectedBackup),
						new DeleteCallback());
			} else
				pendingAction = PICK_NONE;
			break;
		case PICK_RESTORE_FILE_FROM_JSON:
			if (selectedBackup == null || backupJson == null) {
				// With nothing to restore, a plain TaskCallback is fed a fresh result. Either
				// branch of onResult clears pendingAction and redraws, and no task starts.
				new TaskCallback<Integer>().onResult(new AsyncResult<Integer>());
			} else {
				setProgressTextRes(R.string.progress_restoring_data);
				setContentShown(false);
				// masterPassword is null on the first attempt, because BackupContentCallback
				// clears it. It holds the user's input on a retry.
				DropboxTask.execute(new RestoreBackupTask(client, backupJson,
						masterPassword), new RestoreResultCallback());
			}
			break;
		case PICK_SELECT_FILE_ONLINE:
			setProgressTextRes(R.string.progress_downloading_backup_list);
			setContentShown(false);
			DropboxTask.execute(new ListFilesTask(client),
					new BackupListCallback());
			break;
		case PICK_SYNC_FILE_TO_UPLOAD:
			setProgressTextRes(R.string.progress_uploading_backup);
			setContentShown(false);
			DropboxTask.execute(new UploadFileTask(client),
					new BackupItemCallback());
			break;
		case PICK_LOGOFF:
			if (client != null) {
				setProgressTextRes(R.string.progress_logoff);
				setContentShown(false);
				// The account check runs first. The local session is dropped only in
				// LogoffCallback, which is reached only when the check ends without an exception.
				DropboxTask.execute(new AccountCheckTask(client),
						new LogoffCallback());
			} else
				pendingAction = PICK_NONE;
			break;
		case PICK_LOGON:
			// Starts the logon flow and clears the pending action. The resulting token is picked
			// up by restoreSession on the next onResume() call.
			com.dropbox.core.android.Auth.startOAuth2Authentication(getContext(), "YOUR_DROPBOX_APP_KEY");
			pendingAction = PICK_NONE;
			break;
		}

		refreshView();
		scheduleToolbarUpdate();
	}

	/**
	 * Returns the current grant state. When permission is missing, it shows a rationale dialog or
	 * requests the permission; a later grant reaches onRequestPermissionsResult under code 190,
	 * which calls restoreSession.
	 */
	private boolean hasInternetPermission() {
		boolean hasInternet;
		FragmentActivity activity = getActivity();
		if (android.support.v4.content.ContextCompat.checkSelfPermission(activity,
				Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
			hasInternet = true;
		} else {
			hasInternet = false;
		}

		if (!hasInternet) {
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(
					activity, Manifest.permission.INTERNET)) {
				// Provide an additional rationale to the user if the permission was not granted
				// and the user would benefit from additional context for the use of the
				// permission.
				showMessageDialogWithId(R.string.internet_access,
						R.string.internet_access, R.string.internet_access_required);
			} else {
				// Internet permission has not been granted yet. Request it directly.
				requestInternetPermission();
			}
		}
		return hasInternet;
	}

	private void requestInternetPermission() {
		// Runtime permission requests exist only from API 23; below that nothing is requested
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(
					new String[]{Manifest.permission.INTERNET},
					190);
		}
	}

	@Override
	public int getActionModeMenu(int position, long selectedId) {
		return R.menu.menu_context_dropbox_backup;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!getActivity().isFinishing()) {
			if (hasInternetPermission())
				restoreSession();
			// Without a session the empty list shows why, as it does after log off.
			if (client == null) {
				setAdapter(null);
				refreshView();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 300:
			if (resultCode == Activity.RESULT_OK) {
				// Code 300 is the pattern screen started by RestoreResultCallback. A non-empty
				// pattern becomes the password for a retried JSON restore; cancel or an empty
				// pattern drops the restore state and redraws.
				String pattern = data.getStringExtra("pattern");
				if (pattern != null && pattern.length() > 0) {
					masterPassword = pattern;
					postAction(PICK_RESTORE_FILE_FROM_JSON);
					return;
				}
			}
			resetPendingState();
			new TaskCallback<Void>().onTaskSuccess(null);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 190:
				// Request for internet access permission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					restoreSession();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onItemClick(RecyclerView parent, View view, int position, long id) {
		// A plain tap is handed to the long-click handler, so taps and long presses behave alike.
		onItemLongClick(view, position, id);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		boolean sync = isActionPending();

		// Refresh is offered only when logged in and no action is pending.
		menu.findItem(R.id.refresh).setVisible(client != null && !sync);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_options_dropbox, menu);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Action mode with one backup selected at a time: the flag asks for multi-select.
		enableActionMode(false);
		setHasOptionsMenu(true);
		RecyclerView rv = getRecyclerView();
		rv.addItemDecoration(new LinearDividerDecoration(view.getContext(), false, true));
	}

	@Override
	public void onDialogResult(ConfirmDialogFragment dlg, int requestCode, int resultCode, Bundle extras) {
		// Request codes are the string ids passed to showConfirmDialog in onSelectionAction, which
		// already stored the chosen backup in selectedBackup.
		if (resultCode == DialogInterface.BUTTON_POSITIVE) {
			if (requestCode == R.string.restore) {
				setPendingAction(PICK_RESTORE_FILE_FROM_BACKUP);
			} else if (requestCode == R.string.delete) {
				setPendingAction(PICK_DELETE_BACKUP);
			}
		}
	}
	@Override
	public void onDialogInput(InputDialogFragment dlg, int requestCode, int resultCode, String value,Bundle extras) {
		// A cancel or empty input ends the restore and clears its state. Any other input is kept
		// as the password, and the JSON restore is posted again.
		if (requestCode == R.string.master_password) {
			if (resultCode != DialogInterface.BUTTON_POSITIVE || value == null
					|| value.length() <= 0) {
				resetPendingState();
				new TaskCallback<Void>().onTaskSuccess(null);
			} else {
				masterPassword = value;
				postAction(PICK_RESTORE_FILE_FROM_JSON);
			}
		}
	}

	@Override
	protected boolean onSelectionAction(int actionId, long[] selectedPositions) {

		boolean cont = true;
		// Only the first selected position is used. It is stored before the dialog opens so the
		// confirm handler can act on it.
		selectedBackup = getAdapter().findFile(selectedPositions[0]);

		switch (actionId) {
		case R.id.delete:
			cont = false;
			showConfirmDialog(R.string.delete,
					R.string.delete,
					R.string.delete_backup_confirm_msg, null);
			break;
		case R.id.restore:
			cont = false;
			showConfirmDialog(R.string.restore,
					R.string.restore,
					R.string.restore_backup_confirm_msg, null);
			break;
		}

		// Delete and restore return true while their dialog is shown; other action ids go to the
		// base class.
		if (cont) {
			return super.onSelectionAction(actionId, selectedPositions);
		} else
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			setPendingAction(PICK_SELECT_FILE_ONLINE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces whatever action was pending without checking, then runs the new one at once.
	 */
	public void setPendingAction(int action) {
		pendingAction = action;

		runPendingAction();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps client, pendingAction and the restore fields across
		// configuration changes.
		setRetainInstance(true);
		refreshView();
		// Only on a fresh start are the logged-out text and content shown; onResume may then
		// replace them.
		if (savedInstanceState == null) {
			setEmptyTextRes(R.string.authentication_required);
			setContentShown(true);
		}
	}

	private void resetPendingState() {
		backupJson = null;
		selectedBackup = null;
		masterPassword = null;
	}

	/**
	 * Every task result arrives here first. pendingAction is cleared; on failure the restore state
	 * is cleared, a toast shows and the view redraws without calling onTaskSuccess. Subclasses end
	 * by calling super to redraw unless they hand off to a further step.
	 */
	private class TaskCallback<RESULT>
			implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<AsyncResult<RESULT>> {

		private void notifyFinished() {
			setContentShown(true);
			refreshView();
			scheduleToolbarUpdate();
		}

		@Override
		public final void onResult(AsyncResult<RESULT> result) {
			pendingAction = PICK_NONE;
			if (result.getException() != null) {
				resetPendingState();
				PasswordApplication.showToast(R.string.dropbox_call_failed);
				notifyFinished();
			} else
				onTaskSuccess(result.getResult());
		}

		protected void onTaskSuccess(RESULT res) {
			notifyFinished();
		}
	}

	public static final String DROPBOX_USER_ID = "dropbox-user-id";

	/**
	 * Base URL that the api and content calls go to instead of Dropbox's hosts; empty means Dropbox.
	 */
	public static final String DROPBOX_API_URL = "dropbox_api_url";

	/**
	 * Downloaded backup text, kept from the download through the JSON restore and any password
	 * retries.
	 */
	private String backupJson;

	/**
	 * Null on the first restore attempt; set from the password dialog or pattern screen for a
	 * retry.
	 */
	private String masterPassword;

	private class LogoffCallback extends
			TaskCallback<Boolean> {

		@Override
		protected void onTaskSuccess(Boolean result) {
			// Clears the client, stored token, stored uid, the Auth flow's static result and the
			// file list, so the old session is not rebuilt.
			client = null;
			resetPendingState();
			PreferencesHelper
					.removeKey(getContext(), "dropbox-access-token");
			PreferencesHelper.removeKey(getContext(), DROPBOX_USER_ID);
			AuthActivity.result = null;
			setAdapter(null);
			super.onTaskSuccess(result);
		}
	}

	private class RestoreResultCallback
			extends TaskCallback<Integer> {

		@Override
		protected void onTaskSuccess(Integer result) {
			if (result != null) {
				// A decryption failure does not end the restore. A backup whose name contains
				// -pattern asks for a pattern under code 300; any other asks for a typed password.
				// Both return before resetPendingState, so backupJson and selectedBackup survive
				// for the retry.
				if (result == R.string.restore_decryption_failed) {
					String name = selectedBackup.getName();
					if (name.contains("-pattern")) {
						Intent intent = new Intent(getContext(),
								PatternUnlockActivity.class);
						startActivityForResult(intent, 300);
						return;
					}

					InputDialogFragment.showInputDialog(DropboxFragment.this,
							R.string.master_password,
							R.string.import_decryption_failed,
							R.string.import_decryption_failed_msg,
							InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT,
							null);
					return;
				}
					// Any other non-null result is a string id describing the outcome, shown as a
					// toast.
					PasswordApplication
							.showToast(result);
			} else {
				PasswordApplication
						.showToast(R.string.restore_success);
			}
			resetPendingState();
			super.onTaskSuccess(result);
		}
	}

	private class DeleteCallback extends TaskCallback<Boolean> {

		@Override
		protected void onTaskSuccess(Boolean result) {
			// Without a remembered backup, the list is reloaded from Dropbox instead of being
			// edited locally.
			if (result != null && result) {
				if (selectedBackup != null) {
					getAdapter().removeFile(selectedBackup);
					PasswordApplication
							.showToast(R.string.backup_deleted);
					selectedBackup = null;
					super.onTaskSuccess(true);
				} else {
					setPendingAction(DropboxFragment.PICK_SELECT_FILE_ONLINE);
				}
			}
		}
	}

	private class BackupContentCallback extends
			TaskCallback<String> {

		@Override
		protected void onTaskSuccess(String result) {
			backupJson = result;
			// Non-empty text moves on to the JSON restore with a cleared password, posted so this
			// callback returns first. Empty text ends the restore.
			if (!TextUtils.isEmpty(backupJson)) {
				masterPassword = null;
				postAction(PICK_RESTORE_FILE_FROM_JSON);
			} else {
				selectedBackup = null;
				PasswordApplication
						.showToast(R.string.no_backup_content);
				super.onTaskSuccess(result);
			}
		}
	}

	private class BackupListCallback extends
			TaskCallback<List<FileMetadata>> {

		@Override
		protected void onTaskSuccess(List<FileMetadata> result) {

			// A null or empty list drops the adapter, and the redraw in super then shows the
			// empty-list text.
			if (result == null || result.size() == 0) {
				setAdapter(null);
				PasswordApplication
						.showToast(R.string.no_backup_found);
			} else {

				FileListAdapter adapter = getAdapter();
				if (adapter == null) {
					adapter = new FileListAdapter(getContext(), result);
					setAdapter(adapter);
				} else {
					adapter.setFiles(result);
				}
			}
			super.onTaskSuccess(result);
		}
	}

	private class BackupItemCallback extends
			TaskCallback<FileMetadata> {

		@Override
		protected void onTaskSuccess(FileMetadata result) {
			// The uploaded file is added to the top of the current list instead of refetching it.
			// With no adapter yet, one is created holding just this file.
			if (result != null) {
				List<FileMetadata> files = new ArrayList<>();
				files.add(result);

				FileListAdapter adapter = getAdapter();
				if (adapter == null) {
					adapter = new FileListAdapter(getContext(), files);
					setAdapter(adapter);
				} else {
					List oldValues = adapter.getItems();
					List<AdapterItem> updated = FileListAdapter.toItems(files);
					if (oldValues == null) {
						adapter.setItems(updated);
					} else {
						// Inserting one converted item at index 0 of the adapter's own list lets
						// notifyItemInserted(0) animate only that row.
						oldValues.addAll(0, updated);
						adapter.notifyItemInserted(0);
					}

				}
			}
			super.onTaskSuccess(result);
		}
	}

	/**
	 * The client is built only once; later calls keep the existing client even with a different
	 * token. Requests go through RedirectingHttpRequestor, using the base URL stored in
	 * preferences.
	 */
	private void createClient(String accessToken) {
		if (client == null) {
			com.dropbox.core.DbxRequestConfig config = com.dropbox.core.DbxRequestConfig
					.newBuilder("password-book")
					.withHttpRequestor(RedirectingHttpRequestor.forBaseUrl(
							new com.dropbox.core.http.StandardHttpRequestor(com.dropbox.core.http.StandardHttpRequestor.Config.DEFAULT_INSTANCE),
							PreferencesHelper.getString(getContext(), DROPBOX_API_URL, null)))
					.build();

			client = new com.dropbox.core.v2.DbxClientV2(config, accessToken);
		}

		refreshView();

		// Only the automatic listing starts here: an action already pending has its task running.
		if (pendingAction == DropboxFragment.PICK_NONE
				&& getAdapter() == null) {
			pendingAction = PICK_SELECT_FILE_ONLINE;
			runPendingAction();
		}
	}
}
