package com.pelvafen.parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.server.Server;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part for tests and the start: the server stand-in in process, and waiting for answers. */
public final class Host {
	private static Server server;

	private Host() {
	}

	/** The server of this sandbox, started once; the JVM's HTTP proxy points at it. */
	public static synchronized Server server() {
		try {
			if (server == null) {
				server = Server.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.useAsProxy();
		return server;
	}

	/** One of the app's requests, sent with the callback that receives its answer. */
	public interface Request<T> {
		void send(BaseController.UpdateViewAsyncCallback<T> callback);
	}

	/** Sends the request and waits for its answer; an error fails the test. */
	public static <T> T answer(Request<T> request) {
		server();
		final List<T> answer = new ArrayList<T>();
		request.send(new BaseController.CommonUpdateViewAsyncCallback<T>() {
			@Override
			public void onPostExecute(T result) {
				answer.add(result);
			}

			@Override
			public void onException(Exception ie) {
				throw new AssertionError(ie);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !answer.isEmpty();
			}
		});
		return answer.get(0);
	}

	/** Logs the seeded user in through the app's own login request and stores it as LoginActivity does. */
	public static Login login() {
		Login login = answer(new Request<Login>() {
			@Override
			public void send(BaseController.UpdateViewAsyncCallback<Login> callback) {
				new UserController().login(callback, "13912345678", "abc123");
			}
		});
		AppConfig.writeUser(login);
		return login;
	}

	/** Runs the main looper until the condition holds: requests finish on background threads. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's pull on the list's top. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The latest toast's text: the app's own toasts show it in tv_prompt or tv_toast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		if (view == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		TextView text = view.findViewById(R.id.tv_prompt);
		return (text == null ? (TextView) view.findViewById(R.id.tv_toast) : text).getText().toString();
	}
}
