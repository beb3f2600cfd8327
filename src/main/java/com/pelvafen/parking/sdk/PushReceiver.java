/*
 * Handles JPush custom messages by content type; types other than the three handled here are
 * ignored.
 */
package com.pelvafen.parking.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.util.SharePrefsHelper;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光自定义消息：系统消息、活动广播累加未读数，券码状态变化转发 ACTION_UPDATE_TICKET
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE);
		// Calling equals on the literal means a missing type extra cannot throw.
		if ("ticket".equals(type)) {
			context.sendBroadcast(new Intent(UpdateTicketReceiver.ACTION_UPDATE_TICKET));
		} else if ("message".equals(type) || "broadcast".equals(type)) {
			String key = "message".equals(type) ? Constants.TEMP_KEY_UNREAD_MESSAGE : Constants.TEMP_KEY_UNREAD_BROADCAST;
			SharePrefsHelper prefs = new SharePrefsHelper(context, Constants.TEMP_FILE);
			// Read, then write: the stored count, or 0 if absent, goes up by one, so 2 becomes 3.
			prefs.setInt(key, prefs.getInt(key, 0) + 1);
		}
	}
}
