/*
 * Base of the Dropbox tasks. It holds a required client and runs any task through an AsyncJob
 * whose background step calls the task's doAsync and then passes the returned AsyncResult to the
 * callback.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

public abstract class DropboxTask<RESULT> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<AsyncResult<RESULT>> {
    protected final com.dropbox.core.v2.DbxClientV2 client;

    public DropboxTask(com.dropbox.core.v2.DbxClientV2 dbxClientV2) {
        this.client = dbxClientV2;
        // A null client throws here, so subclasses can call client methods without checking.
        if (dbxClientV2 == null) {
            throw new NullPointerException("dbxClientV2 can't be null");
        }
    }

    public static <RT> void execute(DropboxTask<RT> task, com.arasthel.asyncjob.AsyncJob.AsyncResultAction<AsyncResult<RT>> callback) {
        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<AsyncResult<RT>>().doInBackground(task).doWhenFinished(callback).create().start();
    }
}
