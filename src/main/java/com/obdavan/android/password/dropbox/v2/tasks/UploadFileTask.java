/*
 * Builds the app's backup text, encrypts it with the app cipher and uploads it to Dropbox under a
 * time-stamped name, returning the new file's metadata. When the backup text is empty nothing is
 * uploaded and both result fields stay null. Encryption or upload errors are logged and stored as
 * the exception.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.dropbox.BackupSync;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class UploadFileTask extends DropboxTask<FileMetadata> {
    public UploadFileTask(DbxClientV2 dbxv2) {
        super(dbxv2);
    }

    private String buildFileName() {
        // The name is the current date plus hour and minute on a 24-hour clock, then "-pattern" if
        // pattern unlock is on, then ".pwd". An upload at 14:05 gives a name ending "-1405.pwd",
        // or "-1405-pattern.pwd" with pattern unlock. Because the stamp runs from year down to
        // minute, names sort in time order.
        return DateFormat.format("yyyy-MM-dd-kkmm", new Date()).toString()
                + (PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "pattern_unlock", false)
                ? "-pattern" : "")
                + getFileExtension();
    }

    private String getFileExtension() {
        return ".pwd";
    }

    @Override
    public AsyncResult<FileMetadata> doAsync() {
        return run();
    }

    /**
     * Uploads current password file to dropbox file
     *
     * @return the uploaded file information
     */
    public AsyncResult<FileMetadata> run() {
        AsyncResult<FileMetadata> result = new AsyncResult<>();
        String json = BackupSync.buildBackupJson(PasswordApplication.getInstance());
        String filename = buildFileName();
        // An empty backup skips both encryption and the network call.
        if (!TextUtils.isEmpty(json)) {
            String encr;
            try {
                encr = PasswordApplication.getInstance().getCipher().encrypt(json);
            } catch (Exception e) {
                e.printStackTrace();
                result.setException(e);
                return result;
            }
            DbxUserFilesRequests fileRequests = client.files();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            ByteArrayInputStream bais = new ByteArrayInputStream(encr.getBytes());
            try {
                // The leading "/" puts the file at the top of the path space the client writes to.
                FileMetadata uploaded = fileRequests.upload("/" + filename)
                        .uploadAndFinish(bais);
                result.setResult(uploaded);
            } catch (DbxException | IOException e) {
                e.printStackTrace();
                result.setException(e);
            }
        }
        return result;
    }
}
