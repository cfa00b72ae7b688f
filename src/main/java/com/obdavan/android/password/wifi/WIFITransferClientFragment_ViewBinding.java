/*
 * Connects the client fragment's layout to its fields and click handler. The constructor looks up
 * the two EditTexts and the transfer button, failing if any is missing, and sends clicks through a
 * debouncing listener to onTransferFromOtherDeviceClicked. unbind clears the fields and the
 * listener and may run only once.
 */
package com.obdavan.android.password.wifi;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class WIFITransferClientFragment_ViewBinding implements Unbinder {
    private WIFITransferClientFragment target;

    private View transferButton;

    public WIFITransferClientFragment_ViewBinding(final WIFITransferClientFragment target, View source) {
        this.target = target;

        target.ipAddressView = Utils.findRequiredViewAsType(source, R.id.ip_address, "field 'ipAddressView'", EditText.class);
        target.securityCodeView = Utils.findRequiredViewAsType(source, R.id.security_code, "field 'securityCodeView'", EditText.class);

        transferButton = Utils.findRequiredView(source, R.id.transfer_from_other_device, "method 'onTransferFromOtherDeviceClicked'");
        // The debouncing listener ignores extra clicks until the frame after the first has run, so
        // a fast double tap opens one confirmation.
        transferButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTransferFromOtherDeviceClicked();
            }
        });
    }

    @Override
    public void unbind() {
        WIFITransferClientFragment target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ipAddressView = null;
        target.securityCodeView = null;

        // Removes the listener so the button no longer keeps this binding and its fragment
        // reachable.
        transferButton.setOnClickListener(null);
        transferButton = null;
    }
}
