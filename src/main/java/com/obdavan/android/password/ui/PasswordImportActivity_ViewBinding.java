/*
 * Connects PasswordImportActivity's annotated fields and click handlers to the views under a given
 * root. The constructor finds each view by id, stores it in the activity or in its own fields, and
 * installs debouncing listeners that call onImportClicked, onHelpClicked and onCancelClicked.
 * unbind clears those fields and listeners; it can run once, and a second call throws
 * IllegalStateException.
 */
package com.obdavan.android.password.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class PasswordImportActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and it serves as the already-cleared flag.
   */
  private PasswordImportActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View viewDataImport;

  private View viewHelp;

  private View viewCancel;

  public PasswordImportActivity_ViewBinding(final PasswordImportActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.dataFileGroup = Utils.findRequiredViewAsType(source, R.id.import_place, "field 'dataFileGroup'", RadioGroup.class);
    target.importMethodAppend = Utils.findRequiredViewAsType(source, R.id.import_method_append, "field 'importMethodAppend'", RadioButton.class);
    target.importPlacePrompt = Utils.findRequiredViewAsType(source, R.id.import_place_prompt, "field 'importPlacePrompt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.data_import, "method 'onImportClicked'");
    viewDataImport = view;
    // The debouncing listener keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'onHelpClicked'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the activity's fields can still be cleared after this.target is set to
    // null.
    PasswordImportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataFileGroup = null;
    target.importMethodAppend = null;
    target.importPlacePrompt = null;

    viewDataImport.setOnClickListener(null);
    viewDataImport = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
