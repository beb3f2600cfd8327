/*
 * Runs the account screens under Robolectric against the server reached through Host.server(),
 * whose records (users, thirdParties and issued SMS codes) the tests read and edit directly. Each
 * test sets field text, clicks views, waits with Host.waitFor for asynchronous replies, then
 * checks toasts, the top bar message, started intents, the user stored by AppConfig.readUser, the
 * push alias and tags, and the server records. A flow passes between screens as the app does: next
 * takes the intent an activity started, and that intent builds the following activity.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.mine.BindOwnerInformationActivity;
import com.pelvafen.parking.activity.mine.BoundNewTelActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.ModifyPasswrodActivity;
import com.pelvafen.parking.activity.mine.PersonalDataActivity;
import com.pelvafen.parking.activity.mine.RegBoundCarNumActivity;
import com.pelvafen.parking.activity.mine.RegisterActivity;
import com.pelvafen.parking.activity.mine.SecurityVerificationActivity;
import com.pelvafen.parking.activity.mine.SetNewPasswordActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.UmengLogin;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Log in by phone or third party, register, reset and change password, change phone, log out; session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A phone the server already holds as a user with PASSWORD, so tests can log in without
	 * registering; after login the push alias shows its identity id, 10001.
	 */
	private static final String SEEDED = "13912345678";
	private static final String PASSWORD = "abc123";

	@Before
	public void setUp() {
		// Called before each test so the server is set up before any screen sends a request.
		Host.server();
	}

	@Test
	public void logInWithPhoneAndPassword() {
		// setup() runs create, start and resume, so the form is live and its text watchers react
		// to setText.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.btn_login);
		type(login, R.id.ed_tel, SEEDED);
		type(login, R.id.ed_password, "abcdef");
		// A six-letter password keeps the login button disabled; abc123 enables it.
		assertFalse(button.isEnabled());
		type(login, R.id.ed_password, PASSWORD);
		assertTrue(button.isEnabled());
		button.performClick();
		// Login replies asynchronously, so the test waits for the screen to finish before reading
		// results.
		Host.waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Login user = AppConfig.readUser();
		assertEquals("王明", user.getUserName());
		assertEquals("苏B12345", user.getDefaultCarNum());
		// Login also sets the push alias to the user's identity id and the tags to the single
		// develop tag.
		assertEquals("10001", JPushInterface.getAlias());
		assertEquals(Collections.singleton("develop"), JPushInterface.getTags());
	}

	@Test
	public void loginShowsAWrongPasswordAndOffersRegistrationForAnUnknownPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_tel, SEEDED);
		type(login, R.id.ed_password, "abc124");
		click(login, R.id.btn_login);
		// A wrong password shows in the top bar message rather than a plain toast, and no user is
		// stored.
		Host.waitFor(() -> "密码错误".equals(topToast()));
		assertNull(AppConfig.readUser());

		// A phone unknown to the server leads to a registration offer.
		type(login, R.id.ed_tel, "13700006401");
		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.btn_login);
		// the login's progress dialog is an AlertDialog too
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户未注册", shadowOf(dialog).getTitle());
		assertEquals("该手机号未注册，是否立即注册？", shadowOf(dialog).getMessage());
		// Accepting opens RegisterActivity and closes the login screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginOpensBindingFirstThenLogsAKnownAccountStraightIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no linked account the weixin button opens the binding screen, whose id extra names
		// a thirdParties record holding the profile.
		click(login, R.id.weixin);
		Intent bind = next(login);
		assertEquals(BindOwnerInformationActivity.class.getName(), bind.getComponent().getClassName());
		JsonObject account = Host.server().find("thirdParties", "thirdPartyId", bind.getStringExtra("id"));
		assertEquals("02", account.get("platform").getAsString());
		assertEquals("weixin_user", account.get("userName").getAsString());
		// The login screen stays open underneath, waiting for the binding result.
		assertFalse(login.isFinishing());

		// the account now belongs to the seeded user
		account.addProperty("identityId", "10001");
		// Because find returned the live record, the edit above links the account for this second
		// login without any server call.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weixin);
		Host.waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(SEEDED, AppConfig.readUser().getPhoneNum());

		// a profile's name and picture address reach the server as they are
		String name = "Tom & Jerry", icon = "http://img.example/a.png?w=100&h=100";
		// Calls UserController.umengLogin directly so the stored fields can be compared with
		// exactly what was sent.
		UmengLogin other = Host.answer(cb -> new UserController().umengLogin(cb, "01", "tj", "tj", name, "男", "t", icon));
		account = Host.server().find("thirdParties", "thirdPartyId", other.getThirdPartyId());
		assertEquals(name, account.get("userName").getAsString());
		assertEquals(icon, account.get("iconUrl").getAsString());
	}

	@Test
	public void firstThirdPartyLoginBindsPhoneAndPlate() {
		String phone = "13700006431";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weibo);
		Intent request = next(login);
		BindOwnerInformationActivity bind = Robolectric.buildActivity(BindOwnerInformationActivity.class, request)
				.setup().get();
		// The form checks the code before the plate, so the first click on bind reports the
		// missing code.
		click(bind, R.id.btn_bound);
		assertEquals("短信验证码不能为空", topToast());
		type(bind, R.id.edt_phone_num, phone);
		click(bind, R.id.btn_get_verify);
		toastShows("验证码获取成功");
		// smsCode reads the code the server issued for that phone.
		type(bind, R.id.edt_verify_code, Host.server().smsCode(phone));
		click(bind, R.id.btn_bound);
		assertEquals("车牌号码不能为空", topToast());
		province(bind, "浙");
		type(bind, R.id.edt_car_num, "A12345");
		// The yellow option is stored as the plate type 黄牌, as checked below.
		click(bind, R.id.ll_yellow);
		click(bind, R.id.btn_bound);
		Host.waitFor(bind::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals(phone, AppConfig.readUser().getPhoneNum());
		JsonObject user = Host.server().find("users", "phoneNum", phone);
		assertEquals("浙A12345", user.get("defaultCarNum").getAsString());
		assertEquals("黄牌", user.getAsJsonArray("carList").get(0).getAsJsonObject().get("carType").getAsString());
		// The new user takes the profile's name, and the third-party record now points to the new
		// identity.
		assertEquals("sina_user", user.get("userName").getAsString());
		assertEquals(user.get("identityId"),
				Host.server().find("thirdParties", "thirdPartyId", request.getStringExtra("id")).get("identityId"));

		// Delivering the binding's OK result to the login screen makes it finish too.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithCodePasswordAndPlate() {
		String phone = "13700006441";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.right_fl);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
		type(register, R.id.ed_tel, phone);
		click(register, R.id.btn_verify_code);
		toastShows("验证码获取成功");
		type(register, R.id.ed_code, Host.server().smsCode(phone));
		type(register, R.id.ed_password, "abcdef");
		// Same password rule as login: abcdef leaves the next step disabled.
		assertFalse(register.findViewById(R.id.btn_bound_carnum).isEnabled());
		type(register, R.id.ed_password, PASSWORD);
		click(register, R.id.btn_bound_carnum);
		Intent plate = next(register);
		assertEquals(RegBoundCarNumActivity.class.getName(), plate.getComponent().getClassName());

		RegBoundCarNumActivity bound = Robolectric.buildActivity(RegBoundCarNumActivity.class, plate).setup().get();
		type(bound, R.id.ed_carnum, "A12345");
		// the province is picked after the number
		province(bound, "京");
		click(bound, R.id.ll_yellow);
		click(bound, R.id.btn_register);
		Host.waitFor(bound::isFinishing);
		assertEquals("注册成功", toast());
		// Registration ends on the tab screen and finishes the login and register screens as well.
		assertEquals(MainTabActivity.class.getName(), next(bound).getComponent().getClassName());
		assertTrue(login.isFinishing() && register.isFinishing());
		assertEquals(phone, AppConfig.readUser().getPhoneNum());
		JsonObject user = Host.server().find("users", "phoneNum", phone);
		// The server record gets the password, the plate with its province, and the chosen plate
		// type.
		assertEquals(PASSWORD, user.get("password").getAsString());
		assertEquals("京A12345", user.get("defaultCarNum").getAsString());
		assertEquals("黄牌", user.getAsJsonArray("carList").get(0).getAsJsonObject().get("carType").getAsString());
	}

	@Test
	public void resetAForgottenPassword() {
		String phone = "13700006451";
		// account seeds the user straight into the server, skipping the registration screens.
		account(phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ll_forget_password);
		SecurityVerificationActivity verify = Robolectric.buildActivity(SecurityVerificationActivity.class, next(login))
				.setup().get();
		click(verify, R.id.btn_smscode);
		// An empty phone is refused at once, without waiting for the server.
		assertEquals("请输入手机号", toast());
		type(verify, R.id.ed_tel, phone);
		click(verify, R.id.btn_smscode);
		toastShows("验证码获取成功");
		type(verify, R.id.ed_code, Host.server().smsCode(phone));
		click(verify, R.id.btn_confirm);
		SetNewPasswordActivity reset = Robolectric.buildActivity(SetNewPasswordActivity.class, next(verify)).setup().get();
		// The verify screen finishes as it hands over to the reset screen.
		assertTrue(verify.isFinishing());
		type(reset, R.id.ed_new_pass, "abc456");
		type(reset, R.id.ed_new_pass_again, "abc457");
		click(reset, R.id.btn_confirm);
		// The two new-password fields must match before the reset is accepted.
		assertEquals("两次输入的密码必须相同", toast());
		type(reset, R.id.ed_new_pass_again, "abc456");
		click(reset, R.id.btn_confirm);
		toastShows("设置成功");
		Intent again = next(reset);
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		// Masks the flags, so FLAG_ACTIVITY_CLEAR_TOP must be set while others may be too.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("abc456", Host.server().find("users", "phoneNum", phone).get("password").getAsString());
	}

	@Test
	public void changePasswordAfterVerifyingThePhone() {
		String phone = "13700006461";
		account(phone);
		logIn(phone);
		// verified passes the SMS check on the user's own phone and returns the intent for this
		// screen.
		ModifyPasswrodActivity modify = Robolectric.buildActivity(ModifyPasswrodActivity.class,
				verified(R.id.ll_modify_password, phone)).setup().get();
		type(modify, R.id.ed_old_password, PASSWORD);
		type(modify, R.id.ed_new_password, PASSWORD);
		type(modify, R.id.ed_new_password_again, PASSWORD);
		click(modify, R.id.btn_confirm);
		// Reusing the old password as the new one is refused.
		assertEquals("新密码不能和原密码相同", toast());
		type(modify, R.id.ed_new_password, "abc789");
		type(modify, R.id.ed_new_password_again, "abc789");
		click(modify, R.id.btn_confirm);
		Host.waitFor(modify::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("abc789", Host.server().find("users", "phoneNum", phone).get("password").getAsString());
	}

	@Test
	public void changeTheBoundPhone() {
		String phone = "13700006471";
		String newPhone = "13700006472";
		account(phone);
		logIn(phone);
		BoundNewTelActivity bound = Robolectric.buildActivity(BoundNewTelActivity.class,
				verified(R.id.ll_modify_phonenum, phone)).setup().get();
		// A ten-digit number is refused as not a valid phone.
		type(bound, R.id.ed_tel, "1370000647");
		click(bound, R.id.btn_smscode);
		assertEquals("请输入正确的手机号", toast());
		type(bound, R.id.ed_tel, newPhone);
		click(bound, R.id.btn_smscode);
		toastShows("验证码获取成功");
		type(bound, R.id.ed_code, Host.server().smsCode(newPhone));
		click(bound, R.id.btn_confirm);
		Host.waitFor(bound::isFinishing);
		assertEquals("修改手机号成功", toast());
		assertEquals(newPhone, AppConfig.readUser().getPhoneNum());
		// The identity id keeps the old phone's A-prefixed form, so the same record moved to the
		// new number.
		assertEquals("A" + phone, Host.server().find("users", "phoneNum", newPhone).get("identityId").getAsString());
		assertNull(Host.server().find("users", "phoneNum", phone));
	}

	@Test
	public void logOutFromPersonalData() {
		logIn(SEEDED);
		assertEquals("10001", JPushInterface.getAlias());
		PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// The phone shows its first seven digits followed by four asterisks.
		assertEquals("1391234****", ((TextView) data.findViewById(R.id.tv_phone_num)).getText().toString());
		click(data, R.id.btn_cancellation);
		assertEquals("注销成功", toast());
		assertNull(AppConfig.readUser());
		// Logging out clears the push alias to an empty string and removes all tags.
		assertEquals("", JPushInterface.getAlias());
		assertTrue(JPushInterface.getTags().isEmpty());
		Intent main = next(data);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		// Here the flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, unlike the masked check in
		// resetAForgottenPassword.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

		// Grants storage and location permissions before building the tab screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		click(tabs, R.id.tab_mine);
		// Runs queued main-thread work so the mine tab has been shown before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// With no stored user, the mine tab shows its login row.
		assertTrue(tabs.findViewById(R.id.rl_login).isShown());
	}

	@Test
	public void anExpiredSessionClearsTheUserAndReopensLogin() {
		logIn(SEEDED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswrodActivity.class);
		// A token the server treats as expired, so the change-password request fails for the
		// session.
		intent.putExtra("token", "expired");
		ModifyPasswrodActivity modify = Robolectric.buildActivity(ModifyPasswrodActivity.class, intent).setup().get();
		type(modify, R.id.ed_old_password, PASSWORD);
		type(modify, R.id.ed_new_password, "abc789");
		type(modify, R.id.ed_new_password_again, "abc789");
		click(modify, R.id.btn_confirm);
		Host.waitFor(() -> "请重新登录".equals(topToast()));
		assertNull(AppConfig.readUser());
		assertEquals("", JPushInterface.getAlias());
		// The login screen is started through the application, so its intent is read from the
		// application's shadow and carries error_code 10008.
		Intent relogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals("10008", relogin.getStringExtra("error_code"));
		// The failed request leaves the password unchanged.
		assertEquals(PASSWORD, Host.server().find("users", "phoneNum", SEEDED).get("password").getAsString());

		// leaving the login screen goes back to the tabs
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
		// left_fl leaves login and opens the tab screen.
		click(login, R.id.left_fl);
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void smsButtonCountsDownAndRefusesAPhoneThatCannotTakeTheCode() {
		String phone = "13700006481";
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView button = register.findViewById(R.id.btn_verify_code);
		type(register, R.id.ed_tel, SEEDED);
		click(register, R.id.btn_verify_code);
		// A registered phone is refused and the button keeps its label, so no countdown starts.
		toastShows("该手机号已注册");
		assertEquals("获取验证码", button.getText().toString());

		type(register, R.id.ed_tel, phone);
		click(register, R.id.btn_verify_code);
		toastShows("验证码获取成功");
		// After a code is sent the label counts down in seconds and the button stops taking
		// clicks.
		assertTrue(button.getText().toString().matches("\\d+秒后重发"));
		assertFalse(button.isClickable());
		String code = Host.server().smsCode(phone);

		// asked again within the minute (the screen opened anew): no new code, no message, the countdown runs
		int toasts = ShadowToast.shownToastCount();
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView button2 = again.findViewById(R.id.btn_verify_code);
		type(again, R.id.ed_tel, phone);
		click(again, R.id.btn_verify_code);
		Host.waitFor(() -> button2.getText().toString().endsWith("秒后重发"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(code, Host.server().smsCode(phone));

		// Advancing the main looper 61 seconds, one past the minute, ends the first screen's
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("重新获取", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void wrongCodesPasswordsAndTakenPhonesLeaveTheAccountAsItWas() {
		String phone = "13700006491";
		account(phone);
		// a forgotten password with a code never sent
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNewPasswordActivity.class);
		// Opens the reset screen directly with a code the server never issued.
		intent.putExtra("mobile", phone);
		intent.putExtra("smscode", "123456");
		SetNewPasswordActivity reset = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
		type(reset, R.id.ed_new_pass, "abc456");
		type(reset, R.id.ed_new_pass_again, "abc456");
		click(reset, R.id.btn_confirm);
		toastShows("验证码错误");

		String token = logIn(phone).getToken();
		intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswrodActivity.class);
		intent.putExtra("token", token);
		ModifyPasswrodActivity modify = Robolectric.buildActivity(ModifyPasswrodActivity.class, intent).setup().get();
		type(modify, R.id.ed_old_password, "abc000");
		type(modify, R.id.ed_new_password, "abc789");
		type(modify, R.id.ed_new_password_again, "abc789");
		click(modify, R.id.btn_confirm);
		Host.waitFor(() -> "原密码错误".equals(topToast()));
		// A wrong old password keeps the screen open and the stored password as it was.
		assertFalse(modify.isFinishing());
		assertEquals(PASSWORD, Host.server().find("users", "phoneNum", phone).get("password").getAsString());

		intent = new Intent(RuntimeEnvironment.getApplication(), BoundNewTelActivity.class);
		intent.putExtra("token", token);
		BoundNewTelActivity bound = Robolectric.buildActivity(BoundNewTelActivity.class, intent).setup().get();
		type(bound, R.id.ed_tel, SEEDED);
		click(bound, R.id.btn_smscode);
		toastShows("该手机号已注册");
		// A phone held by another user is refused with no countdown, and this user's identity id
		// is unchanged.
		assertEquals("获取验证码", ((TextView) bound.findViewById(R.id.btn_smscode)).getText().toString());
		assertEquals("A" + phone, Host.server().find("users", "phoneNum", phone).get("identityId").getAsString());
	}

	/** From the personal data screen through the check of the SMS code sent to the user's own phone: the next screen's intent. */
	private static Intent verified(int row, String phone) {
		PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		click(data, row);
		SecurityVerificationActivity verify = Robolectric.buildActivity(SecurityVerificationActivity.class, next(data))
				.setup().get();
		EditText tel = verify.findViewById(R.id.ed_tel);
		// The own phone is prefilled, disabled, and shown as its first eight characters plus four
		// asterisks.
		assertEquals(phone.substring(0, 8) + "****", tel.getText().toString());
		assertFalse(tel.isEnabled());
		click(verify, R.id.btn_smscode);
		toastShows("验证码获取成功");
		type(verify, R.id.ed_code, Host.server().smsCode(phone));
		click(verify, R.id.btn_confirm);
		Intent intent = next(verify);
		// The next screen receives the stored user's token, which it sends with its request.
		assertEquals(AppConfig.readUser().getToken(), intent.getStringExtra("token"));
		return intent;
	}

	/** An account as register leaves it, with the password abc123. */
	private static void account(String phone) {
		// JsonParser.parseString reads leniently, so unquoted names and single quotes parse; %1$s
		// puts the phone into both identityId, after A, and phoneNum.
		Host.server().list("users").add(JsonParser.parseString(String.format("{identityId:'A%1$s',phoneNum:'%1$s',"
				+ "password:'abc123',defaultCarNum:'苏B54321',carList:[{carNum:'苏B54321',carType:'蓝牌','default':'1'}],"
				+ "balance:0,pushState:'1'}", phone)));
	}

	private static Login logIn(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_tel, phone);
		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.btn_login);
		// Waits for the login screen to finish, then returns the user it stored.
		Host.waitFor(login::isFinishing);
		return AppConfig.readUser();
	}

	private static void province(Activity activity, String name) {
		click(activity, R.id.tv_choose_province);
		// Items in the province popup are found by a tag equal to the province name.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(name)
				.performClick();
		assertEquals(name, ((TextView) activity.findViewById(R.id.tv_choose_province)).getText().toString());
	}

	/**
	 * setText fires the field's text watchers as typing would, which is what enables or disables
	 * buttons.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		// Polls until the activity has started another one; the one-element array carries the
		// result out of the lambda.
		Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the latest toast, plain or of the app's own views. */
	private static void toastShows(String text) {
		// Waits until the latest toast shows text; on timeout assertEquals reports expected and
		// actual text, and if they match by then the timeout error is rethrown.
		try {
			Host.waitFor(() -> text.equals(toast()));
		} catch (AssertionError e) {
			assertEquals(text, toast());
			throw e;
		}
	}

	/** The text of the top bar message (MyToast) shown last. */
	private static String topToast() {
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null when no popup has been shown or its view has no tv_toast.
		TextView text = popup == null ? null : popup.getContentView().findViewById(R.id.tv_toast);
		return text == null ? null : text.getText().toString();
	}
}
