/*
 * Lists the saved user's system messages page by page in a pull-to-refresh list. getData asks
 * MessageController for page mCurrentPage using the user's token. Pulling down resets the page to
 * 1 and replaces the list; pulling up advances the page and appends to it. The shared lists field
 * backs SystemMsgAdapter, and after each answer refreshSuccessCallback or refreshFailCallback ends
 * the list's loading state. Creating the screen also sets the stored unread-message count to 0.
 */
package com.pelvafen.parking.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MessageController;
import com.pelvafen.parking.entity.GetSystemMessage;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.SystemMsgEntity;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.SharePrefsHelper;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.net.ConnectException;
import java.util.ArrayList;

public class SystemMessageActivity extends Activity {

    private PublicTitleView ptv_title;

    private XListView xlvSystemMsg;

    private PromptView pvSystemMessage;

    private SystemMsgAdapter adapter;

    /**
     * Backing data for the adapter; cleared only when page 1 arrives, so loaded pages build up.
     */
    private ArrayList<SystemMsgEntity> lists = new ArrayList<SystemMsgEntity>();

    /**
     * 1-based page number sent with each request; only the list listener changes it.
     */
    private int mCurrentPage = 1;

    private SharePrefsHelper mSharePrefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        pvSystemMessage = (PromptView) findViewById(R.id.pv_system_message);
        // getData's callbacks use adapter and xlvSystemMsg, which initListView sets right after
        // this call.
        getData();
        initListView();
        if (mSharePrefsHelper == null) {
            mSharePrefsHelper = new SharePrefsHelper(BaseApplication.getContext(), "temp_file");
        }
        // Writes 0 under temp_key_unread_message in the temp_file preferences, so the unread count
        // is cleared each time this screen is created.
        mSharePrefsHelper.setInt("temp_key_unread_message", 0);
    }

    public void getData() {
        MessageController controller = new MessageController();
        Login login = AppConfig.readUser();
        // With no saved user, no request is made, so the list stays empty and no prompt shows.
        if (login != null) {
            controller.getSystemMessage(new BaseController.CommonUpdateViewAsyncCallback<GetSystemMessage>() {

                @Override
                public void onPostExecute(GetSystemMessage getSystemMessage) {
                    // A null list shows the prompt view, leaves the current items as they are and
                    // ends the refresh as a failure does.
                    if (getSystemMessage.getSystemMsgEntityList() == null) {
                        pvSystemMessage.setVisibility(View.VISIBLE);
                        refreshFailCallback();
                    } else {
                        pvSystemMessage.setVisibility(View.GONE);
                        // Page 1 replaces what is shown; later pages append to it.
                        if (mCurrentPage == 1) {
                            lists.clear();
                        }
                        lists.addAll(getSystemMessage.getSystemMsgEntityList());
                        adapter.notifyDataSetChanged();
                        refreshSuccessCallback();
                        // Both page values arrive as strings and are parsed here: totalPage 3 with
                        // pageCurrent 2 enables pull-up loading, while 3 with 3 disables it.
                        if (Integer.valueOf(getSystemMessage.getTotalPage()) > Integer.valueOf(getSystemMessage.getPageCurrent())) {
                            xlvSystemMsg.setPullLoadEnable(true);
                        } else {
                            xlvSystemMsg.setPullLoadEnable(false);
                        }
                    }
                }

                @Override
                public void onException(Exception ie) {
                    // Stops both loading indicators and turns off load-more before choosing how to
                    // show the error.
                    refreshFailCallback();
                    // A connection failure shows the network-error prompt; other errors show their message
                    // in a dialog.
                    if (ie instanceof ConnectException) {
                        pvSystemMessage.setType(PromptView.TYPE_NETWORK_ERROR);
                        pvSystemMessage.setVisibility(View.VISIBLE);
                    } else {
                        DialogUtil.showFailDialog(ie.getMessage());
                    }
                }
            }, login.getToken(), String.valueOf(mCurrentPage));
        }
    }

    private void initListView() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xlvSystemMsg = (XListView) findViewById(R.id.xlv_system_msg);
        adapter = new SystemMsgAdapter();
        xlvSystemMsg.setAdapter(adapter);
        xlvSystemMsg.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down always restarts from page 1.
                mCurrentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, so getData asks for the next one.
                mCurrentPage++;
                getData();
            }
        });
    }

    public void refreshSuccessCallback() {
        xlvSystemMsg.stopRefresh();
        xlvSystemMsg.stopLoadMore();
        // Shows the time of this success as month-day hour:minute under the refresh header.
        xlvSystemMsg.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void refreshFailCallback() {
        xlvSystemMsg.stopRefresh();
        xlvSystemMsg.stopLoadMore();
        // Turns off pull-up loading after any failure; a later success on a page with more pages
        // left turns it back on.
        xlvSystemMsg.setPullLoadEnable(false);
    }

    /**
     * Inner class, so it reads the activity's lists directly; rows reuse their views through a
     * ViewHolder kept in the tag.
     */
    class SystemMsgAdapter extends BaseAdapter {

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
            // The position also serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates the row and looks up the three text views only for a new row; a recycled
            // row already carries its holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_system_message, null);
                holder = new ViewHolder();
                holder.tvSmSummary = (TextView) convertView.findViewById(R.id.tv_system_msg_summary);
                holder.tvSmTime = (TextView) convertView.findViewById(R.id.tv_system_msg_time);
                holder.tvSmTitle = (TextView) convertView.findViewById(R.id.tv_system_msg_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSmTitle.setText(lists.get(position).getSmTitle());
            holder.tvSmTime.setText(lists.get(position).getSmTime());
            holder.tvSmSummary.setText(lists.get(position).getSmSummary());

            return convertView;
        }

        class ViewHolder {
            TextView tvSmTitle;
            TextView tvSmSummary;
            TextView tvSmTime;
        }
    }

}
