package com.pelvafen.parking.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 券码状态变化: the screens showing a verification code refresh on this broadcast.
 */
public abstract class UpdateTicketReceiver extends BroadcastReceiver {

	public static final String ACTION_UPDATE_TICKET = "com.pelvafen.parking.sdk.UpdateTicketReceiver.ACTION_UPDATE_TICKET";

	@Override
	public void onReceive(Context context, Intent intent) {
		update();
	}

	public abstract void update();
}
