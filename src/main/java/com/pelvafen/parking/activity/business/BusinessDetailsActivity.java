/*
 * Shows the details of one merchant. The merchant id comes from the launching intent or from saved
 * state. onCreate builds the views, shows an empty image carousel and asks LocationService for a
 * location fix. When mBDLocationListener receives the fix, it stops location, stores the
 * coordinates and fetches the merchant detail through MerchantController. The callback fills the
 * header with showInfo and the nearby-merchant list with showNearMerchant. mMerchantEntity stays
 * null until that detail arrives, and the favorite toggle and map link do nothing before then. If
 * no user is stored, favoriting first opens login for a result, and onActivityResult replays the
 * interrupted action.
 */
package com.pelvafen.parking.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.MapViewActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.entity.CancelFavoriteMerchant;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.FavoriteMerchant;
import com.pelvafen.parking.entity.GetMerchantDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.MerchantEntity;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.ObservableScrollView;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 商家详情页面
 */
public class BusinessDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the key for the intent extra, for the saved-state bundle and for the bundle that
     * opens this same screen for a nearby merchant, so all three paths agree on one key.
     */
    public static final String ARGUMENT_MERCHANT_ID = "merchant_id";

    /**
     * Request codes for the login screen opened before a favorite action; onActivityResult maps
     * each code back to the action that was waiting for login.
     */
    private final int REQUEST_LOGIN_FAVORITE = 2010; //收藏
    private final int REQUEST_LOGIN_FAVORITE_CANCEL = 2011;  //取消收藏
    /**
     * Passed to LocationService when activating location, and matched in
     * onRequestPermissionsResult to retry activation after the permission dialog closes.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;

    private ObservableScrollView scroll_view;
    private FrameLayout fl_title_bg;
    private PublicTitleView plv_title;
    private ConvenientBanner convenientBanner;
    private TextView tv_shop_name;
    private TextView tv_address;
    private TextView tv_distance;
    private TextView tv_tel;
    private TextView tv_commodity_prompt;
    private TextView tv_time;
    private TextView tv_has_wifi;
    private TextView tv_compou;
    /**
     * Holds the nearby-merchant rows built by showNearMerchant, or commodity rows from
     * showCommodity; each fill clears it first, so the two never mix.
     */
    private LinearLayout ll_hot_commodity;

    /**
     * Created lazily by whichever network method runs first; onDestroy cancels tasks only if it
     * was ever created.
     */
    private MerchantController mMerchantController;

    /**
     * mLat and mLon stay 0.0 until the first fix; getMerchantInfo is only reached from the
     * location listener, which sets both just before calling it.
     */
    private double mLat;      //当前定位的纬度
    private double mLon;      //当前定位的经度
    private String mMerchantId;   //商家id

    /**
     * Set by showInfo from the loaded detail; favorite success callbacks flip its hasFavorite flag
     * locally, so the next right-button tap takes the opposite action without reloading.
     */
    private MerchantEntity mMerchantEntity;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location activation is repeated with the same listener whatever grantResults holds,
        // passing false where onCreate passes true.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                LocationService.getInstance().activateLocation(this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, false);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-status flag is added before the content view is inflated; init applies
        // the matching title offset under the same API-level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        // A fresh start reads the id from the intent, and a restore reads it from the bundle
        // written in onSaveInstanceState; the id stays null if neither has it.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mMerchantId = getIntent().getStringExtra(ARGUMENT_MERCHANT_ID);
            }
        } else {
            mMerchantId = savedInstanceState.getString(ARGUMENT_MERCHANT_ID);
        }
        // init must run before showPics, because showPics uses convenientBanner, which init looks
        // up.
        init();

        // An empty list sets up the banner and the photo button before any data exists; showInfo
        // calls showPics again with the real image URLs.
        ArrayList<String> netImages = new ArrayList<>();
        showPics(netImages);
        // Nothing is loaded from the server until a location arrives, because the detail request
        // is started only from the location listener.
        LocationService.getInstance().activateLocation(this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, true);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and the listener unregistered, so a late response or
        // location fix does not update or refetch for a destroyed screen.
        if (mMerchantController != null) {
            mMerchantController.cancelAllTasks();
        }
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that the restore branch of onCreate reads back.
        outState.putString(ARGUMENT_MERCHANT_ID, mMerchantId);
    }

    private void init() {
        scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
        fl_title_bg = (FrameLayout) findViewById(R.id.fl_title_bg);
        plv_title = (PublicTitleView) findViewById(R.id.plv_title);
        // Both title buttons share this activity's onClick, which tells them apart by the ids
        // left_fl and right_fl.
        plv_title.setLeftOnClickListener(this);
        plv_title.setRightOnClickListener(this);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_commodity_prompt = (TextView) findViewById(R.id.tv_commodity_prompt);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_has_wifi = (TextView) findViewById(R.id.tv_has_wifi);
        tv_compou = (TextView) findViewById(R.id.tv_compou);
        ll_hot_commodity = (LinearLayout) findViewById(R.id.ll_hot_commodity);

        findViewById(R.id.ll_commodity_prompt).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);

        // The scroll-linked fade and the status-bar offset apply only where the translucent status
        // flag was set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

                @Override
                public void onScrollChanged(ObservableScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    // The title background fades in over the first 200 px of scroll: scrollY 50
                    // gives alpha 0.25, and 200 or more gives 1.0. The current getScrollY is read
                    // instead of the y argument.
                    float clampedScrollY = scroll_view.getScrollY() > 200.0f ? 200.0f : scroll_view.getScrollY();
                    float per_alpha = clampedScrollY / 200.0f;
                    fl_title_bg.setAlpha(per_alpha);
                }
            });

            //为了使标题栏实现和背景状态栏一样的效果
            int statusHeight = PhoneStateUtil.getStatusBarHeight();
            FrameLayout.LayoutParams layoutParamsTitle = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height));
            layoutParamsTitle.topMargin = statusHeight;
            plv_title.setLayoutParams(layoutParamsTitle);
            plv_title.setBackgroundResource(R.color.transparent);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height) + statusHeight);
            fl_title_bg.setLayoutParams(layoutParams);

            // Sets the starting alpha from the current scroll position; at scroll 0 the background
            // is fully transparent.
            float clampedScrollY = scroll_view.getScrollY() > 200.0f ? 200.0f : scroll_view.getScrollY();
            float per_alpha = clampedScrollY / 200.0f;
            fl_title_bg.setAlpha(per_alpha);
        }
    }

    /**
     * 显示热门商品列表
     */
    private void showCommodity(List<CommodityEntity> list) {
        if (list == null) {
            return;
        }

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_hot_commodity.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A divider is inserted before every row except the first, so n commodities give n
            // rows and n-1 dividers.
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
                ll_hot_commodity.addView(view);
            }

            View view = getLayoutInflater().inflate(R.layout.item_selling_goods, null);
            ImageView iv_selling_goods = (ImageView) view.findViewById(R.id.iv_selling_goods);
            ImageView iv_coupon = (ImageView) view.findViewById(R.id.iv_coupon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_goods_describe = (TextView) view.findViewById(R.id.tv_goods_describe);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            TextView tv_already_sell = (TextView) view.findViewById(R.id.tv_already_sell);

            final CommodityEntity entity = list.get(i);
            ImageUtils.showImage(entity.getSptp(), iv_selling_goods);
            // Only the exact string "1" shows the coupon icon; any other value, including null,
            // hides it.
            if ("1".equals(entity.getSfyh())) {  //如果商品有优惠券
                iv_coupon.setVisibility(View.VISIBLE);
            } else {
                iv_coupon.setVisibility(View.GONE);
            }
            tv_name.setText(entity.getSpmc());
            tv_goods_describe.setText(TextUtil.formatXFLX(entity.getXflx()));
            tv_price.setText(getString(R.string.price, entity.getSpjg()));
            tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("commodity_id", entity.getSpbh());
                    startOtherActivity(GoodsDetailActivity.class, bundle);
                }
            });
            ll_hot_commodity.addView(view, layoutParams);
        }
    }

    /**
     * 显示附近的商家列表
     */
    private void showNearMerchant(final List<MerchantEntity> list) {
        if (list == null) {
            return;
        }

        // Clears earlier rows so a repeated detail load replaces the list instead of appending to
        // it.
        ll_hot_commodity.removeAllViews();
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This top margin is applied only to rows after the first, as chosen at the bottom of the
        // loop.
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.padding_10);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            final MerchantEntity merchantEntity = list.get(i);
            final String pic = merchantEntity.getPic();
            View nearView = LayoutInflater.from(this).inflate(R.layout.item_wash_list, null);
            LinearLayout ll_shop = (LinearLayout) nearView.findViewById(R.id.ll_shop);
            ImageView iv_parking = (ImageView) nearView.findViewById(R.id.iv_parking);
            TextView tv_name = (TextView) nearView.findViewById(R.id.tv_name);
            TextView tv_prompt = (TextView) nearView.findViewById(R.id.tv_prompt);
            TextView tv_address = (TextView) nearView.findViewById(R.id.tv_address);
            TextView tv_distance = (TextView) nearView.findViewById(R.id.tv_distance);
            TextView tv_time = (TextView) nearView.findViewById(R.id.tv_time);
            TextView tv_to_wash = (TextView) nearView.findViewById(R.id.tv_to_wash);
            LinearLayout ll_item_contents = (LinearLayout) nearView.findViewById(R.id.ll_item_contents);

            ImageUtils.showImage(merchantEntity.getThum(), iv_parking);
            tv_name.setText(merchantEntity.getName());
            tv_prompt.setText(merchantEntity.getName());
            tv_address.setText(merchantEntity.getAddress());
            tv_distance.setText(FormatDataUtils.formatDistance(merchantEntity.getDistance()));
            tv_time.setText(merchantEntity.getTime());
            ll_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到商家详情
                    Bundle bundle = new Bundle();
                    // Opens a new instance of this same activity for the tapped nearby merchant.
                    bundle.putString(ARGUMENT_MERCHANT_ID, merchantEntity.getId());
                    startOtherActivity(BusinessDetailsActivity.class, bundle);
                }
            });
            tv_to_wash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] pics;
                    // A null pic opens the photos screen with an empty list. An empty string still
                    // splits into one empty element, so it yields a one-item list.
                    if (pic == null) {
                        pics = new String[0];
                    } else {
                        pics = pic.split(",");
                    }
                    if (pics != null) {
                        ArrayList<String> picList = new ArrayList<>();
                        for (String p : pics) {
                            picList.add(p);
                        }
                        Bundle bundle = new Bundle();
                        // "image_list" is the same key showPics uses when it opens
                        // StorePhotosActivity.
                        bundle.putStringArrayList("image_list", picList);
                        startOtherActivity(StorePhotosActivity.class, bundle);
                    }
                }
            });

            // Each merchant's commodities become tappable rows built by getCommodityView; a null
            // list leaves the row without commodity lines.
            ll_item_contents.removeAllViews();
            List<CommodityEntity> commodityEntityList = merchantEntity.getCommodityList();
            if (commodityEntityList != null) {
                for (CommodityEntity entity : commodityEntityList) {
                    ll_item_contents.addView(getCommodityView(merchantEntity, entity));
                }
            }

            //设置间隔
            if (i == 0) {
                ll_hot_commodity.addView(nearView);
            } else {
                ll_hot_commodity.addView(nearView, layoutParams);
            }
        }
    }

    /**
     * 清洗类型
     */
    private View getCommodityView(MerchantEntity merchantEntity, final CommodityEntity entity) {
        // Builds one commodity row with name, price, consumption type and sold count. Tapping it
        // opens GoodsDetailActivity with the commodity's spbh under "commodity_id".
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_wash_type_v2, null);
        TextView tv_commodity_name = (TextView) contentView.findViewById(R.id.tv_commodity_name);
        TextView tv_commodity_price = (TextView) contentView.findViewById(R.id.tv_commodity_price);
        TextView tv_commodity_prompt = (TextView) contentView.findViewById(R.id.tv_commodity_prompt);
        TextView tv_already_sell = (TextView) contentView.findViewById(R.id.tv_already_sell);

        tv_commodity_name.setText(entity.getSpmc());
        tv_commodity_price.setText(getString(R.string.order_price_pattern, entity.getSpjg()));
        tv_commodity_prompt.setText(TextUtil.formatXFLX(entity.getXflx()));
        tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("commodity_id", entity.getSpbh());
                startOtherActivity(GoodsDetailActivity.class, bundle);
            }
        });
        return contentView;
    }

    /**
     * 显示图片轮播
     */
    private void showPics(final ArrayList<String> netImages) {
        // Replaces the banner pages and the page indicator each time it is called;
        // NetImageHolderView creates and fills each page.
        convenientBanner.setPages(new CBViewHolderCreator<NetImageHolderView>() {
            @Override
            public NetImageHolderView createHolder() {
                return new NetImageHolderView();
            }
        }, netImages)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // The click listener is rebound on every call, so the photos screen always receives the
        // list from the most recent showPics call.
        findViewById(R.id.btn_to_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BusinessDetailsActivity.this, StorePhotosActivity.class);
                intent.putExtra("image_list", netImages);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载商家详情页
     */
    private void getMerchantInfo(String merchantId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }

        // A guest with no stored user still loads the detail, sending an empty token instead of
        // skipping the request.
        Login login = AppConfig.readUser();
        mMerchantController.getMerchantDetail(new BaseController.CommonUpdateViewAsyncCallback<GetMerchantDetail>() {

            @Override
            public void onPostExecute(GetMerchantDetail getMerchantDetail) {
                // The shop entry feeds the header and favorite icon, and the merchant list feeds
                // the nearby-merchant section below it.
                showInfo(getMerchantDetail.getShop());
                showNearMerchant(getMerchantDetail.getMerchantEntities());
            }

            @Override
            public void onException(Exception ie) {
                ie.printStackTrace();
                showErrorToast(ie);
            }

        }, mLat, mLon, login == null ? "" : login.getToken(), merchantId);
    }

    /**
     * 收藏商家
     */
    private void favoriteMerchant(String merchantId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }

        Login login = AppConfig.readUser();
        // Without a stored user, login is opened for a result; on RESULT_OK, onActivityResult
        // calls this method again, and the request then goes out with the new token.
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE);
        } else {
            mMerchantController.favoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<FavoriteMerchant>() {

                @Override
                public void onPostExecute(FavoriteMerchant favorite) {
                    // The local flag is set to 1 so the next right-button tap takes the cancel
                    // path. RESULT_OK tells the calling screen that the favorite state changed.
                    if (mMerchantEntity != null) {
                        mMerchantEntity.setHasFavorite(1);
                    }
                    plv_title.setRightImgId(R.mipmap.icon_favorite_already);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "收藏成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    // A NoNetworkException gets the network dialog, an IException shows its own
                    // message, and any other error shows a fixed failure text.
                    if (ie instanceof NoNetworkException) {
                        DialogUtil.showNetWorkFailDialog();
                    } else if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), merchantId);
        }
    }

    /**
     * 取消收藏
     */
    private void cancelFavoriteMerchant(String merchantId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }

        Login login = AppConfig.readUser();
        // Same login-then-retry flow as favoriteMerchant, using REQUEST_LOGIN_FAVORITE_CANCEL so
        // the retry cancels instead of adds.
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE_CANCEL);
        } else {
            mMerchantController.cancelFavoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<CancelFavoriteMerchant>() {

                @Override
                public void onPostExecute(CancelFavoriteMerchant favoriteCancel) {
                    // Resets the local flag to 0 so the next tap takes the favorite path again.
                    if (mMerchantEntity != null) {
                        mMerchantEntity.setHasFavorite(0);
                    }
                    plv_title.setRightImgId(R.mipmap.icon_favorite);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "取消收藏成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    if (ie instanceof NoNetworkException) {
                        DialogUtil.showNetWorkFailDialog();
                    } else if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "取消收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), merchantId);
        }
    }

    /**
     * A null entity leaves the screen and mMerchantEntity unchanged, so the favorite and map
     * clicks stay inactive.
     */
    private void showInfo(MerchantEntity entity) {
        if (entity != null) {
            mMerchantEntity = entity;
            String pic = entity.getPic();
            // The banner is replaced only when pic is non-empty. It holds comma-separated URLs, so
            // "a.jpg,b.jpg" gives two pages; otherwise the empty banner from onCreate stays.
            if (!TextUtils.isEmpty(pic)) {
                String[] pics = pic.split(",");
                ArrayList<String> list = new ArrayList<>();
                Collections.addAll(list, pics);
                showPics(list);
            }
            // 0 means not yet a favorite and shows the empty icon; any other value shows the
            // filled icon.
            if (entity.getHasFavorite() == 0) {
                plv_title.setRightImgId(R.mipmap.icon_favorite);
            } else {
                plv_title.setRightImgId(R.mipmap.icon_favorite_already);
            }

            tv_shop_name.setText(entity.getName());
            tv_address.setText(entity.getAddress());
            tv_distance.setText(entity.getDistance());
            tv_tel.setText(entity.getTel());
            tv_commodity_prompt.setText(getString(R.string.business_total_commodity, entity.getSpzs()));
            tv_time.setText(entity.getTime());

            List<String> coupons = entity.getCoupon(); //优惠券列表
            // Coupons are joined with newlines, so ["A","B"] displays as "A\nB"; a null or empty
            // list hides the view.
            if (coupons != null && coupons.size() > 0) {
                StringBuffer sbCoupons = new StringBuffer();
                int size = coupons.size();
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        sbCoupons.append("\n");
                    }
                    sbCoupons.append(coupons.get(i));
                }
                tv_compou.setVisibility(View.VISIBLE);
                tv_compou.setText(sbCoupons.toString());
            } else {
                tv_compou.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            case R.id.right_fl:
                // Ignored until the detail has loaded, because the choice between favoriting and
                // cancelling depends on the loaded hasFavorite flag.
                if (mMerchantEntity != null) {
                    if (mMerchantEntity.getHasFavorite() == 0) {
                        favoriteMerchant(mMerchantId);
                    } else {
                        cancelFavoriteMerchant(mMerchantId);
                    }
                }
                break;
            case R.id.ll_commodity_prompt:  //全部商品
                bundle = new Bundle();
                // Uses mMerchantId directly, so the full goods list opens even before the detail
                // has loaded.
                bundle.putString("merchant_id", mMerchantId);
                startOtherActivity(GoodsListActivity.class, bundle);
                break;
            case R.id.ll_address:  //所在位置
                // The map needs the coordinates, address and name from the loaded entity, so the
                // tap does nothing before then.
                if (mMerchantEntity != null) {
                    bundle = new Bundle();
                    bundle.putDouble("lat", mMerchantEntity.getLat());
                    bundle.putDouble("lon", mMerchantEntity.getLon());
                    bundle.putSerializable("address", mMerchantEntity.getAddress());
                    bundle.putSerializable("name", mMerchantEntity.getName());
                    startOtherActivity(MapViewActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login replays the waiting favorite action; if the user backs out of
        // login, nothing happens.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_FAVORITE:
                    favoriteMerchant(mMerchantId);
                    break;
                case REQUEST_LOGIN_FAVORITE_CANCEL:
                    cancelFavoriteMerchant(mMerchantId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Banner page holder. createView makes the page's ImageView and must run before UpdateUI,
     * which loads the URL into that view and shows merchant_img_default as the fallback image.
     */
    class NetImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //用代码创建轮播的图片控件
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            ImageUtils.showImage(data, imageView, R.mipmap.merchant_img_default);
        }
    }

    /**
     * 定位监听器，接收回调的定位结果
     */
    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Location is deactivated on the first fix, so one fix triggers one detail fetch. The
            // coordinates are stored before getMerchantInfo reads them.
            LocationService.getInstance().disActivateLocation(this);
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            getMerchantInfo(mMerchantId);
        }
    };
}
