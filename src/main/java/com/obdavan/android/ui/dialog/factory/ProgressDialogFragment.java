package com.obdavan.android.ui.dialog.factory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import com.obdavan.android.listener.DialogCancelListener;

/**
 * The show methods keep at most one of these per FragmentManager, found by TAG. onDismiss is
 * inherited, so an OnDialogResultListener host is still notified on dismissal.
 */
public class ProgressDialogFragment extends MessageDialogFragment {

    public static String TAG = ProgressDialogFragment.class.getName();
    public static String TITLE_KEY = "title";
    public static String MESSAGE_KEY = "message";
	public static String PROGRESS_TYPE_KEY = "progress_type";
	public static String CANCELABLE_KEY = "cancelable";


	public static ProgressDialogFragment findDialog(FragmentManager fragmentManager){
		return (ProgressDialogFragment) fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG);
	}


	/**
	 * Shows an indeterminate progress dialog with the specified title and message.
	 */
	public static ProgressDialogFragment showProgressDialog(FragmentManager fragmentManager, int title, int message, boolean cancelable){

		ProgressDialogFragment progressDialogFragment = findDialog(fragmentManager);

		// A dialog already registered under TAG is returned as is. This call's title, message and
		// cancelable are then ignored.
		if(progressDialogFragment==null){
			Bundle args = new Bundle();
			args.putInt(ProgressDialogFragment.TITLE_KEY, title);
			args.putInt(ProgressDialogFragment.MESSAGE_KEY, message);
			// No PROGRESS_TYPE_KEY is stored, so onCreateDialog() makes this dialog indeterminate.
			args.putBoolean(ProgressDialogFragment.CANCELABLE_KEY, cancelable);

			progressDialogFragment = new ProgressDialogFragment();
			progressDialogFragment.setArguments(args);
			progressDialogFragment.show(fragmentManager, ProgressDialogFragment.TAG);
		}
		return progressDialogFragment;
	}


	/**
	 * Shows a horizontal progress dialog with the specifed message.
	 *
	 * @see android.app.ProgressDialog#STYLE_HORIZONTAL
	 */
	public static ProgressDialogFragment showHorizontalProgressDialog(FragmentManager fragmentManager, int message,  boolean cancelable) {

		ProgressDialogFragment progressDialogFragment = findDialog(fragmentManager);

		if(progressDialogFragment==null) {
			Bundle args = new Bundle();
			args.putInt(ProgressDialogFragment.MESSAGE_KEY, message);
			args.putBoolean(ProgressDialogFragment.CANCELABLE_KEY, cancelable);
			// onCreateDialog() gives the horizontal style a maximum of 100, so progress values act as
			// percentages.
			args.putInt(PROGRESS_TYPE_KEY, ProgressDialog.STYLE_HORIZONTAL);

			progressDialogFragment = new ProgressDialogFragment();
			progressDialogFragment.setArguments(args);
			progressDialogFragment.show(fragmentManager, ProgressDialogFragment.TAG);

		}

		return progressDialogFragment;
	}


	public static void dismissProgressDialog(FragmentManager fragmentManager){
		ProgressDialogFragment progressDialogFragment = findDialog(fragmentManager);

		if(progressDialogFragment!=null){
			progressDialogFragment.dismiss();
		}

	}



	public void notifyCancelled(){

		DialogCancelListener listener = null;
		// Unlike the click handlers, this calls the listener even when dialogId stays -1. That
		// happens when the activity is the listener and no "dialogId" was stored, which the show
		// methods here never store.
		int dialogId = -1;
		if (getTargetFragment() instanceof DialogCancelListener) {
			listener = (DialogCancelListener) getTargetFragment();
			dialogId = getTargetRequestCode();
		} else if (getActivity() instanceof DialogCancelListener) {
			listener = (DialogCancelListener) getActivity();
			dialogId = getArguments().getInt("dialogId", -1);
		};

		if(listener!=null){
			listener.onDialogCancelled(this, dialogId);
		}

		if (getDialog()!= null) {
			dismiss();
		}
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progress = new ProgressDialog(getActivity());
		int title = getArguments().getInt(TITLE_KEY, -1);
		if(title>0){
			progress.setTitle(title);
		}
		int message = getArguments().getInt(MESSAGE_KEY, -1);
		if(message>0){
			progress.setMessage(getString(message));
		}

		// A value of -1, or any style other than the two checked here, gives an indeterminate
		// dialog.
		int progressType = getArguments().getInt(PROGRESS_TYPE_KEY, -1);
		if(progressType== ProgressDialog.STYLE_HORIZONTAL || progressType== ProgressDialog.STYLE_SPINNER){
			progress.setProgressStyle(progressType);
			if(progressType== ProgressDialog.STYLE_HORIZONTAL){
				progress.setMax(100);
			}
		} else {
			progress.setIndeterminate(true);
		}
		// Defaults to false. A missing key therefore gives a dialog with no Cancel button that the
		// back key cannot close. The fragment's flag is set, as the fragment applies it to the
		// dialog when it shows.
		boolean cancelable = getArguments().getBoolean(CANCELABLE_KEY, false);
		setCancelable(cancelable);
		if(cancelable) {
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					notifyCancelled();
				}

			};

			// Both the Cancel button and a back-key cancel (onCancel, as the fragment is the
			// dialog's cancel listener) route to notifyCancelled, so the listener hears about either.
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getText(android.R.string.cancel), cancelListener);
		}
		return progress;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		notifyCancelled();
	}
}
