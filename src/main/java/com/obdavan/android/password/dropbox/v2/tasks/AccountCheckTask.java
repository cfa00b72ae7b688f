/*
 * Revokes the client's Dropbox access token on a background job and reports true, also when the
 * token is already invalid. Any other Dropbox error is logged and stored as the exception, and the
 * result stays null.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;

public class AccountCheckTask extends DropboxTask<Boolean> {
    public AccountCheckTask(DbxClientV2 dbxv2) {
        super(dbxv2);
    }

    @Override
    public AsyncResult<Boolean> doAsync() {
        return run();
    }

    public AsyncResult<Boolean> run() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        try {
            client.auth().tokenRevoke();
            result.setResult(true);
        } catch (InvalidAccessTokenException e) {
            // The token is dead already (revoked elsewhere or expired): logging off just forgets it.
            result.setResult(true);
        } catch (DbxException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
