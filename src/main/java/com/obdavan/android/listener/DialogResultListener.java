/*
 * Callback through which a confirm dialog hands back its request code, result and arguments
 * bundle.
 */
package com.obdavan.android.listener;

import android.os.Bundle;

import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;

public interface DialogResultListener {
    void onDialogResult(ConfirmDialogFragment dialog, int requestCode, int result, Bundle arguments);
}
