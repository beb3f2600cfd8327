/*
 * Runs work on a shared pool of daemon threads and hands the outcome to a callback on the main
 * thread. Each task is kept under a name. Starting a new task under that name cancels the earlier
 * one, and a cancelled task's result is dropped before any callback runs. The name-to-task map is
 * used from both the caller's thread and the main thread, so every access locks on it.
 */
package com.pelvafen.parking.controller;

import android.os.Handler;
import android.os.Looper;

import com.pelvafen.parking.exception.IException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 控制器基类：后台执行任务，在UI线程回调结果；任务按名称保存，同名新任务取消旧任务
 */
public class BaseController {

	public interface UpdateViewAsyncCallback<R> {
		void onPreExecute();

		void onPostExecute(R result);

		void onCancelled();

		void onException(Exception ie);
	}

	/**
	 * Empty onPreExecute and onCancelled, so subclasses supply only the result and error
	 * callbacks.
	 */
	public static abstract class CommonUpdateViewAsyncCallback<R> implements UpdateViewAsyncCallback<R> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelled() {
		}
	}

	public interface DoAsyncTaskCallback<P, R> {
		R doAsyncTask(P... params) throws IException, IOException;
	}

	/**
	 * Threads are created on demand and reused; as daemons they never keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BaseController");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
	 * task.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Map<String, Task> mTasks = new HashMap<String, Task>();

	private static class Task {
		/**
		 * Volatile because cancel sets it on one thread and the posted runnable reads it on the
		 * main thread.
		 */
		volatile boolean cancelled;
		Future<?> future;
	}

	protected <P, R> void doAsyncTask(final String taskName, final UpdateViewAsyncCallback<R> callback,
									  final DoAsyncTaskCallback<P, R> task, final P... params) {
		// Any task already held under this name is cancelled before the new one takes its place in
		// the map.
		cancel(taskName);
		final Task t = new Task();
		synchronized (mTasks) {
			mTasks.put(taskName, t);
		}
		// future is set after the task enters the map; a cancel in between sets only the flag,
		// which still blocks delivery.
		t.future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				R result = null;
				Exception error = null;
				try {
					result = task.doAsyncTask(params);
				} catch (Exception e) {
					error = e;
				}
				final R r = result;
				final Exception e = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This catches a cancel that arrived after the work finished, when
						// future.cancel no longer has any effect.
						if (t.cancelled) {
							return;
						}
						synchronized (mTasks) {
							// Removes the entry only if it still belongs to this task, so a newer
							// task under the same name keeps its entry.
							if (mTasks.get(taskName) == t) {
								mTasks.remove(taskName);
							}
						}
						if (e != null) {
							callback.onException(e);
						} else {
							callback.onPostExecute(r);
						}
					}
				});
			}
		});
	}

	public void cancel(String taskName) {
		Task t;
		synchronized (mTasks) {
			t = mTasks.remove(taskName);
		}
		cancel(t);
	}

	public void cancelAllTasks() {
		ArrayList<Task> tasks;
		synchronized (mTasks) {
			// Copies and clears under the lock, then cancels outside it.
			tasks = new ArrayList<Task>(mTasks.values());
			mTasks.clear();
		}
		for (Task t : tasks) {
			cancel(t);
		}
	}

	/**
	 * A null task, meaning the name had no entry, is ignored.
	 */
	private void cancel(Task t) {
		if (t == null) {
			return;
		}
		t.cancelled = true;
		if (t.future != null) {
			t.future.cancel(true);
		}
	}

}
