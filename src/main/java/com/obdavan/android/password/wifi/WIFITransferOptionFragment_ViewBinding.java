/*
 * Connects the option fragment's two buttons to their click handlers. The constructor looks up
 * each view, failing if it is missing, and wraps each call in a debouncing listener so quick
 * repeated taps trigger one handler call. unbind drops the target and both listeners, and calling
 * it a second time throws.
 */
package com.obdavan.android.password.wifi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class WIFITransferOptionFragment_ViewBinding implements Unbinder {
    private WIFITransferOptionFragment target;

    private View transferToOtherDeviceButton;
    private View transferFromOtherDeviceButton;

    public WIFITransferOptionFragment_ViewBinding(final WIFITransferOptionFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the view is absent, naming the handler in the message.
        transferToOtherDeviceButton = Utils.findRequiredView(source, R.id.transfer_to_other_device, "method 'onTransferToOtherDeviceClicked'");
        transferToOtherDeviceButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTransferToOtherDeviceClicked();
            }
        });
        transferFromOtherDeviceButton = Utils.findRequiredView(source, R.id.transfer_from_other_device, "method 'onTransferFromOtherDeviceClicked'");
        transferFromOtherDeviceButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTransferFromOtherDeviceClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target serves as the bound flag: a second unbind sees null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners stops the buttons from holding this binding and, through it, the
        // fragment.
        transferToOtherDeviceButton.setOnClickListener(null);
        transferToOtherDeviceButton = null;
        transferFromOtherDeviceButton.setOnClickListener(null);
        transferFromOtherDeviceButton = null;
    }
}
