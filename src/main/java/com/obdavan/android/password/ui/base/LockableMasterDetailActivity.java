/*
 * Gives master/detail screens the same lock handling as LockableActivity. A PasswordLockListener
 * from createAdController is made when the toolbar is configured and is then told of pause, resume
 * and destroy. onResume tells it only while the activity is not finishing and checkLoginRequired
 * returns false.
 */
package com.obdavan.android.password.ui.base;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.ui.MasterDetailActivity;

public abstract class LockableMasterDetailActivity<MASTER_FRAGMENT extends Fragment, DETAIL_FRAGMENT extends Fragment>
        extends MasterDetailActivity<MASTER_FRAGMENT, DETAIL_FRAGMENT> {
    private PasswordLockListener lockListener = null;

    @Override
    protected boolean isThemeEnabled() {
        return true;
    }

    @Override
    protected void configureToolbar() {
        super.configureToolbar();

        // The result can be null, and every later callback checks for that before using it.
        lockListener = PasswordApplication.getInstance().createAdController();
        if (lockListener != null)
            lockListener.onAttached(this);
    }

    @Override
    protected void onDestroy() {
        if (lockListener != null)
            lockListener.onDestroyed();
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Home is always consumed: it finishes the activity unless the activity is the task root,
        // where it does nothing.
        if (item.getItemId() == android.R.id.home) {
            if (!isTaskRoot())
                finish();
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onPause() {
        // The listener is notified before the superclass pause runs, and likewise before the
        // superclass destroy.
        if (lockListener != null)
            lockListener.onPaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing() &&
                !PasswordApplication.getInstance().checkLoginRequired(this) &&
                lockListener != null)
            lockListener.onResumed();
    }
}
