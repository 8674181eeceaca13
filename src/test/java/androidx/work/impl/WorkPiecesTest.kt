/*
 * Runs WorkManager internals under Robolectric, with every executor replaced by one that runs each
 * task at once on the calling thread. One test sets, replaces and cancels a work spec's alarm
 * through AlarmHelper. It checks the shadow AlarmManager and the stored system id after each step.
 * The other test drives ConstraintTrackingWorker through ConstraintFutureRunnable, and a
 * WorkerWrapper through StartWorkRunnable. It checks how the inner future's result, a retry, or a
 * thrown exception reaches the outer future. Because the executors run inline, each call has
 * finished its posted work when it returns, so the tests never wait.
 */
package androidx.work.impl

import android.app.AlarmManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.background.systemalarm.AlarmHelper
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.workers.ConstraintFutureRunnable
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class WorkPiecesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs each task inline, so work posted to the configuration or task executor is done before
     * the posting call returns.
     */
    private val now = Executor { it.run() }
    private val tasks = WorkManagerTaskExecutor(now)
    private val configuration = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()

    /** AlarmHelper keeps one system id per work spec for its exact RTC_WAKEUP alarm: set, replaced, cancelled. */
    @Test
    fun alarmPerWorkSpecIsSetReplacedAndCancelled() {
        val workManager = WorkManagerImpl(context, configuration, tasks, true)
        val spec = "alarm-spec"
        // Stores a spec under this id before any alarm is set for it.
        workManager.workDatabase.workSpecDao().insertWorkSpec(WorkSpec(spec, "SomeWorker"))
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Keeps only the shadow alarms whose PendingIntent carries this spec's id in the
        // KEY_WORKSPEC_ID extra, so alarms for other specs are ignored.
        fun ours() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getStringExtra("KEY_WORKSPEC_ID") == spec }
        // The !! fails the test if no system id row exists for the spec.
        fun systemId() = workManager.workDatabase.systemIdInfoDao().getSystemIdInfo(spec)!!.systemId

        AlarmHelper.setAlarm(context, workManager, spec, 1_000L)
        // Remembered so the test can show that replacing the alarm keeps it and that cancelAlarm
        // is given it.
        val id = systemId()
        val first = ours().single()
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType())
        assertEquals(1_000L, first.triggerAtMs)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, first.windowLengthMs)

        // A second setAlarm for the same spec reuses the stored system id and replaces the 1000 ms
        // alarm, so exactly one alarm remains, at 2000 ms.
        AlarmHelper.setAlarm(context, workManager, spec, 2_000L)
        assertEquals(id, systemId())
        assertEquals(listOf(2_000L), ours().map { it.triggerAtMs })

        AlarmHelper.cancelAlarm(context, spec, id)
        assertTrue(ours().isEmpty())
    }

    /** ConstraintFutureRunnable retries or forwards the inner future; StartWorkRunnable forwards startWork()'s future or its exception. */
    @Test
    fun runnablesForwardTheWorkersOutcome() {
        // The background executor drops every runnable it gets, so only what the test calls
        // directly ever runs.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            Executor { }, tasks, WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create() },
            ForegroundUpdater { _, _, _ -> SettableFuture.create() },
        )

        val unmet = ConstraintTrackingWorker(context, params)
        // The outer future is taken before any constraint outcome is known and is read only after
        // the runnable has run.
        val retried = unmet.startWork()
        // With constraints reported unmet, running ConstraintFutureRunnable completes the outer
        // future with retry, even though its inner future is never set.
        unmet.onAllConstraintsNotMet(listOf("spec"))
        ConstraintFutureRunnable(unmet, SettableFuture.create()).run()
        assertEquals(Result.retry(), retried.get())

        val met = ConstraintTrackingWorker(context, params)
        val forwarded = met.startWork()
        val inner = SettableFuture.create<Result>()
        // With constraints met, the outer future stays pending until the inner one completes and
        // then takes on the inner result.
        ConstraintFutureRunnable(met, inner).run()
        assertFalse(forwarded.isDone)
        inner.set(Result.success())
        assertEquals(Result.success(), forwarded.get())

        // A worker whose startWork returns, or throws, whatever its lambda gives.
        class Answering(val answer: () -> ListenableFuture<Result>) : ListenableWorker(context, params) {
            override fun startWork() = answer()
        }
        val database = WorkDatabase.create(context, now, true)
        // Builds a WorkerWrapper for id "spec" around the given worker and sets its mWorkSpec to a
        // spec naming Answering.
        fun wrapper(worker: ListenableWorker) =
            WorkerWrapper.Builder(context, configuration, tasks, Processor(context, configuration, tasks, database, emptyList()), database, "spec")
                .withWorker(worker).build().also { it.mWorkSpec = WorkSpec("spec", Answering::class.java.name) }

        val done = SettableFuture.create<Result>().apply { set(Result.success()) }
        val started = wrapper(Answering { done })
        val outcome = SettableFuture.create<Result>()
        StartWorkRunnable(started, outcome).run()
        // StartWorkRunnable stores the worker's own future in mInnerFuture and forwards that
        // future's success to outcome.
        assertSame(done, started.mInnerFuture)
        assertEquals(Result.success(), outcome.get())

        val thrown = IllegalStateException("cannot start")
        val failed = SettableFuture.create<Result>()
        // When startWork throws, outcome fails with that exception; get() wraps it in
        // ExecutionException, whose cause is the very same instance.
        StartWorkRunnable(wrapper(Answering { throw thrown }), failed).run()
        assertSame(thrown, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
    }
}
