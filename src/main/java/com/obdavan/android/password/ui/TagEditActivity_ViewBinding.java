/*
 * Connects TagEditActivity's fields and click handlers to the views under a root view. It fills
 * the name and description fields, the icon button (both a field and a click target) and the icon
 * image, and puts debouncing listeners on the save, delete and cancel buttons. unbind nulls every
 * field and removes the four listeners; it works once, and a second call throws
 * IllegalStateException.
 */
package com.obdavan.android.password.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.widget.CircularIconView;

public class TagEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, and it serves as the flag that rejects a second call.
   */
  private TagEditActivity target;

  /**
   * These views are kept only so unbind can remove their listeners.
   */
  private View viewTagIcon;

  private View viewSave;

  private View viewDelete;

  private View viewCancel;

  public TagEditActivity_ViewBinding(final TagEditActivity target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.tag_name, "field 'name'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tag_description, "field 'description'", EditText.class);
    // One lookup serves both the tagIconBtn field and the onTagIconClicked listener; castView then
    // checks that it is a CircularIconView.
    view = Utils.findRequiredView(source, R.id.tag_icon, "field 'tagIconBtn' and method 'onTagIconClicked'");
    target.tagIconBtn = Utils.castView(view, R.id.tag_icon, "field 'tagIconBtn'", CircularIconView.class);
    viewTagIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagIconClicked();
      }
    });
    target.tagIconView = Utils.findRequiredViewAsType(source, R.id.tag_icon_image, "field 'tagIconView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'onSaveClicked'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    // The delete view must exist in the layout even though TagEditActivity hides it for new tags,
    // because findRequiredView throws when the id is absent.
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDeleteClicked'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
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
    // Kept in a local so the fields can still be cleared after this.target is set to null.
    TagEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.tagIconBtn = null;
    target.tagIconView = null;

    viewTagIcon.setOnClickListener(null);
    viewTagIcon = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
