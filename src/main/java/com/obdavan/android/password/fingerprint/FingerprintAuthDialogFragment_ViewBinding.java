/*
 * Binds the three views that FingerprintAuthDialogFragment marks with BindView. The constructor
 * looks each one up by id in the inflated layout and assigns it to the fragment's field, and
 * unbind clears them again. ButterKnife.bind in the fragment's onCreateDialog is what reaches this
 * constructor.
 */
package com.obdavan.android.password.fingerprint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class FingerprintAuthDialogFragment_ViewBinding implements Unbinder {
  private FingerprintAuthDialogFragment target;

  public FingerprintAuthDialogFragment_ViewBinding(FingerprintAuthDialogFragment target,
      View source) {
    this.target = target;

    // A missing view, or a view of the wrong type, throws here with the field name in the message.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.fingerprint_icon, "field 'iconView'", ImageView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.fingerprint_status, "field 'statusTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.fingerprint_description, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FingerprintAuthDialogFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.statusTextView = null;
    target.descriptionTextView = null;
  }
}
