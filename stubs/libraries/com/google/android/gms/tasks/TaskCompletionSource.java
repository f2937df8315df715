// Stand-in for Google Play services' com.google.android.gms.tasks.TaskCompletionSource (not served
// by the registries here): the producer side of a Task; the task completes once, and waiters wake.
package com.google.android.gms.tasks;

import java.util.concurrent.CountDownLatch;

public class TaskCompletionSource<TResult> {
    private final CompletableTask<TResult> task = new CompletableTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    /**
     * This stub accepts a null exception and completes the task as a success with a null result.
     * Play services rejects a null exception.
     */
    public void setException(Exception e) {
        if (!task.complete(null, e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetException(Exception e) {
        return task.complete(null, e);
    }

    static final class CompletableTask<T> extends Task<T> {
        final CountDownLatch done = new CountDownLatch(1);
        private T result;
        private Exception exception;
        private boolean complete;

        synchronized boolean complete(T value, Exception e) {
            if (complete) {
                return false;
            }
            result = value;
            exception = e;
            complete = true;
            done.countDown();
            return true;
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized T getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }
    }
}
