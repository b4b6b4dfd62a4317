// Stand-in for the component host framework, which is not to be had: runs tasks on a thread pool and hands their
// results to the callback in the order the tasks were enqueued.
package de.zaltevex.spinfo.tesla.runtime.execution;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InOrderExecutor<T> {

	private final ICallback<T> callback;
	private final ExecutorService executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
	private final LinkedList<Future<T>> pending = new LinkedList<Future<T>>();

	public InOrderExecutor(ICallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Queues the task, and hands on the results of the earliest tasks that are already done.
	 */
	public void enqueue(Callable<T> task) throws InterruptedException {
		pending.add(executor.submit(task));
		while (!pending.isEmpty() && pending.getFirst().isDone()) {
			handOn(pending.removeFirst());
		}
	}

	/**
	 * Returns once every queued result has been handed on.
	 */
	public void shutdown() throws InterruptedException {
		executor.shutdown();
		while (!pending.isEmpty()) {
			handOn(pending.removeFirst());
		}
	}

	private void handOn(Future<T> future) throws InterruptedException {
		try {
			callback.processed(future.get());
		} catch (ExecutionException e) {
			callback.exception(e);
		}
	}
}
