/*
 * Connects the server fragment's layout to its fields and start button. The constructor looks up
 * the address and code TextViews and the start button, fails if any is missing or has the wrong
 * type, and routes clicks through a debouncing listener to onStartButtonClick. unbind clears the
 * fields and listener and may run only once.
 */
package com.obdavan.android.password.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fingersoft.android.loginbook.R;

public class WIFITransferServerFragment_ViewBinding implements Unbinder {
    private WIFITransferServerFragment target;

    private View startButtonView;

    public WIFITransferServerFragment_ViewBinding(final WIFITransferServerFragment target, View source) {
        this.target = target;

        target.ipAddressView = Utils.findRequiredViewAsType(source, R.id.ip_address, "field 'ipAddressView'", TextView.class);
        target.securityCodeView = Utils.findRequiredViewAsType(source, R.id.security_code, "field 'securityCodeView'", TextView.class);

        // One lookup serves both the startButton field and the click handler, and the message
        // names both.
        startButtonView = Utils.findRequiredView(source, R.id.start_server, "field 'startButton' and method 'onStartButtonClick'");
        // castView checks that the view is a Button before assigning it to the field.
        target.startButton = Utils.castView(startButtonView, R.id.start_server, "field 'startButton'", Button.class);
        // Debouncing keeps a double tap from both starting and then stopping the server.
        startButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        WIFITransferServerFragment target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ipAddressView = null;
        target.securityCodeView = null;
        target.startButton = null;

        // Removing the listener keeps the button from holding this binding and its fragment.
        startButtonView.setOnClickListener(null);
        startButtonView = null;
    }
}
