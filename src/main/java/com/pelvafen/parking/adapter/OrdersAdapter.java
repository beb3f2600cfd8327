/*
 * Lists orders in a ListView. Each row shows an OrdersEntity's submit time, name, total, status,
 * validity, quantity and image. Rows whose status is "未支付" show pay and cancel buttons in place of
 * the submit time. One OnItemClickListener per bound row handles the taps: pay opens
 * GoodsPayActivity with the serialized order, the commodity area opens GoodsDetailActivity, and
 * cancel asks for confirmation and then calls OrdersController. After a successful cancel the
 * order is removed from the list the caller passed in, the unpaid count goes to the hosting
 * OrdersActivity, and a list-update broadcast is sent.
 */
package com.pelvafen.parking.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.GoodsPayActivity;
import com.pelvafen.parking.activity.mine.OrdersActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CancleOrder;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.ImageUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class OrdersAdapter extends BaseAdapter {

	private LayoutInflater  inflater;
	/**
	 * Same list object the caller passed in, so removing a cancelled order also changes the
	 * caller's list.
	 */
	private List<OrdersEntity> lists;
	private Context         context;

	public OrdersAdapter(Context context, List<OrdersEntity> lists) {
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.context = context;
	}

	public List<OrdersEntity> getLists() {
		return lists;
	}

	/**
	 * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void setLists(LinkedList<OrdersEntity> lists) {
		this.lists = lists;
	}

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
		// Uses the position as the id, so ids shift when an earlier order is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the views only for new rows; recycled rows get their cached
		// ViewHolder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_orders, null);
			holder = new ViewHolder();
			holder.ll_to_commodity = (LinearLayout) convertView.findViewById(R.id.ll_to_commodity);
			holder.ivCarWash = (ImageView) convertView
					.findViewById(R.id.iv_carwash);
			holder.tvCarwashName = (TextView) convertView
					.findViewById(R.id.tv_carwash_name);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tv_create_time);
			holder.tvUserfullTime = (TextView) convertView
					.findViewById(R.id.tv_userful_time);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tvTotalPrice = (TextView) convertView
					.findViewById(R.id.tv_total_price);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvCancle = (TextView) convertView
					.findViewById(R.id.tv_to_cancel_order);
			holder.tvPay = (TextView) convertView
					.findViewById(R.id.tv_to_pay);
			holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvCreateTime.setText(lists.get(position).getTjsj());
		holder.tvCarwashName.setText(lists.get(position).getSpmc());

		String totalPriceFormat = context.getResources().getString(R.string.orders_total_price);
		// The total is inserted into the orders_total_price format string, so the format must take
		// a single argument matching getZje.
		holder.tvTotalPrice.setText(String.format(totalPriceFormat, lists.get(position).getZje()));
		holder.tvStatus.setText(lists.get(position).getDdzt());
		holder.tvUserfullTime.setText(context.getResources()
				.getString(R.string.orders_youxiaoqi, lists.get(position).getSpyxq()));
		holder.tv_count.setText(context.getResources().getString(R.string.orders_count, lists.get(position).getSpsl()));

		//如果是未支付，则有支付和取消的按钮
		//其他状态下没有操作按钮
		OnItemClickListener listener = new OnItemClickListener(position);
		// When getDdzt is null neither branch runs, so the operate bar and time keep whatever
		// visibility the view last had.
		if (lists.get(position).getDdzt() != null) {
			if ("未支付".equals(lists.get(position).getDdzt())) {
				holder.ll_operate.setVisibility(View.VISIBLE);
				holder.tvCreateTime.setVisibility(View.GONE);
				holder.tvPay.setOnClickListener(listener);
				holder.tvCancle.setOnClickListener(listener);
			} else {
				holder.ll_operate.setVisibility(View.GONE);
				holder.tvCreateTime.setVisibility(View.VISIBLE);
			}
		}
		// The commodity area gets a listener on every row, while pay and cancel get one only on
		// unpaid rows.
		holder.ll_to_commodity.setOnClickListener(listener);
		ImageUtils.showImage(lists.get(position).getSptp(), holder.ivCarWash);
		return convertView;
	}

	/**
	 * Holds the position at bind time; getView makes a new one on each bind, so a recycled view
	 * always points at its current order.
	 */
	class OnItemClickListener implements View.OnClickListener {
		private int position;

		public OnItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_to_pay://去支付
					Intent intent = new Intent(context, GoodsPayActivity.class);
					intent.putExtra("order_entity", (Serializable) lists.get(position));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					break;
				case R.id.tv_to_cancel_order://取消订单
					final OrdersEntity order = lists.get(position);
					// Only the confirm listener is supplied; confirming reads the stored token and
					// sends the cancel request for this order's getDdbh.
					DialogUtil.showSysDialog(context, 0, false, "取消订单",
							"确认取消订单吗", "确认", "取消", null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Login login = AppConfig.readUser();
									String token = login.getToken();
									OrdersController controller = new OrdersController();
									// The order was taken when cancel was tapped, so a list changed
									// since then neither sends nor removes another order.
									controller.cancleOrder(new BaseController.CommonUpdateViewAsyncCallback<CancleOrder>() {
										@Override
										public void onPostExecute(CancleOrder cancleOrder) {
											DialogUtil.showToastCenter("取消成功");
											// Marks the order cancelled and removes that same
											// object rather than a position, then redraws the
											// list.
											order.setDdzt("已取消");
											lists.remove(order);
											notifyDataSetChanged();
											((OrdersActivity) context).setUnpayNum(cancleOrder.getUnpayNum());
											Intent intent = new Intent();
											intent.setAction("com.pelvafen.parking.activity.mine.UPDATE_ORDER_LIST_ACTION");
											context.sendBroadcast(intent);
										}

										@Override
										public void onException(Exception ie) {
											// A missing network gets its own dialog, and any other
											// error shows its message; the list is left unchanged.
											if (ie instanceof NoNetworkException) {
												DialogUtil.showNetWorkFailDialog();
											} else {
												DialogUtil.showFailDialog(ie.getMessage());
											}
										}
									}, token, order.getDdbh());
								}
							}, null, null, null);
					break;
				case R.id.ll_to_commodity:
					intent = new Intent(context, GoodsDetailActivity.class);
					// Opens the commodity detail with getSpbh under "commodity_id".
					intent.putExtra("commodity_id", lists.get(position).getSpbh());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Caches the row's looked-up views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ivCarWash;
		TextView  tvCarwashName;
		TextView  tvCreateTime;
		TextView  tvUserfullTime;
		TextView  tvStatus;
		TextView  tvTotalPrice;
		TextView  tvDes;
		TextView  tv_count;
		TextView  tvCancle;
		TextView  tvPay;
		LinearLayout ll_to_commodity;
		LinearLayout ll_operate;
	}
}
