package com.zallador.estd.ebms.throttlingFramework;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor implements Runnable {

	private ExecutorService exe;

	/**
	 * minPoolSize and maxPoolSize are the core and maximum thread counts; keepAlive is in seconds.
	 */
	public TaskExecutor(int minPoolSize, int maxPoolSize, int keepAlive) {
		// bounded work queue whose offer waits for free space instead of rejecting at once
		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(EBMSConfig.getIntValue("as4.throttling.internalQueueSize")) {
			private static final long serialVersionUID = -5867694119128625002L;

			/**
			 * Waits up to two hours for space in the queue.
			 */
			public boolean offer(Runnable runnable) {
				// ThreadPoolExecutor adds threads above the core size, or rejects a task, only
				// when offer returns false. Here the submitter waits for space first, and only a
				// timeout or an interrupt leads to that path.
				try {
					return offer(runnable, 2, TimeUnit.HOURS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		};

		exe = new ThreadPoolExecutor(minPoolSize, maxPoolSize,
				keepAlive, TimeUnit.SECONDS, queue);
	}

	public void run() {
		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3070);
		// Moves tasks from Inventory to the pool one at a time. Interrupting this thread ends the
		// loop and then shuts the pool down.
		while (!Thread.currentThread().isInterrupted()) {
			Task task = null;
			Future<TaskExecutionBaseResult> future = null;
			try {

				task = Inventory.getInstance().getHeaderElement();// main thread blocks until it receives a task
				// Set before the task is handed over, so a short task's own DONE is not overwritten.
				task.setStatus(Task.EXECUTION_IN_PROGRESS);
				// submit can block for up to two hours in the queue's offer while the internal
				// queue is full.
				future = exe.submit(task);
				// Store the future reference within the job, to cache it for future reference e.g. for querying if
				// future.isDone() and get() can be performed.
				task.setFutureRef(future);
			} catch (InterruptedException e) {
				// Restoring the interrupt flag is what ends the while loop.
				Thread.currentThread().interrupt();
			}
		}

		// Shuts down all idle threads, prevents new thread addition to the pool, gives chance to the existing,
		// busy threads to complete its work and then kill them.
		exe.shutdown();
		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3069);
	}

	/**
	 * Runtime adjustment of the thread pool configuration.
	 */
	
	public void resetMaxThreadPoolSize(int size){
		((ThreadPoolExecutor)exe).setMaximumPoolSize(size);
	}
	
	public void resetMinThreadPoolSize(int size){
		((ThreadPoolExecutor)exe).setCorePoolSize(size);
	}
	
	public void resetKeepAliveAttribute(int seconds){
		((ThreadPoolExecutor)exe).setKeepAliveTime(seconds, TimeUnit.SECONDS);
	}
}
