/*
 * Exercises the Mine tab and the wallet screens against data reached through Host, with the three
 * permissions granted and the update-check time stored before each test. Tests build screens as
 * Robolectric activities and follow started intents with open and startedForResult. They feed
 * results back with receiveResult and poll through Host.waitFor-based helpers for answers that
 * arrive asynchronously: toasts, texts, round avatars, started screens and list counts.
 * Server-side data is read and edited through the seeded user's JSON object. setUp saves a deep
 * copy of it, and tearDown empties the live object and refills it from that copy, so one test's
 * edits do not reach the next.
 */
package com.pelvafen.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.mine.AccountBalanceActivity;
import com.pelvafen.parking.activity.mine.AddCarnumActivity;
import com.pelvafen.parking.activity.mine.BalacneDetailActivity;
import com.pelvafen.parking.activity.mine.BalanceActivity;
import com.pelvafen.parking.activity.mine.BuyWashCardActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.ModifyCarnumActivity;
import com.pelvafen.parking.activity.mine.ModifyUsernameActivity;
import com.pelvafen.parking.activity.mine.MyBoundCarnumActivity;
import com.pelvafen.parking.activity.mine.PersonalDataActivity;
import com.pelvafen.parking.activity.mine.RechargeActivity;
import com.pelvafen.parking.activity.mine.RechargeSuccessActivity;
import com.pelvafen.parking.activity.mine.SecurityVerificationActivity;
import com.pelvafen.parking.activity.mine.WashcardActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.entity.CarCard;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.http.UploadImage;
import com.pelvafen.parking.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The Mine tab, avatar, personal data, nickname, plates, wallet, balance, its history and recharge. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * The Robolectric application, fetched again for each test in setUp. It is used for
	 * preferences, permissions, services and popups.
	 */
	private Application app;
	/**
	 * Deep copy of the seeded user taken before the test. tearDown writes it back into the live
	 * object.
	 */
	private JsonObject saved;

	@Before
	public void setUp() {
		// Host.server() is reached before user() is called below, since user() reads from it.
		Host.server();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// deepCopy is needed because tests change the live object (addProperty, carList.add). A
		// plain reference would change along with it and restore nothing.
		saved = user().deepCopy();
		// the update prompt was dismissed a moment ago
		app.getSharedPreferences("temp_file", Context.MODE_PRIVATE).edit()
				.putLong("temp_last_check_version", System.currentTimeMillis()).commit();
	}

	/**
	 * Answers still on their way (a screen refreshing itself) arrive while this test's user is stored; then the seeded
	 * user, shared with the other areas' tests, gets its name, plates and balance back.
	 */
	@After
	public void tearDown() throws InterruptedException {
		// Six rounds of a 50 ms sleep followed by a main-looper idle, about 300 ms in all. This
		// lets background answers be posted and then run on the main thread before the user is
		// reset.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The user object is emptied and refilled in place, so anything holding this same object
		// sees the restored fields.
		JsonObject user = user();
		// The keys are copied into a new list first, because removing through a live iteration of
		// keySet would throw ConcurrentModificationException.
		for (String key : new ArrayList<>(user.keySet())) {
			user.remove(key);
		}
		for (java.util.Map.Entry<String, JsonElement> e : saved.entrySet()) {
			user.add(e.getKey(), e.getValue());
		}
	}

	/**
	 * Looks the seeded user up by phone number on every call, so each caller gets the object
	 * currently held by the server's users list.
	 */
	private static JsonObject user() {
		return Host.server().find("users", "phoneNum", "13912345678");
	}

	/**
	 * Formats the server balance the way the balance screens are expected to show it: "¥" followed
	 * by Java's double toString. So 60.5 gives "¥60.5" and 50 gives "¥50.0", not two decimals.
	 */
	private static String balance() {
		return "¥" + user().get("balance").getAsDouble();
	}

	/**
	 * Appends a non-default plate ("default" is "0") to the server user's carList. Tests call it
	 * before Host.login so the login answer already lists the plate.
	 */
	private static void addPlate(String plate, String type) {
		JsonObject car = new JsonObject();
		car.addProperty("carNum", plate);
		car.addProperty("carType", type);
		car.addProperty("default", "0");
		user().getAsJsonArray("carList").add(car);
	}

	/**
	 * Builds a fresh tab screen on each call, clicks Mine and idles so the fragment switch is
	 * applied. Whether it shows a logged-in account depends on the user stored at that moment.
	 */
	private FragmentActivity mineTab() {
		FragmentActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		activity.findViewById(R.id.tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen that from started last, created as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that from started last for a result (also taken off the list of started screens). */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, String action) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(started.intent, shadowOf(from).getNextStartedActivity());
		assertEquals(action, started.intent.getComponent() == null ? started.intent.getAction()
				: started.intent.getComponent().getClassName());
		return started;
	}

	private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
		return startedForResult(from, type.getName());
	}

	private static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Uses the application shadow's latest popup window, which must still be showing. The caller
	 * finds the popup's items in its content view.
	 */
	private static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	/** The text of the latest toast: plain, or inside the app's own toast views. */
	private static String toast() {
		// Returns null when no toast was shown. Otherwise it returns the plain text when that is
		// non-empty, else the first non-empty TextView text in the toast's custom view, found by
		// textIn.
		Toast toast = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		return toast == null ? null : text != null && !text.isEmpty() ? text : textIn(toast.getView());
	}

	/**
	 * Depth-first search returning the first non-empty TextView text. The loop condition also
	 * checks for ViewGroup, so a plain view ends the search with null.
	 */
	private static String textIn(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = textIn(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/**
	 * Compares against the latest toast only. A toast with the same text left over from an earlier
	 * step satisfies the wait at once, which is why some tests call ShadowToast.reset before the
	 * click.
	 */
	private static void waitForToast(final String text) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/**
	 * Polls through Host.waitFor until the view's text equals the expected string exactly.
	 */
	private static void waitForText(final TextView view, final String text) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/**
	 * The avatar counts as loaded once its drawable is a RoundedBitmapDrawable and no longer the
	 * default mipmap checked in the summary test.
	 */
	private static void waitForRound(final ImageView view) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getDrawable() instanceof RoundedBitmapDrawable;
			}
		});
	}

	/**
	 * peekNextStartedActivity does not consume the intent, so open or getNextStartedActivity can
	 * still take it afterwards.
	 */
	private static void waitForStart(final Activity from) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	/**
	 * Writes a real JPEG of one solid colour at quality 90, so the app can decode it from a file
	 * URI.
	 */
	private static void writeJpeg(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Counts items in the server list kind whose identityId is 10001, optionally only those whose
	 * key equals value. When key is null, value is ignored; for example, count("vouchers", null,
	 * null) counts all of them.
	 */
	private static int count(String kind, String key, String value) {
		int n = 0;
		for (JsonElement e : Host.server().list(kind)) {
			JsonObject item = e.getAsJsonObject();
			n += "10001".equals(item.get("identityId").getAsString())
					&& (key == null || value.equals(item.get(key).getAsString())) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The expected badge text: the count as a string, or "" for zero. badge() also returns "" for
	 * a hidden badge, so a count of zero must mean a hidden badge.
	 */
	private static String number(int count) {
		return count > 0 ? String.valueOf(count) : "";
	}

	/**
	 * Reads a badge as the user would see it: its text only when it is VISIBLE.
	 */
	private static String badge(Activity activity, int id) {
		TextView badge = text(activity, id);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void mineTabShowsTheAccountSummary() throws InterruptedException {
		// First pass, before any login: the login row shows, the name is hidden, the avatar is the
		// default mipmap and there is no unread dot.
		FragmentActivity activity = mineTab();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_username).getVisibility());
		assertEquals(R.mipmap.icon_default_avatar,
				shadowOf(((ImageView) activity.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_has_unread).getVisibility());

		// a whole number of yuan, so the tab's first text (from the login) differs from the refreshed one
		user().addProperty("balance", 50);
		// Gives the user an avatar URL so the tab has a picture to load and round.
		user().addProperty("iconUrl", "http://img.example/avatar/default.png");
		// Logs in after the edits so that the login answer carries them.
		Host.login();
		// A stored unread count above zero is expected to make the unread dot visible, as checked
		// below.
		app.getSharedPreferences("temp_file", Context.MODE_PRIVATE).edit().putInt("temp_key_unread_message", 2).commit();
		activity = mineTab();
		waitForText(text(activity, R.id.tv_account_balance), "余额：50.00元");
		assertEquals(View.GONE, activity.findViewById(R.id.rl_login).getVisibility());
		assertEquals("王明", text(activity, R.id.tv_username).getText().toString());
		assertEquals("苏B12345", text(activity, R.id.tv_carnum).getText().toString());
		// The expected badge counts come from the server lists: coupons only with yzzt "0", all
		// vouchers, and orders minus those whose ddzt marks them cancelled.
		assertEquals(number(count("myCoupons", "yzzt", "0")), badge(activity, R.id.tv_coupon_ticket_num));
		assertEquals(number(count("vouchers", null, null)), badge(activity, R.id.tv_commodity_ticket_num));
		assertEquals(number(count("orders", null, null) - count("orders", "ddzt", "已取消")), badge(activity, R.id.order_num));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_has_unread).getVisibility());
		waitForRound((ImageView) activity.findViewById(R.id.iv_icon));

		// a user without a nickname is shown by the masked phone number
		user().remove("userName");
		Host.login();
		activity = mineTab();
		// Without a nickname, the first seven digits of the phone number are shown, followed by
		// four asterisks.
		assertEquals("1391234****", text(activity, R.id.tv_username).getText().toString());
		waitForText(text(activity, R.id.tv_account_balance), "余额：50.00元");

		// the app is closed before the tab's refresh is answered
		ActivityController<MainTabActivity> closed = Robolectric.buildActivity(MainTabActivity.class);
		// The block holds the server object's lock while the screen is created, switched to Mine
		// and destroyed, so server work that needs the same lock waits until the screen is gone.
		// The sleep and idle after it let a late answer reach the destroyed screen, and the test
		// passes if nothing throws.
		synchronized (Host.server()) {
			closed.setup().get().findViewById(R.id.tab_mine).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			closed.pause().stop().destroy();
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		Host.login();
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity activity = controller.get();
		activity.findViewById(R.id.tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.iv_icon).performClick();
		// The avatar menu is a popup; its album item starts an implicit ACTION_GET_CONTENT
		// request.
		popup().findViewById(R.id.lv_from_album).performClick();
		Intent album = startedForResult(activity, Intent.ACTION_GET_CONTENT).intent;

		// the album app answers with a picture on the device, the crop app writes its square where it is asked to
		File picture = new File(app.getExternalFilesDir(null), "holiday.jpg");
		// An 800x600 picture in the app's external files directory, given back as a file URI.
		writeJpeg(picture, 800, 600, Color.RED);
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After the album result, the app asks a crop app for the picture. The crop intent carries
		// the picture's URI as data and an outputX of 500.
		Intent crop = startedForResult(activity, "com.android.camera.action.CROP").intent;
		assertEquals(Uri.fromFile(picture), crop.getData());
		assertEquals(500, crop.getIntExtra("outputX", 0));
		// The app chooses where the crop goes, and the test writes a 500x500 blue square there as
		// a crop app would.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 500, 500, Color.BLUE);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

		// Android runs the service the app started
		Intent upload = shadowOf(app).getNextStartedService();
		// The crop result starts UploadImage as a service. The intent is taken from the
		// application's started-service list.
		assertEquals(UploadImage.class.getName(), upload.getComponent().getClassName());
		// with no connection the upload ends quietly, and is sent again once the server is back
		System.setProperty("http.proxyPort", "1");
		// handleIntent runs the service's work directly on the test thread, so the failed attempt
		// is finished before the toast check.
		Robolectric.buildIntentService(UploadImage.class, upload).create().handleIntent();
		Host.server();
		// The failed upload must show no toast at all.
		assertNull(ShadowToast.getLatestToast());
		// startCommand goes through onStartCommand, and IntentService hands the intent to its
		// worker thread, so the success toast is awaited instead of checked at once.
		Robolectric.buildIntentService(UploadImage.class, upload).create().startCommand(0, 1);
		waitForToast("上传成功");
		// The stored user's icon URL must equal the one the server saved.
		String url = AppConfig.readUser().getIconUrl();
		assertEquals(url, user().get("iconUrl").getAsString());
		// Fetches the served image with the JVM's ImageIO over HTTP and checks that it is the
		// 500-pixel square that was uploaded.
		java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(new URL(url).openStream());
		assertEquals(500, served.getWidth());
		// getRGB returns ARGB. OR-ing with 0xff forces the blue byte to 255, so JPEG rounding in
		// blue (0xFF0000FE) still equals Color.BLUE 0xFF0000FF, while alpha, red and green must
		// match exactly.
		assertEquals(Color.BLUE, served.getRGB(250, 250) | 0xff);

		// pause and resume make the tab show the new avatar, which must turn round again.
		controller.pause().resume();
		waitForRound((ImageView) activity.findViewById(R.id.iv_icon));
	}

	@Test
	public void avatarMenuCameraAndWidePicture() throws Exception {
		Host.login();
		FragmentActivity activity = mineTab();
		activity.findViewById(R.id.iv_icon).performClick();
		// The fl_bg layer shows while the menu is open and must be gone again after cancel.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_bg).getVisibility());
		popup().findViewById(R.id.lv_cancle).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.fl_bg).getVisibility());
		// Cancel must start nothing for a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		activity.findViewById(R.id.iv_icon).performClick();
		popup().findViewById(R.id.lv_take_photo).performClick();
		// The camera request names its output file in EXTRA_OUTPUT. The result below therefore
		// carries null data, and the app must read the photo from that URI.
		Intent camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE).intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(photo.getPath()), 2000, 1500, Color.GREEN);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = startedForResult(activity, "com.android.camera.action.CROP").intent;
		assertEquals(photo, crop.getData());

		// a crop app that keeps the full width: the portrait is shrunk to 1280 wide
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 2000, 1500, Color.GREEN);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// With inJustDecodeBounds set, only the size is decoded. A 2000x1500 crop scaled to 1280
		// wide gives 1500*1280/2000 = 960 high, so the 4:3 shape is kept.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(output.getPath(), size);
		assertEquals(1280, size.outWidth);
		assertEquals(960, size.outHeight);
	}

	@Test
	public void personalDataAfterLoginAndItsLinks() {
		FragmentActivity main = mineTab();
		// While logged out, the personal-data row starts the login screen for a result. After
		// Host.login and RESULT_OK, the tab goes on to PersonalDataActivity.
		main.findViewById(R.id.rl_to_info).performClick();
		ShadowActivity.IntentForResult login = startedForResult(main, LoginActivity.class);
		Host.login();
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Activity data = open(main, PersonalDataActivity.class);
		assertEquals("王明", text(data, R.id.tv_username).getText().toString());
		assertEquals("1391234****", text(data, R.id.tv_phone_num).getText().toString());
		assertEquals("苏B12345", text(data, R.id.tv_car_num).getText().toString());

		// The token handed to each edit screen must be the one stored at login.
		String token = AppConfig.readUser().getToken();
		data.findViewById(R.id.ll_modify_username).performClick();
		Intent next = shadowOf(data).getNextStartedActivity();
		assertEquals(ModifyUsernameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("王明", next.getStringExtra("username"));
		assertEquals(token, next.getStringExtra("token"));
		// For the plate link only the token extra is checked.
		data.findViewById(R.id.ll_modify_carnum).performClick();
		assertEquals(token, shadowOf(data).getNextStartedActivity().getStringExtra("token"));
		data.findViewById(R.id.ll_modify_password).performClick();
		next = shadowOf(data).getNextStartedActivity();
		assertEquals(SecurityVerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("password", next.getStringExtra("toActivity"));
		// The password and phone links both go through SecurityVerificationActivity, told apart by
		// toActivity. The full phone number is passed, although the screen shows it masked.
		assertEquals("13912345678", next.getStringExtra("tel"));
		data.findViewById(R.id.ll_modify_phonenum).performClick();
		assertEquals("phonenum", shadowOf(data).getNextStartedActivity().getStringExtra("toActivity"));
	}

	@Test
	public void nicknameIsCheckedAndChanged() {
		Host.login();
		// The controller is kept so the screen can be paused and resumed later to re-read the
		// stored user.
		ActivityController<PersonalDataActivity> personal = Robolectric.buildActivity(PersonalDataActivity.class).setup();
		personal.get().findViewById(R.id.ll_modify_username).performClick();
		Activity modify = open(personal.get(), ModifyUsernameActivity.class);
		// The current nickname is shown as the field's hint, not as its text.
		assertEquals("王明", ((EditText) modify.findViewById(R.id.ed_username)).getHint().toString());

		// Saving with an empty field gives a first toast. A one-character name breaks the length
		// rule given in the second toast (2 to 16 characters). A four-character name mixing
		// letters, an underscore and a digit passes.
		modify.findViewById(R.id.right_fl).performClick();
		assertEquals("请输入要修改的用户名", toast());
		type(modify, R.id.ed_username, "李");
		modify.findViewById(R.id.right_fl).performClick();
		assertEquals("输入的昵称不符合要求（用户名长度为2-16位包含中英文、下划线、数字）", toast());
		type(modify, R.id.ed_username, "李雷_2");
		modify.findViewById(R.id.right_fl).performClick();
		waitForToast("用户名修改成功");
		// After a successful change the edit screen finishes, and on resume the personal-data
		// screen shows the new name from the stored user.
		assertTrue(modify.isFinishing());
		assertEquals("李雷_2", user().get("userName").getAsString());
		personal.pause().resume();
		assertEquals("李雷_2", text(personal.get(), R.id.tv_username).getText().toString());
	}

	@Test
	public void platesListAndTheDefaultOne() {
		// The second plate is added before login, so the list has two rows in carList order, with
		// the first one checked as the default.
		addPlate("苏E55555", "黄牌");
		Host.login();
		Activity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		personal.findViewById(R.id.ll_modify_carnum).performClick();
		final Activity plates = open(personal, MyBoundCarnumActivity.class);
		ViewGroup rows = (ViewGroup) plates.findViewById(R.id.ll_content);
		assertEquals(2, rows.getChildCount());
		assertEquals("苏B12345", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_carnum)).getText().toString());
		assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rb_card)).isChecked());

		// Checking the second row's radio button makes the server store it as the default, and the
		// stored user follows.
		rows.getChildAt(1).findViewById(R.id.rb_card).performClick();
		waitForToast("设置成功");
		assertEquals("苏E55555", user().get("defaultCarNum").getAsString());
		assertEquals("苏E55555", AppConfig.readUser().getDefaultCarNum());
		// The container is looked up again before the radio states are checked.
		rows = (ViewGroup) plates.findViewById(R.id.ll_content);
		assertFalse(((RadioButton) rows.getChildAt(0).findViewById(R.id.rb_card)).isChecked());
		assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.rb_card)).isChecked());
	}

	@Test
	public void plateIsCheckedAndAdded() {
		Login login = Host.login();
		// The token extra is passed as the personal-data screen would pass it.
		ActivityController<MyBoundCarnumActivity> plates = Robolectric.buildActivity(MyBoundCarnumActivity.class,
				new Intent(app, MyBoundCarnumActivity.class).putExtra("token", login.getToken())).setup();
		plates.get().findViewById(R.id.btn_add_carnum).performClick();
		Activity add = open(plates.get(), AddCarnumActivity.class);

		add.findViewById(R.id.right_fl).performClick();
		assertEquals("请输入车牌号", toast());
		// "B1234" is one character short and fails the format check locally, with no request.
		// "B12345" under the preset province forms the plate the seeded user already has, so the
		// server refuses it and the screen stays open.
		type(add, R.id.ed_carnum, "B1234");
		add.findViewById(R.id.right_fl).performClick();
		assertEquals("请输入正确的车牌号", toast());
		// a plate already bound is refused by the server
		type(add, R.id.ed_carnum, "B12345");
		add.findViewById(R.id.right_fl).performClick();
		waitForToast("该车牌已绑定");
		assertFalse(add.isFinishing());

		add.findViewById(R.id.tv_choose_province).performClick();
		// The province popup's items are found by their tag, which is the province character
		// itself.
		popup().findViewWithTag("浙").performClick();
		assertEquals("浙", text(add, R.id.tv_choose_province).getText().toString());
		type(add, R.id.ed_carnum, "B7E123");
		// The yellow choice must be stored as the plate's type, checked below at index 1 of
		// carList.
		add.findViewById(R.id.ll_yellow).performClick();
		add.findViewById(R.id.right_fl).performClick();
		waitForToast("添加车牌成功");
		assertTrue(add.isFinishing());
		JsonObject car = user().getAsJsonArray("carList").get(1).getAsJsonObject();
		assertEquals("浙B7E123", car.get("carNum").getAsString());
		assertEquals("黄牌", car.get("carType").getAsString());
		assertEquals("浙B7E123", AppConfig.readUser().getCarList().get(1).getCarNum());
		// On resume the list is rebuilt from the stored user: the seeded plate plus the new one, 2
		// rows.
		plates.pause().resume();
		assertEquals(2, ((ViewGroup) plates.get().findViewById(R.id.ll_content)).getChildCount());
	}

	@Test
	public void modifyCarnumEditsThePlateItIsGiven() {
		addPlate("苏E55555", "黄牌");
		Host.login();
		// The plate and its colour come in as extras. The screen splits off the first character as
		// the province and checks the matching colour button.
		Activity modify = Robolectric.buildActivity(ModifyCarnumActivity.class, new Intent(app, ModifyCarnumActivity.class)
				.putExtra("carnum", "苏E55555").putExtra("carType", "黄牌")).setup().get();
		assertEquals("苏", text(modify, R.id.tv_choose_province).getText().toString());
		assertTrue(((RadioButton) modify.findViewById(R.id.rb_yellow)).isChecked());
		modify.findViewById(R.id.right_fl).performClick();
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		// "E6666" has one character too few and is refused. "E66666" passes.
		type(modify, R.id.ed_carnum, "E6666");
		modify.findViewById(R.id.right_fl).performClick();
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

		// the colour is kept when the user does not change it
		type(modify, R.id.ed_carnum, "E66666");
		modify.findViewById(R.id.right_fl).performClick();
		waitForToast("修改成功");
		JsonObject car = user().getAsJsonArray("carList").get(1).getAsJsonObject();
		assertEquals("苏E66666", car.get("carNum").getAsString());
		assertEquals("黄牌", car.get("carType").getAsString());
		CarCard stored = AppConfig.readUser().getCarList().get(1);
		assertEquals("苏E66666", stored.getCarNum());
		assertEquals("黄牌", stored.getCarType());

		// the default plate stays the default under its new number
		modify = Robolectric.buildActivity(ModifyCarnumActivity.class, new Intent(app, ModifyCarnumActivity.class)
				.putExtra("carnum", "苏B12345").putExtra("carType", "蓝牌")).setup().get();
		// This time the seeded default plate is renamed.
		type(modify, R.id.ed_carnum, "B54321");
		// reset clears the earlier toast with the same text, which would otherwise satisfy
		// waitForToast before this save is answered.
		ShadowToast.reset();
		modify.findViewById(R.id.right_fl).performClick();
		waitForToast("修改成功");
		assertEquals("苏B54321", user().get("defaultCarNum").getAsString());
		assertEquals("苏B54321", AppConfig.readUser().getDefaultCarNum());
	}

	@Test
	public void walletAfterLoginFromTheMineTab() {
		FragmentActivity main = mineTab();
		// While logged out, the balance item starts the login screen for a result. After
		// RESULT_OK, the tab opens BalanceActivity.
		main.findViewById(R.id.ll_balance).performClick();
		ShadowActivity.IntentForResult login = startedForResult(main, LoginActivity.class);
		Host.login();
		// the balance changed since the login: the refreshed one is passed on
		user().addProperty("balance", 60.5);
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Activity wallet = open(main, BalanceActivity.class);
		assertEquals("王明", text(wallet, R.id.tv_username).getText().toString());
		assertEquals("苏B12345", text(wallet, R.id.tv_carnum).getText().toString());
		waitForText(text(wallet, R.id.tv_account_balance), balance());

		wallet.findViewById(R.id.ll_account_balance).performClick();
		Intent next = shadowOf(wallet).getNextStartedActivity();
		assertEquals(AccountBalanceActivity.class.getName(), next.getComponent().getClassName());
		// The balance extra is the refreshed value as a string, "60.5", not the value from the
		// login answer.
		assertEquals("60.5", next.getStringExtra("balance"));
		wallet.findViewById(R.id.ll_washcard).performClick();
		assertEquals(WashcardActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		wallet.findViewById(R.id.ll_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		wallet.findViewById(R.id.ll_buy_washcard).performClick();
		assertEquals(BuyWashCardActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountBalanceFromTheMineTab() {
		Host.login();
		FragmentActivity main = mineTab();
		main.findViewById(R.id.ll_balance).performClick();
		// When already logged in, the same item starts AccountBalanceActivity directly and passes
		// the stored balance string.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountBalanceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppConfig.readUser().getBalance(), intent.getStringExtra("balance"));
		// Only create() is run. The text read right after still shows the value from the extra,
		// and the following wait requires the server's value to replace it.
		Activity account = Robolectric.buildActivity(AccountBalanceActivity.class, intent).create().get();
		assertEquals("¥" + intent.getStringExtra("balance"), text(account, R.id.tv_balance).getText().toString());
		waitForText(text(account, R.id.tv_balance), balance());

		account.findViewById(R.id.right_fl).performClick();
		assertEquals(BalacneDetailActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.btn_recharge).performClick();
		// Recharge is started for a result with REQUEST_NEED_UPDATE, so the balance screen can
		// refresh when it returns.
		assertEquals(AccountBalanceActivity.REQUEST_NEED_UPDATE, startedForResult(account, RechargeActivity.class).requestCode);
	}

	@Test
	public void historyPagesNewestFirst() {
		// Adds 12 log entries for the same identity. Entry i has time 10:(10+i), so i=1 gives
		// 10:11 and i=12 gives 10:22, an amount of +i.00 and a balance of 100+i. Entry 12 is the
		// newest.
		for (int i = 1; i <= 12; i++) {
			JsonObject entry = new JsonObject();
			entry.addProperty("rechargeId", "YE-T" + i);
			entry.addProperty("identityId", "10001");
			entry.addProperty("rechargeTitle", "测试" + i);
			entry.addProperty("rechargeTime", "2030-01-01 10:" + (10 + i) + ":00");
			entry.addProperty("rechargeMoney", "+" + i + ".00");
			entry.addProperty("rechargeBalace", (100 + i) + ".00");
			Host.server().list("balanceLog").add(entry);
		}
		// The total includes any seeded log entries for the identity as well as the 12 added here.
		int total = count("balanceLog", null, null);
		Host.login();
		Activity history = Robolectric.buildActivity(BalacneDetailActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.xlv_balacne_detail);
		final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 rows.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() == 10;
			}
		});
		View first = rows.getView(0, null, list);
		// Newest first: row 0 is entry 12, with +12.00 and a balance of 112.00.
		assertEquals("测试12", ((TextView) first.findViewById(R.id.tv_bd_title)).getText().toString());
		assertEquals("2030-01-01 10:22:00", ((TextView) first.findViewById(R.id.tv_bd_time)).getText().toString());
		assertEquals("+12.00", ((TextView) first.findViewById(R.id.tv_bd_detail)).getText().toString());
		assertEquals("余额：112.00", ((TextView) first.findViewById(R.id.tv_recharge_balance)).getText().toString());

		// the footer loads the next page, after the last one it is gone
		View footer = history.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page brings the count to at most 20. Rows 0 to 9 were entries 12 to 3, so row
		// 10 is entry 2.
		waitForCount(rows, Math.min(total, 20));
		assertEquals("测试2", ((TextView) rows.getView(10, null, list).findViewById(R.id.tv_bd_title)).getText().toString());
		// pulling down starts again from page 1
		Host.pull(list);
		waitForCount(rows, 10);
	}

	/**
	 * Polls until the adapter's count equals count exactly.
	 */
	private static void waitForCount(final Adapter rows, final int count) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() == count;
			}
		});
	}

	/** From the balance screen, as its caller starts it. */
	private Activity rechargeScreen() {
		// Builds a logged-in balance screen and clicks recharge. The recharge screen is then built
		// from the intent that screen started for a result, so it sees the same extras as in real
		// use.
		Host.login();
		Activity account = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		account.findViewById(R.id.btn_recharge).performClick();
		Intent intent = startedForResult(account, RechargeActivity.class).intent;
		return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
	}

	/**
	 * Types an amount and confirms, which opens the payment popup. It then picks a channel button
	 * and confirms there. In these tests rb2 leads to an Alipay record and rb1 goes through
	 * WXPayEntryActivity.
	 */
	private static void recharge(Activity recharge, String amount, int channel) {
		type(recharge, R.id.et_money, amount);
		recharge.findViewById(R.id.btn_confirm).performClick();
		View pay = popup();
		pay.findViewById(channel).performClick();
		pay.findViewById(R.id.btn_confirm_recharge).performClick();
	}

	@Test
	public void rechargeWithWeChatEndsUnpaid() {
		String before = balance();
		final Activity recharge = rechargeScreen();
		// An empty field, "2O" with a letter O, and "0" are all refused with the same toast. The
		// reset before the "0" attempt makes the third assertion see a toast shown again by that
		// attempt.
		recharge.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_money, "2O");
		recharge.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_money, "0");
		ShadowToast.reset();
		recharge.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_money, "20");
		recharge.findViewById(R.id.btn_confirm).performClick();
		// The popup shows the amount with two decimals, so "20" becomes 20.00.
		assertEquals("充值金额:¥20.00", ((TextView) popup().findViewById(R.id.tv_pay_money)).getText().toString());
		// No channel is clicked here, and the record below names WeChat, so WeChat is the channel
		// preselected in the popup.
		popup().findViewById(R.id.btn_confirm_recharge).performClick();

		// WeChat answers through the app's own callback screen
		waitForStart(recharge);
		// The recharge screen finishes once it has started the next screen.
		assertTrue(recharge.isFinishing());
		// The payment answer passes through WXPayEntryActivity, which starts the result screen.
		// Because the order stays unpaid, the result is a failure.
		Activity wx = open(recharge, WXPayEntryActivity.class);
		Activity result = open(wx, RechargeSuccessActivity.class);
		assertEquals("充值失败", text(result, R.id.tv_state).getText().toString());
		waitForText(text(result, R.id.tv_price), "充值金额：¥20.00");
		// The result screen's id extra is the recharge id. The server record must be unpaid and
		// name WeChat, and the balance must not change.
		JsonObject record = Host.server().find("recharges", "rechargeId", result.getIntent().getStringExtra("id"));
		assertEquals("未支付", record.get("ddzt").getAsString());
		assertEquals("微信支付", record.get("zffs").getAsString());
		assertEquals(before, balance());
	}

	@Test
	public void rechargeWithAlipayEndsUnpaid() {
		String before = balance();
		Activity recharge = rechargeScreen();
		// 15.5 must be shown as ¥15.50. Unlike WeChat, the Alipay path starts the result screen
		// directly from the recharge screen.
		recharge(recharge, "15.5", R.id.rb2);
		waitForStart(recharge);
		Activity result = open(recharge, RechargeSuccessActivity.class);
		assertTrue(recharge.isFinishing());
		assertEquals("充值失败", text(result, R.id.tv_state).getText().toString());
		waitForText(text(result, R.id.tv_price), "充值金额：¥15.50");
		JsonObject record = Host.server().find("recharges", "rechargeId", result.getIntent().getStringExtra("id"));
		assertEquals("未支付", record.get("ddzt").getAsString());
		assertEquals("支付宝", record.get("zffs").getAsString());
		assertEquals(before, balance());
	}

	@Test
	@Config(shadows = {PaidAlipay.class, PaidWeChat.class},
			instrumentedPackages = {"com.alipay.sdk.app", "com.tencent.mm.opensdk.openapi"})
	public void paidRechargesGrowTheBalanceAndItsHistory() {
		// BigDecimal keeps the sums exact. doubleValue then gives the same format as balance(),
		// for example 30 plus 30 shows as ¥60.0.
		BigDecimal before = user().get("balance").getAsBigDecimal();
		Host.login();
		Activity account = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		account.findViewById(R.id.btn_recharge).performClick();
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
				startedForResult(account, RechargeActivity.class).intent).setup().get();
		recharge(recharge, "30", R.id.rb2);
		waitForStart(recharge);
		Intent paid = shadowOf(recharge).getNextStartedActivity();
		assertEquals("已支付", paid.getStringExtra("state"));
		// Marks the recharge paid on the server side before the result screen is built and asks
		// about it.
		Host.server().platformPaid(paid.getStringExtra("id"));
		Activity result = Robolectric.buildActivity(RechargeSuccessActivity.class, paid).setup().get();
		assertEquals("充值成功", text(result, R.id.tv_state).getText().toString());
		waitForText(text(result, R.id.tv_price), "充值金额：¥30.00");
		// the balance screen hears of the recharge and asks again
		waitForText(text(account, R.id.tv_balance), "¥" + before.add(new BigDecimal(30)).doubleValue());

		// The second recharge screen is built without the balance screen's for-result intent, yet
		// the balance screen must still reach the old balance plus 30 plus 12.5, that is plus
		// 42.5.
		recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge(recharge, "12.5", R.id.rb1);
		waitForStart(recharge);
		Activity wx = open(recharge, WXPayEntryActivity.class);
		paid = shadowOf(wx).getNextStartedActivity();
		assertEquals("已支付", paid.getStringExtra("state"));
		Host.server().platformPaid(paid.getStringExtra("id"));
		Robolectric.buildActivity(RechargeSuccessActivity.class, paid).setup();
		waitForText(text(account, R.id.tv_balance), "¥" + before.add(new BigDecimal("42.5")).doubleValue());
		assertEquals("已支付", Host.server().find("recharges", "rechargeId", paid.getStringExtra("id")).get("ddzt").getAsString());

		Activity history = Robolectric.buildActivity(BalacneDetailActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.xlv_balacne_detail);
		final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The wait uses at least 2 rows, because older log entries for the identity may follow.
		// Newest first, the WeChat +12.50 entry comes before the Alipay one.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() >= 2;
			}
		});
		View first = rows.getView(0, null, list);
		assertEquals("微信支付充值", ((TextView) first.findViewById(R.id.tv_bd_title)).getText().toString());
		assertEquals("+12.50", ((TextView) first.findViewById(R.id.tv_bd_detail)).getText().toString());
		assertEquals("支付宝充值", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_bd_title)).getText().toString());
	}

	@Test
	public void walletScreensWithoutAUser() {
		// No Host.login in this test: BalanceActivity toasts the login prompt and starts the login
		// screen.
		Activity wallet = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		assertEquals("请您先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

		// The history screen only shows the same toast; no started screen is checked for it.
		Robolectric.buildActivity(BalacneDetailActivity.class).setup();
		assertEquals("请您先登录", toast());

		// the balance screen asks for a login and tries again after it
		Activity account = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		ShadowActivity.IntentForResult login = startedForResult(account, LoginActivity.class);
		// The balance screen asks for a login with REQUEST_TO_LOGIN. After RESULT_OK it must load
		// the balance from the server.
		assertEquals(AccountBalanceActivity.REQUEST_TO_LOGIN, login.requestCode);
		Host.login();
		shadowOf(account).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		waitForText(text(account, R.id.tv_balance), balance());

		// Writing null clears the stored user. Confirming a recharge then starts the login screen
		// in place of a payment.
		AppConfig.writeUser(null);
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge(recharge, "10", R.id.rb1);
		assertEquals(LoginActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
	}
}
