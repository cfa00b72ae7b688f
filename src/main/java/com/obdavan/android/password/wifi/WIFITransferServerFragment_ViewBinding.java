package com.obdavan.android.password.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.fingersoft.android.loginbook.R;

public class WIFITransferServerFragment_ViewBinding implements Unbinder {
    private WIFITransferServerFragment target;

    private View startButtonView;

    public WIFITransferServerFragment_ViewBinding(final WIFITransferServerFragment target, View source) {
        this.target = target;

        target.ipAddressView = b_2.a(source, R.id.ip_address, "field 'ipAddressView'", TextView.class);
        target.securityCodeView = b_2.a(source, R.id.security_code, "field 'securityCodeView'", TextView.class);

        startButtonView = b_2.a(source, R.id.start_server, "field 'startButton' and method 'onStartButtonClick'");
        target.startButton = b_2.b(startButtonView, R.id.start_server, "field 'startButton'", Button.class);
        startButtonView.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onStartButtonClick();
            }
        });
    }
}
