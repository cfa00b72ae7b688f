/*
 * Builds a confirmation dialog with a positive and a Cancel button on top of the message dialog's
 * argument bundle. The factories store the title, message, dialog id, extra bundle and an optional
 * positive label as arguments. createDialogBuilder reads these back, and onClick finds a listener
 * and passes it the pressed button.
 */
package com.obdavan.android.ui.dialog.factory;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import com.obdavan.android.listener.DialogResultListener;

public  class ConfirmDialogFragment extends MessageDialogFragment implements DialogInterface.OnClickListener {


    public static MessageDialogFragment createWithDefaultButton(int dialogId, int title, int message, Bundle extraInfo) {
        // Passing -1 stores no positive label, so the button shows the platform OK text.
        return createWithExtras(dialogId, title, message, -1, extraInfo);
    }

    public static MessageDialogFragment createWithExtras(int dialogId, int title, int message, int positiveButtonTextId, Bundle extraInfo) {
        MessageDialogFragment dlg = createWithIconTitleAndMessage(ConfirmDialogFragment.class, android.R.drawable.ic_dialog_info, title, message);

        Bundle args = dlg.getArguments();
        args.putInt("dialogId", dialogId);
        args.putBundle("extraInfo", extraInfo);
        // A label id of zero or below is not stored, so createDialogBuilder falls back to OK.
        if (positiveButtonTextId > 0) {
            args.putInt("positiveButtonTextId", positiveButtonTextId);
        }
        return dlg;
    }


    @Override
    protected AlertDialog.Builder createDialogBuilder(Bundle savedInstanceState) {
        int positiveText = getArguments().getInt("positiveButtonTextId", android.R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(resolveTitle())
            .setMessage(resolveMessage())
            .setPositiveButton(positiveText, this)
            .setNegativeButton(android.R.string.cancel, this);
        return builder;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogResultListener listener = null;
        int dialogId = -1;
        // A target fragment takes priority and its request code is the id; the activity path uses
        // the stored "dialogId" argument.
        if (getTargetFragment() instanceof DialogResultListener) {
            listener = (DialogResultListener) getTargetFragment();
            dialogId = getTargetRequestCode();
        } else if (getActivity() instanceof DialogResultListener) {
            listener = (DialogResultListener) getActivity();
            dialogId = getArguments().getInt("dialogId", -1);
        };
        // An id of zero or below suppresses the callback. This includes the -1 left when neither
        // candidate implements the interface, so a null listener is never called.
        if (dialogId > 0) {
            listener.onDialogResult(this, dialogId, which, getArguments().getBundle("extraInfo"));
        }
    }







}
