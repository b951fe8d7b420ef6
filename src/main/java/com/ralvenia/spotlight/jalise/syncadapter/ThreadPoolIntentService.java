/*
 * Dispatches each started Intent to a fixed-size thread pool, so several intents can run
 * onHandleIntent at once. onStartCommand passes the intent through onStart to a ServiceHandler on
 * a dedicated HandlerThread. That handler wraps the intent in a Runnable, builds the executor when
 * none exists or the last one was shut down, and submits the task. Each task cancels the pending
 * termination before onHandleIntent and posts it again afterwards, so the pool is shut down
 * gracefully once mThreadPoolDelay milliseconds pass after a task ends with no other task
 * starting. onDestroy quits the looper and then stops the pool at once.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPoolIntentService extends Service {

    /**
     * Set in the static block; the one-argument constructor uses min(cores, 4) as the pool size,
     * so 8 cores give 4 threads and 2 cores give 2.
     */
    private static int NUMBER_OF_CORES = 0;
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
    private static final String TAG = "ThreadPoolIntentService";
    /**
     * Milliseconds, as passed to postDelayed in startThreadPoolPausedTimer.
     */
    private static final int TERMINATE_THREAD_POOL_DELAY_DEFAULT = 5000;
    /**
     * ThreadPoolExecutor applies keep-alive only to threads above the core size; core and maximum
     * are equal here, so idle pool threads stay until shutdown.
     */
    private static final long KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    static {
        NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }

    /**
     * Assigned on the handler thread and read from onDestroy on the main thread, hence volatile.
     */
    private volatile ThreadPoolExecutor mExecutor;
    /**
     * Created once in onCreate; every executor built later is handed this same queue.
     */
    private volatile BlockingQueue<Runnable> mBlockingQueue;
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private final int mThreadPoolSize;
    private String mName;
    private boolean mRedelivery;
    private final int mThreadPriority;
    private int mThreadPoolDelay = TERMINATE_THREAD_POOL_DELAY_DEFAULT;
    private Runnable mTerminateThreadPoolRunnable;

    public ThreadPoolIntentService(final String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT, Math.min(NUMBER_OF_CORES, DEFAULT_NETWORK_THREAD_POOL_SIZE));
    }

    /**
     * priority goes to the HandlerThread that dispatches intents, not to pool threads; poolSize is
     * both core and maximum size, and a value below 1 makes ThreadPoolExecutor throw
     * IllegalArgumentException when the first intent is handled.
     */
    public ThreadPoolIntentService(final String name, final int priority, final int poolSize) {
        mName = name;
        mThreadPriority = priority;
        mThreadPoolSize = poolSize;
    }

    /**
     * Runs on pool threads, so up to mThreadPoolSize calls can overlap.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * Called on the handler thread right after a new executor is built and before its first task
     * is submitted; it runs again each time the pool is rebuilt after a shutdown.
     */
    protected void onThreadPoolReady() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final HandlerThread thread = new HandlerThread("ThreadPoolIntentService[" + mName + "]", mThreadPriority);
        // The thread must be started before getLooper, which blocks until the looper exists.
        thread.start();
        mBlockingQueue = new LinkedBlockingQueue<Runnable>();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // One instance is kept so removeCallbacks in each worker cancels exactly the runnable that
        // startThreadPoolPausedTimer posts.
        mTerminateThreadPoolRunnable = new Runnable() {
            @Override
            public void run() {
                terminateThreadPool();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Quitting first stops further intents from being dispatched; shutdownNow then interrupts
        // running workers and drops queued ones.
        mServiceLooper.quit();
        terminateThreadPoolNow();
        super.onDestroy();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // Hands the intent to the handler thread, so executor creation happens on that one thread.
        final Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        onStart(intent, startId);
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Sets intent redelivery preferences.
     * <p>
     * If enabled is true, {@link #onStartCommand(Intent, int, int)} will
     * return {@link Service#START_REDELIVER_INTENT}; otherwise (the default)
     * it will return {@link Service#START_NOT_STICKY}.
     * </p>
     */
    public void setIntentRedelivery(final boolean enabled) {
        mRedelivery = enabled;
    }

    protected void setThreadPoolDelay(final int threadPoolDelay) {
        this.mThreadPoolDelay = threadPoolDelay;
    }

    protected void startThreadPoolPausedTimer() {
        // Called from pool threads; the posted runnable still executes on the handler thread.
        mServiceHandler.postDelayed(mTerminateThreadPoolRunnable, mThreadPoolDelay);
    }

    protected void terminateThreadPool() {
        if (null != mExecutor) {
            if (!mExecutor.isShutdown()) {
                // shutdown lets running and queued tasks finish; the next intent then sees
                // isShutdown and builds a new executor.
                mExecutor.shutdown();
            }
        }
    }

    protected void terminateThreadPoolNow() {
        if (null != mExecutor) {
            if (!mExecutor.isShutdown()) {
                mExecutor.shutdownNow();
            }
        }
    }

    private final class ServiceHandler extends Handler {

        /**
         * Creates a new ServiceHandler whose
         * {@link Handler#handleMessage(Message)} implementation runs the
         * {@link ThreadPoolIntentService#onHandleIntent} callback on the thread pool.
         *
         * @param looper The Looper to run the handleMessage(Message)
         *               callbacks on.
         */
        public ServiceHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            final Runnable worker = new Runnable() {
                // Read while the message is still being dispatched; the Looper recycles the
                // Message after handleMessage returns, so msg.obj must not be read later on a pool
                // thread.
                final Intent intent = (Intent) msg.obj;

                @Override
                public void run() {
                    // Cancels a pending shutdown so the pool is not wound down while this task
                    // runs.
                    mServiceHandler.removeCallbacks(mTerminateThreadPoolRunnable);
                    ThreadPoolIntentService.this.onHandleIntent(intent);
                    // Not reached if onHandleIntent throws.
                    startThreadPoolPausedTimer();
                }
            };
            if (mExecutor == null || mExecutor.isShutdown()) {
                mExecutor = new ThreadPoolExecutor(mThreadPoolSize, mThreadPoolSize, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mBlockingQueue);
                onThreadPoolReady();
            }
            // With all core threads busy, the task waits in the unbounded shared queue.
            mExecutor.execute(worker);
        }

    }

    private static final class ProcessPriorityThreadFactory implements ThreadFactory {

        private final int threadPriority;

        public ProcessPriorityThreadFactory(final int priority) {
            threadPriority = priority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable);
            thread.setPriority(3);
            return thread;
        }

    }

}
