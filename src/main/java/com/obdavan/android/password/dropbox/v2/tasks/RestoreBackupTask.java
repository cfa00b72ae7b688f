/*
 * Decrypts backup text and restores it into the app, returning a string resource id only on
 * failure. A non-empty password builds a PassphraseCipher; otherwise the app's cipher is used, but
 * only if a master password is set. Input that cannot be decrypted is still restored when it
 * begins with "{".
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import android.text.TextUtils;

import com.dropbox.core.v2.DbxClientV2;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.dropbox.BackupSync;
import com.obdavan.crypto.Cipher2;
import com.obdavan.crypto.PassphraseCipher;

public class RestoreBackupTask extends DropboxTask<Integer> {
    private final String data;
    private String password;

    public RestoreBackupTask(DbxClientV2 dbxv2, String input, String password) {
        super(dbxv2);
        this.data = input;
        this.password = password;
    }

    @Override
    public AsyncResult<Integer> doAsync() {
        return run();
    }

    public AsyncResult<Integer> run() {
        AsyncResult<Integer> result = new AsyncResult<>();
        PasswordApplication app = PasswordApplication.getInstance();
        Cipher2 cipher;
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the master
        // password.
        if (!TextUtils.isEmpty(password)) {
            cipher = new PassphraseCipher(password);
        } else {
            final String pwd = app.getMasterPassword();
            if (pwd == null || pwd.length() == 0) {
                result.setResult(R.string.restore_decryption_failed);
                return result;
            }
            cipher = app.getCipher();
        }
        String decrypted;
        try {
            decrypted = cipher.decrypt(this.data);
        } catch (Exception e) {
            // Text starting with "{" is taken as an unencrypted backup and passed to restoreBackup
            // unchanged. Any other input that fails to decrypt ends with
            // restore_decryption_failed.
            if (this.data.startsWith("{")) {
                decrypted = this.data;
            } else {
                e.printStackTrace();
                result.setResult(R.string.restore_decryption_failed);
                return result;
            }
        }
        try {
            BackupSync.restoreBackup(app, decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // The message goes back as the result alone: a set exception would take the silent path.
            result.setResult(R.string.restore_failed);
        }
        // On success the result is never set and stays null, so callers read a null result as a
        // completed restore.
        return result;
    }
}
