/*
 * Shows one password record on a full screen. It reads the record id, hands it to the embedded
 * detail fragment, and paints the collapsing toolbar's title and color from the stored row. A
 * loader registered on the record table calls onDataLoaded, which repaints the header so edits or
 * a deletion appear. On tablet landscape the activity finishes at once without building any of
 * this.
 */
package com.obdavan.android.password.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.PasswordDetailFragment;
import com.obdavan.android.util.DisplayUtils;

/**
 * The password detail activity.
 */
public class PasswordDetailActivity extends LockableActivity {
  /**
   * Id of the record shown; greater than zero once onCreate completes on the phone path.
   */
  private long passwordId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (DisplayUtils.isTabletLandscape()) {
      finish();
    } else {
      setContentView(R.layout.activity_password_detail);
      // A missing id reads as -1, and any id of zero or less aborts creation with an exception.
      passwordId = getLongArg(savedInstanceState, "_id", -1L);
      if (passwordId <= 0L) {
        throw new IllegalArgumentException("ID is expected.");
      }
      updateHeader(passwordId);
      PasswordDetailFragment fragment = (PasswordDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
      fragment.showPassword(passwordId);
      // Lets onDataLoaded refresh the header after the record changes.
      registerLoader(R.id.password_detail_loader_activity, "LOGIN_RECORD");
      findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PasswordDetailFragment fragment = (PasswordDetailFragment) getSupportFragmentManager()
              .findFragmentById(R.id.detail_fragment);
          fragment.handleAction(R.id.edit);
        }
      });
    }
  }

  private void updateHeader(long passwordId) {
    final PasswordApplication app = PasswordApplication.getInstance();
    ContentValues values = app.getEntryTable()
        .queryRowById(passwordId);
    String title;
    Integer color;
    // A null row falls back to the app name as title and leaves the current color unchanged.
    if (values == null) { // password is deleted
      title = getString(R.string.app_name);
      color = null;
    } else {
      title = values.getAsString("title");
      if (title == null) {
        title = getString(R.string.app_name);
      }
      color = values.getAsInteger("color");
    }
    final CollapsingToolbarLayout toolbar = findViewById(R.id.collapsing_toolbar);
    if (toolbar != null) {
      toolbar.setTitle(title);
      // A color of -1 counts as unset, like null, and leaves the toolbar and status bar untouched.
      if (color != null && color != -1) {
        toolbar.setBackgroundColor(color);
        PasswordEditActivity.darkenStatusBar(this, color);
      }
    }
    // The title also goes to the support action bar when one is present.
    if (getSupportActionBar() != null) { // toolbar
      getSupportActionBar().setTitle(title);
    }
  }

  @Override
  protected void onDataLoaded(int loaderId) {
    // Other loader ids are ignored here and not passed to the superclass.
    if (loaderId == R.id.password_detail_loader_activity) {
      updateHeader(passwordId);
    }
  }
}
