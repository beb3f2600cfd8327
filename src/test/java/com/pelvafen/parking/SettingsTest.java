/*
 * Robolectric tests that drive the settings screen, the main tab's version check and the advice
 * and review forms against the shared in-process Server that Host supplies, checking server
 * records, the stored user, push alias and tags, dialogs, toasts and started activities. Most
 * tests build an activity, click a row, wait for asynchronous work through Host.waitFor, then use
 * next to turn the queued intent into the started screen. Tests that change server state put it
 * back in a finally block so later tests see the normal store.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.text;
import static com.pelvafen.parking.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.pelvafen.parking.activity.CheckVersionActivity;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.WebViewActivity;
import com.pelvafen.parking.activity.mine.GiveHighPraiseActivity;
import com.pelvafen.parking.activity.mine.GiveUsAdviceActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.SettingsActivity;
import com.pelvafen.parking.activity.mine.UseHelpActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Push switch, cache, new version, feedback, good review, web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Fetched again in setUp before each test; tests read records through find and list and change
	 * the store or forced-update flag directly.
	 */
	private Server server;

	@Before
	public void setUp() {
		server = Host.server();
	}

	/**
	 * The label must equal the text exactly, so "3M" would not match "3.0M"; used for values that
	 * are filled in asynchronously.
	 */
	private static void waitForText(final Activity activity, final int id, final String text) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call consumes one start;
	 * the target class is checked, then built with that same intent so its extras reach the new
	 * screen. With no queued start, getComponent throws.
	 */
	private static Activity next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}

	/** The text of the app's own toast views (top toast or centred toast). */
	private static void submit(Activity activity, int field, String text) {
		((TextView) activity.findViewById(field)).setText(text);
		// Every Button among the root view's touchables is clicked in the order they are returned,
		// so the form is submitted whatever its button is.
		for (View button : activity.findViewById(field).getRootView().getTouchables()) {
			if (button instanceof Button) {
				button.performClick();
			}
		}
	}

	/**
	 * Needs a logged-in user; each click on the row flips push off then on, and each state is
	 * checked on the server record, the stored user and the push alias.
	 */
	@Test
	public void pushSwitchTurnsPushOffAndOn() {
		Host.login();
		final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final Switch push = (Switch) settings.findViewById(R.id.push_state);
		assertTrue(push.isChecked());

		// The row is clicked, not the switch, and the switch only changes once the request
		// completes, hence the waits.
		settings.findViewById(R.id.ll_setting).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !push.isChecked();
			}
		});
		assertEquals("0", server.find("users", "phoneNum", "13912345678").get("pushState").getAsString());
		assertEquals("0", AppConfig.readUser().getPushState());
		assertEquals("", JPushInterface.getAlias());

		settings.findViewById(R.id.ll_setting).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return push.isChecked();
			}
		});
		assertEquals("1", server.find("users", "phoneNum", "13912345678").get("pushState").getAsString());
		assertEquals("1", AppConfig.readUser().getPushState());
		assertEquals("10001", JPushInterface.getAlias());
		assertEquals(Collections.singleton("develop"), JPushInterface.getTags());
	}

	@Test
	public void cacheIsShownAndClearedAfterConfirming() throws Exception {
		// 3 * 1024 * 1024 = 3,145,728 bytes under "cache" beside the external files directory,
		// which the screen reports as "3M".
		File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("").getParentFile(), "cache/pic.dat");
		writeFile(cache, 3 * 1024 * 1024);
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitForText(settings, R.id.tv_cache, "3M");

		settings.findViewById(R.id.ll_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除缓存？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Drains posted main-thread work so a delete started by the negative button would already
		// have happened before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cache.exists());

		settings.findViewById(R.id.ll_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button the label drops to "0K" and the file is gone.
		waitForText(settings, R.id.tv_cache, "0K");
		assertFalse(cache.exists());
	}

	@Test
	public void mainTabOffersTheNewVersionAndWaitsFourHoursAfterACancel() throws Exception {
		// Storage and location permissions are granted before the main tab is built, the same
		// setup the web-page test uses.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		final Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// waitForStart returns once an intent is queued, and next then consumes it as the version
		// prompt.
		Activity prompt = next(waitForStart(main), CheckVersionActivity.class);
		assertEquals("新版本1.1：停车场列表加载更快，修复了若干问题。", text(prompt, R.id.dialog_content));
		assertEquals("取消", text(prompt, R.id.dialog_id_cancel));

		prompt.findViewById(R.id.dialog_id_ok).performClick();
		assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// The OK button queues exactly one download request, for the new version's package.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://app.example:8080/download/parking-1.1.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		// a finished download that is not this app's signed package is deleted, not installed
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "APP_1.0.apk");
		// A 1024-byte file stands for the finished download; the completion broadcast carries id 0
		// and idling delivers it to the receiver.
		writeFile(apk, 1024);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
		// Nothing is started on the application, so no install screen opens for the rejected file.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		prompt.findViewById(R.id.dialog_id_cancel).performClick();
		assertTrue(prompt.isFinishing());
		Activity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// 75 rounds of idling with a 20 ms sleep give about 1.5 s for a background check to start
		// the prompt; none may appear right after a cancel.
		idle(75);
		assertNull(shadowOf(again).getNextStartedActivity());

		// four hours pass (the check reads the wall clock)
		SharedPreferences temp = RuntimeEnvironment.getApplication().getSharedPreferences("temp_file", Context.MODE_PRIVATE);
		// Moves the saved check time back 4 * 3,600,000 = 14,400,000 ms (0 if unset), so the next
		// main tab sees the wait as over.
		temp.edit().putLong("temp_last_check_version", temp.getLong("temp_last_check_version", 0) - 4 * 3600000L).commit();
		Activity later = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		next(waitForStart(later), CheckVersionActivity.class);
	}

	@Test
	public void settingsCheckFindsAForcedUpdateWhoseExitClosesEverything() {
		// Forced-update mode labels the cancel button differently, ignores back, and its exit
		// closes both the prompt and the settings screen; finally turns the mode off again.
		server.forceUpdate(true);
		try {
			Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			assertEquals("1.0", text(settings, R.id.tv_version_number));
			waitForText(settings, R.id.tv_version_state, "发现新版本");
			settings.findViewById(R.id.ll_check_version).performClick();
			Activity prompt = next(settings, CheckVersionActivity.class);
			assertEquals("退出", text(prompt, R.id.dialog_id_cancel));
			prompt.onBackPressed();
			assertFalse(prompt.isFinishing());

			prompt.findViewById(R.id.dialog_id_cancel).performClick();
			assertTrue(prompt.isFinishing());
			assertTrue(settings.isFinishing());
		} finally {
			server.forceUpdate(false);
		}
	}

	@Test
	public void withTheLatestVersionTheCheckRowDoesNothing() {
		// The original "latest" value is kept so finally can put it back after pinning it to the
		// installed version.
		JsonElement latest = server.store().getAsJsonObject("version").get("latest");
		server.store().getAsJsonObject("version").addProperty("latest", "1.0");
		try {
			Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			waitForText(settings, R.id.tv_version_state, "已是最新版本");
			settings.findViewById(R.id.ll_check_version).performClick();
			assertNull(shadowOf(settings).getNextStartedActivity());
		} finally {
			server.store().getAsJsonObject("version").add("latest", latest);
		}
	}

	/**
	 * An empty advice is refused with a toast before anything is sent; text containing & and <
	 * must reach the server unchanged.
	 */
	@Test
	public void adviceIsCheckedAndSent() {
		Host.login();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_give_us_advice).performClick();
		Activity advice = next(settings, GiveUsAdviceActivity.class);
		submit(advice, R.id.et_advice, "");
		assertEquals("意见不能为空", toast());

		// The count taken first makes the test independent of earlier records, and the new record
		// is expected at index before.
		int before = server.list("advice").size();
		submit(advice, R.id.et_advice, "希望增加夜间停车优惠&月卡<100元");
		waitForFinish(advice);
		assertEquals("意见已提交，谢谢", toast());
		assertEquals(before + 1, server.list("advice").size());
		assertEquals("希望增加夜间停车优惠&月卡<100元",
				server.list("advice").get(before).getAsJsonObject().get("advice").getAsString());
	}

	/**
	 * Without a login the empty-text check still runs first; valid text without a user only gives
	 * a toast and starts no screen.
	 */
	@Test
	public void goodReviewIsCheckedAndSent() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_give_high_praise).performClick();
		Activity praise = next(settings, GiveHighPraiseActivity.class);
		submit(praise, R.id.et_high_praise, "");
		assertEquals("请输入好评内容", toast());
		submit(praise, R.id.et_high_praise, "找车位很方便");
		assertEquals("请您先登录", toast());
		assertNull(shadowOf(praise).getNextStartedActivity());

		Host.login();
		int before = server.list("praise").size();
		submit(praise, R.id.et_high_praise, "找车位很方便");
		waitForFinish(praise);
		assertEquals("评价成功", toast());
		// After login the stored review carries the user's identity and the text as typed.
		assertEquals("10001", server.list("praise").get(before).getAsJsonObject().get("identityId").getAsString());
		assertEquals("找车位很方便", server.list("praise").get(before).getAsJsonObject().get("praise").getAsString());
	}

	@Test
	public void adviceWithoutAUserIsSentAfterLogin() {
		Activity advice = Robolectric.buildActivity(GiveUsAdviceActivity.class).setup().get();
		submit(advice, R.id.et_advice, "停车场数据很准");
		// Submitting without a user starts the login screen instead of sending.
		Intent login = shadowOf(advice).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Host.login();
		// Feeding RESULT_OK back after Host.login lets the form send the saved advice and finish.
		shadowOf(advice).receiveResult(login, Activity.RESULT_OK, null);
		waitForFinish(advice);
		assertNotNull(server.find("advice", "advice", "停车场数据很准"));
	}

	@Test
	public void webPagesShowTheirTitleAndAddress() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_about_us).performClick();
		// Each row opens the web screen with its own title and page address.
		assertPage(next(settings, WebViewActivity.class), "关于我们",
				"http://pages.example:8080/open.do?method=toBroadcastPreviewPage&gbbh=AP20160527000010036");
		settings.findViewById(R.id.ll_use_help).performClick();
		assertPage(next(settings, WebViewActivity.class), "使用帮助",
				"http://pages.example:8080/open.do?method=toBroadcastPreviewPage&gbbh=AP20160527000010040");

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		next(waitForStart(main), CheckVersionActivity.class);
		// The mine tab is shown and its view idled in before its row is clicked.
		main.findViewById(R.id.tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_wzcx).performClick();
		// Only the end of the loaded address is compared, here its query string.
		assertPage(next(main, WebViewActivity.class), "违章查询",
				"method=toBroadcastPreviewPage&gbbh=AP20160615000136682");

		Activity help = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
		assertEquals("使用帮助", text(help, R.id.title));
		// The left header button closes the help screen.
		help.findViewById(R.id.left_fl).performClick();
		assertTrue(help.isFinishing());
	}

	private static void assertPage(Activity web, String title, String url) {
		assertEquals(title, text(web, R.id.title));
		// Checks the header title and that the web view's last loaded address ends with the given
		// text.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith(url));
	}

	private static void writeFile(File file, long size) throws Exception {
		// Creates missing parent directories; setLength then sets the size, extending or
		// truncating any existing file, without writing the content itself.
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
	}

	private static Activity waitForStart(final Activity activity) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued so that next can consume it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return activity;
	}

	private static void waitForFinish(final Activity activity) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Used after a submit, when the form closes itself on success.
				return activity.isFinishing();
			}
		});
	}

	private static void idle(int times) {
		for (int i = 0; i < times; i++) {
			// Each round runs queued main-thread work, then sleeps so background threads can post
			// more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt is rethrown unchecked so callers need no throws clause.
				throw new IllegalStateException(e);
			}
		}
	}
}
