/*
 * Runs tasks off the caller's thread on one shared cached pool, which starts threads as they are
 * needed and reuses idle ones.
 */
package com.dh.framework.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public final class ExecutorManager {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private ExecutorManager() {
	}

	public static void post(Runnable task) {
		POOL.execute(task);
	}
}
