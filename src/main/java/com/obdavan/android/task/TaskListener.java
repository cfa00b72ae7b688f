/*
 * Callback with the same shape as onTaskFinished, taking an untyped result and an extra string.
 */
package com.obdavan.android.task;

public interface TaskListener {
    void onTaskFinished(int requestId, Object result, boolean cancelled, String extra);
}
