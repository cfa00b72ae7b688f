/*
 * Downloads the selected Dropbox file into memory and returns its content as a String. On any
 * Dropbox or I/O error the result stays null and the exception is set.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadFileTask extends DropboxTask<String> {
    private final FileMetadata file;

    public DownloadFileTask(DbxClientV2 dbxv2, FileMetadata selectedFile) {
        super(dbxv2);
        this.file = selectedFile;
    }

    @Override
    public AsyncResult<String> doAsync() {
        return run();
    }

    public AsyncResult<String> run() {
        AsyncResult<String> result = new AsyncResult<>();
        DbxUserFilesRequests fileRequests = client.files();
        try {
            // The whole file is buffered in memory before it becomes text, so file size is bounded
            // by available heap.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fileRequests.download(file.getPathLower()).download(os);
            // toString decodes with the platform default charset, which is UTF-8 on Android.
            result.setResult(os.toString());
        } catch (DbxException | IOException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
