/*
 * Robolectric tests walk the purchase flow from a goods page through order submission, payment by
 * WeChat, Alipay or the account balance, and the result screen, then the order, voucher and coupon
 * lists, checking both the screens and the records on Host.server(). setUp logs in before every
 * test, and tests that need no user clear it with AppConfig.writeUser(null). Some helpers drive
 * the real screens (submitScreen, order, payOnPlatform). Others call OrdersController directly
 * through Host.answer and have the server report payment with platformPaid, so state is set up
 * without any UI (created, cancel, paidOnPlatform, balanceCovering). Started intents are taken
 * with next, which waits, because many screens start the next one only after a server answer.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvafen.parking.activity.OrderDetailActivity;
import com.pelvafen.parking.activity.PayResultActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.GoodsPayActivity;
import com.pelvafen.parking.activity.business.SubmitOrderActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.MyCommodityActivity;
import com.pelvafen.parking.activity.mine.MyCouponActivity;
import com.pelvafen.parking.activity.mine.OrdersActivity;
import com.pelvafen.parking.activity.orders.CheckVerficationCodeUnuse;
import com.pelvafen.parking.activity.orders.CouponSeeVerficationCode;
import com.pelvafen.parking.activity.orders.GiftCertificatesSeeVerficationCode;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CancleOrder;
import com.pelvafen.parking.entity.CreateOrder;
import com.pelvafen.parking.entity.CreateZfbRecharge;
import com.pelvafen.parking.entity.GetMyCommodityList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.entity.PayByAlipay;
import com.pelvafen.parking.sdk.UpdateTicketReceiver;
import com.pelvafen.parking.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Orders and payment, vouchers and coupons, the share. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/** 蓝天洗车美容 普通洗车, 22 yuan, 次数型 */
	private static final String WASH = "SP201605170008";
	/** 车之家洗车 月卡不限次洗车, 99 yuan, 时效型 */
	private static final String MONTHLY = "SP201605170004";
	/** 车之家洗车 洗车10次卡, 200 yuan, 次数型 */
	private static final String CARD = "SP201605170003";
	/** 蠡湖面馆 招牌爆鱼面, 22 yuan, a food shop */
	private static final String NOODLES = "SP201605170024";

	/**
	 * Set in setUp; its token signs the direct controller calls and its identityId picks this
	 * user's orders from the server list.
	 */
	private Login user;

	@Before
	public void setUp() {
		user = Host.login();
	}

	// ---- order ----

	@Test
	public void orderGoodsAfterLoggingIn() {
		// With no user, submitting leads to LoginActivity; once login returns OK with its result
		// intent, the submit screen creates the order, starts payment and finishes with RESULT_OK.
		AppConfig.writeUser(null);
		Activity submit = submitScreen(WASH);
		// Quantity starts at 1, its floor, so minus is disabled; two plus clicks and one minus
		// leave 2, and 2 × 22 gives the ¥44.00 total.
		assertFalse(submit.findViewById(R.id.iv_reduce).isEnabled());
		submit.findViewById(R.id.iv_add).performClick();
		submit.findViewById(R.id.iv_add).performClick();
		submit.findViewById(R.id.iv_reduce).performClick();
		assertEquals("2", text(submit, R.id.tv_num));
		assertEquals("¥44.00", text(submit, R.id.tv_total_price));

		submit.findViewById(R.id.btn_submit_order).performClick();
		Intent toLogin = next(submit);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity login = start(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.ed_tel)).setText("13912345678");
		((EditText) login.findViewById(R.id.ed_password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes only after the server accepts the credentials, so its result intent is
		// read after that wait.
		Host.waitFor(login::isFinishing);
		shadowOf(submit).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());

		Intent toPay = next(submit);
		assertEquals(GoodsPayActivity.class.getName(), toPay.getComponent().getClassName());
		assertTrue(submit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		// The server's record of the new order: 2 items in spsl and 44.0 in zje, still "未支付".
		JsonObject order = order(toPay);
		assertEquals("未支付", order.get("ddzt").getAsString());
		assertEquals(2, order.get("spsl").getAsInt());
		assertEquals(44.0, order.get("zje").getAsDouble(), 0.001);
		Activity pay = start(GoodsPayActivity.class, toPay);
		assertEquals("¥44.00", text(pay, R.id.tv_total_price));
		assertEquals("2", text(pay, R.id.tv_count));
	}

	/**
	 * MONTHLY is 时效型, so both quantity buttons stay disabled and the total is one unit, ¥99.00,
	 * unlike the 次数型 WASH.
	 */
	@Test
	public void onlyCountGoodsTakeMoreThanOne() {
		Activity submit = submitScreen(MONTHLY);
		assertFalse(submit.findViewById(R.id.iv_add).isEnabled());
		assertFalse(submit.findViewById(R.id.iv_reduce).isEnabled());
		assertEquals("¥99.00", text(submit, R.id.tv_total_price));
	}

	// ---- pay on a platform ----

	@Test
	public void weChatPayAnswersUnpaidAndOffersToPayAgain() {
		// With no payment reported, the result screen shows failure and a dialog; its positive
		// button opens details for the same ddbh, which stays unpaid with no voucher record.
		Intent toPay = order(WASH, 1);
		Activity pay = start(GoodsPayActivity.class, toPay);
		Activity result = payOnPlatform(pay, R.id.rb_weixin_pay, null);
		assertEquals("支付失败", text(result, R.id.tv_state));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否继续支付", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent detail = next(result);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ddbh(toPay), detail.getStringExtra(OrderDetailActivity.ARGUMENT_ORDER_ENTITY_ID));
		assertEquals("未支付", order(toPay).get("ddzt").getAsString());
		assertNull(Host.server().find("vouchers", "ddbh", ddbh(toPay)));
	}

	@Test
	@Config(shadows = PaidWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
	public void paidWithWeChat() {
		Intent toPay = order(WASH, 1);
		Activity result = payOnPlatform(start(GoodsPayActivity.class, toPay), R.id.rb_weixin_pay, ddbh(toPay));
		assertPaid(result, toPay);
	}

	@Test
	public void alipayAnswersUnpaid() {
		// Alipay with no report fails like WeChat, yet zffs already holds "支付宝", so the chosen
		// method is stored before payment completes.
		Intent toPay = order(WASH, 1);
		Activity result = payOnPlatform(start(GoodsPayActivity.class, toPay), R.id.rb_zfb_pay, null);
		assertEquals("支付失败", text(result, R.id.tv_state));
		assertEquals("是否继续支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("未支付", order(toPay).get("ddzt").getAsString());
		assertEquals("支付宝", order(toPay).get("zffs").getAsString());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
	public void paidWithAlipay() {
		Intent toPay = order(WASH, 1);
		Activity result = payOnPlatform(start(GoodsPayActivity.class, toPay), R.id.rb_zfb_pay, ddbh(toPay));
		assertPaid(result, toPay);
	}

	/** Taps the platform's option and 确认支付; when paid is given, the platform reports that order paid. */
	private static Activity payOnPlatform(Activity pay, int option, String paid) {
		((RadioButton) pay.findViewById(option)).setChecked(true);
		// Confirm starts either WXPayEntryActivity, for WeChat, or PayResultActivity directly;
		// both cases end at PayResultActivity.
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		Intent next = next(pay);
		// For WeChat the pay screen finishes on the hand-off, and the entry activity forwards to
		// the result screen, so it is started to obtain that intent.
		if (next.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
			assertTrue(pay.isFinishing());
			next = shadowOf(start(WXPayEntryActivity.class, next)).getNextStartedActivity();
		}
		// platformPaid runs before the result screen is built, so the paid state is on the server
		// when that screen asks; with paid null the order stays unpaid.
		if (paid != null) {
			Host.server().platformPaid(paid);
		}
		assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
		return start(PayResultActivity.class, next);
	}

	/**
	 * The result table shows only after the order's details arrive; then a single WASH item is
	 * expected to show ¥22.00, the 完成 button, the list-refresh broadcast, the paid status and
	 * exactly one voucher code.
	 */
	private static void assertPaid(Activity result, Intent toPay) {
		Host.waitFor(() -> result.findViewById(R.id.tl_info).getVisibility() == View.VISIBLE);
		JsonObject order = order(toPay);
		assertEquals(order.get("spmc").getAsString(), text(result, R.id.tv_name));
		assertEquals("¥22.00", text(result, R.id.tv_price));
		assertEquals("完成", text(result, R.id.btn_confirm));
		assertTrue(broadcast(OrdersActivity.UPDATE_ORDER_LIST_ACTION));
		assertEquals("已支付", order.get("ddzt").getAsString());
		assertEquals(1, Host.server().find("vouchers", "ddbh", ddbh(toPay)).getAsJsonArray("VouCodes").size());
	}

	// ---- pay from the balance ----

	@Test
	public void payFromBalanceListsTheCodes() {
		// The balance is topped up to at least 44 before two WASH items are ordered, so the
		// balance option turns clickable and its shortfall prompt stays hidden.
		BigDecimal before = balanceCovering(44);
		Intent toPay = order(WASH, 2);
		Activity pay = start(GoodsPayActivity.class, toPay);
		RadioButton byBalance = pay.findViewById(R.id.rb_yu_e_pay);
		// The option becomes clickable only once the balance has loaded and covers the total.
		Host.waitFor(byBalance::isClickable);
		assertEquals(View.GONE, pay.findViewById(R.id.tv_yu_e_prompt).getVisibility());
		byBalance.performClick();
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		Activity result = start(PayResultActivity.class, next(pay));
		// The success toast uses a custom view, so its text is read from tv_prompt.
		assertEquals("支付成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_prompt)).getText().toString());

		JsonObject voucher = Host.server().find("vouchers", "ddbh", ddbh(toPay));
		assertEquals("已支付", order(toPay).get("ddzt").getAsString());
		// Exactly 44 is taken off; compareTo ignores BigDecimal scale, so 44 and 44.00 compare
		// equal where equals would not.
		assertEquals(0, before.subtract(new BigDecimal(44)).compareTo(balance()));
		// Each code's row is tagged with its dhqbh and numbered in order, 验证码1 then 验证码2, one per
		// item bought.
		int i = 0;
		for (JsonElement code : voucher.getAsJsonArray("VouCodes")) {
			View row = result.getWindow().getDecorView().findViewWithTag(code.getAsJsonObject().get("dhqbh").getAsString());
			assertEquals("验证码" + ++i, text(row, R.id.tv_vercation_name));
			assertEquals("未使用", text(row, R.id.tv_use_state));
		}
		assertEquals(2, i);
		assertTrue(broadcast(OrdersActivity.UPDATE_ORDER_LIST_ACTION));
		// Asking to check the first code returns OK; the result screen then marks that row "验证中"
		// and its button switches to opening the vouchers under the order's yhspbh.
		String first = codes(ddbh(toPay)).get(0);
		result.getWindow().getDecorView().findViewWithTag(first).performClick();
		Intent toCode = shadowOf(result).getNextStartedActivity();
		Activity code = start(CheckVerficationCodeUnuse.class, toCode);
		code.findViewById(R.id.btn_to_check).performClick();
		Host.waitFor(() -> shadowOf(code).getResultCode() == Activity.RESULT_OK);
		shadowOf(result).receiveResult(toCode, Activity.RESULT_OK, shadowOf(code).getResultIntent());
		assertEquals("验证中", text(result.getWindow().getDecorView().findViewWithTag(first), R.id.tv_use_state));
		assertEquals("查看商品券", text(result, R.id.btn_confirm));
		result.findViewById(R.id.btn_confirm).performClick();
		Intent vouchers = shadowOf(result).getNextStartedActivity();
		assertEquals(GiftCertificatesSeeVerficationCode.class.getName(), vouchers.getComponent().getClassName());
		assertEquals(voucher.get("yhspbh").getAsString(), vouchers.getStringExtra("commodity_id"));
	}

	@Test
	public void balanceShortOfTheTotalIsNotOffered() {
		// One more CARD than the balance buys at 200 each: a balance of 450 gives 450 / 200 + 1 =
		// 3 cards, 600, which it cannot cover.
		int count = balance().intValue() / 200 + 1;
		Intent toPay = order(CARD, count);
		Activity pay = start(GoodsPayActivity.class, toPay);
		// settle lets the balance answer arrive, so an option that is still unclickable reflects
		// the shortfall and not a pending load.
		settle();
		assertFalse(pay.findViewById(R.id.rb_yu_e_pay).isClickable());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_yu_e_prompt).getVisibility());
	}

	// ---- my orders ----

	@Test
	public void myOrdersInThreeTabsSortedByShopType() {
		// An unpaid WASH order and a paid NOODLES order spread over three tabs: tab 0 shows both,
		// tab 1 only the unpaid one, tab 2 only the paid one, and choosing 餐饮 keeps just the
		// noodle order.
		String unpaid = ddbh(order(WASH, 1));
		String paid = ddbh(order(NOODLES, 1));
		paidOnPlatform(paid);
		FragmentActivity orders = start(OrdersActivity.class, new Intent());
		ListView all = list(orders, 0);
		Host.waitFor(() -> orderIds(all).contains(unpaid) && orderIds(all).contains(paid));
		// The badge counts every unpaid order this user has on the server, including any there
		// before this test, so it is compared with unpaidCount and not with 1.
		assertEquals(String.valueOf(unpaidCount()), text(orders, R.id.tv_unpay_num));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.fl_unpay).getVisibility());

		((ViewPager) orders.findViewById(R.id.vp_orders)).setCurrentItem(1);
		ListView open = list(orders, 1);
		Host.waitFor(() -> orderIds(open).contains(unpaid));
		assertFalse(orderIds(open).contains(paid));
		((ViewPager) orders.findViewById(R.id.vp_orders)).setCurrentItem(2);
		ListView done = list(orders, 2);
		Host.waitFor(() -> orderIds(done).contains(paid));
		assertFalse(orderIds(done).contains(unpaid));

		// The title opens a popup menu of shop types; choosing one renames the title and filters
		// the tab lists.
		orders.findViewById(R.id.title).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		find(menu, "餐饮").performClick();
		assertEquals("餐饮", text(orders, R.id.title));
		((ViewPager) orders.findViewById(R.id.vp_orders)).setCurrentItem(0);
		ListView food = list(orders, 0);
		Host.waitFor(() -> orderIds(food).contains(paid));
		assertFalse(orderIds(food).contains(unpaid));

		// An order made after the lists loaded appears only once UPDATE_ORDER_LIST_ACTION makes
		// the filtered tab reload.
		String later = ddbh(order(NOODLES, 1));
		orders.sendBroadcast(new Intent(OrdersActivity.UPDATE_ORDER_LIST_ACTION));
		Host.waitFor(() -> orderIds(food).contains(later));
	}

	@Test
	public void aNewTabTakesTheSortAndATabShownAgainStartsAtPageOne() {
		// More than 10 noodle orders fill a page, so back on tab 0 the list must hold exactly the
		// first 10 and not an accumulated list; tab 2, shown after 餐饮 was chosen, must still leave
		// out the paid wash order.
		for (int i = 0; i < 10; i++) {
			created(NOODLES);
		}
		String food = created(NOODLES);
		paidOnPlatform(food);
		String wash = created(WASH);
		paidOnPlatform(wash);
		FragmentActivity orders = start(OrdersActivity.class, new Intent());
		ListView all = list(orders, 0);
		Host.waitFor(() -> orderIds(all).contains(wash));
		orders.findViewById(R.id.title).performClick();
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "餐饮").performClick();
		// The filter reaches tab 0, which has already loaded, so the wash order drops out of it.
		Host.waitFor(() -> !orderIds(all).contains(wash));
		ViewPager pager = orders.findViewById(R.id.vp_orders);
		pager.setCurrentItem(1);
		// Made while tab 0 is off screen, this order can appear only if tab 0 reloads when it is
		// shown again.
		String later = created(NOODLES);
		pager.setCurrentItem(0);
		Host.waitFor(() -> orderIds(all).contains(later));
		assertEquals(10, orderIds(all).size());

		pager.setCurrentItem(2);
		ListView done = list(orders, 2);
		Host.waitFor(() -> orderIds(done).contains(food));
		assertFalse(orderIds(done).contains(wash));
	}

	@Test
	public void orderDetailsShowTheCodes() {
		// A paid two-item noodle order opened from the list; the details activity is recreated
		// right after setup and must still show both codes.
		String paid = ddbh(order(NOODLES, 2));
		paidOnPlatform(paid);
		FragmentActivity orders = start(OrdersActivity.class, new Intent());
		ListView all = list(orders, 0);
		Host.waitFor(() -> orderIds(all).contains(paid));
		// performItemClick takes a ListView position, so the header count is added to the data
		// index.
		int position = orderIds(all).indexOf(paid) + all.getHeaderViewsCount();
		all.performItemClick(all.getAdapter().getView(position, null, all), position, position);
		// turned right after it opens
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity())
				.setup().recreate().get();
		List<String> codes = codes(paid);
		Host.waitFor(() -> find(detail.findViewById(R.id.ll_yzm), codes.get(1)) != null);
		assertEquals("已支付", text(detail, R.id.tv_order_state));
		assertEquals("蠡湖面馆", text(detail, R.id.tv_shop_name));
		assertEquals("总价：¥44.00", text(detail, R.id.tv_total_price));
		assertEquals("数量：2", text(detail, R.id.tv_count));
		assertEquals("订单号：" + paid, text(detail, R.id.tv_order_id));
		// ll_operate hides for a paid order; tapping a code's row passes that code and state "0"
		// to CheckVerficationCodeUnuse.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_operate).getVisibility());
		((View) find(detail.findViewById(R.id.ll_yzm), codes.get(0)).getParent()).performClick();
		Intent toCode = shadowOf(detail).getNextStartedActivity();
		assertEquals(CheckVerficationCodeUnuse.class.getName(), toCode.getComponent().getClassName());
		assertEquals(codes.get(0), toCode.getStringExtra("code_id"));
		assertEquals("0", toCode.getStringExtra("state"));
	}

	@Test
	public void cancelUnpaidOrdersAndTheBadgeFollows() {
		// Every unpaid order this user has on the server is cancelled first, so the three orders
		// below make the badge exactly 3; the loop walks a deep copy so the cancellations do not
		// change the list it iterates.
		for (JsonElement o : Host.server().list("orders").deepCopy()) {
			if (user.getIdentityId().equals(o.getAsJsonObject().get("identityId").getAsString())
					&& "未支付".equals(o.getAsJsonObject().get("ddzt").getAsString())) {
				cancel(o.getAsJsonObject().get("ddbh").getAsString());
			}
		}
		String first = ddbh(order(WASH, 1));
		String second = ddbh(order(WASH, 1));
		// third is made by the controller alone, without the screens.
		String third = created(WASH);
		FragmentActivity orders = start(OrdersActivity.class, new Intent());
		ListView all = list(orders, 0);
		Host.waitFor(() -> orderIds(all).contains(first));
		assertEquals("3", text(orders, R.id.tv_unpay_num));
		row(all, first).findViewById(R.id.tv_to_cancel_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认取消订单吗", shadowOf(dialog).getMessage().toString());
		// the newest one is cancelled elsewhere meanwhile, and the list reloads under the dialog
		cancel(third);
		orders.sendBroadcast(new Intent(OrdersActivity.UPDATE_ORDER_LIST_ACTION));
		// Waiting for third to vanish makes sure the reload is done before the dialog's button
		// acts on first.
		Host.waitFor(() -> !orderIds(all).contains(third));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !orderIds(all).contains(first));
		assertEquals("取消成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_prompt)).getText().toString());
		// 3 orders, minus third cancelled elsewhere and first cancelled here, leave 1.
		assertEquals("1", text(orders, R.id.tv_unpay_num));
		assertEquals("已取消", Host.server().find("orders", "ddbh", first).get("ddzt").getAsString());
		((OrdersActivity) orders).cancleOrder(first);
		Host.waitFor(() -> "订单已取消".equals(Host.toast()));

		// the other one from its details: the list hears of it and the badge goes
		Activity detail = start(OrderDetailActivity.class,
				new Intent().putExtra(OrderDetailActivity.ARGUMENT_ORDER_ENTITY_ID, second));
		// ll_operate appears once the unpaid order's details have loaded.
		Host.waitFor(() -> detail.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.tv_to_cancel_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancelling from details finishes with RESULT_OK; second was the last unpaid order, so
		// the list must hide the badge and drop the row.
		Host.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("已取消", Host.server().find("orders", "ddbh", second).get("ddzt").getAsString());
		Host.waitFor(() -> orders.findViewById(R.id.fl_unpay).getVisibility() == View.GONE);
		assertFalse(orderIds(all).contains(second));
	}

	@Test
	public void payAnUnpaidOrderLater() {
		// The list's pay button carries the order as an OrdersEntity in "order_entity"; the same
		// extra opens its details, whose pay button leads to payment from the balance.
		balanceCovering(22);
		String ddbh = ddbh(order(WASH, 1));
		FragmentActivity orders = start(OrdersActivity.class, new Intent());
		ListView all = list(orders, 0);
		Host.waitFor(() -> orderIds(all).contains(ddbh));
		row(all, ddbh).findViewById(R.id.tv_to_pay).performClick();
		Intent fromList = shadowOf(orders).getNextStartedActivity();
		assertEquals(GoodsPayActivity.class.getName(), fromList.getComponent().getClassName());
		assertEquals(ddbh, ((OrdersEntity) fromList.getSerializableExtra("order_entity")).getDdbh());

		Activity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_entity", fromList.getSerializableExtra("order_entity")));
		Host.waitFor(() -> detail.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.tv_to_pay).performClick();
		Intent toPay = shadowOf(detail).getNextStartedActivity();
		Activity pay = start(GoodsPayActivity.class, toPay);
		Host.waitFor(pay.findViewById(R.id.rb_yu_e_pay)::isClickable);
		pay.findViewById(R.id.rb_yu_e_pay).performClick();
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		assertEquals(PayResultActivity.class.getName(), next(pay).getComponent().getClassName());
		// The pay screen's own result code is passed to details, which must finish on it.
		shadowOf(detail).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		assertTrue(detail.isFinishing());
		assertEquals("已支付", Host.server().find("orders", "ddbh", ddbh).get("ddzt").getAsString());
	}

	// ---- vouchers ----

	@Test
	public void myVouchersByShopType() {
		// One paid voucher each for WASH and NOODLES: tab 0 lists both, a row's check icon opens
		// that voucher's codes by yhspbh, and tab 2 lists only the wash voucher.
		String wash = voucher(WASH);
		String noodles = voucher(NOODLES);
		FragmentActivity mine = start(MyCommodityActivity.class, new Intent());
		ListView all = (ListView) page(mine, 0).getView().findViewById(R.id.xlv_my_coupon);
		Host.waitFor(() -> voucherIds(all).contains(wash) && voucherIds(all).contains(noodles));
		// voucherIds indexes data rows, so the header count is added back to get the adapter
		// position.
		View row = all.getAdapter().getView(voucherIds(all).indexOf(wash) + all.getHeaderViewsCount(), null, all);
		assertEquals("普通洗车", text(row, R.id.tv_name));
		assertEquals("¥22.00", text(row, R.id.tv_price));
		assertEquals("1", text(row, R.id.tv_count));
		row.findViewById(R.id.iv_to_check).performClick();
		Intent codes = shadowOf(mine).getNextStartedActivity();
		assertEquals(GiftCertificatesSeeVerficationCode.class.getName(), codes.getComponent().getClassName());
		assertEquals(wash, codes.getStringExtra("commodity_id"));

		((ViewPager) mine.findViewById(R.id.vp_content)).setCurrentItem(2);
		ListView washShops = (ListView) page(mine, 2).getView().findViewById(R.id.xlv_my_coupon);
		Host.waitFor(() -> voucherIds(washShops).contains(wash));
		assertFalse(voucherIds(washShops).contains(noodles));
	}

	@Test
	public void aVoucherCodeAsQrCodeAndItsRedemption() throws Exception {
		// A paid two-item WASH order: the first code's QR text must start with "DHQ:", the code
		// and a colon, and asking to check it sets that code's yzzt to "2" while the second stays
		// "0".
		String ddbh = ddbh(order(WASH, 2));
		paidOnPlatform(ddbh);
		String yhspbh = Host.server().find("vouchers", "ddbh", ddbh).get("yhspbh").getAsString();
		List<String> codes = codes(ddbh);
		ActivityController<GiftCertificatesSeeVerficationCode> gift = Robolectric.buildActivity(
				GiftCertificatesSeeVerficationCode.class, new Intent().putExtra("commodity_id", yhspbh)).setup();
		Activity voucher = gift.get();
		ViewGroup list = voucher.findViewById(R.id.ll_verify_list);
		Host.waitFor(() -> find(list, codes.get(1)) != null);
		assertEquals("蓝天洗车美容(尚贤河店)", text(voucher, R.id.tv_shop_name));
		assertEquals("2", text(voucher, R.id.tv_count));
		voucher.findViewById(R.id.ll_to_shop).performClick();
		Intent shop = shadowOf(voucher).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("AE0220160517000022603", shop.getStringExtra("merchant_id"));

		View row = (View) find(list, codes.get(0)).getParent();
		assertEquals("未使用", text(row, R.id.tv_use_state));
		row.performClick();
		Intent toCode = shadowOf(voucher).getNextStartedActivity();
		ActivityController<CheckVerficationCodeUnuse> check = Robolectric.buildActivity(CheckVerficationCodeUnuse.class, toCode).setup();
		Activity code = check.get();
		ImageView qr = code.findViewById(R.id.iv_qrcode);
		Host.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		// decode reads the drawable's pixels back through a QR reader, so the check covers the
		// generated image itself.
		assertTrue(decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).startsWith("DHQ:" + codes.get(0) + ":"));
		code.findViewById(R.id.btn_to_check).performClick();
		Host.waitFor(() -> code.findViewById(R.id.btn_to_check).getVisibility() == View.GONE);
		assertEquals("发送成功，等待后台验证", ShadowToast.getTextOfLatestToast());
		// A freshly recreated check screen also hides the button, so the checked state survives a
		// new load.
		assertEquals(View.GONE, check.recreate().get().findViewById(R.id.btn_to_check).getVisibility());
		assertEquals("2", codeState(ddbh, 0));
		assertEquals("0", codeState(ddbh, 1));
		// Passing the check screen's result back makes the voucher screen mark that code "验证中",
		// and reopening it shows no check button.
		shadowOf(voucher).receiveResult(toCode, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		Host.waitFor(() -> "验证中".equals(text((View) find(list, codes.get(0)).getParent(), R.id.tv_use_state)));
		((View) find(list, codes.get(0)).getParent()).performClick();
		Activity again = start(CheckVerficationCodeUnuse.class, shadowOf(voucher).getNextStartedActivity());
		assertEquals(View.GONE, again.findViewById(R.id.btn_to_check).getVisibility());
		gift.destroy();

		// the merchant validates the other code: the push receiver broadcasts, the open code shows it used
		Activity other = start(CheckVerficationCodeUnuse.class, new Intent().putExtra("code_id", codes.get(1))
				.putExtra("type", "commodity").putExtra("state", "0"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.btn_to_check).getVisibility());
		// Once the main looper delivers the ticket broadcast, the open code screen must hide its
		// button, strike the code through and set RESULT_OK.
		other.sendBroadcast(new Intent(UpdateTicketReceiver.ACTION_UPDATE_TICKET));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, other.findViewById(R.id.btn_to_check).getVisibility());
		assertTrue((((TextView) other.findViewById(R.id.tv_code)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
	}

	// ---- coupons, share ----

	@Test
	public void shareEarnsAParkingCouponListedAmongMyCoupons() {
		// Sharing a paid order's result to the WeChat circle stores a share with fxlx and fxfs
		// "01", after which a parking coupon appears on tab 1 of the coupon screen.
		String ddbh = ddbh(order(WASH, 1));
		paidOnPlatform(ddbh);
		Activity result = start(PayResultActivity.class, new Intent().putExtra("order_id", ddbh).putExtra("type", 1)
				.putExtra("state", "已支付"));
		Host.waitFor(() -> result.findViewById(R.id.tl_info).getVisibility() == View.VISIBLE);
		// The count before the tap is the index the new share will take, so earlier shares do not
		// affect the check.
		int shares = Host.server().list("shares").size();
		result.findViewById(R.id.right_fl).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.tv_share_wechat_circle).performClick();
		Host.waitFor(() -> Host.server().list("shares").size() > shares);
		JsonObject share = Host.server().list("shares").get(shares).getAsJsonObject();
		assertEquals("01", share.get("fxlx").getAsString());
		assertEquals("01", share.get("fxfs").getAsString());
		assertEquals("没错！这是一张优惠券，各位小主请点击收藏~", share.get("fxbt").getAsString());

		FragmentActivity mine = start(MyCouponActivity.class, new Intent());
		((ViewPager) mine.findViewById(R.id.vp_content)).setCurrentItem(1);
		ListView parking = (ListView) page(mine, 1).getView().findViewById(R.id.xlv_my_coupon);
		// More than 2 items is taken as at least one data row besides the header and footer; the
		// first data row sits at getHeaderViewsCount().
		Host.waitFor(() -> parking.getAdapter().getCount() > 2);
		View row = parking.getAdapter().getView(parking.getHeaderViewsCount(), null, parking);
		assertEquals("无锡市民中心地下停车场", text(row, R.id.tv_name));
		assertEquals("分享领停车券", text(row, R.id.tv_des));
	}

	@Test
	public void myCouponsAndOneCouponRedeemed() throws Exception {
		// Finds the coupon whose tv_des matches among tab 0's rows, checks its screen and QR text,
		// and asks for checking; the server sets its yzzt to "2" and the coupon screen ends with
		// OK.
		FragmentActivity mine = start(MyCouponActivity.class, new Intent());
		ListView all = (ListView) page(mine, 0).getView().findViewById(R.id.xlv_my_coupon);
		Host.waitFor(() -> all.getAdapter().getCount() > 2);
		View row = null;
		// Scans from the first data row until tv_des matches; the test relies on that coupon being
		// listed.
		for (int i = all.getHeaderViewsCount(); row == null; i++) {
			View v = all.getAdapter().getView(i, null, all);
			row = "洗车满50减10".equals(text(v, R.id.tv_des)) ? v : null;
		}
		assertEquals("车之家洗车(观山路店)", text(row, R.id.tv_name));
		row.findViewById(R.id.iv_to_check).performClick();
		Intent toCoupon = shadowOf(mine).getNextStartedActivity();
		assertEquals("YH2016051700001", toCoupon.getStringExtra("coupon_id"));

		Activity coupon = start(CouponSeeVerficationCode.class, toCoupon);
		Host.waitFor(() -> "YH2016051700001".equals(text(coupon, R.id.tv_vercation_code)));
		assertEquals("满50元立减10元", text(coupon, R.id.tv_des));
		coupon.findViewById(R.id.ll_to_commodity).performClick();
		assertEquals("AE0220160517000022602", shadowOf(coupon).getNextStartedActivity().getStringExtra("merchant_id"));
		coupon.findViewById(R.id.ll_verify_list).performClick();
		coupon.findViewById(R.id.ll_verify_list).performClick();
		Intent toCode = shadowOf(coupon).getNextStartedActivity();
		assertEquals("coupon", toCode.getStringExtra("type"));
		ActivityController<CheckVerficationCodeUnuse> check = Robolectric.buildActivity(CheckVerficationCodeUnuse.class, toCode).setup();
		Activity code = check.get();
		ImageView qr = code.findViewById(R.id.iv_qrcode);
		Host.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertTrue(decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).startsWith("YHQ:YH2016051700001:"));
		code.findViewById(R.id.btn_to_check).performClick();
		Host.waitFor(() -> code.findViewById(R.id.btn_to_check).getVisibility() == View.GONE);
		assertEquals("2", Host.server().find("myCoupons", "yhqsybh", "YH2016051700001").get("yzzt").getAsString());
		assertEquals(View.GONE, check.recreate().get().findViewById(R.id.btn_to_check).getVisibility());
		shadowOf(coupon).receiveResult(toCode, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
	}

	@Test
	public void orderVoucherAndCouponListsNeedALogin() {
		// With no user, the orders screen leaves no dialog showing, while the voucher and coupon
		// screens start LoginActivity; a cancelled login finishes the voucher screen, and an OK
		// one lets the coupon screen load.
		AppConfig.writeUser(null);
		start(OrdersActivity.class, new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		FragmentActivity vouchers = start(MyCommodityActivity.class, new Intent());
		Intent toLogin = next(vouchers);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		shadowOf(vouchers).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertTrue(vouchers.isFinishing());

		FragmentActivity coupons = start(MyCouponActivity.class, new Intent());
		toLogin = next(coupons);
		// next has already popped the login intent, so nothing else was started.
		assertNull(shadowOf(coupons).getNextStartedActivity());
		AppConfig.writeUser(user);
		// The user is stored before the OK result arrives, and the login intent itself is passed
		// back as the result data.
		shadowOf(coupons).receiveResult(toLogin, Activity.RESULT_OK, toLogin);
		View list = page(coupons, 0).getView();
		// Either the empty prompt or a data row shows that the list loaded after login.
		Host.waitFor(() -> list.findViewById(R.id.pv_prompt).getVisibility() == View.VISIBLE
				|| ((ListView) list.findViewById(R.id.xlv_my_coupon)).getAdapter().getCount() > 2);
		assertFalse(coupons.isFinishing());
	}

	// ---- helpers ----

	/** The goods page once loaded, then 立即购买. */
	private static Activity submitScreen(String spbh) {
		// The goods page loads its item from the server; waiting until tv_commodity_prompt shows
		// the stored spmc makes sure buy-now acts on loaded data.
		Activity goods = start(GoodsDetailActivity.class, new Intent().putExtra(GoodsDetailActivity.ARGUMENT_COMMODITY_ID, spbh));
		String name = Host.server().find("goods", "spbh", spbh).get("spmc").getAsString();
		Host.waitFor(() -> name.equals(text(goods, R.id.tv_commodity_prompt)));
		goods.findViewById(R.id.btn_buy_now).performClick();
		return start(SubmitOrderActivity.class, shadowOf(goods).getNextStartedActivity());
	}

	/** Orders count items through the screens; the payment screen the app then opens. */
	private static Intent order(String spbh, int count) {
		// Quantity starts at 1, so count − 1 plus clicks reach count (one click for 2); the
		// returned intent is the pay screen's, which holds the created order in "order_entity".
		Activity submit = submitScreen(spbh);
		for (int i = 1; i < count; i++) {
			submit.findViewById(R.id.iv_add).performClick();
		}
		submit.findViewById(R.id.btn_submit_order).performClick();
		return next(submit);
	}

	/**
	 * Reads the ddbh of the OrdersEntity that the submit screen put into the pay intent.
	 */
	private static String ddbh(Intent toPay) {
		return ((OrdersEntity) toPay.getSerializableExtra("order_entity")).getDdbh();
	}

	private static JsonObject order(Intent toPay) {
		return Host.server().find("orders", "ddbh", ddbh(toPay));
	}

	/** The user pays the order in the Alipay app, and the platform reports it paid. */
	private void paidOnPlatform(String ddbh) {
		// Makes the Alipay request through the controller and then reports the order paid with
		// platformPaid, without opening any screen.
		Host.<PayByAlipay>answer(callback -> new OrdersController().payByAlipay(callback, user.getToken(), ddbh));
		Host.server().platformPaid(ddbh);
	}

	/** An unpaid order of one item, by the app's request alone. */
	private String created(String spbh) {
		// Quantity "1" and price "22" are sent as strings; 22 matches the unit price of WASH and
		// of NOODLES.
		return Host.<CreateOrder>answer(callback -> new OrdersController().createOrder(callback, user.getToken(), spbh, "1", "22"))
				.getOrder().getDdbh();
	}

	private void cancel(String ddbh) {
		Host.<CancleOrder>answer(callback -> new OrdersController().cancleOrder(callback, user.getToken(), ddbh));
	}

	/** The balance, first raised by an Alipay recharge that the platform reports paid if it is short of amount. */
	private BigDecimal balanceCovering(int amount) {
		// Recharges by exactly amount only when the balance is below it, so a balance of 10 with
		// amount 44 is expected to reach 54, while 44 or more is left as it is.
		if (balance().compareTo(new BigDecimal(amount)) < 0) {
			CreateZfbRecharge recharge = Host.answer(
					callback -> new OrdersController().createZfbRecharge(callback, user.getToken(), String.valueOf(amount)));
			Host.server().platformPaid(recharge.getOrderId());
		}
		return balance();
	}

	private static BigDecimal balance() {
		// Read from the user's server record as a BigDecimal, so amounts compare without
		// floating-point error.
		return Host.server().find("users", "phoneNum", "13912345678").get("balance").getAsBigDecimal();
	}

	/**
	 * Counts this user's server orders whose ddzt is "未支付", the number the orders badge should
	 * show.
	 */
	private int unpaidCount() {
		int n = 0;
		for (JsonElement o : Host.server().list("orders")) {
			n += user.getIdentityId().equals(o.getAsJsonObject().get("identityId").getAsString())
					&& "未支付".equals(o.getAsJsonObject().get("ddzt").getAsString()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Codes follow the order of the voucher's VouCodes array, which the tests index with 0 and 1.
	 */
	private static List<String> codes(String ddbh) {
		List<String> codes = new ArrayList<>();
		for (JsonElement code : Host.server().find("vouchers", "ddbh", ddbh).getAsJsonArray("VouCodes")) {
			codes.add(code.getAsJsonObject().get("dhqbh").getAsString());
		}
		return codes;
	}

	private static String codeState(String ddbh, int i) {
		return Host.server().find("vouchers", "ddbh", ddbh).getAsJsonArray("VouCodes").get(i).getAsJsonObject()
				.get("yzzt").getAsString();
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the page is
	 * looked up by that tag after idling lets pending fragment transactions run; the orders screen
	 * uses vp_orders, the voucher and coupon screens vp_content.
	 */
	private static Fragment page(FragmentActivity host, int position) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = host.findViewById(R.id.vp_orders) != null ? (ViewPager) host.findViewById(R.id.vp_orders)
				: (ViewPager) host.findViewById(R.id.vp_content);
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}

	private static ListView list(FragmentActivity orders, int position) {
		return (ListView) page(orders, position).getView().findViewById(R.id.xlv_all_orders);
	}

	/** Buys one item, paid on a platform; its purchased voucher's number. */
	private String voucher(String spbh) {
		String ddbh = ddbh(order(spbh, 1));
		paidOnPlatform(ddbh);
		return Host.server().find("vouchers", "ddbh", ddbh).get("yhspbh").getAsString();
	}

	/**
	 * Walks the adapter positions between the header and footer views, so only data rows are
	 * collected, in display order.
	 */
	private static List<String> voucherIds(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((GetMyCommodityList.CommoidtyTicket) list.getAdapter().getItem(i)).getYhspbh());
		}
		return ids;
	}

	/**
	 * Same walk as voucherIds, reading each row's OrdersEntity ddbh.
	 */
	private static List<String> orderIds(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((OrdersEntity) list.getAdapter().getItem(i)).getDdbh());
		}
		return ids;
	}

	/**
	 * Adds the header count back to the data index, then builds a fresh row view for that
	 * position.
	 */
	private static View row(ListView list, String ddbh) {
		int position = orderIds(list).indexOf(ddbh) + list.getHeaderViewsCount();
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Searches every broadcast the application sent during the test, so any earlier send with the
	 * action also counts.
	 */
	private static boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the ARGB pixels row by row into an int array for RGBLuminanceSource; PURE_BARCODE
	 * tells the reader the image holds only the code.
	 */
	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** Lets answers already on their way arrive. */
	private static void settle() {
		// A fixed 500 ms wall-clock wait, for checks that expect nothing to change and so have no
		// condition to wait for.
		long end = System.currentTimeMillis() + 500;
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Runs the full create, start and resume setup and returns the live activity.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The one-element array keeps the intent the lambda popped; getNextStartedActivity removes it
	 * from the queue, so a later call would not see it again.
	 */
	private static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text view under root showing exactly this text, or null. */
	private static TextView find(View root, String text) {
		// Depth-first, the root before its children, returning the first exact match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
