/*
 * Shows the signed-in user's recharge balance history as a paged list with pull-to-refresh and
 * load-more. onCreate wires the title's back button and the shared entry list with its adapter,
 * then calls getData for page one. Both pull gestures come back into getData through an anonymous
 * listener. getData sends the stored token and mCurrentPage to UserController, and its callback
 * either replaces or extends the list, then uses the server's page counts to decide whether
 * load-more stays on. refreshSuccessCallback and refreshFailCallback end the list's pull states,
 * and the fail path also turns load-more off so only a refresh can retry.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.BalaceDetailEntity;
import com.pelvafen.parking.entity.GetRechargeList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称 : Parking
 * 类名称 : BalacneDetailActivity
 * 结合XListView控件实现余额明细查询
 */
public class BalacneDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    private PromptView pvBalanceDeatil;
    private PublicTitleView ptvBalanceDetail;
    /**
     * Same instance the adapter reads from, so getData only has to change this list and call
     * notifyDataSetChanged for the rows to follow.
     */
    private List<BalaceDetailEntity> mBalaceDetailEntityList;
    private XListView xlvBalanceDetail;
    private MyXlvAdatper mXlvAdapter;
    /**
     * Holds the page to request next: a refresh resets it to 1, and each response that reports
     * more pages moves it one past the server's current page.
     */
    private int mCurrentPage = 1;// 记录当前页数，默认为第一页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balacne_detail);
        pvBalanceDeatil = (PromptView) findViewById(R.id.pv_balance_detail);
        ptvBalanceDetail = (PublicTitleView) findViewById(R.id.ptv_balance_detail);
        ptvBalanceDetail.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBalaceDetailEntityList = new ArrayList<>();
        mXlvAdapter = new MyXlvAdatper(mBalaceDetailEntityList);
        xlvBalanceDetail = (XListView) findViewById(R.id.xlv_balacne_detail);
        xlvBalanceDetail.setPullLoadEnable(false);// 第一次加载的时候不能上拉加载
        xlvBalanceDetail.setAdapter(mXlvAdapter);
        // The list calls this anonymous listener, not the activity's own empty onRefresh and
        // onLoadMore overrides.
        xlvBalanceDetail.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page one, and the page-one response then clears the
                // old rows instead of appending to them.
                mCurrentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses mCurrentPage as the previous response already advanced it, so
                // no increment happens here.
                getData();
            }
        });

        //初始化数据
        getData();
    }


    /**
     * Loads the page in mCurrentPage and runs again for both pull-to-refresh and load-more.
     * Without a stored user it only shows a toast and ends the pull, so the list stays as it was.
     */
    public void getData() {

        /**
         * 首先判断用户是否登录，如果没有登录就提示
         */
        Login login = AppConfig.readUser();

        if (login == null) {
            DialogUtil.showToastUpper("请您先登录", Toast.LENGTH_SHORT);
            refreshFailCallback();
        } else {
            UserController controller = new UserController();
            // Blocks input until one of the two callbacks below dismisses it.
            showProgressDialogUnCancel("请稍候");
            //获取充值余额明细
            controller.getRechargeList(new BaseController.CommonUpdateViewAsyncCallback<GetRechargeList>() {

                @Override
                public void onPostExecute(GetRechargeList getRechargeList) {
                    // mCurrentPage is read when the response arrives, not when the request is
                    // sent, so a page-one answer replaces all rows and any later page is appended.
                    if (mCurrentPage == 1) {
                        mBalaceDetailEntityList.clear();
                    }
                    mBalaceDetailEntityList.addAll(getRechargeList.getBalaceDetailEntityList());
                    mXlvAdapter.notifyDataSetChanged();
                    dismissProgressDialog();
                    refreshSuccessCallback();

                    // Example: pageCurrent 2 of totalPage 3 enables load-more and sets
                    // mCurrentPage to 3. The page-3 response then fails 3 < 3, so load-more is
                    // turned off and mCurrentPage stays 3 until a refresh resets it.
                    if (getRechargeList.getPageCurrent() < getRechargeList.getTotalPage()) {
                        // 当前页数小于总页数才能上拉加载
                        xlvBalanceDetail.setPullLoadEnable(true);
                        // 更新当前页数
                        mCurrentPage = getRechargeList.getPageCurrent() + 1;
                    } else {
                        xlvBalanceDetail.setPullLoadEnable(false);
                    }
                }

                @Override
                public void onException(Exception ie) {
                    dismissProgressDialog();
                    // Ends the pull animation and disables load-more, leaving the rows already
                    // shown untouched.
                    refreshFailCallback();

                    // A missing network shows the full prompt view; any other failure shows the
                    // exception message in a dialog.
                    if (ie instanceof NoNetworkException) {
                        pvBalanceDeatil.setType(PromptView.TYPE_NETWORK_ERROR);
                        pvBalanceDeatil.setVisibility(View.VISIBLE);
                    } else {
                        DialogUtil.showFailDialog(ie.getMessage());
                    }

                }
            }, login.getToken(), String.valueOf(mCurrentPage));
        }


    }

    /**
     * Runs only after a successful page, and stamps the list header with the current time in MM-dd
     * HH:mm form.
     */
    public void refreshSuccessCallback() {
        xlvBalanceDetail.stopRefresh();
        xlvBalanceDetail.stopLoadMore();
        xlvBalanceDetail.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * Used both when there is no stored login and after a failed request; unlike the success path
     * it does not update the refresh time.
     */
    public void refreshFailCallback() {
        xlvBalanceDetail.stopRefresh();
        xlvBalanceDetail.stopLoadMore();
        xlvBalanceDetail.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Row adapter over the activity's entry list. Rows come from item_balance_detail and reuse a
     * ViewHolder stored in each row's tag.
     */
    class MyXlvAdatper extends BaseAdapter {
        private List<BalaceDetailEntity> balanceList;
        private LayoutInflater inflater = getLayoutInflater();

        public MyXlvAdatper(List<BalaceDetailEntity> list) {
            balanceList = list;
        }

        @Override
        public int getCount() {
            return balanceList.size();
        }

        @Override
        public Object getItem(int position) {
            return balanceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order and change when a refresh
            // replaces the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its four text views are looked up once; a recycled row
            // gets its holder back from the tag instead.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_balance_detail, null);
                holder = new ViewHolder();

                holder.tvBdTitle = (TextView) convertView.findViewById(R.id.tv_bd_title);//余额明细的标题
                holder.tvRechargeBalance = (TextView) convertView.findViewById(R.id.tv_recharge_balance);//充值后余额

                holder.tvBdTime = (TextView) convertView.findViewById(R.id.tv_bd_time);//余额明细的充值时间
                holder.tvBdDetail = (TextView) convertView.findViewById(R.id.tv_bd_detail);//余额明细的充值管道


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvBdTitle.setText(balanceList.get(position).getReChargeTitle());
            holder.tvBdTime.setText(balanceList.get(position).getReChargeTime());
            holder.tvBdDetail.setText(balanceList.get(position).getReChargeDetail());
            // The balance is passed through the balance_detail_balance format string rather than
            // being shown raw.
            holder.tvRechargeBalance.setText(String.format(getResources().getString(R.string.balance_detail_balance), balanceList.get(position).getReChargeBalace()));

            return convertView;
        }

        class ViewHolder {
            TextView tvBdTitle;//余额明细的标题
            TextView tvRechargeBalance;//充值后余额

            TextView tvBdTime;//余额明细的充值时间
            TextView tvBdDetail;//余额明细的充值管道

        }

    }

}
