/*
 * Finds the activity's three buttons by id, stores them in its fields and attaches debouncing
 * click listeners that call the matching handlers. unbind undoes all of this and may run only once
 * per binding.
 */
package com.obdavan.android.password.dropbox.v2;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class DropboxActivity_ViewBinding implements Unbinder {
  private DropboxActivity target;

  private View logonView;

  private View logoffView;

  private View uploadView;

  public DropboxActivity_ViewBinding(final DropboxActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the source view; the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.logon, "field 'loginButton' and method 'onLogonClicked'");
    target.loginButton = Utils.castView(view, R.id.logon, "field 'loginButton'", Button.class);
    logonView = view;
    // The debouncing listener drops clicks that arrive right after one already handled, so a quick
    // double tap does not start an action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.logoff, "field 'logoffButton' and method 'onLogoffClicked'");
    target.logoffButton = Utils.castView(view, R.id.logoff, "field 'logoffButton'", Button.class);
    logoffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoffClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload, "field 'uploadButton' and method 'onUploadClicked'");
    target.uploadButton = Utils.castView(view, R.id.upload, "field 'uploadButton'", Button.class);
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DropboxActivity target = this.target;
    // Clearing target first marks the binding as spent, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
    target.logoffButton = null;
    target.uploadButton = null;

    // The views are kept in fields so their listeners can be removed here; otherwise they would
    // still call into the activity.
    logonView.setOnClickListener(null);
    logonView = null;
    logoffView.setOnClickListener(null);
    logoffView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
