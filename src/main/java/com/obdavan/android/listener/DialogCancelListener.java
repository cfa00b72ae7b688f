/*
 * Lets a caller learn which progress dialog was cancelled; the request code tells apart several
 * dialogs sharing one listener.
 */
package com.obdavan.android.listener;

import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;

/**
 * Called when a ProgressDialogFragment is cancelled, with its request code.
 */
public interface DialogCancelListener {
    void onDialogCancelled(ProgressDialogFragment dialog, int requestCode);
}
