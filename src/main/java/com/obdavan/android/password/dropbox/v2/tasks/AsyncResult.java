/*
 * Holds what a task produced: a result value, a caught exception, or both. A field the task never
 * sets stays null.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

public class AsyncResult<Result> {
    private Result result;
    private Exception exception;

    public Result getResult() {
        return result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }
}
