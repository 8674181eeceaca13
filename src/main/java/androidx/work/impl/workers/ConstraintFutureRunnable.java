/*
 * Completes a constraint-tracking worker's result future once a delegate future is ready: under
 * the worker's lock it asks for a retry if constraints are marked unmet, and otherwise forwards
 * the delegate's result to the worker's future.
 */
package androidx.work.impl.workers;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintFutureRunnable implements Runnable {

    public final ListenableFuture<ListenableWorker.Result> future;
    public final ConstraintTrackingWorker worker;

    public ConstraintFutureRunnable(
            @NonNull ConstraintTrackingWorker worker,
            @NonNull ListenableFuture<ListenableWorker.Result> future) {
        this.worker = worker;
        this.future = future;
    }

    @Override
    public void run() {
        // Holding the worker's lock makes the flag check and the chosen completion one step with
        // respect to other code that takes this lock.
        synchronized (worker.mLock) {
            if (worker.mAreConstraintsUnmet) {
                worker.setFutureRetry();
            } else {
                worker.mFuture.setFuture(future);
            }
        }
    }
}
