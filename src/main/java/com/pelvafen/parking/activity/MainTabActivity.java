/*
 * Main screen holding four tabs (nearby, parking list, car wash, mine). Each tab's fragment is
 * created on first selection, kept in a SparseArray keyed by tab index, and shown or hidden
 * through the fragment manager. On Android M and later, onCreate first requests any missing
 * storage and location permissions, and the first tab is then selected from the permission result
 * instead. The screen also checks for a new app version at most once every four hours. It handles
 * the gallery, camera and crop results of the avatar flow and passes the final image path to the
 * mine tab.
 */
package com.pelvafen.parking.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RadioGroup;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragmentActivity;
import com.pelvafen.parking.activity.fragment.CarWashFragment;
import com.pelvafen.parking.activity.fragment.MineFragment;
import com.pelvafen.parking.activity.fragment.NearbyFragment;
import com.pelvafen.parking.activity.fragment.ParkingFragment;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.VersionController;
import com.pelvafen.parking.entity.CheckVersion;
import com.pelvafen.parking.util.ImageManager;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.pelvafen.parking.util.SharePrefsHelper;
import com.pelvafen.parking.util.VersionUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 主Tab界面
 *
 */
public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private final int TAB_COUNT = 4;
	/**
	 * Tab indices double as keys in mapFragment and, through String.valueOf, as fragment tags.
	 */
	private static final int TAB_NEARBY = 0;
	private static final int TAB_PARKING_LIST = 1;
	private static final int TAB_CAR_WASH = 2;
	private static final int TAB_MINE = 3;
	private VersionController mVersionController;
	/**
	 * Request codes handled in onActivityResult: gallery and camera results lead to a crop, and
	 * the crop result updates the avatar.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 210;
	private RadioGroup radioGroup_main;
	/**
	 * Index of the tab currently shown. It stays -1 until the first tab appears, which lets
	 * onRequestPermissionsResult tell onCreate's request apart from later ones.
	 */
	private int mTargetTab = -1;
	private SparseArray<Fragment> mapFragment = new SparseArray<>(TAB_COUNT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		radioGroup_main = (RadioGroup) findViewById(R.id.radioGroup_main);
		radioGroup_main.setOnCheckedChangeListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 在创建的时候先判断是否已经拥有了该权限

			//创建一个权限列表，把需要使用而没用授权的的权限存放在这里
			ArrayList<String> permissionList = new ArrayList<>();

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				// Fine location is requested only along with coarse, when coarse is missing.
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if (permissionList.size() > 0) {
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_EXTERNAL_STORAGE_PERMISSION);
				// Returning here leaves tab selection to onRequestPermissionsResult, and
				// checkVersion is then not called in this onCreate.
				return;
			}

		}

		// Checking the radio button fires onCheckedChanged, which shows the nearby tab.
		radioGroup_main.check(R.id.tab_nearby);

		// 检查版本
		checkVersion();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Before any tab is shown this answers onCreate's request (the first tab is then selected,
		// whatever the grant results are); later answers belong to the shown tab's location request.
		if (mTargetTab < 0) {
			radioGroup_main.check(R.id.tab_nearby);
		} else {
			mapFragment.get(mTargetTab).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null for an index outside the four tab constants.
	 */
	private Fragment newFragment(int tab) {
		Fragment fragment = null;
		switch (tab) {
		case TAB_NEARBY:
			fragment = NearbyFragment.newInstance();
			break;
		case TAB_PARKING_LIST:
			fragment = ParkingFragment.newInstance();
			break;
		case TAB_CAR_WASH:
			fragment = CarWashFragment.newInstance();
			break;
		case TAB_MINE:
			fragment = MineFragment.newInstance();
			break;
		}
		return fragment;
	}

	private void showFragment(int tab) {
		// Selecting the tab already shown does nothing.
		if (mTargetTab != tab) {
			mTargetTab = tab;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (mapFragment.get(tab) == null) {
				// A recreated screen gets its tabs back from the fragment manager, by tag.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
				if (fragment == null) {
					fragment = newFragment(tab);
					transaction.add(R.id.content, fragment, String.valueOf(tab));
				}
				mapFragment.put(tab, fragment);
			}
			// Only fragments whose user-visible hint is true are hidden, so the hint must be kept
			// in step with visibility, as done below.
			for (int i = 0; i < mapFragment.size(); i++) {
				int key = mapFragment.keyAt(i);
				if (key != tab && mapFragment.get(key) != null && mapFragment.get(key).getUserVisibleHint()) {
					mapFragment.get(key).setUserVisibleHint(false);
					transaction.hide(mapFragment.get(key));
				}
			}
			mapFragment.get(tab).setUserVisibleHint(true);
			transaction.show(mapFragment.get(tab));
			// commitAllowingStateLoss avoids the exception a plain commit throws once state has
			// been saved. executePendingTransactions then applies the change at once.
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	private SharePrefsHelper mSharePrefsHelper;

	/**
	 * 检查版本
	 */
	private void checkVersion() {
		if (mSharePrefsHelper == null) {
			mSharePrefsHelper = new SharePrefsHelper(this, "temp_file");
		}
		// With no stored time the default 0 makes the difference huge, so the first run always
		// checks. Example: a dismissal saved three hours ago gives 10,800,000 ms, below the
		// 14,400,000 ms limit, so the check is skipped.
		long last_check_version = mSharePrefsHelper.getLong("temp_last_check_version", 0);
		long time = System.currentTimeMillis() - last_check_version;
		if (time >= 4 * 60 * 60 * 1000) {
			if (mVersionController == null) {
				mVersionController = new VersionController();
			}
			mVersionController.checkVersion(new BaseController.CommonUpdateViewAsyncCallback<CheckVersion>() {
				@Override
				public void onPostExecute(CheckVersion checkVersion) {
					// The update screen opens only when the response carries a download link.
					if (!TextUtils.isEmpty(checkVersion.getXzlj())) {
						Bundle bundle = new Bundle();
						bundle.putSerializable(CheckVersionActivity.ARGUMENT_CHECK_VERSION_ENTITY, checkVersion);
						startOtherActivity(CheckVersionActivity.class, bundle);
					}
				}

				@Override
				public void onException(Exception ie) {
					ie.printStackTrace();
				}
			}, PhoneStateUtil.getAppVersionName());
		}
	}

	@Override
	public void onBackPressed() {
		// On the nearby tab the fragment gets Back first; a true result means it consumed the
		// press.
		if (mTargetTab == TAB_NEARBY) {
			NearbyFragment fragment = (NearbyFragment) mapFragment.get(TAB_NEARBY);
			if (fragment != null && fragment.backPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_nearby:
			showFragment(TAB_NEARBY);
			break;
		case R.id.tab_parking:
			showFragment(TAB_PARKING_LIST);
			break;
		case R.id.tab_carwash:
			showFragment(TAB_CAR_WASH);
			break;
		case R.id.tab_mine:
			showFragment(TAB_MINE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				// A picked image is cropped to 500 by 500.
				ImageManager.getInstance().startActionCrop(this, data.getData(), 500, 500);
				break;
			// 从照相机获取
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// The camera result is read from the URI ImageManager keeps, not from the returned
				// intent.
				ImageManager.getInstance().startActionCrop(this,
						ImageManager.getInstance().getCropUri(), 500, 500);
				break;
			// 切图完成
			case REQUEST_CODE_GETIMAGE_BYCROP:
				if (data == null) {
					break;
				}
				// Before Honeycomb the cropped bitmap arrives in the "data" extra and is written
				// through getUploadTempFile. In every case the image is then decoded from
				// getProtraitPath().
				if (!VersionUtils.hasHoneycomb()) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap protraitBitmap = extras.getParcelable("data");
						ImageManager.getInstance().getUploadTempFile(this,protraitBitmap);
					}
				}
				Bitmap bitmap_newHead = BitmapFactory.decodeFile(ImageManager
						.getInstance().getProtraitPath());

				// 宽度超过1280时缩放后重新保存
				if (bitmap_newHead != null && bitmap_newHead.getWidth() > 1280) {
					try {
						Bitmap newBit = ImageManager.getInstance()
								.resizeBitmap(
										getApplicationContext(),
										bitmap_newHead,
										1280,
										ImageManager.getInstance()
												.getProtraitPath());
						ImageManager.getInstance().saveImageToSD(
								getApplicationContext(),
								ImageManager.getInstance().getProtraitPath(),
								newBit, 100);
						bitmap_newHead.recycle();
						newBit.recycle();
						System.gc();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ImageManager.getInstance().scanPhoto(this, ImageManager.getInstance().getProtraitPath());
				// The mine tab is updated only if its fragment has been created.
				if (mapFragment.get(TAB_MINE) != null) {
					((MineFragment) mapFragment.get(TAB_MINE)).updateAvatar(ImageManager.getInstance().getProtraitPath());
				}
				break;
			}
		}
	}
}
