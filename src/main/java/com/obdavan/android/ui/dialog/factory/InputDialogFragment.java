/*
 * Shows a dialog with a single text field and reports the typed text, with the pressed button, to
 * a listener. The two static methods differ only in routing. One sets a target fragment, so its
 * request code identifies the result. The other relies on the hosting activity and the stored
 * "dialogId" argument. The EditText field is shared between onCreateDialog, which fills it,
 * onClick, which reads it, and onDismiss, which clears it.
 */
package com.obdavan.android.ui.dialog.factory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import com.obdavan.android.AppResources;
import com.obdavan.android.listener.DialogInputListener;

public class InputDialogFragment extends MessageDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = InputDialogFragment.class.getName();

    public static void showInputDialog(Fragment targetFragment, int requestCode, int titleId, int messageId, int inputType, Bundle extraInfo) {
        Bundle arguments = new Bundle();

        arguments.putInt("title", titleId);
        arguments.putInt("message", messageId);
        arguments.putInt("inputType", inputType);
        arguments.putInt("dialogId", requestCode);
        if (extraInfo != null) {
            arguments.putBundle("extraInfo", extraInfo);
        }
        InputDialogFragment fragment = new InputDialogFragment();
        fragment.setArguments(arguments);
        fragment.setTargetFragment(targetFragment, requestCode);
        // The target's activity supplies the fragment manager, so the target fragment must already
        // be attached when this is called.
        fragment.show(targetFragment.getActivity().getSupportFragmentManager(), TAG);
    }


    /**
     * No target fragment is set, so onClick only reaches a listener if the activity implements
     * DialogInputListener.
     */
    public static void showInputDialogForManager(FragmentActivity activity, int requestCode, int titleId, int messageId, int inputType, Bundle extraInfo) {
        Bundle arguments = new Bundle();

        arguments.putInt("title", titleId);
        arguments.putInt("message", messageId);
        arguments.putInt("inputType", inputType);
        arguments.putInt("dialogId", requestCode);
        if (extraInfo != null) {
            arguments.putBundle("extraInfo", extraInfo);
        }
        InputDialogFragment fragment = new InputDialogFragment();
        fragment.setArguments(arguments);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }


    /**
     * Non-null only between onCreateDialog and onDismiss. onClick reads the entered text from it.
     */
    EditText editText = null;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field survives repeated onCreateDialog() calls. onDismiss clears it, so the next dialog gets a
        // fresh EditText.
        if (editText == null) {
            editText = new EditText(getActivity());
        }
        // A hint, input type or title is applied only when its stored id is above zero. For the
        // input type, a missing key reads as 0, so the EditText keeps its default type.
        int hint = getArguments().getInt("inputHint", -1);
        if (hint > 0) {
            editText.setHint(hint);
        }
        int inputType = getArguments().getInt("inputType");
        if (inputType > 0) {
            editText.setInputType(inputType);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int title = getArguments().getInt("title", -1);
        if (title > 0) {
            builder.setTitle(title);
        }
        int message = getArguments().getInt("message");
        if (message > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);

        Bundle extraInfo = getArguments().getBundle("extraInfo");
        if (extraInfo != null) {
            // An optional "default_value" string in the extra bundle pre-fills the field; null or
            // empty leaves it blank.
            String defaultValue = extraInfo.getString("default_value");
            if (defaultValue != null && defaultValue.length() > 0) {
                editText.setText(defaultValue);
            }
        }
        AlertDialog alertDialog = builder.create();

        // The keyline dimension pads the field on the left and right only, so it lines up with the
        // dialog's text.
        int padding = getActivity().getResources().getDimensionPixelSize(AppResources.Dimen.keyline_1);
        
	    alertDialog.setView(editText, padding, 0, padding, 0);

        return alertDialog;

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogInputListener listener = null;
        int dialogId = -1;
        // The same routing as the confirm dialog applies: target fragment first, then activity.
        if (getTargetFragment() instanceof DialogInputListener) {
            listener = (DialogInputListener) getTargetFragment();
            dialogId = getTargetRequestCode();
        } else if (getActivity() instanceof DialogInputListener) {
            listener = (DialogInputListener) getActivity();
            dialogId = getArguments().getInt("dialogId", -1);
        };
        // Ids of zero or below, including -1 when no listener was found, skip the callback, which
        // avoids calling a null listener.
        if (dialogId > 0) {
            listener.onDialogInput(this, dialogId, which, editText.getText().toString(), getArguments().getBundle("extraInfo"));
        }
        // Dismissing explicitly covers both buttons. The check avoids calling dismiss() when no
        // dialog is showing.
        if (getDialog() != null) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing before super lets the next onCreateDialog build a new EditText. super then runs
        // the message dialog's own dismissal callback as well.
        editText=null;
        super.onDismiss(dialog);
    }


}
