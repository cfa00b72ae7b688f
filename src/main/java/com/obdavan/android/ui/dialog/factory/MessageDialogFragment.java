package com.obdavan.android.ui.dialog.factory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * A basic dialog fragment with a title and a message and an OK button.
 */
public class MessageDialogFragment extends DialogFragment  {


    /**
     * Callback fired from onDismiss, whichever way the dialog closes. requestCode carries the
     * dialog id, and extraData is the "extraInfo" argument, which is null when no factory stored
     * one.
     */
    public static interface OnDialogResultListener {
        void onDialogResult(int requestCode, MessageDialogFragment dialog, Bundle extraData);
    }

    /**
     * Creates an instance with an information icon, the provided title and message, and a
     * dialog-id, that the dialog's caller can use to distinguish multiple dialogs
     */
    public static MessageDialogFragment createWithDialogId(int dialogId, int title, int message) {
        MessageDialogFragment fragment = createWithIconTitleAndMessage(MessageDialogFragment.class, android.R.drawable.ic_dialog_info, title, message);

        // Stored under "dialogId". onDismiss reads this key only when the hosting activity, not
        // getTargetFragment(), is the listener, and calls back only for ids above zero.
        fragment.getArguments().putInt("dialogId", dialogId);

        return fragment;
    }

    /**
     * Creates an instance with an information icon, the provided title and message,
     * and a dialog-id, that the dialog's caller can use to distinguish multiple dialogs.
     * This method is useful, if tehe title and message texts cannot be cnstructed with a static resource ID
     * (@see {@link #createWithDialogId(int, int, int)}, but if the texts are be generated dynamically
     */
    public static MessageDialogFragment createWithDialogText(int dialogId, CharSequence title, CharSequence message) {
        MessageDialogFragment fragment = createWithIconTitleAndMessageText(MessageDialogFragment.class, android.R.drawable.ic_dialog_info, title, message);

        fragment.getArguments().putInt("dialogId", dialogId);

        return fragment;
    }


    /**
     * Creats an instance of the given fragment class with the provided icon and title
     * and no message text.
     */
    protected static MessageDialogFragment createWithIconAndTitle(Class<? extends MessageDialogFragment> fragmentClass, int iconId, int titleId) {

        MessageDialogFragment fragment;
        try {
            // newInstance needs an accessible no-argument constructor in fragmentClass. Without
            // one, the reflective failure is rethrown unchecked with the class name.
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("Unknown fragment class:" + fragmentClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("No access to fragment class:" + fragmentClass.getName(), e);
        }
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        // A numeric title id. When it is absent, resolveTitle reads -1 and falls back to the
        // "title" text.
        args.putInt("titleId", titleId);

        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Creats an instance of the given fragment class with the provided icon, title and message text.
     */
    protected static MessageDialogFragment createWithIconTitleAndMessage(Class<? extends MessageDialogFragment> fragmentClass, int iconId, int titleId, int messageId) {
        MessageDialogFragment fragment = createWithIconAndTitle(fragmentClass, iconId, titleId);
        // ensureArguments supplies a new bundle if getArguments() returns null, so this put always has a
        // bundle to write into.
        ensureArguments(fragment).putInt("messageId", messageId);

        return fragment;
    }


    /**
     * Creats an instance of the given fragment class with the provided icon and title
     * and no message text.
     * This method is useful in situationts where title texts are generated at runtime
     * instead being constant string resources.
     */
    protected static MessageDialogFragment createWithIconAndTitleText(Class<? extends MessageDialogFragment> fragmentClass, int iconId, CharSequence titleText) {

        MessageDialogFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException("Unknown fragment class:" + fragmentClass.getName(), e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("No access to fragment class:" + fragmentClass.getName(), e);
        }
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        // No "titleId" is stored here, so resolveTitle falls back to this text.
        args.putCharSequence("title", titleText);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Creats an instance of the given fragment class with the provided icon, title text and message text.
     * This method is useful in situationts where title texts are generated at runtime
     * instead being constant string resources.
     */
    protected static MessageDialogFragment createWithIconTitleAndMessageText(Class<? extends MessageDialogFragment> fragmentClass, int iconId, CharSequence titleText, CharSequence messageText) {
        MessageDialogFragment fragment = createWithIconAndTitleText(fragmentClass, iconId, titleText);
        ensureArguments(fragment).putCharSequence("message", messageText);

        return fragment;
    }

    /**
     * Creates an instance with an alert icon, the provided title and message, and a
     * dialog-id, that the dialog's caller can use to distinguish multiple dialogs
     */
    public static MessageDialogFragment createAlertWithDialogId(int dialogId, int title, int message) {
        MessageDialogFragment fragment = createWithIconTitleAndMessage(MessageDialogFragment.class, android.R.drawable.ic_dialog_alert, title, message);

        fragment.getArguments().putInt("dialogId", dialogId);

        return fragment;
    }


    /**
     * Returns getArguments() as is when it is non-null. Otherwise it attaches a new empty bundle via setArguments() and
     * returns that, so callers can always write into the result.
     */
    protected static Bundle ensureArguments(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return args;
    }


    public static MessageDialogFragment createInfo(int title, int message) {
        return createWithIconTitleAndMessage(MessageDialogFragment.class, android.R.drawable.ic_dialog_info, title, message);
    }

    public static MessageDialogFragment createAlert(int title, int message) {
        return createWithIconTitleAndMessage(MessageDialogFragment.class, android.R.drawable.ic_dialog_alert, title, message);
    }



    protected CharSequence resolveTitle() {
        // -1 marks "not set". A stored resource id wins; otherwise the "title" text is used, which
        // is null when neither was stored.
        int titleId = getArguments().getInt("titleId", -1);
        return titleId==-1 ? getArguments().getCharSequence("title") : getString(titleId);
    }


    protected CharSequence resolveMessage() {
        // Same rule as resolveTitle, with "messageId" taking priority over "message".
        // createWithIconAndTitle stores neither, so that dialog gets a null message.
        int messageId = getArguments().getInt("messageId", -1);
        return messageId==-1 ? getArguments().getCharSequence("message") : getString(messageId);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder(savedInstanceState);
        return builder.create();
    }


    /**
     * Subclasses override this to change the buttons, and onCreateDialog() builds the dialog from whatever
     * builder is returned. The plain OK button has no listener, so only onDismiss reports the
     * result.
     */
    protected AlertDialog.Builder createDialogBuilder(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(resolveTitle())
            .setMessage(resolveMessage())
            .setPositiveButton(android.R.string.ok, null);

        return builder;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notify the target fragment or, failing that, the hosting activity
        int dialogId = -1;
        OnDialogResultListener dialogResultListener;
        if (getTargetFragment() instanceof OnDialogResultListener) {
            dialogResultListener = (OnDialogResultListener) getTargetFragment();
            dialogId = getTargetRequestCode();
        } else if (getActivity() instanceof OnDialogResultListener) {
            dialogResultListener = (OnDialogResultListener) getActivity();
            dialogId = getArguments().getInt("dialogId", -1);
        } else {
            dialogResultListener=null;
        };
        // dialogId stays -1 when no listener was found, so this check also keeps a null listener
        // from being called. Ids of 0 or below never trigger a callback.
        if (dialogId > 0) {
            dialogResultListener.onDialogResult(dialogId, this, getArguments().getBundle("extraInfo"));
        }
        super.onDismiss(dialog);
    }


}
