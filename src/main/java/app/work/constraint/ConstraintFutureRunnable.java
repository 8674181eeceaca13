package app.work.constraint;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Runs one of two branches on a constraint-tracking worker.
 */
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
        // The flag check and the chosen branch happen together under one lock. Other code holding
        // the same lock cannot interleave.
        synchronized (worker.f) {
            if (worker.g) {
                worker.b();
            } else {
                worker.h.setFuture(future);
            }
        }
    }
}
