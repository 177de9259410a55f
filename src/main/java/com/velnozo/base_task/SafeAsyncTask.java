/*
 * All subclasses share one thread pool and one main-looper Handler. Each execute call runs call
 * anew on a pool thread and then posts one Runnable to the main thread, so the hooks never race
 * with UI code.
 */
package com.velnozo.base_task;

import android.os.Handler;
import android.os.Looper;

import com.velnozo.ln.Ln;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs call() off the main thread, then hands its result to onSuccess, or the failure to
 * onException, on the main thread. An exception thrown by onSuccess also goes to onException.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {
    /**
     * A cached pool starts a thread whenever none is idle, so tasks run side by side and none
     * waits behind a long call.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultT result = call();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                // Only onSuccess is guarded here; an exception thrown by
                                // onException itself leaves this Runnable on the main thread.
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
            }
        });
    }

    protected void onSuccess(ResultT result) throws Exception {
    }

    /**
     * The default only logs through Ln.e, so a subclass whose screen must react to a failure
     * overrides it.
     */
    protected void onException(Exception e) throws RuntimeException {
        Ln.e("SafeAsyncTask:onException:" + e);
    }
}
