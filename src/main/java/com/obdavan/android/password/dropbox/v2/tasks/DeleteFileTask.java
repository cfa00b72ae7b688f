/*
 * Deletes the selected file on Dropbox on a background job. The result starts as false, so a
 * failed call returns false with the exception set, and true is reported only after deleteV2
 * returns.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;

public class DeleteFileTask extends DropboxTask<Boolean> {
    private final FileMetadata file;

    public DeleteFileTask(DbxClientV2 dbxv2, FileMetadata selectedFile) {
        super(dbxv2);
        this.file = selectedFile;
    }

    @Override
    public AsyncResult<Boolean> doAsync() {
        return run();
    }

    public AsyncResult<Boolean> run() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        result.setResult(false);
        DbxUserFilesRequests fileRequests = client.files();
        try {
            // The lowercased full path from the metadata serves as the path argument, so the file
            // is found whatever the case of its name.
            fileRequests.deleteV2(file.getPathLower());
            result.setResult(true);
        } catch (DbxException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
