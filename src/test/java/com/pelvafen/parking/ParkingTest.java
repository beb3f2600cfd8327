/*
 * Robolectric tests that drive the parking screens: the Nearby map, the parking list and its
 * filters, search, a lot's details, price, map and photos, the navigation chooser and the
 * favourites. Each test builds an activity with Robolectric, clicks views, and waits with
 * Host.waitFor until the data from Host.server() has reached the views. It then reads the started
 * intents from the shadow of the activity or application that started them, instead of running the
 * next screen. The helpers flatten list rows to "|"-joined text, find views by exact text or by
 * type, and gather the map's lot markers keyed by lot id. setUp grants storage and location before
 * any activity starts, and tearDown clears the seeded user's favourites that several tests write.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.text;
import static com.pelvafen.parking.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.MapViewActivity;
import com.pelvafen.parking.activity.ParkingInfoActivity;
import com.pelvafen.parking.activity.PriceInfoActivity;
import com.pelvafen.parking.activity.SearchActivity;
import com.pelvafen.parking.activity.SelectNaviActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.ShowImageActivity;
import com.pelvafen.parking.activity.business.StorePhotosActivity;
import com.pelvafen.parking.activity.mine.CollectionActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.ParkingEntity;
import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parking lots on the map and in the list, search, details, navigation, photos and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/**
	 * Seeded lot ids. lots() keys the markers by them, and ParkingInfoActivity takes them as its
	 * parking_id extra.
	 */
	private static final String CIVIC = "AE0120160517000010001";
	private static final String GUANSHAN = "AE0120160517000010002";
	private static final String JINKUI = "AE0120160517000010004";
	private static final String QINGSHU = "AE0120160517000010007";
	private static final String SANYANG = "AE0120160517000010013";
	private static final String NEW_DISTRICT = "AE0120160517000010017";

	@Before
	public void setUp() {
		// Reached before any activity is built, so the activities' requests find Host.server()
		// ready.
		Host.server();
		// Granted up front so the Nearby tab locates without a prompt. The permission test revokes
		// location again for itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The seeded user keeps no favourites, as seeded, for the tests of other areas. */
	@After
	public void tearDown() {
		// Gson's remove does nothing when the member is absent, so this is harmless after tests
		// that never wrote favourites.
		Host.server().find("users", "phoneNum", "13912345678").remove("favorites");
	}

	@Test
	public void nearbyMapShowsOneMarkerPerLotColouredByFreeSpaces() {
		// setup() runs create, start, resume and visible, so the map tab starts locating at once.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		BaiduMap map = map(main);
		// Markers arrive after an asynchronous load. lots() counts only overlays that carry extra
		// info, so this waits for real lot markers.
		Host.waitFor(() -> !lots(map).isEmpty());
		assertEquals("当前位置：无锡市滨湖区观山路", text(main, R.id.edt_current_location));
		Map<String, Marker> lots = lots(map);
		assertEquals(R.mipmap.icon_status_kong, icon(lots.get(CIVIC)));   // 420 of 800 free
		assertEquals(R.mipmap.icon_status_man, icon(lots.get(GUANSHAN))); // 8 of 120
		assertEquals(R.mipmap.icon_status_du, icon(lots.get(JINKUI)));    // 30 of 150
		// This lot lies near the second location only. Its absence shows that only lots near the
		// phone are loaded.
		assertFalse(lots.containsKey(SANYANG));
		assertEquals(31.4916, lots.get(CIVIC).getPosition().latitude, 1e-9);
		// The phone's own marker is the last overlay added. The assertions below identify it by
		// its icon and longitude.
		Marker me = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(R.mipmap.car_current_location, icon(me));
		assertEquals(120.31, me.getPosition().longitude, 1e-9);

		// the phone has moved; 定位 locates again
		System.setProperty("parking.location", "31.5796,120.3051,无锡市,梁溪区,中山路");
		try {
			main.findViewById(R.id.re_location).performClick();
			// The wait is inside the try so the property is cleared even if no marker ever
			// appears.
			Host.waitFor(() -> lots(map).containsKey(SANYANG));
		} finally {
			// Cleared in finally so a failed wait cannot leave the moved location for later tests.
			System.clearProperty("parking.location");
		}
		assertEquals("当前位置：无锡市梁溪区中山路", text(main, R.id.edt_current_location));
		// The lots near the first location are removed once the second location's lots are drawn.
		assertFalse(lots(map).containsKey(CIVIC));
	}

	@Test
	public void withoutLocationTheAddressSaysSoAndALaterGrantLocatesTheShownTab() {
		String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		// This overrides the grant from setUp for this test only.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Delivers the denial for the activity's own request as the system would. Robolectric
		// shows no dialog, so the test answers each request by hand.
		main.onRequestPermissionsResult(MainTabActivity.REQUEST_EXTERNAL_STORAGE_PERMISSION, location, denied);
		// the Nearby tab asks again and is refused again
		assertEquals(210, shadowOf(main).getLastRequestedPermission().requestCode);
		// Refuses request code 210 as well, so no tab is left with a way to locate.
		main.onRequestPermissionsResult(210, location, denied);
		Host.waitFor(() -> text(main, R.id.edt_current_location).equals("当前位置：无法获取位置"));

		main.findViewById(R.id.tab_parking).performClick();
		// with no city known yet a filter lists the lots of every area
		ListView list = (ListView) main.findViewById(R.id.list);
		choose(main, R.id.ll_park_state, "免费");
		// Five rows is one page of the list, as the paging test shows with its footer load.
		Host.waitFor(() -> rows(list).size() == 5);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("|免费|"));
		// Granting in the package manager alone changes nothing. The result below must also reach
		// the activity for the shown tab to locate.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
		main.onRequestPermissionsResult(210, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Both conditions are needed. The header gets the address, and the free filter chosen
		// earlier still applies, so the nearest free lot comes first.
		Host.waitFor(() -> text(main, R.id.tv_address).equals("当前位置：无锡市滨湖区观山路") && rows(list).get(0).startsWith("观山路公共停车场|"));
		// The list stays on screen: a late grant does not switch back to the map tab.
		assertTrue(list.isShown());
	}

	@Test
	public void nearbyFilterShowsEmptierLotsOrLotsWithACarWash() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		BaiduMap map = map(main);
		Host.waitFor(() -> lots(map).containsKey(GUANSHAN));
		// filter() opens the filter popup and picks the choice. The nearly full lot (8 of 120
		// free) must drop out.
		filter(main, R.id.tv_more_empty);
		Host.waitFor(() -> !lots(map).containsKey(GUANSHAN));
		// After the filter, each remaining marker must carry the "empty" icon.
		for (Marker m : lots(map).values()) {
			assertEquals(R.mipmap.icon_status_kong, icon(m));
		}
		assertTrue(lots(map).containsKey(CIVIC));
		// The car-wash filter brings the nearly full lot back and drops a lot without a wash, so
		// the two filters are not combined.
		filter(main, R.id.tv_has_wash_shop);
		Host.waitFor(() -> !lots(map).containsKey(QINGSHU) && lots(map).containsKey(GUANSHAN));
		assertTrue(lots(map).containsKey(JINKUI));
		filter(main, R.id.tv_all);
		// 全部 restores the lots that either filter hid.
		Host.waitFor(() -> lots(map).containsKey(QINGSHU) && lots(map).containsKey(JINKUI));
	}

	@Test
	public void lookingUpAPlaceOrPanningShowsTheLotsThere() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		BaiduMap map = map(main);
		Host.waitFor(() -> lots(map).containsKey(CIVIC));
		// Focusing the address opens a popup with its own field. The typing below goes into the
		// popup's field, not the activity's.
		main.findViewById(R.id.edt_current_location).requestFocus();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText field = (EditText) popup.getContentView().findViewById(R.id.edt_current_location);
		field.setText("火星");
		// A place with no match shows the no-result text instead of leaving the old list.
		Host.waitFor(() -> find(popup.getContentView(), "未搜索到结果") != null);
		field.setText("三阳");
		Host.waitFor(() -> find(popup.getContentView(), "梁溪区三阳广场") != null);
		// an emptied field is not looked up
		popup.getContentView().findViewById(R.id.iv_clear).performClick();
		// Runs the main looper's pending work, so a lookup posted for the empty text would already
		// have shown its results before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", field.getText().toString());
		assertNull(find(popup.getContentView(), "梁溪区崇安寺"));
		// Picking a suggestion closes the popup and moves the map there.
		find(popup.getContentView(), "梁溪区三阳广场").performClick();
		// the map moved there loads once more: its progress dialog goes with the last reply
		Host.waitFor(() -> lots(map).containsKey(SANYANG) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(lots(map).containsKey(CIVIC));
		assertFalse(popup.isShowing());

		// Pans the map from code. The lots and the address must follow the new centre without any
		// tap.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.5478, 120.362)));
		Host.waitFor(() -> lots(map).containsKey(NEW_DISTRICT));
		assertFalse(lots(map).containsKey(SANYANG));
		assertEquals("当前位置：无锡市新吴区长江路", text(main, R.id.edt_current_location));
		// a route from there starts where the phone is
		map.performMarkerClick(lots(map).get(NEW_DISTRICT));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_navi).performClick();
		Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The route starts at the phone's location, not at the panned map centre.
		assertEquals(31.49, navi.getDoubleExtra("s_lat", 0), 1e-9);
		assertEquals(120.31, navi.getDoubleExtra("s_lon", 0), 1e-9);
	}

	@Test
	public void markerCardOpensTheLotNavigationOrTheDialer() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		BaiduMap map = map(main);
		Host.waitFor(() -> lots(map).containsKey(CIVIC));
		// performMarkerClick returns true only when a listener handled the click. The card is then
		// the latest popup window.
		assertTrue(map.performMarkerClick(lots(map).get(CIVIC)));
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("无锡市民中心地下停车场", text(card, R.id.tv_name));
		assertEquals("收费", text(card, R.id.tv_price_status));
		assertEquals("00:00-24:00", text(card, R.id.tv_time));
		assertEquals("观山路1号市民中心B1层", text(card, R.id.tv_address));
		assertEquals("296m", text(card, R.id.tv_distance));
		assertEquals("总车位：800　剩余：未知", text(card, R.id.tv_prompt));

		card.findViewById(R.id.iv_tel).performClick();
		// The dial intent is started by the activity, but the navigation intent below is started
		// through the application. Each is read from the shadow of whatever started it.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0510-85300001", dial.getDataString());

		card.findViewById(R.id.btn_navi).performClick();
		Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(31.4916, navi.getDoubleExtra("e_lat", 0), 1e-9);
		assertEquals("观山路1号市民中心B1层", navi.getStringExtra("e_name"));
		assertEquals("无锡市滨湖区观山路", navi.getStringExtra("s_name"));

		// A tap on the card's body, away from its buttons, opens the lot's details.
		card.performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(ParkingInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(CIVIC, info.getStringExtra("parking_id"));
	}

	@Test
	public void parkingListShowsLotsNearMePageByPageWithFilters() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_parking).performClick();
		ListView list = (ListView) main.findViewById(R.id.list);
		Host.waitFor(() -> rows(list).size() == 5);
		assertEquals("当前位置：无锡市滨湖区观山路", text(main, R.id.tv_address));
		assertEquals("无锡市民中心地下停车场|收费|总车位：800　剩余：未知|观山路1号市民中心B1层|296m", rows(list).get(0));
		// A click on the footer loads the next page and appends five rows.
		main.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(list).size() == 10);
		assertTrue(rows(list).get(9).startsWith("和风路地下停车场|收费"));
		// locating again (a tap on the address header) starts over at page 1
		((View) main.findViewById(R.id.tv_address).getParent()).performClick();
		// The wait is for any change from ten rows. The next check then demands exactly one fresh
		// page.
		Host.waitFor(() -> rows(list).size() != 10);
		assertEquals(5, rows(list).size());
		main.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(list).size() == 10);
		// Host.pull pulls the list down, which reloads page 1 and replaces the ten rows.
		Host.pull(list);
		Host.waitFor(() -> rows(list).size() == 5);
		// Each phase repeats this check, so the filters are tested both for what they list and for
		// what each row opens.
		rowsOpenTheirLots(main, list);

		// The type filter 空位多 reorders and narrows the list. Row 1 and row 4 pin the expected
		// order.
		choose(main, R.id.ll_park_type, "空位多");
		Host.waitFor(() -> rows(list).get(1).startsWith("清舒道地面停车场|收费"));
		assertTrue(rows(list).get(4).startsWith("金石路停车场|免费"));
		rowsOpenTheirLots(main, list);
		choose(main, R.id.ll_park_type, "有洗车店");
		Host.waitFor(() -> rows(list).get(4).startsWith("尚贤河湿地公园停车场|免费"));
		assertTrue(rows(list).get(3).startsWith("太湖新城文化中心停车场|收费"));
		rowsOpenTheirLots(main, list);
		// Resets the type filter first, so the state filter below is tested on its own.
		choose(main, R.id.ll_park_type, "全部");
		choose(main, R.id.ll_park_state, "免费");
		Host.waitFor(() -> rows(list).get(0).startsWith("观山路公共停车场|免费"));
		for (String row : rows(list)) {
			assertTrue(row, row.contains("|免费|"));
		}
		rowsOpenTheirLots(main, list);
		// Areas combine with the free filter chosen earlier, which leaves one row in 梁溪区.
		choose(main, R.id.ll_park_area, "梁溪区");
		Host.waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("太湖广场停车场|免费"));
		rowsOpenTheirLots(main, list);
		// The empty prompt stays hidden while there are rows. The area with no free lots then
		// shows it.
		assertEquals(View.GONE, main.findViewById(R.id.pv_prompt).getVisibility());
		choose(main, R.id.ll_park_area, "惠山区");
		Host.waitFor(() -> rows(list).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pv_prompt).getVisibility());
	}

	/** Each row opens the details of the parking lot it names. */
	private static void rowsOpenTheirLots(Activity main, ListView list) {
		// The rows are read once up front. Item clicks only start intents and do not reload the
		// list.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// performItemClick counts header views in its positions, but rows() skips them, so the
			// header count is added.
			list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
			Intent info = shadowOf(main).getNextStartedActivity();
			assertEquals(ParkingInfoActivity.class.getName(), info.getComponent().getClassName());
			// The expected name comes from the server record that the opened id points to, not
			// from the row itself.
			JsonObject lot = Host.server().find("merchants", "id", info.getStringExtra("parking_id"));
			// Every row in these lists must open a record whose sdlx is "01"; a row that opened a
			// record of any other kind fails here.
			assertEquals("01", lot.get("sdlx").getAsString());
			// The "|" after the name stops a shorter lot name from matching a longer one that
			// begins with it.
			assertTrue(rows.get(i), rows.get(i).startsWith(lot.get("name").getAsString() + "|"));
		}
	}

	@Test
	public void areaFilterNamesComeFromTheServerAndAreKeptForAnHour() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_parking).performClick();
		ListView list = (ListView) main.findViewById(R.id.list);
		Host.waitFor(() -> rows(list).size() == 5);
		// The area names listed after the first load are the server's, with 全部 in front.
		assertEquals(Arrays.asList("全部", "梁溪区", "锡山区", "惠山区", "滨湖区", "新吴区"), areas(main));
		JsonObject added = new JsonObject();
		added.addProperty("city", "无锡市");
		added.addProperty("area", "经开区");
		// Adds an area on the server. The app should not see it until its cached names are over an
		// hour old.
		Host.server().list("areas").add(added);
		// The finally removes the added area even if a wait times out, so later tests see the
		// seeded list.
		try {
			View header = (View) main.findViewById(R.id.tv_address).getParent();
			// A tap on the address header locates again, which reloads the list and may fetch the
			// areas.
			header.performClick();
			long until = System.currentTimeMillis() + 500;
			// Gives any reload half a second of wall time. The area must still be missing because
			// the cached names are younger than an hour.
			Host.waitFor(() -> System.currentTimeMillis() > until);
			assertFalse(areas(main).contains("经开区"));
			// an hour later
			for (File f : main.getCacheDir().listFiles()) {
				// Backdates every cache file by 61 minutes, past the hour. setLastModified returns
				// false when it fails, so the assertion makes sure the age really changed.
				assertTrue(f.setLastModified(System.currentTimeMillis() - 61 * 60000L));
			}
			header.performClick();
			// The next locate fetches the names afresh and so lists the new area.
			Host.waitFor(() -> areas(main).contains("经开区"));
		} finally {
			Host.server().list("areas").remove(added);
		}
	}

	@Test
	public void keywordSearchFindsLotsAndMerchants() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_parking).performClick();
		// right_fl on the parking tab opens search. The test builds SearchActivity from the
		// captured intent, as the system would.
		main.findViewById(R.id.right_fl).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.ll_parking);
		search(search, "观山路");
		Host.waitFor(() -> rows(list).size() == 5);
		// Merchants and lots are mixed in one list. Merchant rows show a phone number and no price
		// status.
		assertEquals("车之家洗车(观山路店)|电话：0510-85100001|观山路66号|73m", rows(list).get(0));
		assertEquals("无锡市民中心地下停车场|收费|总车位：800　剩余：未知|观山路1号市民中心B1层|296m", rows(list).get(1));
		assertEquals("太湖船菜馆|电话：0510-85100011|观山路18号|470m", rows(list).get(3));
		// The row view comes from the adapter. tap() climbs from the phone text to its nearest
		// clickable parent, which dials.
		tap(find(list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list), "电话：0510-85100011"));
		Intent dial = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0510-85100011", dial.getDataString());
		// The first row is a merchant, so it opens the business page with merchant_id.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("AE0220160517000022602", shop.getStringExtra("merchant_id"));
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals(CIVIC, shadowOf(search).getNextStartedActivity().getStringExtra("parking_id"));

		// Kept to tell the new search's rows from the old ones, since both lists have five rows.
		final List<String> before = rows(list);
		search(search, "停车场");
		Host.waitFor(() -> rows(list).size() == 5 && !rows(list).equals(before));
		search.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(list).size() == 10);
		// a pull without a network ends, and a later pull loads page 1 again
		System.setProperty("http.proxyPort", "1");
		ConnectionPool.getDefault().evictAll();
		try {
			Host.pull(list);
			assertEquals("正在刷新", text(search, R.id.xlistview_header_hint));
			// Even when the load fails, the header goes back to its idle hint.
			Host.waitFor(() -> text(search, R.id.xlistview_header_hint).equals("下拉刷新"));
		} finally {
			// Runs even when the refresh assertions fail.
			Host.server();
		}
		// A failed refresh keeps the ten rows already shown.
		assertEquals(10, rows(list).size());
		Host.pull(list);
		Host.waitFor(() -> rows(list).size() == 5);
		search(search, "火星");
		// A key with no match empties the list and shows the prompt.
		Host.waitFor(() -> rows(list).isEmpty());
		assertEquals(View.VISIBLE, search.findViewById(R.id.pv_prompt).getVisibility());
	}

	@Test
	public void searchHistoryIsKeptReusedAndCleared() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.ll_parking);
		search(search, "观山路");
		// The spaces around the key are trimmed: the history holds plain 三阳.
		search(search, " 三阳 ");
		search(search, "观山路");
		// A blank key is not stored. The wait then lets the replies to the earlier searches settle
		// before the activity is replaced.
		search(search, "");
		Host.waitFor(() -> rows(list).size() == 5);
		// A new activity reads the history back from storage, not from the old screen.
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup history = (ViewGroup) search.findViewById(R.id.ll_history);
		// Two entries: the repeated key did not add a third, and the blank one added none.
		assertEquals(2, history.getChildCount());
		assertEquals("三阳", text(history.getChildAt(1), R.id.tv_content));
		ListView again = (ListView) search.findViewById(R.id.ll_parking);
		search(search, "停车场");
		Host.waitFor(() -> rows(again).size() == 5);
		assertEquals(3, history.getChildCount());
		// A tap on a history entry searches it again and puts it in the key field. The entry
		// already exists, so the count stays three.
		tap(find(history, "三阳"));
		Host.waitFor(() -> rows(again).size() == 2);
		assertTrue(rows(again).get(0).startsWith("三阳广场影城"));
		assertEquals("三阳", text(search, R.id.ed_key));
		assertEquals(3, history.getChildCount());
		// Clearing hides the whole history section. The new activity below shows that the clearing
		// was stored.
		search.findViewById(R.id.tv_clear).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.ll_history_parent).getVisibility());
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, search.findViewById(R.id.ll_history_parent).getVisibility());
	}

	@Test
	public void lotDetailsShowTheLotAndItsCarWashes() {
		// lot() waits until the name has arrived, so every field is filled by then.
		ParkingInfoActivity info = lot(CIVIC);
		assertEquals("无锡市民中心地下停车场", text(info, R.id.tv_name));
		assertEquals("收费", text(info, R.id.tv_price_status));
		assertEquals("00:00-24:00", text(info, R.id.tv_time));
		assertEquals("总车位：800　剩余：未知", text(info, R.id.tv_prompt));
		assertEquals("观山路1号市民中心B1层", text(info, R.id.tv_address));
		assertEquals("首小时5元，之后每小时2元，全天封顶30元", text(info, R.id.tv_price));
		assertEquals("0510-85300001", text(info, R.id.tv_tel));
		assertEquals("296m", text(info, R.id.tv_distance));
		// The seeded user keeps no favourites, so the plain icon shows.
		assertEquals(R.mipmap.icon_favorite, favouriteIcon(info));
		ViewGroup banner = (ViewGroup) info.findViewById(R.id.convenientBanner);
		// The banner's first child is its ViewPager, and the adapter count is the number of
		// photos.
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		// the car wash near the lot, with its first goods
		ViewGroup washes = (ViewGroup) info.findViewById(R.id.ll_car_wash_list);
		assertEquals(1, washes.getChildCount());
		StringBuilder wash = new StringBuilder();
		// texts() reads the whole car-wash card, including its goods, in view order.
		texts(washes.getChildAt(0), wash);
		assertEquals(" [车之家洗车(观山路店)] [电话：0510-85100001] [观山路66号] [08:30-20:00] [73m] [门店图片]"
				+ " [普通洗车(轿车)] [¥25.00] [次数型] [已售1280] [精致洗车(SUV)] [¥35.00] [次数型] [已售860]"
				+ " [洗车10次卡] [¥200.00] [次数型] [已售312]", wash.toString());
		tap(find(washes, "车之家洗车(观山路店)"));
		assertEquals("AE0220160517000022602", shadowOf(info).getNextStartedActivity().getStringExtra("merchant_id"));
		// A goods line opens its own detail page, not the merchant's.
		tap(find(washes, "精致洗车(SUV)"));
		Intent goods = shadowOf(info).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("SP201605170002", goods.getStringExtra("commodity_id"));
	}

	@Test
	public void priceInformationOfALot() {
		ParkingInfoActivity info = lot(CIVIC);
		info.findViewById(R.id.ll_price).performClick();
		Intent price = shadowOf(info).getNextStartedActivity();
		// The controller is kept because recreate() must be called on it.
		ActivityController<PriceInfoActivity> priceInfo = Robolectric.buildActivity(PriceInfoActivity.class, price).setup();
		assertEquals("首小时5元，之后每小时2元，全天封顶30元", text(priceInfo.get(), R.id.tv_price_info));
		// a rotation keeps it
		assertEquals("首小时5元，之后每小时2元，全天封顶30元", text(priceInfo.recreate().get(), R.id.tv_price_info));
	}

	@Test
	public void lotOnAMapAndAMapWithoutAPlace() {
		ParkingInfoActivity info = lot(CIVIC);
		info.findViewById(R.id.ll_address).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		// shown again after a rotation
		MapViewActivity mapView = Robolectric.buildActivity(MapViewActivity.class, intent).setup().recreate().get();
		BaiduMap map = map(mapView);
		// The only overlay is the lot marker, so there is no marker for the phone here.
		assertEquals(1, map.getOverlays().size());
		assertEquals(31.4916, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(120.3125, map.getMapStatus().target.longitude, 1e-9);
		// The map opens at zoom 18.
		assertEquals(18f, map.getMapStatus().zoom, 0);
		assertEquals("无锡市民中心地下停车场", text(mapView, R.id.title));
		assertEquals("观山路1号市民中心B1层", text(mapView.findViewById(R.id.mv_map), R.id.tv_address));
		mapView.findViewById(R.id.tv_navi).performClick();
		Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectNaviActivity.class.getName(), navi.getComponent().getClassName());

		// Only an address, without the place's coordinates.
		intent = new Intent().putExtra("address", "观山路1号市民中心B1层");
		// create() alone is enough, since the activity refuses and finishes during onCreate.
		MapViewActivity empty = Robolectric.buildActivity(MapViewActivity.class, intent).create().get();
		assertEquals("没有传入必要参数", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void navigationListsTheInstalledMapAppsAndOpensTheChosenOne() {
		// byDefault adds CATEGORY_DEFAULT. Android resolves implicit startActivity intents only to
		// activities in that category.
		installMapApp("com.autonavi.minimap", "高德地图", true);
		installMapApp("com.baidu.BaiduMap", "百度地图", true);
		// one that no implicit intent can start is not offered
		installMapApp("com.example.atlas", "地图册", false);
		ParkingInfoActivity info = lot(CIVIC);
		info.findViewById(R.id.btn_navi).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SelectNaviActivity select = Robolectric.buildActivity(SelectNaviActivity.class, intent).setup().get();
		// The chooser's list has no id to look up, so it is found as the first ListView under the
		// decor view.
		ListView apps = find(select.getWindow().getDecorView(), ListView.class);
		assertEquals(2, apps.getCount());
		assertEquals("高德地图", text(apps.getAdapter().getView(0, null, apps), R.id.tv_name));
		assertEquals("百度地图", text(apps.getAdapter().getView(1, null, apps), R.id.tv_name));
		// The first entry opens AMap through its own URI scheme, with the lot's coordinates and
		// address as the place name.
		apps.performItemClick(null, 0, 0);
		Intent amap = shadowOf(select).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		assertTrue(amap.getDataString(), amap.getDataString().matches(
				"androidamap://viewMap\\?sourceApplication=停车助手&lat=31\\.48\\d+&lon=120\\.30\\d+&poiname=观山路1号市民中心B1层&dev=0"));
		// The chooser finishes once it has launched an app.
		assertTrue(select.isFinishing());

		// Built again because the first chooser has finished.
		select = Robolectric.buildActivity(SelectNaviActivity.class, intent).setup().get();
		apps = find(select.getWindow().getDecorView(), ListView.class);
		apps.performItemClick(null, 1, 1);
		Intent baidu = shadowOf(select).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// Baidu Map gets a plain geo: URI carrying only the coordinates.
		assertTrue(baidu.getDataString(), baidu.getDataString().matches("geo:31\\.48\\d+,120\\.30\\d+"));
	}

	@Test
	public void photosOpenFullScreenWithTheirNumber() {
		ParkingInfoActivity info = lot(CIVIC);
		info.findViewById(R.id.btn_to_shop).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		StorePhotosActivity photos = Robolectric.buildActivity(StorePhotosActivity.class, intent).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.gv_store_photos);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, photos.findViewById(R.id.pv_prompt).getVisibility());
		// Position 1 is the second photo. The pager numbers pages from 1, so it shows "2" of "3".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent show = shadowOf(photos).getNextStartedActivity();
		ShowImageActivity pager = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		assertEquals("2", text(pager, R.id.tv_current_page));
		assertEquals("3", text(pager, R.id.tv_total_page));
		((ViewPager) pager.findViewById(R.id.vp_show_image)).setCurrentItem(2);
		assertEquals("3", text(pager, R.id.tv_current_page));

		// Started without an intent, the photos page has no lot and shows its empty prompt.
		StorePhotosActivity none = Robolectric.buildActivity(StorePhotosActivity.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.pv_prompt).getVisibility());
	}

	@Test
	public void favouriteALotAfterLoggingInThenUnfavouriteIt() {
		JsonObject user = Host.server().find("users", "phoneNum", "13912345678");
		// Cleared here as well so the first tap really adds rather than removes.
		user.remove("favorites");
		ParkingInfoActivity info = lot(SANYANG);
		// right_fl is the favourite button. With no one logged in it starts the login for a result
		// instead of saving.
		info.findViewById(R.id.right_fl).performClick();
		ShadowActivity.IntentForResult login = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Host.login() logs the user in, and the RESULT_OK below tells the lot page to go on with
		// the favourite.
		Host.login();
		shadowOf(info).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Host.waitFor(() -> "收藏成功".equals(toast()));
		assertEquals(R.mipmap.icon_favorite_already, favouriteIcon(info));
		// The favourite reaches the user's record on the server, read through the same JsonObject.
		assertEquals(SANYANG, user.getAsJsonArray("favorites").get(0).getAsString());

		// A second tap while favourited removes it and brings back the plain icon.
		info.findViewById(R.id.right_fl).performClick();
		Host.waitFor(() -> "取消收藏成功".equals(toast()));
		assertEquals(R.mipmap.icon_favorite, favouriteIcon(info));
		assertEquals(0, user.getAsJsonArray("favorites").size());
	}

	@Test
	public void favouriteWithAnExpiredSessionAsksToLogInAgain() {
		Login user = Host.login();
		// Written back so the next request carries the changed token.
		user.setToken("expired");
		AppConfig.writeUser(user);
		ParkingInfoActivity info = lot(JINKUI);
		info.findViewById(R.id.right_fl).performClick();
		Host.waitFor(() -> "请重新登录".equals(toast()));
		// The rejected session also clears the stored user.
		assertNull(AppConfig.readUser());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen gets the server's error code through the error_code extra.
		assertEquals("10008", login.getStringExtra("error_code"));
		// The favourite failed, so the icon is unchanged.
		assertEquals(R.mipmap.icon_favorite, favouriteIcon(info));
	}

	@Test
	public void favouritesInFiveTabs() {
		// Seven favourites, four lots and three merchants. The first page holds five.
		CollectionActivity collection = favourites(CIVIC, GUANSHAN, JINKUI, SANYANG, "AE0220160517000022602",
				"AE0320160517000030001", "AE0420160517000040001").get();
		assertEquals("编辑", text(collection, R.id.right_btn));
		// newest first
		assertEquals("太湖新城影城|电话：0510-85100021|金融一街8号|940m", rows(shown(collection)).get(0));
		// The footer loads the last two, giving seven in all.
		shown(collection).findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(shown(collection)).size() == 7);
		TabLayout tabs = (TabLayout) collection.findViewById(R.id.tl_tabs);
		tabs.getTabAt(1).select();
		// Tab 1 lists only the four lots, newest first, so the oldest, CIVIC, comes last.
		Host.waitFor(() -> rows(shown(collection)).size() == 4);
		assertEquals("无锡市民中心地下停车场|收费|总车位：800　剩余：未知|观山路1号市民中心B1层|296m", rows(shown(collection)).get(3));
		// Indexed by tab number. Tabs 0 and 1 list more than one row, so their slots are null and
		// the loop starts at 2.
		String[] single = {null, null, "车之家洗车(观山路店)", "太湖船菜馆", "太湖新城影城"};
		for (int tab = 2; tab < 5; tab++) {
			tabs.getTabAt(tab).select();
			// Copied to a local so the lambda captures a value that does not change.
			String name = single[tab];
			Host.waitFor(() -> rows(shown(collection)).size() == 1 && rows(shown(collection)).get(0).startsWith(name));
		}
		// back on 全部 the list starts over
		tabs.getTabAt(0).select();
		Host.waitFor(() -> rows(shown(collection)).size() == 5);
		ListView list = shown(collection);
		// The first row is the newest favourite, the last id given.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent shop = shadowOf(collection).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("AE0420160517000040001", shop.getStringExtra("merchant_id"));
		// unfavourited on its page: the list is reloaded on return
		Host.server().find("users", "phoneNum", "13912345678").getAsJsonArray("favorites").remove(6);
		// The returned result makes the list reload from page 1 without the removed merchant.
		shadowOf(collection).receiveResult(shop, Activity.RESULT_OK, null);
		Host.waitFor(() -> rows(list).get(0).startsWith("太湖船菜馆"));
		assertEquals(5, rows(list).size());
	}

	@Test
	public void removingAFavouriteInEditMode() {
		// rotated first: the pager takes its pages back from the fragment manager
		ActivityController<CollectionActivity> rotated = favourites(CIVIC, JINKUI);
		// The page fragments restored by the fragment manager must still be found and loaded.
		rotated.recreate();
		CollectionActivity collection = rotated.get();
		// the page shown again hides the edit button until its reload, the last, lists it
		Host.waitFor(() -> shown(collection) != null && rows(shown(collection)).size() == 2
				&& collection.findViewById(R.id.right_btn).getVisibility() == View.VISIBLE);
		// right_fl toggles edit mode, and the button reads 完成 while editing.
		collection.findViewById(R.id.right_fl).performClick();
		assertEquals("完成", text(collection, R.id.right_btn));
		ListView list = shown(collection);
		// In edit mode each row ends with a 删除 button. Row 0 is JINKUI, the newer of the two.
		assertEquals("金匮公园停车场|收费|总车位：150　剩余：未知|金匮路金匮公园南门|1.0km|删除", rows(list).get(0));
		// The delete is pressed on a row view freshly built by the adapter, not on the one on
		// screen.
		find(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "删除").performClick();
		Host.waitFor(() -> rows(list).size() == 1);
		assertEquals("取消收藏成功", toast());
		JsonArray held = Host.server().find("users", "phoneNum", "13912345678").getAsJsonArray("favorites");
		// Only the deleted id leaves the server's list, and the other favourite stays.
		assertEquals(1, held.size());
		assertEquals(CIVIC, held.get(0).getAsString());
		collection.findViewById(R.id.right_fl).performClick();
		assertEquals("编辑", text(collection, R.id.right_btn));
		// After leaving edit mode the rows lose their delete buttons.
		assertFalse(rows(list).get(0).endsWith("删除"));
		// the last one gone: the empty prompt, no edit button
		collection.findViewById(R.id.right_fl).performClick();
		find(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "删除").performClick();
		Host.waitFor(() -> rows(list).isEmpty());
		// The empty prompt sits next to the list in its page, so it is looked up from the list's
		// parent.
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.pv_all_orders).getVisibility());
		assertEquals(View.GONE, collection.findViewById(R.id.right_btn).getVisibility());
	}

	// ---- helpers

	/** The texts of each row the list shows, joined by |. */
	private static List<String> rows(ListView list) {
		// One string per item of the wrapped adapter. Header and footer views are left out.
		List<String> rows = new ArrayList<>();
		// Each ListView here is expected to wrap its adapter in a HeaderViewListAdapter, since it
		// has headers. Any other adapter would fail this cast.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder texts = new StringBuilder();
			// Each row view is built fresh with no convertView, so the text matches what the
			// adapter binds for that position.
			texts(adapter.getView(i, null, list), texts);
			// texts() gives " [A] [B]". The substring drops the leading " [" and the last "]", and
			// the replace turns "] [" into "|", which gives "A|B". A row with no text would make
			// substring throw.
			rows.add(texts.substring(2, texts.length() - 1).replace("] [", "|"));
		}
		return rows;
	}

	/** Logs in the seeded user who keeps these favourites (oldest first) and opens them as the Mine tab does. */
	private static ActivityController<CollectionActivity> favourites(String... ids) {
		// The order of the ids is the order stored on the server, which the list shows newest
		// first.
		JsonArray favourites = new JsonArray();
		for (String id : ids) {
			favourites.add(id);
		}
		// add() replaces any earlier favorites member of the seeded user.
		Host.server().find("users", "phoneNum", "13912345678").add("favorites", favourites);
		Host.login();
		ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
		CollectionActivity collection = controller.get();
		// Waits for the first page, which holds at most five rows, so two ids wait for two rows
		// and seven wait for five.
		Host.waitFor(() -> shown(collection) != null && rows(shown(collection)).size() == Math.min(ids.length, 5));
		return controller;
	}

	/** The list of the collection tab on screen. */
	private static ListView shown(FragmentActivity activity) {
		// The pager marks only the page on screen with the user-visible hint. A page whose view is
		// not built yet is skipped.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getUserVisibleHint() && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.xlv_all_orders);
			}
		}
		// Null while no visible page has its view yet. The callers' waits treat that as not ready.
		return null;
	}

	/** The entries of the parking list's area filter. */
	private static List<String> areas(Activity main) {
		main.findViewById(R.id.ll_park_area).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup content = (ViewGroup) popup.getContentView().findViewById(R.id.content);
		List<String> areas = new ArrayList<>();
		// Only every second child is read, since the entries sit at the even indexes.
		for (int i = 0; i < content.getChildCount(); i += 2) {
			areas.add(((TextView) content.getChildAt(i)).getText().toString());
		}
		// Dismissed so the next call opens the popup afresh and reads it as the latest popup
		// window.
		popup.dismiss();
		return areas;
	}

	/** Types the key and presses the keyboard's search key. */
	private static void search(SearchActivity search, String key) {
		EditText field = (EditText) search.findViewById(R.id.ed_key);
		field.setText(key);
		// Calls the field's editor action as the keyboard's search key would, which sends the
		// search.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The lot's page, opened as a list row opens it, after its details have arrived. */
	private static ParkingInfoActivity lot(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingInfoActivity.class).putExtra("parking_id", id);
		ParkingInfoActivity info = Robolectric.buildActivity(ParkingInfoActivity.class, intent).setup().get();
		// An empty name means the lot's details have not arrived yet.
		Host.waitFor(() -> text(info, R.id.tv_name).length() > 0);
		return info;
	}

	private static int favouriteIcon(Activity activity) {
		// The resource id the favourite icon's drawable was created from. It tells the plain icon
		// from the 'already' icon.
		return shadowOf(((ImageView) activity.findViewById(R.id.right_img)).getDrawable()).getCreatedFromResId();
	}

	/** Installs an app whose map screen opens geo: links, as a phone's package manager knows it; byDefault: in the default category. */
	private static void installMapApp(String pkg, String label, boolean byDefault) {
		PackageInfo app = new PackageInfo();
		app.packageName = pkg;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = pkg;
		app.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(app);
		// One activity per app is enough for the chooser to find it by the geo scheme.
		ComponentName map = new ComponentName(pkg, pkg + ".MapActivity");
		pm.addActivityIfNotPresent(map);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		if (byDefault) {
			geo.addCategory(Intent.CATEGORY_DEFAULT);
		}
		// Only the scheme is set, so any geo: URI matches.
		geo.addDataScheme("geo");
		pm.addIntentFilterForActivity(map, geo);
	}

	/** A finger on the view: the nearest clickable view from it up takes the tap. */
	private static void tap(View view) {
		// A child text view is often not clickable itself, so the tap goes to the row or card
		// holding it. The view must be clickable or have a clickable ancestor.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that checks the root first, then each child in order. The first match
		// wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens a filter of the parking list and picks an entry. */
	private static void choose(Activity main, int filter, String entry) {
		main.findViewById(filter).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The entry is picked by its exact text, so the filters are driven by what the user reads.
		find(popup.getContentView(), entry).performClick();
		// Picking an entry must also close the popup.
		assertFalse(popup.isShowing());
	}

	/** The texts of the visible text views under view, each as " [text]". */
	static void texts(View view, StringBuilder texts) {
		// An invisible or gone view hides its whole subtree, so none of its texts are read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews too, so their labels appear in the output. Empty
		// texts add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.mv_map)).getMap();
	}

	/** The lot markers on the map by lot id. */
	private static Map<String, Marker> lots(BaiduMap map) {
		Map<String, Marker> lots = new LinkedHashMap<>();
		for (Overlay o : map.getOverlays()) {
			// Only lot markers carry extra info, under the key "parking".
			if (o.getExtraInfo() != null) {
				// The LinkedHashMap keeps overlay order. A second marker with the same id replaces
				// the first one's value.
				lots.put(((ParkingEntity) o.getExtraInfo().get("parking")).getId(), (Marker) o);
			}
		}
		return lots;
	}

	private static int icon(Marker marker) {
		// The bitmap the marker was given, traced back to the resource it came from.
		return shadowOf(marker.getIcon().getBitmap()).getCreatedFromResId();
	}

	private static void filter(Activity main, int choice) {
		// The filter popup opens from the Nearby tab's filter icon. The choice is picked by id,
		// not by text.
		main.findViewById(R.id.iv_nearby_filtrate).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(choice).performClick();
		assertFalse(popup.isShowing());
	}

	/** The first view under root whose text is exactly this. */
	private static View find(View root, String text) {
		// Matches the whole text only, so "三阳" does not match "梁溪区三阳广场".
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
