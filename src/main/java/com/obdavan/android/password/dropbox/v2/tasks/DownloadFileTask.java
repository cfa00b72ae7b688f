package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.e.a_2;
import com.dropbox.core.e.b.b_2;
import com.dropbox.core.e.b.k;
import com.dropbox.core.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadFileTask extends DropboxTask<String> {
    private final k file;

    public DownloadFileTask(a_2 dbxv2, k selectedFile) {
        super(dbxv2);
        this.file = selectedFile;
    }

    @Override
    public AsyncResult<String> a() {
        return run();
    }

    public AsyncResult<String> run() {
        AsyncResult<String> result = new AsyncResult<>();
        b_2 fileRequests = client.b();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fileRequests.b(file.b()).a(os);
            // toString() decodes the bytes with the platform default charset. On failure the
            // result stays null and only the exception is set.
            result.setResult(os.toString());
        } catch (g | IOException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
