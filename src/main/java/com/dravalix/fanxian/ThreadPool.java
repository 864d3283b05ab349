package com.dravalix.fanxian;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks on a fixed number of threads. waitFinish blocks until every queued task has
 * ended; the pool takes no tasks after it.
 */
public class ThreadPool {
	private ExecutorService m_executor;

	public ThreadPool(int threadCount) {
		m_executor = Executors.newFixedThreadPool(threadCount);
	}

	public void execute(Runnable task) {
		m_executor.execute(task);
	}

	public void waitFinish() {
		m_executor.shutdown();
		try {
			m_executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
