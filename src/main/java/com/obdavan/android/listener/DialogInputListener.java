/*
 * Callback through which an input dialog hands back its request code, result, entered text and
 * arguments bundle.
 */
package com.obdavan.android.listener;

import android.os.Bundle;

import com.obdavan.android.ui.dialog.factory.InputDialogFragment;

public interface DialogInputListener {
    void onDialogInput(InputDialogFragment dialog, int requestCode, int result, String text, Bundle arguments);
}
