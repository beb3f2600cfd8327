/*
 * Shows the user's orders of one type as a paged list with pull-to-refresh, sorted by a key that
 * setSortType can change, inside OrdersActivity. mCurrentPage holds the next page to fetch: page 1
 * replaces the list, and later pages are appended to it. A load starts once the activity is
 * created and the page is visible, and again on each visibility, on refresh(), on setSortType, and
 * after an OK result from the order detail screen. For the all-orders type, each response also
 * passes the unpaid count to the host. A progress dialog, shown only while the page is visible, is
 * dismissed on success, on failure and when there is no login.
 */
package com.pelvafen.parking.activity.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.OrderDetailActivity;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.mine.OrdersActivity;
import com.pelvafen.parking.adapter.OrdersAdapter;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.GetOrderList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class ItemOrderListFragment extends BaseFragment {

    /**
     * Created on the first load and reused after that.
     */
    private OrdersController controller;
    /**
     * An OK result from the detail screen reloads the list from page 1.
     */
    private static final int REQUEST_ORDER_DETAIL = 20100;//订单详情页

    private static final String ARGUMENT_TYPE = "type";

    /**
     * Set in onAttach by casting the context, so any other host activity throws
     * ClassCastException.
     */
    private OrdersActivity mActivity;
    //布局控件
    private PromptView pv_prompt; //提示页

    //ListView控件，订单列表
    private XListView mListView;//订单列表
    private OrdersAdapter mOrdersAdapter;
    private List<OrdersEntity> mOrdersList;
    private int mCurrentPage = 1;
    /**
     * Sort key sent with each request; it stays empty until setSortType is called.
     */
    private String mSortType = "";
    private boolean isCreated = false;
    /**
     * Replaced in onActivityCreated by the type from the arguments.
     */
    private String mType = Constants.ORDER_TYPE_ALL;

    public static ItemOrderListFragment newInstance(String type) {
        ItemOrderListFragment fragment = new ItemOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (OrdersActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARGUMENT_TYPE);
        }
        mCurrentPage = 1;
        isCreated = true;
        if (getUserVisibleHint()) {
            getOrdersList();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreated && isVisibleToUser) {
            mCurrentPage = 1;
            getOrdersList();
        }
    }

    /**
     * Before creation only the page is reset; onActivityCreated then does the first load.
     */
    public void refresh() {
        mCurrentPage = 1;
        if (isCreated) {
            getOrdersList();
        }
    }

    /**
     * A key set before creation is still used by the first load in onActivityCreated.
     */
    public void setSortType(String sortType) {
        mSortType = sortType;
        mCurrentPage = 1;
        if (isCreated) {
            getOrdersList();
        }
    }

    private void init(View view) {
        pv_prompt = (PromptView) view.findViewById(R.id.pv_all_orders);
        mListView = (XListView) view.findViewById(R.id.xlv_all_orders);

        initListView();
    }

    /**
     * Builds a new list and adapter on each call and replaces the ones the list view held.
     */
    public void initListView() {
        mOrdersList = new ArrayList<>();
        mOrdersAdapter = new OrdersAdapter(getActivity(), mOrdersList);
        mListView.setAdapter(mOrdersAdapter);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted from the list position; the entity goes to the
                // detail screen as a Serializable.
                OrdersEntity entity = (OrdersEntity) mOrdersAdapter.getItem(position - mListView.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_entity", entity);
                startOtherActivityForResult(OrderDetailActivity.class, bundle, REQUEST_ORDER_DETAIL);
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pv_prompt.setVisibility(View.GONE);
                mCurrentPage = 1;
                getOrdersList();
            }

            @Override
            public void onLoadMore() {
                getOrdersList();
            }
        });
    }

    public void refreshSuccessCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void refreshFailCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setPullLoadEnable(false);
    }

    private void getOrdersList() {
        // A refresh or a sort change on a hidden page loads without a dialog.
        if (getUserVisibleHint())
            showProgressDialogUnCancel("请稍候");
        if (controller == null) {
            controller = new OrdersController();
        }
        Login login = AppConfig.readUser();
        if (login != null)
            controller.getOrderList(new BaseController.CommonUpdateViewAsyncCallback<GetOrderList>() {
                @Override
                public void onPostExecute(GetOrderList getOrderList) {
                    if (mType.equals(Constants.ORDER_TYPE_ALL)) {       //如果是全部 更新未支付个数
                        // getActivity() can be null if the response arrives after the fragment is
                        // detached.
                        if (getActivity() != null) {
                            ((OrdersActivity) getActivity())
                                    .setUnpayNum(getOrderList.getUnpaidCount());
                        }
                    }
                    // Only a page-1 response clears the list before the new rows are added.
                    if (mCurrentPage == 1) {
                        mOrdersList.clear();
                    }
                    // The page is advanced before the rows are appended. Example: with totalPage
                    // "2", page 1 becomes 2 with load-more on; after page 2, 2 < 2 is false and
                    // load-more turns off.
                    if (mCurrentPage < Integer.valueOf(getOrderList.getTotalPage())) {
                        mCurrentPage++;
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }

                    mOrdersList.addAll(getOrderList.getOrdersEntityList());
                    mOrdersAdapter.notifyDataSetChanged();
                    refreshSuccessCallback();
                    dismissProgressDialog();
                    // For the unpaid type, an empty list shows no prompt.
                    if (mOrdersList.size() == 0) {
                        if (!(Constants.ORDER_TYPE_UNPAY.equals(mType))) {
                            pv_prompt.setVisibility(View.VISIBLE);
                            pv_prompt.setType(PromptView.TYPE_ORDER_LIST_NULL);
                        }
                    } else {
                        pv_prompt.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onException(Exception ie) {
                    dismissProgressDialog();
                    refreshFailCallback();
                    // A NoNetworkException shows the network prompt. A server message equal to
                    // that exact text shows the prompt and keeps refresh enabled. Any other error
                    // shows a toast.
                    if (ie instanceof NoNetworkException) {
                        pv_prompt.setVisibility(View.VISIBLE);
                        pv_prompt.setType(PromptView.TYPE_NETWORK_ERROR);
                    } else if ("没有相关订单".equals(ie.getMessage())) {
                        pv_prompt.setVisibility(View.VISIBLE);
                        mListView.setPullRefreshEnable(true);
                    } else {
                        showErrorToast(ie);
                    }
                }
            }, login.getToken(), mSortType, mType, mCurrentPage);
        else {
            dismissProgressDialog();
            refreshFailCallback();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An OK result from the order detail screen reloads from page 1, because the order may
        // have changed there.
        switch (requestCode) {
            case REQUEST_ORDER_DETAIL:
                mCurrentPage = 1;
                getOrdersList();
                break;
        }
    }
}
