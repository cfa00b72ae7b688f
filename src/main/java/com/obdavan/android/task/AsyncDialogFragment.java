/*
 * A retained fragment that runs an AsyncTask worker whose background step is the subclass's
 * runTask. Before the work starts, the worker shows a progress dialog set up from the fragment
 * arguments. It forwards progress values to that dialog. When the work finishes or is cancelled,
 * finishTask dismisses the dialog, clears the worker, calls onTaskFinished and removes this
 * fragment. The expected order is: set the arguments, attach the fragment, then call executeTask
 * with an AsyncWorker created from this fragment. Cancelling the dialog reaches onDialogCancelled,
 * which cancels the running worker.
 */
package com.obdavan.android.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obdavan.android.listener.DialogCancelListener;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;

public abstract class AsyncDialogFragment<Params,Result> extends ToolbarFragment implements DialogCancelListener {

    /**
     * The worker in progress. executeTask sets it and finishTask clears it.
     */
    private AsyncWorker worker;

    public class AsyncWorker extends AsyncTask<Params,Integer,Result> {

        private int requestId;
        private String tag;

        public AsyncWorker(int requestId) {
            this.requestId = requestId;
        }

        /**
         * Only the first progress value is used. Nothing happens if the fragment is detached, no
         * progress dialog is found, or its dialog is not yet created.
         */
        protected void updateDialog(Integer... progress) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                ProgressDialogFragment fragment = ProgressDialogFragment.findDialog(manager);
                if (fragment != null) {
                    ProgressDialog dialog = (ProgressDialog) fragment.getDialog();
                    if (dialog != null) {
                        updateProgress(dialog, progress[0]);
                    }
                }
            }
        }

        @Override
        protected Result doInBackground(Params... params) {
            // This runs on the AsyncTask background thread, and its return value reaches
            // onPostExecute.
            return runTask(this, params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateDialog(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // AsyncTask calls this on the UI thread in place of onPostExecute after cancel. It
            // reports a null result, cancelled set to true and a null tag.
            finishTask(requestId, null, true, null);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            finishTask(requestId, result, isCancelled(), tag);
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, so the dialog is up before the
            // work begins.
            showProgressDialog();
        }
    }

    protected void updateProgress(ProgressDialog dialog, Integer progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment and its worker across activity recreation.
        // The callbacks look up getActivity() when they run, so they reach the current activity.
        setRetainInstance(true);
    }

    /**
     * A cancel of the progress dialog cancels the running worker and interrupts it.
     */
    @Override
    public void onDialogCancelled(ProgressDialogFragment dialog, int requestCode) {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    protected abstract Result runTask(AsyncWorker asyncWorker, Params... params);

    /**
     * Arguments must be set. Without "progress_message" no dialog is shown. Style 1
     * (ProgressDialog.STYLE_HORIZONTAL) is a progress bar, and any other value is a titled
     * spinner. Cancelable defaults to false.
     */
    protected void showProgressDialog() {
        Bundle arguments = getArguments();

        int progress_message = arguments.getInt("progress_message", -1);
        if (progress_message != -1) {
            int progress_style = arguments.getInt("progress_style", -1);

            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (progress_style == ProgressDialog.STYLE_HORIZONTAL) {
                ProgressDialogFragment fragment = ProgressDialogFragment.showHorizontalProgressDialog(manager, progress_message,
                        arguments.getBoolean("progress_cancelable", false));
                // Sets this fragment as the dialog's target, with the message id as request code.
                fragment.setTargetFragment(this, progress_message);
            } else {
                // If there is no "progress_title" argument, -1 is passed as the title.
                ProgressDialogFragment fragment = ProgressDialogFragment.showProgressDialog(manager,
                        arguments.getInt("progress_title", -1),
                        progress_message,
                        arguments.getBoolean("progress_cancelable", false));
                fragment.setTargetFragment(this, progress_message);
            }
        }
    }

    protected abstract void onTaskFinished(int requestId, Result result, boolean cancelled, String tag);

    protected void finishTask(int requestId, Result result, boolean cancelled, String tag) {
        // If the fragment is detached, nothing is done: the dialog stays, the worker reference
        // stays, and onTaskFinished is not called.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            try {
                // The dialog is dismissed and the worker cleared before the subclass is notified.
                // The finally block removes this fragment even if onTaskFinished throws, unless
                // the activity is finishing.
                ProgressDialogFragment.dismissProgressDialog(manager);
                worker = null;

                onTaskFinished(requestId, result, cancelled, tag);
            } finally {
                if (!activity.isFinishing()) {
                    manager.beginTransaction()
                            .remove(this)
                            .commit();
                }
            }
        }
    }

    /**
     * A null worker just clears the field. An AsyncTask can run only once, so each call needs a
     * new worker, and execute must be called on the UI thread.
     */
    public void executeTask(AsyncWorker worker, Params... values) {
        this.worker = worker;
        if (worker != null) {
            worker.execute(values);
        }
    }
}
