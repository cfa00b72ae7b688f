/*
 * Connects a LogonFragment to its layout: the constructor sets the password field and makes the
 * login view call onLogonClicked, and unbind undoes both.
 */
package com.obdavan.android.password.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class LogonFragment_ViewBinding implements Unbinder {
  private LogonFragment target;

  private View 
      loginView;

  public LogonFragment_ViewBinding(final LogonFragment target, View source) {
    this.target = target;

    View view;
    target.password = Utils.findRequiredViewAsType(source,
        R.id.input_password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'onLogonClicked'");
    loginView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LogonFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.password = null;

    loginView.setOnClickListener(null);
    loginView = null;
  }
}
