/*
 * Lists activity broadcasts in a paged pull-to-refresh list and opens a web page for the one
 * tapped. getData asks MessageController for page mCurrentPage with the stored login token.
 * Pull-to-refresh resets the page to 1, and load-more advances it before calling getData. A reply
 * for page 1 replaces lists and later pages append to it; the adapter renders lists directly, so
 * lists is the state shared by the network callback and the view. Opening the screen also zeroes
 * the stored unread broadcast count, and onDestroy cancels the controller's tasks.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.WebViewActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MessageController;
import com.pelvafen.parking.entity.ActiveBDEntity;
import com.pelvafen.parking.entity.GetActiveBroadcast;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.SharePrefsHelper;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActiveBDActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView ptv_title;
    private XListView xlvActiveBD;
    private PromptView pvActiveBd;
    private SharePrefsHelper mSharePrefsHelper;
    /**
     * Backing data for ActiveBdAdapter; only the network callback changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<ActiveBDEntity> lists = new ArrayList<ActiveBDEntity>();
    private ActiveBdAdapter adapter;
    /**
     * 1-based page number sent to the server; the list listener sets it before each getData call.
     */
    private int mCurrentPage = 1;
    private MessageController controller;
    //提示登录的请求码
    private final int REQUEST_TO_LOGIN = 20100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_bd);
        pvActiveBd = (PromptView) findViewById(R.id.pv_active_bd);
        initListView();
        getData();
        // Creates the preferences helper for the temp_file store, which is then used to zero the
        // unread broadcast counter because the user is now viewing the broadcasts.
        if (mSharePrefsHelper == null) {
            mSharePrefsHelper = new SharePrefsHelper(BaseApplication.getContext(),
                    "temp_file");
        }
        // 清空广播未读数量
        mSharePrefsHelper.setInt("temp_key_unread_broadcast", 0);
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.cancelAllTasks();
        }
        super.onDestroy();
    }

    public void initListView() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(this);
        xlvActiveBD = (XListView) findViewById(R.id.xlv_active_bd);
        adapter = new ActiveBdAdapter();
        xlvActiveBD.setAdapter(adapter);
        xlvActiveBD.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, which makes the reply clear the old entries.
                mCurrentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Advances the page before the request, so the reply is appended after the current
                // entries.
                mCurrentPage++;
                getData();
            }
        });
    }

    public void getData() {
        if (controller == null) {
            controller = new MessageController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            // Opens login and returns; onActivityResult resumes loading after a successful login.
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
            return;
        }
        controller.getActiveBroadcast(new BaseController.CommonUpdateViewAsyncCallback<GetActiveBroadcast>() {
            @Override
            public void onPostExecute(GetActiveBroadcast getActiveBroadcast) {
                // A null entity list only shows the empty prompt and leaves the list and its
                // refresh state as they are.
                if (getActiveBroadcast.getActiveBDEntityList() == null) {
                    pvActiveBd.setVisibility(View.VISIBLE);
                } else {
                    // Page 1 replaces the content; any later page is added after what is already
                    // shown.
                    if (mCurrentPage == 1) {
                        lists.clear();
                    }
                    lists.addAll(getActiveBroadcast.getActiveBDEntityList());
                    adapter.notifyDataSetChanged();
                    refreshSuccessCallback();
                    // Both counters arrive as text and are parsed. For example, total "3" with
                    // current "1" enables loading more, while "3" with "3" turns it off at the
                    // last page.
                    if (Integer.valueOf(getActiveBroadcast.getTotalPage()) > Integer.valueOf(getActiveBroadcast.getCurrentPage())) {
                        xlvActiveBD.setPullLoadEnable(true);
                    } else {
                        xlvActiveBD.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onException(Exception ie) {
                ie.printStackTrace();
                // Stops the spinners and disables load-more, so the list stops asking for more
                // pages after an error.
                refreshFailCallback();
                showErrorToast(ie);
            }
        }, login.getToken(), String.valueOf(mCurrentPage));
    }

    /**
     * 数据加载完毕调用
     */
    public void refreshSuccessCallback() {
        xlvActiveBD.stopRefresh();
        xlvActiveBD.stopLoadMore();
        // Stamps the header with the time of this successful load, formatted as month-day
        // hour:minute.
        xlvActiveBD.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * 数据加载异常调用
     */
    public void refreshFailCallback() {
        xlvActiveBD.stopRefresh();
        xlvActiveBD.stopLoadMore();
        xlvActiveBD.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_LOGIN:
                getData();
                break;
        }
    }

    /**
     * 适配器
     */
    class ActiveBdAdapter extends BaseAdapter {
        /**
         * The inflater is taken from the enclosing activity when the adapter is created.
         */
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position in lists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and has its child views looked up; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_active_bd, null);
                holder = new ViewHolder();
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_bd_time = (TextView) convertView.findViewById(R.id.tv_bd_time);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.ll_to_detail = (LinearLayout) convertView.findViewById(R.id.ll_to_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //绑定数据
            final ActiveBDEntity entity = (ActiveBDEntity) getItem(position);

            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title.setText(entity.getBDTitle());
            holder.tv_bd_time.setText(entity.getBDTime());
            holder.tv_info.setText(entity.getBDSummary());
            ImageUtils.showImage(entity.getEBImageUrl(), holder.iv_img);
            // A new listener is set on every bind because a recycled row must open the entity it
            // now shows, not the one it showed before.
            holder.ll_to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//进入活动详情
                    Bundle bundle = new Bundle();
                    bundle.putString("title", entity.getBDTitle());
                    bundle.putString("url", entity.getBDUrl());
                    // WebViewActivity receives the broadcast's title and URL under the keys title
                    // and url.
                    startOtherActivity(WebViewActivity.class, bundle);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so that recycled rows skip repeated lookups.
         */
        class ViewHolder {
            ImageView iv_img;
            TextView tv_title;
            TextView tv_bd_time;
            TextView tv_info;
            LinearLayout ll_to_detail;
        }
    }
}
