package com.obdavan.android.password.wifi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.fingersoft.android.loginbook.R;

public class WIFITransferOptionFragment_ViewBinding implements Unbinder {
    private WIFITransferOptionFragment target;

    private View transferToOtherDeviceButton;
    private View transferFromOtherDeviceButton;

    public WIFITransferOptionFragment_ViewBinding(final WIFITransferOptionFragment target, View source) {
        this.target = target;

        transferToOtherDeviceButton = b_2.a(source, R.id.transfer_to_other_device, "method 'onTransferFromOtherDeviceClicked'");
        transferToOtherDeviceButton.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onTransferFromOtherDeviceClicked();
            }
        });
        transferFromOtherDeviceButton = b_2.a(source, R.id.transfer_from_other_device, "method 'transfer_to_other_device'");
        transferFromOtherDeviceButton.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.transfer_to_other_device();
            }
        });
    }
}
