package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.e.a_2;
import com.dropbox.core.g;

public class AccountCheckTask extends DropboxTask<Boolean> {
    public AccountCheckTask(a_2 dbxv2) {
        super(dbxv2);
    }

    @Override
    public AsyncResult<Boolean> a() {
        return run();
    }

    public AsyncResult<Boolean> run() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        try {
            // Success means only that this call returned without throwing. On failure the result
            // stays null.
            client.a().a();
            result.setResult(true);
        } catch (g e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
