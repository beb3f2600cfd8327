/*
 * Shows the details of one parking lot. The parking id comes from the launching intent or from
 * saved state, and the screen waits for a location fix before requesting the lot's detail with
 * that position and the stored user's token. The response fills a photo banner, the text fields
 * and a list of merchants with their commodity rows. The location listener starts the detail
 * request, and its callback hands the result to showInfo. parkingEntity stays null until that
 * result arrives, so the map, price, navigation and favorite taps do nothing before then. Favorite
 * and unfavorite send the user to login when no user is stored, then repeat the action from
 * onActivityResult after a successful login.
 */
package com.pelvafen.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.ConvenientBanner.PageIndicatorAlign;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.StorePhotosActivity;
import com.pelvafen.parking.activity.business.SubmitOrderActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.controller.ParkingController;
import com.pelvafen.parking.entity.CancelFavoriteMerchant;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.FavoriteMerchant;
import com.pelvafen.parking.entity.GetParkingDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.MerchantEntity;
import com.pelvafen.parking.entity.ParkingInfoEntity;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.MapNaviUtils;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.ObservableScrollView;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 停车场详情
 */
public class ParkingInfoActivity extends BaseActivity implements OnClickListener {

    /**
     * One key serves both the launching intent and the saved instance state, so the id is found on
     * first creation and after recreation.
     */
    public final static String ARG_PARKING_ID = "parking_id";

    private PublicTitleView plv_title;
    private ObservableScrollView scroll_view;
    private FrameLayout fl_title_bg;
    private ConvenientBanner convenientBanner;
    private TextView tv_name, tv_price_status, tv_prompt, tv_address,
            tv_distance, tv_price, tv_tel, tv_time;
    private LinearLayout ll_car_wash_list;

    private ParkingInfoEntity parkingEntity;
    private ParkingController mParkingController;
    private MerchantController mMerchantController;
    private String parkingId;
    private double mLat;
    private double mLon;
    /**
     * Request code matched in onActivityResult; its branch rebuilds an order from the returned
     * extras.
     */
    private static final int REQUEST_LOGIN = 2012;
    /**
     * Handed to LocationService together with this activity, so the permission result comes back
     * to onRequestPermissionsResult under this code.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;
    /**
     * The login result under this code or the next one repeats the favorite or the cancel action
     * that was interrupted by the login screen.
     */
    private final int REQUEST_LOGIN_FAVORITE = 2010;
    private final int REQUEST_LOGIN_FAVORITE_CANCEL = 2011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is set before super.onCreate and setContentView. On the same
        // API levels, init pushes the title bar down by the status bar height so content does not
        // sit under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_info);

        // On first creation the id is read from the intent, and after recreation from the bundle
        // written in onSaveInstanceState. If neither holds it, parkingId stays null and is sent
        // as-is with the detail request.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                parkingId = getIntent().getStringExtra(ARG_PARKING_ID);
            }
        } else {
            parkingId = savedInstanceState.getString(ARG_PARKING_ID);
        }

        init();
        // Passes true on first activation; the retry after the permission result passes false
        // instead.
        activateLocation(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The String is stored with putSerializable and read back with getString in onCreate,
        // which works because the stored value is a String.
        outState.putSerializable(ARG_PARKING_ID, parkingId);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the location listener and cancels the pending work of whichever controllers
        // were created, since both controllers are created lazily and may still be null.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        if (mParkingController != null) {
            mParkingController.cancelAllTasks();
        }

        if (mMerchantController != null) {
            mMerchantController.cancelAllTasks();
        }
        super.onDestroy();
    }

    private void activateLocation(boolean isRequest) {
        LocationService.getInstance().activateLocation(this, REQUEST_LOCATION_PERMISSION,
                mBDLocationListener, isRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Activation is retried with isRequest false whatever grantResults holds, so the
                // grant decision is left to LocationService.
                activateLocation(false);
                break;
        }
    }

    /**
     * 定位的回调接口
     */
    private BDLocationListener mBDLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The listener passes itself to disActivateLocation before using the fix. It keeps the
            // coordinates in mLat and mLon, which getParkingInfo sends as strings.
            LocationService.getInstance().disActivateLocation(this);
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            getParkingInfo(parkingId);
        }
    };

    private void init() {
        plv_title = (PublicTitleView) findViewById(R.id.plv_title);
        scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
        fl_title_bg = (FrameLayout) findViewById(R.id.fl_title_bg);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price_status = (TextView) findViewById(R.id.tv_price_status);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_car_wash_list = (LinearLayout) findViewById(R.id.ll_car_wash_list);
        plv_title.setLeftOnClickListener(this);
        plv_title.setRightOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_price).setOnClickListener(this);
        findViewById(R.id.btn_navi).setOnClickListener(this);

        // On KitKat and later the title background fades in with scrolling. scrollY is clamped to
        // 200 px and alpha is scrollY/200, so a scroll of 50 gives 0.25 and a scroll of 300 is
        // clamped to 200 and gives 1.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                    int scrollY = scroll_view.getScrollY();
                    final int imageHeight = 200;

                    scrollY = scrollY > imageHeight ? imageHeight : scrollY;

                    final float alpha = scrollY / (float) imageHeight;
                    fl_title_bg.setAlpha(alpha);
                }
            });

            // Under the translucent status bar, the title bar gets a top margin equal to the
            // status bar height. Its background frame spans the title height plus that margin, so
            // the fade also covers the status bar area.
            final int height = PhoneStateUtil.getStatusBarHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height));
            lp.topMargin = height;
            plv_title.setLayoutParams(lp);
            plv_title.setBackgroundResource(R.color.transparent);

            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height) + height);
            fl_title_bg.setLayoutParams(lp);
            // The starting alpha uses the same clamp and ratio, so the background matches the
            // current scroll before any scroll event; at scrollY 0 it is fully transparent.
            final int imageHeight = 200;
            float alpha = scroll_view.getScrollY() > imageHeight ? imageHeight : scroll_view.getScrollY();
            alpha = alpha / (float) imageHeight;
            fl_title_bg.setAlpha(alpha);
        }
    }

    private void showInfo(GetParkingDetail getParkingDetail) {
        if (getParkingDetail != null) {
            // Once this is set, the click handlers for map, price, navigation and favorite start
            // acting.
            parkingEntity = getParkingDetail.getParking();
            if (parkingEntity != null) {
                // 显示图片
                final String pic = parkingEntity.getPic();
                // pic holds image URLs separated by commas; for example, two URLs joined by one
                // comma become two banner pages. When pic is empty the banner is not set, and
                // btn_to_shop gets no listener here.
                if (!TextUtils.isEmpty(pic)) {
                    final String[] pics = pic.split(",");
                    List<String> list = new ArrayList<>();
                    Collections.addAll(list, pics);
                    // The cast holds because the list was created as an ArrayList just above.
                    showPics((ArrayList<String>) list);
                }

                tv_name.setText(parkingEntity.getName());
                tv_price_status.setText(parkingEntity.getPriceStatus());
                tv_time.setText(parkingEntity.getTime());
                tv_prompt.setText(TextUtil.formatSurplus(parkingEntity));
                tv_address.setText(parkingEntity.getAddress());
                tv_price.setText(parkingEntity.getPrice());
                tv_tel.setText(parkingEntity.getTel());
                tv_distance.setText(String.valueOf(parkingEntity.getDistance()));

                // Only the unfavorited constant shows the plain icon, and any other value counts
                // as favorited. onClick uses the same test to choose between favoriting and
                // cancelling.
                if (parkingEntity.getHasFavorite() == Constants.FAVORITE_STATUS_UNFAVORITED) {
                    plv_title.setRightImgId(R.mipmap.icon_favorite);
                } else {
                    plv_title.setRightImgId(R.mipmap.icon_favorite_already);
                }
            }

            final List<MerchantEntity> list = getParkingDetail.getMerchantList();
            if (list != null) {
                // Old rows are removed first, so a later response replaces the list instead of
                // adding to it.
                ll_car_wash_list.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These params, with their top margin, go on every row except the first, which
                // puts space only between rows.
                params.topMargin = getResources().getDimensionPixelOffset(R.dimen.padding_10);
                final int     size = list.size();
                for (int i     = 0; i < size; i++) {
                    final MerchantEntity merchantEntity = list.get(i);
                    final String         pic            = merchantEntity.getPic();
                    // The local tv_name, tv_prompt, tv_address, tv_distance and tv_time hide the
                    // activity fields of the same names inside this loop and point at the row's
                    // own views.
                    View                 convertView    = LayoutInflater.from(this).inflate(R.layout.item_wash_list, null);
                    LinearLayout         ll_shop        = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                    ImageView            iv_parking     = (ImageView) convertView.findViewById(R.id.iv_parking);
                    TextView             tv_name        = (TextView) convertView.findViewById(R.id.tv_name);
                    TextView             tv_prompt      = (TextView) convertView.findViewById(R.id.tv_prompt);
                    TextView             tv_address     = (TextView) convertView.findViewById(R.id.tv_address);
                    TextView             tv_distance    = (TextView) convertView.findViewById(R.id.tv_distance);
                    TextView             tv_time        = (TextView) convertView.findViewById(R.id.tv_time);
                    TextView             tv_to_wash     = (TextView) convertView.findViewById(R.id.tv_to_wash);
                    LinearLayout         ll_item_contents = (LinearLayout) convertView.findViewById(R.id.ll_item_contents);

                    // The row image loads from getThum, while the comma-separated pic list is what
                    // the photos screen receives from tv_to_wash.
                    ImageUtils.showImage(merchantEntity.getThum(), iv_parking);
                    tv_name.setText(merchantEntity.getName());
                    tv_prompt.setText(getString(R.string.tel, merchantEntity.getTel()));
                    tv_address.setText(merchantEntity.getAddress());
                    tv_distance.setText(FormatDataUtils.formatDistance(merchantEntity.getDistance()));
                    tv_time.setText(merchantEntity.getTime());

                    // merchantEntity is final within each iteration, so each row's listeners
                    // capture that row's merchant.
                    ll_shop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("merchant_id", merchantEntity.getId());
                            startOtherActivity(BusinessDetailsActivity.class,  bundle);
                        }
                    });
                    tv_to_wash.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] imgs;
                            // A null pic becomes an empty array, so the photos screen still opens,
                            // just with an empty list.
                            if (pic == null) {
                                imgs = new String[0];
                            } else {
                                imgs = pic.split(",");
                            }

                            if (imgs != null) {
                                ArrayList<String> list = new ArrayList<>();
                                for ( String s : imgs ) {
                                    list.add(s);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("image_list", list);
                                startOtherActivity(StorePhotosActivity.class, bundle);
                            }
                        }
                    });

                    // Clears whatever the inflated layout holds in the commodity container, then
                    // adds one row per commodity. A null commodity list leaves the container
                    // empty.
                    ll_item_contents.removeAllViews();
                    final List<CommodityEntity> commodityList = merchantEntity.getCommodityList();
                    if (commodityList != null) {
                        for (CommodityEntity c : commodityList) {
                            ll_item_contents.addView(getCommodityView(merchantEntity, c));
                        }
                    }
                    // The first row is added with default layout params and every later row with
                    // the margin params, so no gap appears above the list.
                    if (i == 0) {
                        ll_car_wash_list.addView(convertView);
                    } else {
                        ll_car_wash_list.addView(convertView, params);
                    }
                }

            }
        }
    }

    /**
     * Each banner page gets a NetImageHolderView. The indicator array gives the normal drawable
     * first and the focused one second. btn_to_shop opens the photos screen with the same URL list
     * the banner shows.
     */
    private void showPics(final ArrayList<String> netImages) {
        convenientBanner
                .setPages(
                        new CBViewHolderCreator<NetImageHolderView>() {
                            @Override
                            public NetImageHolderView createHolder() {
                                return new NetImageHolderView();
                            }
                        }, netImages)
                // 设置普通指示器
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);

        this.findViewById(R.id.btn_to_shop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingInfoActivity.this, StorePhotosActivity.class);
                intent.putExtra("image_list", netImages);
                startActivity(intent);
            }
        });
    }

    /**
     * One ImageView is made per banner page and stretched with FIT_XY. UpdateUI loads the page's
     * URL into it, with merchant_img_default as the fallback image.
     */
    class NetImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            ImageUtils.showImage(data, imageView, R.mipmap.merchant_img_default);
        }
    }

    /**
     * Builds one commodity row from the entity's getters, formatting the price and sold count
     * through string resources. Tapping the row opens the goods detail with the id from getSpbh.
     */
    private View getCommodityView(final MerchantEntity merchantEntity, final CommodityEntity entity) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_wash_type_v2, null);
        TextView tv_commodity_name = (TextView) view.findViewById(R.id.tv_commodity_name);
        TextView tv_commodity_price = (TextView) view.findViewById(R.id.tv_commodity_price);
        TextView tv_commodity_prompt = (TextView) view.findViewById(R.id.tv_commodity_prompt);
        TextView tv_already_sell = (TextView) view.findViewById(R.id.tv_already_sell);

        tv_commodity_name.setText(entity.getSpmc());
        tv_commodity_price.setText(getString(R.string.order_price_pattern, entity.getSpjg()));
        tv_commodity_prompt.setText(TextUtil.formatXFLX(entity.getXflx()));
        tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("commodity_id", entity.getSpbh());
                startOtherActivity(GoodsDetailActivity.class, bundle);
            }
        });
        return view;
    }

    /**
     * Puts the commodity into the bundle under "commodity" and opens the order submission screen.
     * onActivityResult calls it for REQUEST_LOGIN.
     */
    private void createOrders(final MerchantEntity merchantEntity, CommodityEntity entity, final int spsl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("commodity", entity);
        startOtherActivity(SubmitOrderActivity.class, bundle);
    }

    /**
     * Called only from the location listener, so mLat and mLon hold the fix just received, sent as
     * text such as "31.2". The token is an empty string when no user is stored.
     */
    private void getParkingInfo(String parkingId) {
        if (mParkingController == null) {
            mParkingController = new ParkingController();
        }

        final Login login = AppConfig.readUser();
        mParkingController.getParkingDetail(new BaseController.CommonUpdateViewAsyncCallback<GetParkingDetail>() {
            @Override
            public void onPostExecute(GetParkingDetail getParkingDetail) {
                showInfo(getParkingDetail);
            }

            @Override
            public void onException(Exception ie) {
                // On failure the stack trace is printed and an error toast is shown, and the views
                // keep whatever they showed before.
                ie.printStackTrace();
                ParkingInfoActivity.this.showErrorToast(ie);
            }
        }, String.valueOf(mLat), String.valueOf(mLon),
                login == null ? "" : login.getToken(), parkingId);
    }

    /**
     * With no stored user, this opens login for result and does nothing else; onActivityResult
     * later calls it again with the parkingId field. Otherwise it sends the token and the given
     * id.
     */
    private void favoriteMerchant(String parkingId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }

        Login login = AppConfig.readUser();

        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE);
        } else {//点击收藏
            mMerchantController.favoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<FavoriteMerchant>() {
                @Override
                public void onPostExecute(FavoriteMerchant favorite) {
                    // Updates the local flag and icon so the next title tap cancels, and sets
                    // RESULT_OK so the caller can see that the favorite state changed.
                    ParkingInfoActivity.this.parkingEntity.setHasFavorite(Constants.FAVORITE_STATUS_FAVORITED);
                    plv_title.setRightImgId(R.mipmap.icon_favorite_already);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "收藏成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    // For IException the server message is shown as it is; any other exception
                    // shows a generic failure text.
                    if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry,
                                ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), parkingId);
        }
    }

    /**
     * Mirrors favoriteMerchant: it logs in first under its own request code when needed, then on
     * success resets the flag to unfavorited, restores the plain icon and sets RESULT_OK.
     */
    private void cancelFavoriteMerchant(String parkingId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }

        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE_CANCEL);
        } else {//取消收藏
            mMerchantController.cancelFavoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<CancelFavoriteMerchant>() {
                @Override
                public void onPostExecute(CancelFavoriteMerchant favoriteCancel) {
                    ParkingInfoActivity.this.parkingEntity.setHasFavorite(Constants.FAVORITE_STATUS_UNFAVORITED);
                    plv_title.setRightImgId(R.mipmap.icon_favorite);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "取消收藏成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry,
                                ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "取消收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), parkingId);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps on the back and favorite areas of the title arrive here through the listeners set
        // on plv_title in init.
        switch (v.getId()) {
            case R.id.ll_address://地图页
                if (parkingEntity != null) {
                    Bundle map = new Bundle();
                    map.putDouble("lat", parkingEntity.getLat());
                    map.putDouble("lon", parkingEntity.getLon());
                    map.putSerializable("address", parkingEntity.getAddress());
                    map.putSerializable("name", parkingEntity.getName());
                    startOtherActivity(MapViewActivity.class, map);
                }
                break;
            case R.id.ll_price://价格信息页
                if (parkingEntity != null) {
                    Bundle price = new Bundle();
                    price.putString("price_info", parkingEntity.getPrice());
                    startOtherActivity(PriceInfoActivity.class, price);
                }
                break;
            case R.id.btn_navi://导航
                if (parkingEntity != null) {
                    // Navigation starts from LocationService's last known location, not from mLat
                    // and mLon. If no location is known yet, the tap does nothing.
                    final BDLocation bdLocation = LocationService.getInstance().getLastLoaction();
                    if (bdLocation != null) {
                        MapNaviUtils.toMap(ParkingInfoActivity.this, bdLocation.getLatitude(),
                                bdLocation.getLongitude(), bdLocation.getAddrStr(),
                                parkingEntity.getLat(), parkingEntity.getLon(), parkingEntity.getAddress());
                    }
                }
                break;
            case R.id.left_fl://返回
                finish();
                break;
            case R.id.right_fl://收藏停车场
                if (parkingEntity != null) {
                    // Toggles according to the flag set by showInfo or by the last successful
                    // favorite call.
                    if (parkingEntity.getHasFavorite() == Constants.FAVORITE_STATUS_UNFAVORITED) {
                        favoriteMerchant(parkingEntity.getId());
                    } else {
                        cancelFavoriteMerchant(parkingEntity.getId());
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled login leaves the favorite state
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_FAVORITE:
                    favoriteMerchant(parkingId);
                    break;
                case REQUEST_LOGIN_FAVORITE_CANCEL:
                    cancelFavoriteMerchant(parkingId);
                    break;
                case REQUEST_LOGIN:
                    if (data != null) {
                        final CommodityEntity entity    = (CommodityEntity) data.getSerializableExtra("entity");
                        final MerchantEntity  carwash   = (MerchantEntity) data.getSerializableExtra("carwash");
                        // spsl falls back to 1 when the extra is missing.
                        final int             spsl      = data.getIntExtra("spsl", 1);
                        createOrders(carwash, entity, spsl);
                    }
                    break;
            }
        }
    }
}
