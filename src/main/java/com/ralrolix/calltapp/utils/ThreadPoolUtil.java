/*
 * Runs tasks on one process-wide cached thread pool.
 */
package com.ralrolix.calltapp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 */
public class ThreadPoolUtil {

    /**
     * A cached pool starts new threads as needed, reuses idle ones and ends threads that stay idle
     * for 60 seconds.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
