/*
 * Loads one commodity's detail by id through MerchantController, then fills the image banner, text
 * fields, coupon row and a list of related commodities. The id comes from the launching intent or
 * from saved state. It is saved again in onSaveInstanceState, and the detail is fetched again when
 * SubmitOrderActivity returns RESULT_OK. The fetched entity is kept in mCommodityDetailEntity, and
 * the use-detail and buy-now buttons only show a toast until it is non-null. On KitKat and above
 * the title bar sits under a translucent status bar, and its background fades in as the page
 * scrolls.
 */
package com.pelvafen.parking.activity.business;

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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.GetCommdityDetail;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.ObservableScrollView;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String ARGUMENT_COMMODITY_ID = "commodity_id";

    private final int REQUEST_LOGIN_FAVORITE = 2010;

    private final int REQUEST_LOGIN_FAVORITE_CANCEL = 2011;

    /**
     * Request code for SubmitOrderActivity; onActivityResult matches it to reload the detail and
     * pass RESULT_OK up to this screen's caller.
     */
    private final int REQUEST_UPDATE = 2012;

    private ObservableScrollView scroll_view;

    private FrameLayout fl_title_bg;

    private PublicTitleView plv_title;

    private ConvenientBanner convenientBanner;

    private TextView tv_commodity_prompt;

    private TextView tv_commodity_price;

    private TextView tv_commodity_des;

    private TextView tv_indate;

    private TextView tv_outdate;

    private TextView tv_use_time;

    private TextView tv_other_coupon;

    private TextView tv_already_sell;

    private LinearLayout ll_hot_commodity;

    private MerchantController mMerchantController;

    /**
     * Last loaded detail, null until a load succeeds with an entity; onClick checks it before
     * leaving for the usage-rules or order screens.
     */
    private GetCommdityDetail.CommodityDetailEntity mCommodityDetailEntity;

    /**
     * Id of the shown commodity, kept across recreation and reused for reloads; it can be null if
     * the intent lacked the extra, and it is passed on as is.
     */
    private String mCommodityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before the content view is set; init applies the
        // matching status-bar offset to the title under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_detail);

        // On first creation the id comes from the intent extra; on recreation it comes from the
        // bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mCommodityId = getIntent().getStringExtra(ARGUMENT_COMMODITY_ID);
            }
        } else {
            mCommodityId = savedInstanceState.getString(ARGUMENT_COMMODITY_ID);
        }

        // init must run before the fetch, because the fetch callback writes into the views that
        // init looks up.
        init();

        getCommodityDetail(mCommodityId);
    }

    @Override
    protected void onDestroy() {
        // The controller is only created in getCommodityDetail, so the null check covers an
        // activity destroyed before that ran.
        if (mMerchantController != null) {
            mMerchantController.cancelAllTasks();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_COMMODITY_ID, mCommodityId);
    }

    /**
     * 显示图片列表
     */
    private void showPics(final ArrayList<String> netImages) {
        // One NetImageHolderView is made per URL in netImages, and the same list is handed to
        // StorePhotosActivity when a page is tapped.
        convenientBanner.setPages(
                new CBViewHolderCreator<NetImageHolderView>() {
                    @Override
                    public NetImageHolderView createHolder() {
                        return new NetImageHolderView();
                    }
                }, netImages)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position is ignored; the whole URL list is sent under "image_list".
                Intent intent = new Intent(GoodsDetailActivity.this, StorePhotosActivity.class);
                intent.putExtra("image_list", netImages);
                startActivity(intent);
            }
        });
    }

    private void init() {
        scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
        fl_title_bg = (FrameLayout) findViewById(R.id.fl_title_bg);
        plv_title = (PublicTitleView) findViewById(R.id.plv_title);

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);

        tv_commodity_prompt = (TextView) findViewById(R.id.tv_commodity_prompt);
        tv_commodity_price = (TextView) findViewById(R.id.tv_commodity_price);
        tv_commodity_des = (TextView) findViewById(R.id.tv_commodity_des);

        tv_indate = (TextView) findViewById(R.id.tv_indate);
        tv_outdate = (TextView) findViewById(R.id.tv_outdate);
        tv_use_time = (TextView) findViewById(R.id.tv_use_time);

        tv_other_coupon = (TextView) findViewById(R.id.tv_other_coupon);
        tv_already_sell = (TextView) findViewById(R.id.tv_already_sell);

        ll_hot_commodity = (LinearLayout) findViewById(R.id.ll_hot_commodity);

        plv_title.setLeftOnClickListener(this);
        findViewById(R.id.btn_buy_now).setOnClickListener(this);
        findViewById(R.id.ll_use_deatil).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Alpha is min(scrollY, 200) / 200, so scrollY 50 gives 0.25 and anything from
                    // 200 up gives a fully opaque background. The value is read from scroll_view,
                    // not from the y argument.
                    float alpha = scroll_view.getScrollY()>200?200:scroll_view.getScrollY();
                    alpha = alpha/200.0f;
                    fl_title_bg.setAlpha(alpha);
                }
            });

            // The title gets a top margin equal to the status bar height, and its background frame
            // is made taller by that height. For example, with a 144px title and a 72px status
            // bar, the background is 216px tall, covering the status bar while the title content
            // sits below it.
            int statusBarHeight = PhoneStateUtil.getStatusBarHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height));
            lp.topMargin = statusBarHeight;
            plv_title.setLayoutParams(lp);
            plv_title.setBackgroundResource(R.color.transparent);
            FrameLayout.LayoutParams titleBgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.title_height)+statusBarHeight);
            fl_title_bg.setLayoutParams(titleBgParams);
            // The same alpha rule is applied once now, so the background matches the current
            // scroll before any scroll event; at scrollY 0 it is fully transparent.
            float alpha = scroll_view.getScrollY()>200?200:scroll_view.getScrollY();
            alpha = alpha/200.0f;
            fl_title_bg.setAlpha(alpha);
        }
    }

    private void showCommodity(List<CommodityEntity> list) {
        // A null list leaves any rows from an earlier load in place.
        if (list != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.one_dp));

            // Rows from a previous load are cleared first, so a reload after an order does not
            // duplicate them.
            ll_hot_commodity.removeAllViews();

            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Separators go only between rows, so three commodities give two lines.
                if (i > 0) {
                    View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
                    ll_hot_commodity.addView(line, line_params);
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
                // The coupon icon shows only when sfyh is exactly "1"; any other value, including
                // null, hides it.
                if ("1".equals(entity.getSfyh()))
                    iv_coupon.setVisibility(View.VISIBLE);
                else
                    iv_coupon.setVisibility(View.GONE);
                tv_name.setText(entity.getSpmc());
                tv_goods_describe.setText(TextUtil.formatXFLX(entity.getXflx()));
                tv_price.setText(getString(R.string.price, entity.getSpjg()));
                tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));
                // Tapping a row opens another GoodsDetailActivity for that row's spbh, stacked on
                // top of this one.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(GoodsDetailActivity.ARGUMENT_COMMODITY_ID, entity.getSpbh());
                        startOtherActivity(GoodsDetailActivity.class, bundle);
                    }
                });
                ll_hot_commodity.addView(view, lp);
            }
        }
    }

    private void showInfo(GetCommdityDetail.CommodityDetailEntity entity) {
        // A null entity leaves every view as it was.
        if (entity == null)
            return;
        String pic = entity.getSptp();
        // sptp holds comma-separated image URLs, so "a,b" becomes two banner pages; an empty or
        // null value leaves the banner untouched.
        if (!TextUtils.isEmpty(pic)) {
            String[] pics = pic.split(",");
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, pics);
            showPics(list);
        }
        tv_commodity_prompt.setText(entity.getSpmc());
        tv_commodity_price.setText(getString(R.string.price, entity.getSpjg()));
        tv_commodity_des.setText(entity.getSpms());

        tv_indate.setText(entity.getJzsj());
        tv_outdate.setText(entity.getCwsj());
        tv_use_time.setText(entity.getSysj());

        // The other-coupon row is hidden when yhxx is null or empty, and shown with that text
        // otherwise.
        if (TextUtils.isEmpty(entity.getYhxx())) {
            findViewById(R.id.ll_other_coupon).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_other_coupon).setVisibility(View.VISIBLE);
            tv_other_coupon.setText(entity.getYhxx());
        }

        tv_already_sell.setText(String.valueOf(entity.getXsl()));

        showCommodity(entity.getCommodityList());
    }


    private void getCommodityDetail(String spbh) {
        // The controller is created once and reused by later reloads.
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        showProgressDialog("正在加载数据，请稍后...");
        mMerchantController.getCommdityDetail(new BaseController.CommonUpdateViewAsyncCallback<GetCommdityDetail>() {
            @Override
            public void onPostExecute(GetCommdityDetail getCommdityDetail) {
                dismissProgressDialog();
                // The entity is stored before showInfo so the buttons work; if the response
                // carries none, it stays null and the buttons keep showing the toast.
                mCommodityDetailEntity = getCommdityDetail.getCommodityDetailEntity();
                showInfo(getCommdityDetail.getCommodityDetailEntity());
            }

            @Override
            public void onException(Exception ie) {
                // On failure the previous entity and views stay in place and only an error toast
                // is shown.
                dismissProgressDialog();
                ie.printStackTrace();
                showErrorToast(ie);
            }
        }, spbh);
    }


    /**
     * Banner page holder: createView makes one ImageView that stretches to fill the page, and
     * UpdateUI loads the page's URL into it with a default image as placeholder.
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
        public void UpdateUI(Context context, int position, String url) {
            ImageUtils.showImage(url, imageView, R.mipmap.merchant_img_default);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            case R.id.ll_use_deatil:
                // Without a loaded entity there are no usage rules to show, so only a toast
                // appears.
                if (mCommodityDetailEntity == null) {
                    Toast.makeText(this, "未获取到商品信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                Bundle detail = new Bundle();
                // Only the usage-rules text sygz is passed, under the key "detail".
                detail.putString("detail", mCommodityDetailEntity.getSygz());
                startOtherActivity(UseDeatilActivity.class, detail);
                break;
            case R.id.btn_buy_now:
                if (mCommodityDetailEntity == null) {
                    Toast.makeText(this, "未获取到商品信息", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    // The whole detail entity is passed as a Serializable under "commodity", and
                    // REQUEST_UPDATE routes the result back to onActivityResult.
                    bundle.putSerializable("commodity", mCommodityDetailEntity);
                    startOtherActivityForResult(SubmitOrderActivity.class, bundle, REQUEST_UPDATE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with REQUEST_UPDATE acts. It marks this screen's own result as OK for its
        // caller and reloads the same id, so the shown fields reflect the completed order.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE:
                    setResult(RESULT_OK);
                    getCommodityDetail(mCommodityId);
                    break;
                default:
                    break;
            }
        }
    }

}
