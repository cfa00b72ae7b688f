/*
 * Binds the main screen's drawer layout, navigation list and add-new button into the activity's
 * fields and sends debounced add-new clicks to onAddNewButtonClicked. unbind nulls those fields,
 * detaches the listener, and throws on a second call.
 */
package com.obdavan.android.password.ui;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.widget.NavigationListView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Only the add-new button gets a click listener, so only that view is kept for unbind to detach.
   */
  private View viewAddNew;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The drawer and navigation views are found and type-checked in one step, since neither takes
    // a click handler.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.left_navigation, "field 'navigationView'", NavigationListView.class);
    view = Utils.findRequiredView(source, R.id.add_new, "field 'addNewButton' and method 'onAddNewButtonClicked'");
    target.addNewButton = Utils.castView(view, R.id.add_new, "field 'addNewButton'", FloatingActionButton.class);
    viewAddNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddNewButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.navigationView = null;
    target.addNewButton = null;

    viewAddNew.setOnClickListener(null);
    viewAddNew = null;
  }
}
