package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.e.a_2;
import com.dropbox.core.e.b.b_2;
import com.dropbox.core.e.b.k;
import com.dropbox.core.g;

public class DeleteFileTask extends DropboxTask<Boolean> {
    private final k file;

    public DeleteFileTask(a_2 dbxv2, k selectedFile) {
        super(dbxv2);
        this.file = selectedFile;
    }

    @Override
    public AsyncResult<Boolean> a() {
        return run();
    }

    public AsyncResult<Boolean> run() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        // Starts as false so a failure still reports a non-null result. It becomes true only when
        // the request returns without throwing.
        result.setResult(false);
        b_2 fileRequests = client.b();
        try {
            fileRequests.a(file.b());
            result.setResult(true);
        } catch (g e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
