/*
 * Stand-in for com.arasthel.asyncjob.AsyncJob (AsyncJobLibrary by Arasthel), which no package
 * registry serves. Only the members the app calls: the builder
 * new AsyncJob.AsyncJobBuilder<T>().doInBackground(action).doWhenFinished(result).create().start();
 * doAsync() runs on a new background thread, onResult(T) is posted to the main looper.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

public class AsyncJob<T> {

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private AsyncAction<T> actionInBackground;
    private AsyncResultAction<T> actionOnMainThread;

    public void start() {
        final AsyncAction<T> action = actionInBackground;
        final AsyncResultAction<T> resultAction = actionOnMainThread;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = action.doAsync();
                if (resultAction != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resultAction.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static class AsyncJobBuilder<T> {
        private AsyncAction<T> asyncAction;
        private AsyncResultAction<T> asyncResultAction;

        public AsyncJobBuilder<T> doInBackground(AsyncAction<T> action) {
            asyncAction = action;
            return this;
        }

        public AsyncJobBuilder<T> doWhenFinished(AsyncResultAction<T> action) {
            asyncResultAction = action;
            return this;
        }

        public AsyncJob<T> create() {
            AsyncJob<T> job = new AsyncJob<T>();
            job.actionInBackground = asyncAction;
            job.actionOnMainThread = asyncResultAction;
            return job;
        }
    }
}
