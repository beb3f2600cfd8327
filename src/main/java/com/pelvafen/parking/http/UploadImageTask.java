package com.pelvafen.parking.http;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvafen.parking.activity.base.BaseApplication;

/**
 * 上传头像: hands the Base64 image and the token to the UploadImage service, whose "UPLOAD_AVATAR_RESULT" broadcast
 * reaches UploadImageReceiver.
 */
public class UploadImageTask {

	private final String mImage;
	private final String mToken;

	public UploadImageTask(String image, String token, TextView tvPercent, RelativeLayout rlBg) {
		mImage = image;
		mToken = token;
	}

	public void execute() {
		Intent intent = new Intent(BaseApplication.getContext(), UploadImage.class);
		intent.putExtra("iconStr", mImage);
		intent.putExtra("token", mToken);
		intent.putExtra("transport", new MyHttpTransport());
		BaseApplication.getContext().startService(intent);
	}
}
