/*
 * Turns parking data into display text: formatSurplus fills parking_item_prompt with the total
 * count and a fixed unknown marker for remaining spaces. formatXFLX maps type codes 01 to 03 to
 * labels.
 */
package com.pelvafen.parking.util;

import android.text.SpannableStringBuilder;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.entity.ParkingEntity;

public class TextUtil {

	/**
	 * 车位提示：总车位，剩余车位显示为未知
	 */
	public static SpannableStringBuilder formatSurplus(ParkingEntity entity){

		String str = BaseApplication.getContext().getResources().getString(
				R.string.parking_item_prompt, entity.getTotalParking(), "未知");
		return new SpannableStringBuilder(str);
	}
	
	/**
	 * 消费类型:01:次数型,02:时效型不限次数,03:时效型限次数
	 */
	public static String formatXFLX(String lx){
		// Any other code, including null, yields an empty string.
		return "01".equals(lx)?"次数型":"02".equals(lx)?"时效型不限次数"
				:"03".equals(lx)?"时效型限次数":"";
	}
}
