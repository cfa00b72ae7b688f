package com.obdavan.android.listener;

import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;

/**
 * Called with the index of the item picked in a ProgressDialogFragment.
 */
public interface ItemSelectListener {
    void onItemSelected(ProgressDialogFragment dialog, int itemIndex);
}
