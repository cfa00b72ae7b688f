package com.obdavan.android.password.dropbox.v2;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.fingersoft.android.loginbook.R;

/**
 * Binds the three buttons to the activity fields and routes each click to the matching handler.
 */
public class DropboxActivity_ViewBinding implements Unbinder {
  private DropboxActivity target;

  private View logonView;

  private View logoffView;

  private View uploadView;

  /**
   * Each id is bound twice: to the target's Button field and to a click listener. The description
   * strings name that field and handler.
   */
  public DropboxActivity_ViewBinding(final DropboxActivity target, View source) {
    this.target = target;

    View view;
    view = b_2.a(source, R.id.logon, "field 'loginButton' and method 'onLogonClicked'");
    target.loginButton = b_2.b(view, R.id.logon, "field 'loginButton'", Button.class);
    logonView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onLogonClicked();
      }
    });
    view = b_2.a(source, R.id.logoff, "field 'logoffButton' and method 'onLogoffClicked'");
    target.logoffButton = b_2.b(view, R.id.logoff, "field 'logoffButton'", Button.class);
    logoffView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onLogoffClicked();
      }
    });
    view = b_2.a(source, R.id.upload, "field 'uploadButton' and method 'onUploadClicked'");
    target.uploadButton = b_2.b(view, R.id.upload, "field 'uploadButton'", Button.class);
    uploadView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onUploadClicked();
      }
    });
  }
}
