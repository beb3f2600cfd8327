/*
 * Shows a car-wash merchant's detail screen. A location fix is requested first, and the detail
 * request is sent only when the listener receives it, using that latitude and longitude. The
 * response fills the header fields and picture banner through showInfo, and builds nearby
 * merchants with their commodity rows through showNearMerchant. The title's right button toggles
 * the favorite state. When no user is stored it goes to login first, and onActivityResult retries
 * the same action after success. The shared controller's tasks and the location listener are
 * released in onDestroy.
 */
package com.pelvafen.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.GoodsListActivity;
import com.pelvafen.parking.activity.business.StorePhotosActivity;
import com.pelvafen.parking.activity.business.SubmitOrderActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.entity.CancelFavoriteMerchant;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.FavoriteMerchant;
import com.pelvafen.parking.entity.GetMerchantDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.MerchantEntity;
import com.pelvafen.parking.exception.IException;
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

public class WashDetailActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView plv_title;
    private ObservableScrollView scroll_view;
    private MerchantController mMerchantController;
    private FrameLayout fl_title_bg;
    private ConvenientBanner convenientBanner;
    private TextView tv_shop_name;
    private TextView tv_address;
    private TextView tv_distance;
    private TextView tv_tel;
    private TextView tv_commodity_prompt;
    private TextView tv_has_wifi;
    private TextView tv_compou;
    private TextView tv_time;
    private LinearLayout ll_nearby_merchant;
    /**
     * Key used both for the incoming intent extra and for the saved-state bundle, so a recreated
     * activity reads the id back under the same name.
     */
    public static final String ARGUMENT_MERCHANT_ID = "merchant_id";
    private String mMerchantId;

    /**
     * Request codes tell onActivityResult which action to resume once LoginActivity returns
     * RESULT_OK: favorite, cancel favorite, or order creation from the returned extras.
     */
    private final int REQUEST_LOGIN_FAVORITE = 2010;
    private final int REQUEST_LOGIN_FAVORITE_CANCEL = 2011;
    private static final int REQUEST_LOGIN = 2012;

    /**
     * Coordinates stay at 0.0 until the location listener fires, and getMerchantInfo is only
     * called after they are set.
     */
    private double mLat;
    private double mLon;
    /**
     * Stays null until the detail request succeeds; onClick ignores the favorite button while it
     * is null, and the favorite callbacks update its status flag.
     */
    private MerchantEntity mMerchantEntity;

    /**
     * Passed to activateLocation and matched in onRequestPermissionsResult so locating resumes
     * after the permission dialog closes.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the location request code, locating is started again with the final argument false,
        // whatever grantResults contains; all other codes go to the base class.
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
        // The flag is set before super.onCreate and setContentView so the window is already
        // translucent when the layout is attached; init offsets the title by the status bar height
        // on the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//让应用主题内容占用系统状态栏的空间
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wash_detail);

        // A null bundle means a fresh launch and the id comes from the intent; otherwise the id
        // written in onSaveInstanceState wins.
        if (savedInstanceState == null) {
            //获取前一个页面传递过来的参数
            if (getIntent() != null) {
                mMerchantId = getIntent().getStringExtra(ARGUMENT_MERCHANT_ID);
            }
        } else {//防止内存不足时导致activity被回收,本次传递参数丢失
            mMerchantId = savedInstanceState.getString(ARGUMENT_MERCHANT_ID);
        }

        // Views must be bound before showPics, which uses convenientBanner; the banner starts with
        // an empty list, and showInfo replaces the pages once pictures arrive.
        init();
        ArrayList<String> netImages = new ArrayList<>();
        showPics(netImages);

        //定位,定位结果返回后获取商户信息
        LocationService.getInstance().activateLocation(this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, true);
    }

    @Override
    protected void onDestroy() {
        // Releases the location listener and the controller's pending tasks before the base
        // teardown, so a late fix does not start a new detail request for a finished screen.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        if (mMerchantController != null) {
            mMerchantController.cancelAllTasks();
        }
        super.onDestroy();
    }

    //用来保存activity被回收的数据，不能传递大量信息
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; the detail data is fetched again after the next location fix.
        outState.putString(ARGUMENT_MERCHANT_ID, mMerchantId);
    }

    private void init() {
        scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
        fl_title_bg = (FrameLayout) findViewById(R.id.fl_title_bg);
        plv_title = (PublicTitleView) findViewById(R.id.plv_title);
        // Left and right title clicks come back to onClick here, where they are told apart by the
        // ids left_fl and right_fl.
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
        ll_nearby_merchant = (LinearLayout) findViewById(R.id.ll_nearby_merchant);

        findViewById(R.id.ll_commodity_prompt).setOnClickListener(this);
        // Below KitKat the status bar is not translucent, so the title keeps its layout position
        // and its background never fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                    //动态修改标题栏透明度
                    float scroll = scroll_view.getScrollY() > 200 ? 200f : scroll_view.getScrollY();

                    // Scroll is clamped at 200 px, so alpha runs from 0 to 1: scrollY 50 gives
                    // 50/200 = 0.25, and anything from 200 upward gives a fully opaque 1.0.
                    float alpha = scroll / 200;
                    fl_title_bg.setAlpha(alpha);
                }
            });
            // With a translucent status bar the content starts at the screen top, so the title is
            // pushed down by the bar height and its background is made that much taller to cover
            // the bar.
            int statusBarHeight = PhoneStateUtil.getStatusBarHeight();
            //修改标题栏的位置
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.title_height));
            lp.topMargin = statusBarHeight;
            plv_title.setLayoutParams(lp);
            plv_title.setBackgroundResource(R.color.transparent);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.title_height) + statusBarHeight);
            fl_title_bg.setLayoutParams(lp1);

            // Applies the same alpha once at startup, before any scroll event, so the background
            // matches the current position (0 for an unscrolled view).
            float scroll = scroll_view.getScrollY() > 200 ? 200f : scroll_view.getScrollY();
            float alpha = scroll / 200;
            fl_title_bg.setAlpha(alpha);
        }
    }

    /**
     * 显示商品信息
     */
    private void showCommodity(List<CommodityEntity> list) {

        // A null list leaves the container untouched, and an empty one just clears it. Rows
        // replace what ll_nearby_merchant held, with a separator before every row but the first:
        // three items give item, line, item, line, item.
        if (list != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_nearby_merchant.removeAllViews();

            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
                    ll_nearby_merchant.addView(line);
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

                // The coupon badge shows only when the flag equals Constants.SFYH_YH; any other
                // value hides it.
                if (Constants.SFYH_YH.equals(entity.getSfyh())) {
                    iv_coupon.setVisibility(View.VISIBLE);
                } else {
                    iv_coupon.setVisibility(View.GONE);
                }

                tv_name.setText(entity.getSpmc());
                tv_goods_describe.setText(TextUtil.formatXFLX(entity.getXflx()));
                tv_price.setText(getString(R.string.price, entity.getSpjg()));
                tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));
                // Each row captures its own entity, so a click opens GoodsDetailActivity for that
                // row's commodity id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("commodity_id", entity.getSpbh());
                        startOtherActivity(GoodsDetailActivity.class, bundle);
                    }
                });

                ll_nearby_merchant.addView(view, lp);
            }
        }

    }


    /**
     * Rebuilds ll_nearby_merchant from the nearby merchants, placing a separator before every
     * merchant, the first included, unlike showCommodity; a null list keeps the old rows.
     */
    private void showNearMerchant(List<MerchantEntity> list) {

        if (list != null) {
            ll_nearby_merchant.removeAllViews();
            for (final MerchantEntity merchantEntity : list) {
                final String pic = merchantEntity.getPic();
                View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);

                View convertView = LayoutInflater.from(this).inflate(R.layout.item_wash_list, null);
                LinearLayout ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                ImageView iv_parking = (ImageView) convertView.findViewById(R.id.iv_parking);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                TextView tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
                TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                TextView tv_to_wash = (TextView) convertView.findViewById(R.id.tv_to_wash);
                LinearLayout ll_item_contents = (LinearLayout) convertView.findViewById(R.id.ll_item_contents);

                ImageUtils.showImage(merchantEntity.getThum(), iv_parking);
                tv_name.setText(merchantEntity.getName());
                // The prompt line shows the merchant name as well, the same text as tv_name.
                tv_prompt.setText(merchantEntity.getName());
                tv_address.setText(merchantEntity.getAddress());
                // Here the distance goes through FormatDataUtils, while showInfo puts the main
                // merchant's distance in unformatted.
                tv_distance.setText(FormatDataUtils.formatDistance(merchantEntity.getDistance()));
                tv_time.setText(merchantEntity.getTime());

                // Tapping the shop area opens that merchant's details page by its id.
                ll_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("merchant_id", merchantEntity.getId());
                        startOtherActivity(BusinessDetailsActivity.class, bundle);
                    }
                });
                // The photos button splits the captured comma-separated picture string:
                // "a.jpg,b.jpg" gives two entries, and null gives an empty list, which is still
                // sent to StorePhotosActivity.
                tv_to_wash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看门店图片
                        String[] imgs = pic == null ? new String[0] : pic.split(",");
                        if (imgs != null) {
                            ArrayList<String> list = new ArrayList<String>();
                            for (int i = 0, length = imgs.length; i < length; i++) {
                                list.add(imgs[i]);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("image_list", list);
                            startOtherActivity(StorePhotosActivity.class, bundle);
                        }
                    }
                });
                // Commodity rows are rebuilt for each merchant, and a null commodity list leaves
                // that merchant with no rows.
                ll_item_contents.removeAllViews();
                List<CommodityEntity> commodityList = merchantEntity.getCommodityList();
                if (commodityList != null) {
                    for (CommodityEntity c : commodityList) {
                        ll_item_contents.addView(getCommodityView(merchantEntity, c));
                    }
                }
                ll_nearby_merchant.addView(line);
                ll_nearby_merchant.addView(convertView);
            }
        }
    }

    /**
     * Builds one compact commodity row with name, price, consumption type and sold count; tapping
     * it opens GoodsDetailActivity with the commodity id under "commodity_id".
     */
    private View getCommodityView(final MerchantEntity merchantEntity, final CommodityEntity entity) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_wash_type_v2, null);
        ((TextView) view.findViewById(R.id.tv_commodity_name)).setText(entity.getSpmc());
        ((TextView) view.findViewById(R.id.tv_commodity_price)).setText(getString(R.string.order_price_pattern, entity.getSpjg()));
        ((TextView) view.findViewById(R.id.tv_commodity_prompt)).setText(TextUtil.formatXFLX(entity.getXflx()));
        ((TextView) view.findViewById(R.id.tv_already_sell)).setText(getString(R.string.order_already_sell, entity.getXsl()));
        //商品详请
        view.setOnClickListener(new View.OnClickListener() {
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
     * 立即购买
     *
     * @param merchantEntity 商户信息
     * @param entity         商品信息
     * @param spsl           商品数量
     */
    private void createOrders(MerchantEntity merchantEntity, CommodityEntity entity, int spsl) {
        // SubmitOrderActivity receives the commodity alone, serialized under "commodity".
        Bundle bundle = new Bundle();
        bundle.putSerializable("commodity", entity);
        startOtherActivity(SubmitOrderActivity.class, bundle);
    }

    private void showPics(ArrayList<String> netImages) {
        // Each banner page gets a fresh NetImageHolderView from the creator; the two indicator
        // drawables mark normal and focused pages, centered horizontally.
        convenientBanner.setPages(new CBViewHolderCreator<NetImageHolderView>() {

            @Override
            public NetImageHolderView createHolder() {
                return new NetImageHolderView();
            }
        }, netImages).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        //设置点击监听事件
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            // Any page tap opens StorePhotosActivity with the whole list under "image_list",
            // whichever position was tapped.
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(WashDetailActivity.this, StorePhotosActivity.class);
                intent.putExtra("image_list", netImages);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取商户详情信息
     *
     * @param merchantId 商户id
     */
    private void getMerchantInfo(String merchantId) {
        // The controller is created lazily here and in both favorite methods, so whichever request
        // runs first creates it, and onDestroy cancels its tasks.
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        // With no stored user a new Login is used, so guests still request the details with that
        // object's token; readUser is called twice on this line.
        Login login = AppConfig.readUser() == null ? new Login() : AppConfig.readUser();
        if (null == login) {
            Toast.makeText(WashDetailActivity.this, "login == null", Toast.LENGTH_SHORT).show();
            return;
        }
        mMerchantController.getMerchantDetail(new BaseController.CommonUpdateViewAsyncCallback<GetMerchantDetail>() {
            @Override
            public void onPostExecute(GetMerchantDetail getMerchantDetail) {
                // Storing the shop first makes the favorite button active; the header and banner
                // are filled, then the nearby list, all from the same response.
                mMerchantEntity = getMerchantDetail.getShop();
                showInfo(getMerchantDetail.getShop());
                showNearMerchant(getMerchantDetail.getMerchantEntities());
            }

            @Override
            public void onException(Exception ie) {
                // Failures are logged and shown as a toast; mMerchantEntity stays null, so
                // favorite clicks keep being ignored.
                ie.printStackTrace();
                showErrorToast(ie);
            }
        }, mLat, mLon, login.getToken(), merchantId);
    }


    /**
     * 商家收藏
     *
     * @param merchantId 商家id
     */
    private void favoriteMerchant(String merchantId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        // Without a stored user the login screen opens with REQUEST_LOGIN_FAVORITE, and
        // onActivityResult calls this method again after RESULT_OK.
        Login login = AppConfig.readUser();
        if (null == login) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE);
        } else {
            mMerchantController.favoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<FavoriteMerchant>() {
                @Override
                public void onPostExecute(FavoriteMerchant favorite) {
                    // The local flag and icon change only after the server call succeeds;
                    // RESULT_OK tells the launching screen that the favorite state changed.
                    mMerchantEntity.setHasFavorite(Constants.FAVORITE_STATUS_FAVORITED);
                    plv_title.setRightImgId(R.mipmap.icon_favorite_already);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "收藏成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    // Errors of type IException show their own message; anything else shows a
                    // generic failure text.
                    if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), merchantId);
        }
    }

    /**
     * 商家取消收藏
     *
     * @param merchantId 商家id
     */
    private void cancelFavoriteMerchant(String merchantId) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        // Mirrors favoriteMerchant with the cancel request code, the unfavorited status and the
        // empty icon.
        Login login = AppConfig.readUser();
        if (null == login) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE_CANCEL);
        } else {
            mMerchantController.cancelFavoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<CancelFavoriteMerchant>() {
                @Override
                public void onPostExecute(CancelFavoriteMerchant favoriteCancel) {
                    mMerchantEntity.setHasFavorite(Constants.FAVORITE_STATUS_UNFAVORITED);
                    plv_title.setRightImgId(R.mipmap.icon_favorite);
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "取消收藏成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                }

                @Override
                public void onException(Exception ie) {
                    if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "取消收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), merchantId);
        }
    }


    /**
     * 显示商户信息
     *
     * @param entity 商家信息
     */
    private void showInfo(MerchantEntity entity) {
        // Banner pictures come from a comma-separated string: "a.jpg,b.jpg" gives two pages. An
        // empty or null string leaves the banner as onCreate set it up.
        String pic = entity.getPic();
        if (!TextUtils.isEmpty(pic)) {
            String[] pics = pic.split(",");
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, pics);
            // A string of only commas, such as ",", splits to no elements, so one blank entry
            // keeps the banner at a single page.
            if (list.isEmpty()) {
                list.add("");
            }
            showPics(list);
        }

        // Only the exact unfavorited status shows the empty icon; any other value counts as
        // favorited, matching the toggle in onClick.
        if (entity.getHasFavorite() == Constants.FAVORITE_STATUS_UNFAVORITED) {
            plv_title.setRightImgId(R.mipmap.icon_favorite);
        } else {
            plv_title.setRightImgId(R.mipmap.icon_favorite_already);
        }
        tv_shop_name.setText(entity.getName());
        tv_address.setText(entity.getAddress());
        tv_distance.setText(entity.getDistance());
        tv_tel.setText(entity.getTel());
        // The total commodity count is formatted into business_total_commodity; its row opens the
        // goods list through ll_commodity_prompt, wired in init.
        tv_commodity_prompt.setText(getString(R.string.business_total_commodity, entity.getSpzs()));

        tv_time.setText(entity.getTime());

        List<String> coupon = entity.getCoupon();
        // Coupons are joined one per line: ["A", "B"] becomes "A\nB", and a null or empty list
        // hides the view.
        if (coupon != null && coupon.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int size = coupon.size();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(coupon.get(i));
            }
            tv_compou.setVisibility(View.VISIBLE);
            tv_compou.setText(sb.toString());
        } else {
            tv_compou.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            case R.id.right_fl:
                // Before the detail response arrives the favorite button does nothing; afterwards
                // the current status picks favorite or cancel, and their success callbacks flip it
                // for the next tap.
                if (mMerchantEntity != null) {
                    if (mMerchantEntity.getHasFavorite() == Constants.FAVORITE_STATUS_UNFAVORITED) {
                        favoriteMerchant(mMerchantId);
                    } else {
                        cancelFavoriteMerchant(mMerchantId);
                    }
                }
                break;

            case R.id.ll_commodity_prompt:
                Bundle bundle = new Bundle();
                bundle.putString("merchant_id", mMerchantId);
                startOtherActivity(GoodsListActivity.class, bundle);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login is ignored, so the pending favorite or order action is dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_FAVORITE:
                    favoriteMerchant(mMerchantId);
                    break;
                case REQUEST_LOGIN_FAVORITE_CANCEL:
                    cancelFavoriteMerchant(mMerchantId);
                    break;
                // Order creation reads the commodity and merchant extras and a quantity that
                // defaults to 1; a null Intent skips it.
                case REQUEST_LOGIN:
                    if (data != null) {
                        CommodityEntity entity = (CommodityEntity) data.getSerializableExtra("entity");
                        MerchantEntity merchantEntity = (MerchantEntity) data.getSerializableExtra("carwash");
                        int spsl = data.getIntExtra("spsl", 1);
                        createOrders(merchantEntity, entity, spsl);
                    }
                    break;
                default:
                    break;
            }
        }
    }



    private BDLocationListener mBDLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Locating stops after the first fix, so one activation sends one detail request; a
            // later activation, such as after the permission result, sends another.
            LocationService.getInstance().disActivateLocation(this);
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            getMerchantInfo(mMerchantId);
        }
    };

    //定义Holer，要实现Holder接口
    class NetImageHolderView implements Holder<String> {
        /**
         * The ImageView built in createView is kept here and reused by UpdateUI, so createView
         * must run first for each holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //用代码创建图片控件
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String url) {
            // Loads the page URL into the holder's view, passing merchant_img_default as the
            // default image.
            ImageUtils.showImage(url, imageView, R.mipmap.merchant_img_default);
        }
    }
}
