/*
 * Runs a subclass's doInBackground on a shared thread pool and delivers progress and the final
 * result to the main thread through one static Handler. executeOnExecutor moves the status from
 * PENDING to RUNNING, calls onPreExecute on the calling thread, stores the params in the
 * WorkerCallable and submits the FutureTask that wraps it. The worker posts its own result as
 * message 1; if the future is cancelled before the worker starts, done() posts a null result
 * instead, so the handler's call to finish still happens. finish chooses onCancelled or
 * onPostExecute from mCancelled and then marks the task FINISHED.
 */
package com.arcsoft.closeli;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<PARAMS, PROGRESS, RESULT> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * One core thread more than the CPU count, e.g. 4 processors give 5 core threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CameraSdkTask #" + this.threadNumber.getAndIncrement());
        }
    };

    /**
     * The queue holds 10 tasks. The pool grows past the core size, up to 16 threads, only once the
     * queue is full; with 16 running and 10 queued, ThreadPoolExecutor's default policy rejects
     * further submissions with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Threads above the core count end after 1 second idle.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, 16, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * Created during class initialization and bound to the main looper, so every callback
     * dispatched through it runs on the main thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

    private final WorkerCallable<PARAMS, RESULT> mWorker;
    private final FutureTask<RESULT> mFuture;

    private volatile Status mStatus = Status.PENDING;

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    /**
     * Calling this static method forces class initialization, which builds the pool and the
     * main-thread handler before the first task; the returned looper is not used.
     */
    public static void init() {
        sHandler.getLooper();
    }

    /**
     * Changes only what execute(...) uses from now on; tasks already submitted keep their
     * executor, and volatile makes the new value visible to other threads.
     */
    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public AsyncTask() {
        mWorker = new WorkerCallable<PARAMS, RESULT>() {

            @Override
            public RESULT call() {
                // Set first so done() knows the worker ran and does not post a second result.
                mTaskInvoked.set(true);

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // postResult returns its argument, so the FutureTask's value is the same object
                // the main thread receives.
                return postResult(doInBackground(params));
            }
        };

        mFuture = new FutureTask<RESULT>(mWorker) {

            @Override
            protected void done() {
                try {
                    // The future has completed by the time done() runs, so get() does not block;
                    // after a normal run mTaskInvoked is true and nothing more is posted.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    android.util.Log.w("CameraSdkTask", e);
                } catch (ExecutionException e) {
                    // doInBackground threw: the worker never reached postResult and mTaskInvoked
                    // is true, so no message is posted and neither onPostExecute nor onCancelled
                    // runs.
                    Log.info("CameraSdkTask", e,
                            "An error occured while executing doInBackground()");
                } catch (CancellationException e) {
                    Log.info("CameraSdkTask", e,
                            "An error occured while executing doInBackground() CancellationException");
                    // Cancelled before the worker started: posting null makes the handler call
                    // onCancelled(null) on the main thread.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(RESULT result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * The result is wrapped as a one-element varargs array; the handler reads data[0] for message
     * 1.
     */
    private RESULT postResult(RESULT result) {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(1,
                new AsyncTaskResult<RESULT>(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract RESULT doInBackground(PARAMS... params);

    protected void onPreExecute() {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(RESULT result) {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(PROGRESS... values) {
    }

    @SuppressWarnings({"UnusedParameters"})
    protected void onCancelled(RESULT result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * mCancelled is set before cancelling the future, so finish calls onCancelled even if
     * doInBackground still completes and posts its result. The return value is false when the
     * future has already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final RESULT get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final RESULT get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final AsyncTask<PARAMS, PROGRESS, RESULT> execute(PARAMS... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final AsyncTask<PARAMS, PROGRESS, RESULT> executeOnExecutor(Executor exec,
                                                                       PARAMS... params) {
        // Any status other than PENDING throws, so a task instance runs only once.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)"
                    );
            }
        }

        mStatus = Status.RUNNING;

        // Runs on the calling thread before submission, so it completes before doInBackground can
        // start.
        onPreExecute();

        // Params must be stored before the future is handed to the executor; the worker reads them
        // in call().
        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

    /**
     * Runs a plain Runnable on the default executor with no status tracking or main-thread
     * callbacks.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    protected final void publishProgress(PROGRESS... values) {
        // Progress is dropped once cancel has been called; the values array goes unchanged to
        // onProgressUpdate.
        if (!isCancelled()) {
            sHandler.obtainMessage(2,
                    new AsyncTaskResult<PROGRESS>(this, values)).sendToTarget();
        }
    }

    /**
     * Called only from the handler, so it always runs on the main thread.
     */
    private void finish(RESULT result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            // 1 carries the final result, 2 carries progress values.
            switch (msg.what) {
                case 1:
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * params is written in executeOnExecutor and read by call().
     */
    private static abstract class WorkerCallable<Params, Result>
            implements Callable<Result> {
        Params[] params;
    }

    /**
     * Pairs the task with the data for one message; for a result the array has exactly one
     * element.
     */
    private static class AsyncTaskResult<Data> {
        final AsyncTask task;
        final Data[] data;

        AsyncTaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,

    }
}
