package com.obdavan.android.password.dropbox.v2.tasks;

public abstract class DropboxTask<RESULT> implements com.a.a.a_2.a_3<AsyncResult<RESULT>> {
    protected final com.dropbox.core.e.a_2 client;

    /**
     * Throws on a null client, so subclasses can use client without checking it.
     */
    public DropboxTask(com.dropbox.core.e.a_2 dbxClientV2) {
        this.client = dbxClientV2;
        if (dbxClientV2 == null) {
            throw new NullPointerException("dbxClientV2 can't be null");
        }
    }

    public static <RT> void execute(DropboxTask<RT> task, com.a.a.a_2.c_2<AsyncResult<RT>> callback) {
        new com.a.a.a_2.b_2<AsyncResult<RT>>().a(task).a(callback).a().a();
    }
}
