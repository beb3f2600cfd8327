/*
 * Binds ParkingEntity items to list rows showing image, name, a price-status badge, a prompt line,
 * address and formatted distance. For parking-type entries the prompt shows the free-space text
 * from TextUtil; for other entries it shows the phone number and opens the dialer on tap. Views
 * are cached in a ViewItem stored on each row's tag.
 */
package com.pelvafen.parking.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.entity.ParkingEntity;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.TextUtil;

import java.util.List;

public class ParkingAdapter extends ArrayAdapter<ParkingEntity> {

	public ParkingAdapter(Context context, List<ParkingEntity> objects) {
		// Passes resource id 0 because getView always inflates item_parking_list itself and never
		// uses ArrayAdapter's default row.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItem viewItem = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_parking_list, null);
			viewItem = new ViewItem();
			viewItem.iv_parking = (ImageView) convertView.findViewById(R.id.iv_parking);
			viewItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewItem.tv_price_status = (TextView) convertView.findViewById(R.id.tv_price_status);
			viewItem.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
			viewItem.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewItem.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewItem);
		} else {
			viewItem = (ViewItem) convertView.getTag();
		}
		final ParkingEntity entity = getItem(position);
		ImageUtils.showImage(entity.getThum(), viewItem.iv_parking);
		viewItem.tv_name.setText(entity.getName());
		viewItem.tv_price_status.setText(entity.getPriceStatus());
		// The badge shows only for exactly "免费" or "收费", each with its own background; any other
		// value hides it.
		if ("免费".equals(entity.getPriceStatus())) {
			viewItem.tv_price_status.setBackgroundResource(R.drawable.bg_price_status_free);
			viewItem.tv_price_status.setVisibility(View.VISIBLE);
		} else if ("收费".equals(entity.getPriceStatus())) {
			viewItem.tv_price_status.setBackgroundResource(R.drawable.bg_price_status);
			viewItem.tv_price_status.setVisibility(View.VISIBLE);
		} else {
			viewItem.tv_price_status.setVisibility(View.GONE);
		}
		// Parking rows clear the listener and clickability, because a recycled row may still carry
		// the dial listener from a non-parking entry.
		if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
			viewItem.tv_prompt.setText(TextUtil.formatSurplus(entity));
			viewItem.tv_prompt.setOnClickListener(null);
			viewItem.tv_prompt.setClickable(false);
		} else {
			String telText = getContext().getString(R.string.tel,entity.getTel());
			viewItem.tv_prompt.setText(telText);
			viewItem.tv_prompt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v){
					// ACTION_DIAL opens the dialer with the number filled in but places no call;
					// FLAG_ACTIVITY_NEW_TASK lets the start work when the adapter's context is not
					// an Activity.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + (entity.getTel())));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});
		}

		viewItem.tv_address.setText(entity.getAddress());
		// Distance text comes from FormatDataUtils.formatDistance applied to the entity's raw
		// distance.
		viewItem.tv_distance.setText(FormatDataUtils.formatDistance(entity.getDistance()));
		return convertView;
	}

	private class ViewItem {
		public ImageView iv_parking;
		public TextView tv_name;
		public TextView tv_price_status;
		public TextView tv_prompt;
		public TextView tv_address;
		public TextView tv_distance;
	}
}
