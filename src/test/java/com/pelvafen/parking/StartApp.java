/*
 * Walks the app from its launcher screen through each screen it starts, under Robolectric with
 * native graphics on a 360x640dp xhdpi screen, and records every screen it reaches. start builds
 * the first activity from a launcher intent, then keeps asking next for the activity the current
 * one started. It presses the guide's start button when one is present. On the tab screen it
 * answers the permission request and clicks through the four tabs. show prints each screen's shown
 * texts, gathered by collect, and saves a numbered PNG. settle paces each step with a fixed
 * wall-clock pause run through Host.waitFor.
 */
package com.pelvafen.parking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvafen.parking.activity.IndexActivity;
import com.pelvafen.parking.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as a phone's launcher does, under Robolectric, with the server stand-in in process.
 * Prints each screen's visible texts and writes its screenshot to target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * Screenshot counter for this test instance. show increments it before using it, so the first
	 * file is numbered 01 and the names follow capture order.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// Called before any activity is built, so whatever Host prepares is in place when the
		// first screen asks for data.
		Host.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), IndexActivity.class);
		// setup() runs the activity through create, start and resume and makes it visible, so the
		// decor view is laid out and has a size for show to draw.
		Activity activity = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
		show(activity);
		// Moves the main looper's clock 3 seconds ahead so delayed posts run before next looks for
		// a started screen. StartTest shows the splash screen starts its successor between 2.8 and
		// 3 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// The loop ends when a screen has started nothing (next returns null) or after the tab
		// screen has been handled.
		while ((activity = next(activity)) != null) {
			// The tab screen ends the walk. It gets its permission answer, then each tab is
			// clicked in a fixed order and captured, then the loop is left.
			if (activity instanceof MainTabActivity) {
				answerPermissions(activity);
				for (int tab : new int[] {R.id.tab_nearby, R.id.tab_parking, R.id.tab_carwash, R.id.tab_mine}) {
					activity.findViewById(tab).performClick();
					settle();
					show(activity);
				}
				break;
			}
			show(activity);
			// the guide waits for its button
			View start = activity.findViewById(R.id.btn_start);
			// Only the guide has this button. On other screens the lookup returns null and the
			// loop goes on to whatever the screen started by itself.
			if (start != null) {
				start.performClick();
			}
		}
	}

	/** The screen the app started last, created as Android would. */
	private Activity next(Activity from) {
		// getNextStartedActivity also takes the intent off the shadow's list, so each started
		// screen is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			// The activity class is read from the intent's explicit component, which every screen
			// this walk follows is expected to name.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Gives the new screen's background work time before the caller captures it.
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked so that next needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** The user allows what the permission dialog asks for. */
	private void answerPermissions(Activity activity) {
		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		// Grants the permissions in the shadow application first, so later checks see them held.
		// It then delivers the result a dialog would give, with
		// REQUEST_EXTERNAL_STORAGE_PERMISSION as the request code and one grant per permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		activity.onRequestPermissionsResult(MainTabActivity.REQUEST_EXTERNAL_STORAGE_PERMISSION, asked,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
						PackageManager.PERMISSION_GRANTED});
		settle();
	}

	private void settle() {
		// The condition becomes true only after 1500 ms of wall time, so settle is a fixed pause
		// handed to Host.waitFor and not a wait for any app state.
		final long until = System.currentTimeMillis() + 1500;
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	private void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		// Builds names such as 01-IndexActivity. The counter is zero-padded to two digits so the
		// files sort in capture order.
		String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
		System.out.println("== " + name + ":" + texts);
		// The bitmap takes the decor view's laid-out size. A 360x640dp screen at xhdpi's factor of
		// 2 is 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Creates target/screens, relative to the working directory, when it does not exist yet.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first walk in child order. isShown is false when the view or any ancestor is not
	 * visible, so a hidden subtree is skipped whole. Each non-empty TextView, buttons included,
	 * adds " [text]".
	 */
	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
