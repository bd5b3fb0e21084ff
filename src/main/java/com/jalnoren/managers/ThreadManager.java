/*
 * Shared cached pool: run reuses an idle thread or starts a new one, so tasks run concurrently
 * with no thread limit.
 */
package com.jalnoren.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /** 在后台线程执行 */
    public void run(Runnable task) {
        executor.execute(task);
    }
}
