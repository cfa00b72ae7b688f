/*
 * Binds the setup wizard's three required buttons (prev, next, redraw) into the activity's fields
 * and sends their clicks to the matching handler methods through debouncing listeners. The
 * constructor needs a source view that holds all three ids. unbind reverses every step and may run
 * only once.
 */
package com.obdavan.android.password.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class MPSetupWizardActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MPSetupWizardActivity target;

  /**
   * Kept so unbind can still detach the listener after the target's fields are nulled.
   */
  private View viewPrev;

  private View viewNext;

  private View viewRedraw;

  public MPSetupWizardActivity_ViewBinding(final MPSetupWizardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description string if the id is absent, so a layout without
    // this button stops binding here.
    view = Utils.findRequiredView(source, R.id.prev, "field 'prevButton' and method 'onPrevClicked'");
    target.prevButton = Utils.castView(view, R.id.prev, "field 'prevButton'", Button.class);
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrevClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClicked'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.redraw, "field 'redrawButton' and method 'onRedrawClicked'");
    target.redrawButton = Utils.castView(view, R.id.redraw, "field 'redrawButton'", Button.class);
    viewRedraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedrawClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MPSetupWizardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above rejects any later call.
    this.target = null;

    target.prevButton = null;
    target.nextButton = null;
    target.redrawButton = null;

    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewRedraw.setOnClickListener(null);
    viewRedraw = null;
  }
}
