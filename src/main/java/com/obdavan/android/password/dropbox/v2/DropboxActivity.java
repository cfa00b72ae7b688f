/*
 * Hosts the Dropbox fragment and three buttons, forwarding each click to the fragment as a pending
 * action. The fragment calls updateButtons back: logon alone shows when logged out, logoff and
 * upload show when logged in, and all three are disabled while a task runs.
 */
package com.obdavan.android.password.dropbox.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.util.ViewUtils;

public class DropboxActivity extends LockableActivity {

    @BindView(R.id.logon)
    Button loginButton;

    @BindView(R.id.logoff)
    Button logoffButton;

    @BindView(R.id.upload)
    Button uploadButton;

    DropboxFragment dropboxFragment;

    /**
     * Example: loggedIn true and pending true shows logoff and upload but disables them. loggedIn
     * false shows only logon, enabled when pending is false.
     */
    public void updateButtons(boolean loggedIn, boolean pending) {
        ViewUtils.setVisibility(loginButton, loggedIn ? View.GONE : View.VISIBLE);

        ViewUtils.setVisibility(logoffButton, loggedIn ? View.VISIBLE : View.GONE);

        ViewUtils.setVisibility(uploadButton, loggedIn ? View.VISIBLE : View.GONE);

        ViewUtils.setEnabled(loginButton, !pending);
        ViewUtils.setEnabled(logoffButton, !pending);
        ViewUtils.setEnabled(uploadButton, !pending);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_v2);
        // Binding must follow setContentView so the button views exist to be found.
        ButterKnife.bind(this);
        // dropboxFragment must be set here before any click arrives, because every handler calls it directly.
        dropboxFragment = (DropboxFragment) getSupportFragmentManager().findFragmentById(R.id.dropbox);
    }

    @OnClick(R.id.logon)
    public void onLogonClicked() {
        dropboxFragment.setPendingAction(DropboxFragment.PICK_LOGON);
    }

    @OnClick(R.id.logoff)
    public void onLogoffClicked() {
        dropboxFragment.setPendingAction(DropboxFragment.PICK_LOGOFF);
    }

    @OnClick(R.id.upload)
    public void onUploadClicked() {
        dropboxFragment.setPendingAction(DropboxFragment.PICK_SYNC_FILE_TO_UPLOAD);
    }
}
