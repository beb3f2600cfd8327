/*
 * Drives the car-wash tab, merchant and wash details, goods lists and details, wash cards and a
 * few stand-alone screens under Robolectric, against the server Host keeps in this process. Each
 * test builds an activity, waits through Host.waitFor while requests finish off the main thread,
 * then reads views, the intent of the next started screen, or the server's stored records. The
 * private helpers share the list conventions used throughout: rows are counted and fetched past
 * header and footer views, and more rows come from tapping the footer. setUp must run before each
 * test so the server is up and storage and location are granted before any screen starts.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.pelvafen.parking.activity.CarWashActivity;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.MapViewActivity;
import com.pelvafen.parking.activity.WashDetailActivity;
import com.pelvafen.parking.activity.WashOrdersNTSAActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.GoodsListActivity;
import com.pelvafen.parking.activity.business.SelectCouponActivity;
import com.pelvafen.parking.activity.business.StorePhotosActivity;
import com.pelvafen.parking.activity.business.SubmitOrderActivity;
import com.pelvafen.parking.activity.business.UseDeatilActivity;
import com.pelvafen.parking.activity.fragment.CarWashFragment;
import com.pelvafen.parking.activity.mine.BuyWashCardActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.WashcardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Car wash, merchants and goods, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/**
	 * Merchant ids, passed as the "merchant_id" extra and looked up in the server's "merchants"
	 * records by "id".
	 */
	private static final String WASH = "AE0220160517000022602";
	private static final String CINEMA = "AE0420160517000040001";
	private static final String NOODLES = "AE0320160517000030002";

	@Before
	public void setUp() {
		// Called before any screen is built so the requests those screens send during setup
		// already reach the server.
		Host.server();
		// Location is granted here so screens get a fix at once; the favourite test revokes it to
		// check what happens without one.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void carWashTabListsShopsByDistrict() {
		ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class).setup();
		FragmentActivity main = tab.get();
		// Takes any screen started at launch off the queue, so the later next() calls see only
		// what the clicks start.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.tab_carwash).performClick();
		final TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_tabs);
		// The district tabs come from a request, so their count is waited for rather than read at
		// once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getTabCount() == 6;
			}
		});
		assertEquals("全部", tabs.getTabAt(0).getText());
		assertEquals("滨湖区", tabs.getTabAt(4).getText());

		// 全部: the 7 car washes of the city, nearest first, 5 a page
		ListView all = page(main, 0);
		// A page holds five rows; loadMore raises the count to the seven shops in all, and a pull
		// refresh falls back to the first five.
		waitForRows(all, 5);
		View shop = row(all, 0);
		assertEquals("车之家洗车(观山路店)", text(shop, R.id.tv_name));
		assertEquals("观山路66号", text(shop, R.id.tv_address));
		View item = ((ViewGroup) shop.findViewById(R.id.ll_item_contents)).getChildAt(0);
		assertEquals("普通洗车(轿车)", text(item, R.id.tv_commodity_name));
		assertEquals("¥25.00", text(item, R.id.tv_commodity_price));
		assertEquals("次数型", text(item, R.id.tv_commodity_prompt));
		assertEquals("已售1280", text(item, R.id.tv_already_sell));
		loadMore(all);
		waitForRows(all, 7);
		Host.pull(all);
		waitForRows(all, 5);
		loadMore(all);
		waitForRows(all, 7);

		// a shop's details changed there (a favourite): the page reloads on return
		shop.findViewById(R.id.ll_shop).performClick();
		Intent details = next(main, BusinessDetailsActivity.class);
		assertEquals(WASH, details.getStringExtra("merchant_id"));
		// Answering RESULT_OK from the details screen is what makes the page reload, so the list
		// drops back to five rows.
		shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
		waitForRows(all, 5);
		// a return to the tab lists page 1 again, and so does the new fix's area reply: its list is the last
		final int[] lists = {0};
		// Set to the list count at the moment the pager's adapter changes, which follows the area
		// reply; the wait below then needs a list change after it, so the last list seen is the
		// one loaded after that reply.
		final int[] atFix = {-1};
		all.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				lists[0]++;
			}
		});
		((ViewPager) main.findViewById(R.id.vp_content)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				atFix[0] = lists[0];
			}
		});
		// Done twice so the reload is shown on a second return to the tab as well, not only the
		// first.
		for (int i = 0; i < 2; i++) {
			loadMore(all);
			waitForRows(all, 7);
			// Reset so a pager change from the previous round cannot satisfy this round's wait.
			atFix[0] = -1;
			// Leaving for the parking tab and clicking back is the return to the tab.
			main.findViewById(R.id.tab_parking).performClick();
			main.findViewById(R.id.tab_carwash).performClick();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return atFix[0] >= 0 && lists[0] > atFix[0];
				}
			});
			// Seven rows were loaded before the return, so five proves page 1 was listed again.
			waitForRows(all, 5);
		}
		// A fresh row view from the reloaded data; the earlier one was built from the list as it
		// was before.
		shop = row(all, 0);
		shop.findViewById(R.id.tv_to_wash).performClick();
		// The store-photos screen gets the shop's picture list; for this shop it has two entries.
		assertEquals(2, next(main, StorePhotosActivity.class).getStringArrayListExtra("image_list").size());
		((ViewGroup) shop.findViewById(R.id.ll_item_contents)).getChildAt(0).performClick();
		assertEquals("SP201605170001", next(main, GoodsDetailActivity.class).getStringExtra("commodity_id"));

		// a district: only its shops; one without any says so
		tabs.getTabAt(4).select();
		// Page 4 is the district tab selected just above.
		ListView binhu = page(main, 4);
		waitForRows(binhu, 3);
		for (int i = 0; i < 3; i++) {
			// Each row's name is looked up in the server's merchants to check its stored area, so
			// the check follows the seeded data.
			assertEquals("滨湖区", Host.server().find("merchants", "name", text(row(binhu, i), R.id.tv_name))
					.get("area").getAsString());
		}
		// Page 3's district has no shops; the prompt view is a sibling of the list under the
		// page's parent and must turn visible.
		final View empty = ((View) page(main, 3).getParent()).findViewById(R.id.pv_prompt);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});

		// moved: back on the tab, the pages list from the new fix; a recreated page keeps its area
		System.setProperty("parking.location", "31.504,120.309,无锡市,滨湖区,吴都路");
		try {
			main.findViewById(R.id.tab_parking).performClick();
			main.findViewById(R.id.tab_carwash).performClick();
			// The list of page 4, captured earlier, is watched until its first row is the shop
			// near the new place.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "途安养车(吴都路店)".equals(text(row(binhu, 0), R.id.tv_name));
				}
			});
		} finally {
			// Cleared in finally so a timed-out wait does not leave the moved place for later
			// tests.
			System.clearProperty("parking.location");
		}
		// Recreation builds a new activity, so the page is looked up again from tab.get(); three
		// rows show the page kept its district.
		tab.recreate();
		waitForRows(page(tab.get(), 4), 3);
	}

	@Test
	public void washCardsListTheirDaysLeft() {
		Activity activity = Robolectric.buildActivity(WashcardActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_washcard);
		// No wait: the three cards are already listed once setup returns.
		assertEquals(3, list.getCount());
		View month = list.getChildAt(0);
		assertEquals("月卡", text(month, R.id.tv_washcard_type));
		assertEquals("2016-3-31", text(month, R.id.tv_deadline));
		Calendar deadline = Calendar.getInstance();
		deadline.clear();
		deadline.set(2016, Calendar.MARCH, 31);
		// Both times are local midnights, so the difference divides into whole days; a deadline
		// two days after today gives 172800000 ms, that is 2, and a passed deadline gives a
		// negative count.
		long days = (deadline.getTimeInMillis() - today()) / 86400000;
		assertEquals("剩余" + days + "天", text(month, R.id.tv_residual_time));
		assertEquals("年卡", text(list.getChildAt(2), R.id.tv_washcard_type));
	}

	@Test
	public void buyingAWashCardPicksOneRow() {
		Activity activity = Robolectric.buildActivity(BuyWashCardActivity.class).setup().get();
		// Each row checks its own radio button; picking the year row unchecks the season one, so
		// only one stays checked.
		activity.findViewById(R.id.rl_seasoncard).performClick();
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_seasoncard)).isChecked());
		activity.findViewById(R.id.rl_yearcard).performClick();
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_yearcard)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.rb_seasoncard)).isChecked());
		activity.findViewById(R.id.right_fl).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.iv_close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void merchantDetailsShowAfterTheFix() {
		// The helper waits until the shop name matches the server's record, so every field read
		// below is already filled.
		Activity activity = details(BusinessDetailsActivity.class, WASH);
		assertEquals("车之家洗车(观山路店)", text(activity, R.id.tv_shop_name));
		assertEquals("观山路66号", text(activity, R.id.tv_address));
		// The distance from the current fix to the shop, shown in metres.
		assertEquals("73m", text(activity, R.id.tv_distance));
		assertEquals("0510-85100001", text(activity, R.id.tv_tel));
		assertEquals("全部商品(7)", text(activity, R.id.tv_commodity_prompt));
		assertEquals("08:30-20:00", text(activity, R.id.tv_time));
		assertEquals("满50元立减10元\n新客户首次普通洗车仅需5元", text(activity, R.id.tv_compou));
		// The icon is told by the resource it was created from; the unfavourited icon shows here.
		assertEquals(R.mipmap.icon_favorite, favouriteIcon(activity));

		// nearby merchants of every type with their goods, nearest first
		ViewGroup nearby = (ViewGroup) activity.findViewById(R.id.ll_hot_commodity);
		// Nearby merchants come nearest first, so the food place comes before the cinema further
		// down.
		View food = nearby.getChildAt(0);
		assertEquals("太湖船菜馆", text(food, R.id.tv_name));
		assertEquals("470m", text(food, R.id.tv_distance));
		assertEquals(3, ((ViewGroup) food.findViewById(R.id.ll_item_contents)).getChildCount());
		assertEquals("太湖新城影城", text(nearby.getChildAt(2), R.id.tv_name));
		food.findViewById(R.id.ll_shop).performClick();
		assertEquals("AE0320160517000030001", next(activity, BusinessDetailsActivity.class).getStringExtra("merchant_id"));
		((ViewGroup) food.findViewById(R.id.ll_item_contents)).getChildAt(1).performClick();
		assertEquals("SP201605170022", next(activity, GoodsDetailActivity.class).getStringExtra("commodity_id"));

		activity.findViewById(R.id.btn_to_shop).performClick();
		List<String> pictures = next(activity, StorePhotosActivity.class).getStringArrayListExtra("image_list");
		// The photo list, joined with commas, must equal the stored pic field of the merchant.
		assertEquals(Host.server().find("merchants", "id", WASH).get("pic").getAsString(), String.join(",", pictures));
		activity.findViewById(R.id.ll_commodity_prompt).performClick();
		assertEquals(WASH, next(activity, GoodsListActivity.class).getStringExtra("merchant_id"));
		activity.findViewById(R.id.ll_address).performClick();
		// A delta of zero requires the exact latitude the map screen receives.
		assertEquals(31.4895, next(activity, MapViewActivity.class).getDoubleExtra("lat", 0), 0);
	}

	@Test
	public void favouriteAfterLoggingInThenUnfavourite() {
		String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		// Without location the screen must ask for it, and the first permission it asks for is the
		// coarse one.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
		Activity activity = Robolectric.buildActivity(BusinessDetailsActivity.class,
				new Intent().putExtra("merchant_id", CINEMA)).setup().get();
		// no fix, no details: the favourite tap is ignored
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Drains any screen started so far, so the check below sees only what the tap starts.
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.right_fl).performClick();
		// Nothing was started: without a fix the details never load and the favourite tap is
		// ignored.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
		// The result is delivered by hand, with the request code the activity itself used.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, location,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		waitForText(activity, R.id.tv_shop_name, "太湖新城影城");

		// a closed login leaves it as it was; a login resumes it
		activity.findViewById(R.id.right_fl).performClick();
		// A cancelled login leaves the favourite unsaved; the next tap asks for a login again.
		shadowOf(activity).receiveResult(next(activity, LoginActivity.class), Activity.RESULT_CANCELED, null);
		activity.findViewById(R.id.right_fl).performClick();
		Intent login = next(activity, LoginActivity.class);
		// The user is stored before the OK result so the resumed favourite finds someone logged
		// in.
		Host.login();
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		waitForToast("收藏成功");
		assertTrue(favourites().contains(new JsonPrimitive(CINEMA)));
		assertEquals(R.mipmap.icon_favorite_already, favouriteIcon(activity));
		// The screen sets RESULT_OK for its caller after the favourite changes; the car-wash list
		// reloads on that result.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Now logged in, the second tap removes the favourite with no login screen.
		activity.findViewById(R.id.right_fl).performClick();
		waitForToast("取消收藏成功");
		assertFalse(favourites().contains(new JsonPrimitive(CINEMA)));
		assertEquals(R.mipmap.icon_favorite, favouriteIcon(activity));
	}

	@Test
	public void goodsListPagesAndSorts() {
		Activity activity = Robolectric.buildActivity(GoodsListActivity.class,
				new Intent().putExtra("merchant_id", WASH)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_goods_list);
		// Five goods a page; loadMore brings in the other two.
		waitForRows(list, 5);
		View first = row(list, 0);
		assertEquals("普通洗车(轿车)", text(first, R.id.tv_name));
		assertEquals("¥25.00", text(first, R.id.tv_price));
		assertEquals("已售1280", text(first, R.id.tv_already_sell));
		// The coupon icon shows on a goods row.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_coupon).getVisibility());
		loadMore(list);
		waitForRows(list, 7);

		activity.findViewById(R.id.ll_goods_type).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ArrayList<View> found = new ArrayList<>();
		// The sort choice is found by its text in the popup's content; picking it closes the popup
		// and reloads page 1 in that order.
		popup.getContentView().findViewsWithText(found, "价格最高", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertFalse(popup.isShowing());
		waitForRows(list, 5);
		assertEquals("季卡洗车(限20次)", text(row(list, 0), R.id.tv_name));
		assertEquals("¥200.00", text(row(list, 1), R.id.tv_price));

		// The click goes through the list's item listener; the started goods id is checked against
		// the one expected for the top sorted row.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals("SP201605170005", next(activity, GoodsDetailActivity.class).getStringExtra("commodity_id"));

		// recreated, the list and the photos keep their merchant's
		ActivityController<GoodsListActivity> goods = Robolectric.buildActivity(GoodsListActivity.class,
				new Intent().putExtra("merchant_id", NOODLES)).setup();
		// Two rows after recreation show the list kept this merchant's id, not the first test
		// merchant's seven goods.
		goods.recreate();
		waitForRows((ListView) goods.get().findViewById(R.id.xlv_goods_list), 2);
		ActivityController<StorePhotosActivity> photos = Robolectric.buildActivity(StorePhotosActivity.class,
				new Intent().putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")))).setup();
		photos.recreate();
		assertEquals(2, ((GridView) photos.get().findViewById(R.id.gv_store_photos)).getCount());
	}

	@Test
	public void goodsDetailsShowAndBuyingWaitsForThem() {
		// goods no longer sold: nothing to buy or read
		Activity gone = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("commodity_id", "SP201605179999")).setup().get();
		// An id the server does not have ends in this toast; buying and usage then toast again and
		// start nothing.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "商品不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		gone.findViewById(R.id.btn_buy_now).performClick();
		assertEquals("未获取到商品信息", ShadowToast.getTextOfLatestToast());
		// Reset so the second check cannot pass on the toast left by the buy tap.
		ShadowToast.reset();
		gone.findViewById(R.id.ll_use_deatil).performClick();
		assertEquals("未获取到商品信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(gone).getNextStartedActivity());

		Activity activity = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("commodity_id", "SP201605170004")).setup().get();
		// The prompt is set once the details arrive, so waiting for it means every field below is
		// filled.
		waitForText(activity, R.id.tv_commodity_prompt, "月卡不限次洗车");
		assertEquals("¥99.00", text(activity, R.id.tv_commodity_price));
		assertEquals("30天内不限次数普通洗车", text(activity, R.id.tv_commodity_des));
		assertEquals("2027-12-31", text(activity, R.id.tv_indate));
		assertEquals("2028-01-31", text(activity, R.id.tv_outdate));
		assertEquals("08:30-20:00", text(activity, R.id.tv_use_time));
		assertEquals("满50元立减10元；新客户首次普通洗车仅需5元", text(activity, R.id.tv_other_coupon));
		assertEquals("150", text(activity, R.id.tv_already_sell));
		ViewGroup hot = (ViewGroup) activity.findViewById(R.id.ll_hot_commodity);
		assertEquals("普通洗车(轿车)", text(hot.getChildAt(0), R.id.tv_name));
		// Five other goods show under the details, the first being the car goods checked above.
		assertEquals(5, hot.getChildCount());

		hot.getChildAt(2).performClick();
		assertEquals("SP201605170002", next(activity, GoodsDetailActivity.class).getStringExtra("commodity_id"));
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.convenientBanner);
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(Host.server().find("goods", "spbh", "SP201605170004").get("sptp").getAsString(),
				next(activity, StorePhotosActivity.class).getStringArrayListExtra("image_list").get(0));
		activity.findViewById(R.id.btn_buy_now).performClick();
		// With details loaded, buying opens the order screen carrying the goods.
		assertTrue(next(activity, SubmitOrderActivity.class).hasExtra("commodity"));
	}

	@Test
	public void usageRulesOpenFromTheGoodsPage() {
		Activity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("commodity_id", "SP201605170027")).setup().get();
		waitForText(goods, R.id.tv_commodity_prompt, "2D电影票");
		goods.findViewById(R.id.ll_use_deatil).performClick();
		// The rules screen is built from the very intent the goods page started, so it receives
		// the same extras.
		Activity rules = Robolectric.buildActivity(UseDeatilActivity.class, next(goods, UseDeatilActivity.class)).setup().get();
		assertEquals(Host.server().find("goods", "spbh", "SP201605170027").get("sygz").getAsString(),
				text(rules, R.id.tv_use_detail));
		rules.findViewById(R.id.left_fl).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void washDetailShowsTheStoredUsersFavourite() {
		// Logged in first, so the details screen reads the stored user's favourites.
		Host.login();
		Activity activity = details(WashDetailActivity.class, NOODLES);
		assertEquals("清舒道12号", text(activity, R.id.tv_address));
		assertEquals("全部商品(2)", text(activity, R.id.tv_commodity_prompt));
		assertTrue(((ViewGroup) activity.findViewById(R.id.ll_nearby_merchant)).getChildCount() > 0);
		activity.findViewById(R.id.right_fl).performClick();
		waitForToast("收藏成功");
		assertTrue(favourites().contains(new JsonPrimitive(NOODLES)));

		// A new screen reads the favourite back from the server and shows the filled icon.
		activity = details(WashDetailActivity.class, NOODLES);
		assertEquals(R.mipmap.icon_favorite_already, favouriteIcon(activity));
		activity.findViewById(R.id.right_fl).performClick();
		waitForToast("取消收藏成功");
		assertFalse(favourites().contains(new JsonPrimitive(NOODLES)));
		activity.findViewById(R.id.ll_commodity_prompt).performClick();
		assertEquals(NOODLES, next(activity, GoodsListActivity.class).getStringExtra("merchant_id"));
	}

	@Test
	public void otherScreensNothingStartsOpen() {
		// A stored user is in place before these screens start.
		Host.login();
		Activity wash = Robolectric.buildActivity(CarWashActivity.class).setup().get();
		assertEquals("洗车", text(wash, R.id.title));
		assertEquals("洗车订单", text(Robolectric.buildActivity(WashOrdersNTSAActivity.class).setup().get(), R.id.title));
		Activity coupon = Robolectric.buildActivity(SelectCouponActivity.class).setup().get();
		coupon.findViewById(R.id.left_fl).performClick();
		assertTrue(coupon.isFinishing());
	}

	private static Activity details(Class<? extends Activity> screen, String merchant) {
		Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("merchant_id", merchant)).setup().get();
		// The shop name is the last thing awaited; it is read from the server record so the helper
		// works for any merchant id.
		waitForText(activity, R.id.tv_shop_name, Host.server().find("merchants", "id", merchant).get("name").getAsString());
		return activity;
	}

	private static JsonArray favourites() {
		JsonArray favourites = Host.server().find("users", "phoneNum", "13912345678").getAsJsonArray("favorites");
		// A user with no favourites yet has no array, so an empty one keeps the contains checks
		// working.
		return favourites == null ? new JsonArray() : favourites;
	}

	private static int favouriteIcon(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.right_img)).getDrawable()).getCreatedFromResId();
	}

	/** The list of one district tab of the car-wash tab. */
	private static ListView page(FragmentActivity main, int position) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CarWashFragment) {
				// The tag the support pager adapter gives its pages: the pager's view id and the
				// page position.
				final String tag = "android:switcher:" + R.id.vp_content + ":" + position;
				final android.support.v4.app.FragmentManager pages = f.getChildFragmentManager();
				waitFor(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						// Both the fragment and its view may still be missing while the pager
						// builds its pages.
						return pages.findFragmentByTag(tag) != null && pages.findFragmentByTag(tag).getView() != null;
					}
				});
				return (ListView) pages.findFragmentByTag(tag).getView().findViewById(R.id.list);
			}
		}
		throw new AssertionError("no car-wash tab");
	}

	private static void waitForRows(final ListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header and footer views are items of the list's adapter too, so they are taken
				// off to count data rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** The row as the list shows it. */
	private static View row(ListView list, int position) {
		// A new view is built with no view to reuse, separate from the one on screen; its click
		// listeners still act on the screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** Taps the list's "查看更多" footer. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last item; its hint text is checked so the tap lands on the
		// load-more footer.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", text(footer, R.id.xlistview_footer_hint));
		footer.findViewById(R.id.xlistview_footer_content).performClick();
	}

	private static void waitForText(final Activity activity, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	private static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Toast toast = ShadowToast.getLatestToast();
				// Only toasts with a custom view count, and their text is read from tv_prompt.
				return toast != null && toast.getView() != null && text.equals(text(toast.getView(), R.id.tv_prompt));
			}
		});
	}

	private static void waitFor(Callable<Boolean> condition) {
		Host.waitFor(condition);
	}

	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Today's local midnight, so whole days can be counted against a midnight deadline.
	 */
	private static long today() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTimeInMillis();
	}
}
