package com.obdavan.android.password.wifi;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.fingersoft.android.loginbook.R;

public class WIFITransferClientFragment_ViewBinding implements Unbinder {
    private WIFITransferClientFragment target;

    private View transferButton;

    public WIFITransferClientFragment_ViewBinding(final WIFITransferClientFragment target, View source) {
        this.target = target;

        target.ipAddressView = b_2.a(source, R.id.ip_address, "field 'ipAddressView'", EditText.class);
        target.securityCodeView = b_2.a(source, R.id.security_code, "field 'securityCodeView'", EditText.class);

        transferButton = b_2.a(source, R.id.transfer_from_other_device, "method 'onTransferFromOtherDeviceClicked'");
        transferButton.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onTransferFromOtherDeviceClicked();
            }
        });
    }
}
