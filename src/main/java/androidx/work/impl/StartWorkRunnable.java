/*
 * Starts a worker's asynchronous work and links the worker's own future into a caller-supplied
 * settable future, so the outer future completes when the worker's future does; the worker's
 * future is also kept on the wrapper.
 */
package androidx.work.impl;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

public class StartWorkRunnable implements Runnable {

    public final WorkerWrapper workerWrapper;

    public final SettableFuture<ListenableWorker.Result> future;

    public StartWorkRunnable(
            @NonNull WorkerWrapper workerWrapper,
            @NonNull SettableFuture<ListenableWorker.Result> future) {
        this.workerWrapper = workerWrapper;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            Logger.get().debug(
                    WorkerWrapper.TAG, String.format("Starting work for %s", workerWrapper.mWorkSpec.workerClassName));

            workerWrapper.mInnerFuture = workerWrapper.mWorker.startWork();
            future.setFuture(workerWrapper.mInnerFuture);
        } catch (Throwable throwable) {
            // Any throwable, including one thrown by startWork itself, completes the outer future
            // exceptionally instead of escaping run.
            future.setException(throwable);
        }
    }
}
