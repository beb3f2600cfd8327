/*
 * Checks the app's start-up path and its tab switching under Robolectric. launch advances the main
 * looper past the splash screen's delay and returns the intent the splash started. The first test
 * follows that intent to the guide, presses start and checks that the first-run flag is cleared,
 * so a second launch goes straight to the tab screen. The second test clicks each tab and uses
 * assertShown to require exactly one visible fragment of the expected class, including after the
 * activity is recreated.
 */
package com.pelvafen.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvafen.parking.activity.GuideActivity;
import com.pelvafen.parking.activity.IndexActivity;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.fragment.CarWashFragment;
import com.pelvafen.parking.activity.fragment.MineFragment;
import com.pelvafen.parking.activity.fragment.NearbyFragment;
import com.pelvafen.parking.activity.fragment.ParkingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Open the app, move between the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before each test, so Host's setup precedes every activity built here.
	 */
	@Before
	public void setUp() {
		Host.server();
	}

	/**
	 * Pins the splash delay to between 2.8 and 3 seconds of looper time. Nothing has started after
	 * 2800 ms, and after another 200 ms the splash is finishing and has started its next screen.
	 */
	private Intent launch(Activity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(2800, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideOnceThenTheTabs() {
		Activity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent guide = launch(splash);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		// The guide is built from the splash's own intent, so it receives the same extras Android
		// would deliver.
		Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		activity.findViewById(R.id.btn_start).performClick();
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The guide's start button must have stored isFirstIn as false in first_pref. The default
		// of true makes a missing key fail as well.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));

		// A second splash in the same test shares the application and its preferences, so the
		// stored flag now sends it to the tab screen.
		splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), launch(splash).getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirFragments() {
		// The permissions are granted before the activity is built, so start-up finds all three
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		FragmentActivity activity = main.get();
		assertShown(activity, NearbyFragment.class);
		activity.findViewById(R.id.tab_parking).performClick();
		assertShown(activity, ParkingFragment.class);
		activity.findViewById(R.id.tab_carwash).performClick();
		assertShown(activity, CarWashFragment.class);
		activity.findViewById(R.id.tab_mine).performClick();
		assertShown(activity, MineFragment.class);
		activity.findViewById(R.id.tab_nearby).performClick();
		assertShown(activity, NearbyFragment.class);
		// a rotation shows the same tab again, each tab's fragment once
		activity.findViewById(R.id.tab_parking).performClick();
		// recreate destroys the activity and builds a new instance from its saved state. The
		// parking tab chosen before must be the one shown again, and the fragment manager must
		// hold exactly 4 fragments, so the restored fragments are reused and not added again.
		activity = main.recreate().get();
		assertShown(activity, ParkingFragment.class);
		assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
	}

	/**
	 * Idles the main looper first so the fragment transactions from a click are applied. It then
	 * checks every visible fragment, failing on one of any other class, and requires that exactly
	 * one is visible. Null entries are skipped because the support library's getFragments can
	 * contain them.
	 */
	private static void assertShown(FragmentActivity activity, Class<?> type) {
		shadowOf(Looper.getMainLooper()).idle();
		int shown = 0;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				assertEquals(type, fragment.getClass());
				shown++;
			}
		}
		assertEquals(1, shown);
	}
}
