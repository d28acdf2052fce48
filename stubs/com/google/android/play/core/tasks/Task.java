/* Stand-in for the Play Core tasks, which can't be had here: a task is completed once, by the
 * stand-in that made it, and its listeners then run on the main thread. */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Core's Task, this stub has no isComplete, getException or failure listener, and its
 * setResult and setException are public, so callers finish it directly.
 */
public class Task<ResultT> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(Exception exception) {
        Task<T> task = new Task<>();
        task.setException(exception);
        return task;
    }

    public void setResult(ResultT result) {
        this.result = result;
        finish();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<ResultT> listener : listeners)
            post(listener);
        listeners.clear();
    }

    private void post(OnCompleteListener<ResultT> listener) {
        mainHandler.post(() -> listener.onComplete(this));
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public ResultT getResult() {
        if (exception != null)
            throw new RuntimeExecutionException(exception);
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        if (complete)
            post(listener);
        else
            listeners.add(listener);
        return this;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful())
                listener.onSuccess(task.getResult());
        });
    }
}
