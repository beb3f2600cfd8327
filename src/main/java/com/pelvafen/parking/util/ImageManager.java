/*
 * Drives the avatar flow through startActivityForResult with MainTabActivity's request codes: a
 * camera shot into camera.jpg or an album pick, then the system crop into protrait.jpg, whose
 * returned bitmap getUploadTempFile saves, while Bitmap2StrByBase64 encodes a bitmap for upload.
 * The shared singleton keeps cropUri and protraitPath between these calls, so getCropUri and
 * getProtraitPath return null until pictureTakePhoto and startActionCrop have run.
 */
package com.pelvafen.parking.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.pelvafen.parking.activity.MainTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照、相册、裁剪、缩放保存和上传用的Base64
 */
public class ImageManager {

	private static final ImageManager INSTANCE = new ImageManager();

	private Uri cropUri;

	private String protraitPath;

	public static ImageManager getInstance() {
		return INSTANCE;
	}

	/** 拍照，照片写入 getCropUri() */
	public void pictureTakePhoto(Activity activity) {
		// Both files sit in the app's external pictures directory, and each new photo or crop
		// overwrites the same file.
		cropUri = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		activity.startActivityForResult(intent, MainTabActivity.REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/** 从相册选图 */
	public void pictureFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, MainTabActivity.REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	public Uri getCropUri() {
		return cropUri;
	}

	/** 系统裁剪，结果写入 getProtraitPath() */
	public void startActionCrop(Activity activity, Uri source, int outputX, int outputY) {
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "protrait.jpg");
		protraitPath = file.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The bitmap is requested in the result intent only below Honeycomb; from Honeycomb on the
		// result is expected in the EXTRA_OUTPUT file.
		intent.putExtra("return-data", !VersionUtils.hasHoneycomb());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, MainTabActivity.REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/** 头像文件路径，未裁剪过时为 null */
	public String getProtraitPath() {
		return protraitPath;
	}

	/** 把裁剪返回的图片保存到头像文件 */
	public void getUploadTempFile(Context context, Bitmap bitmap) {
		// Needs startActionCrop to have set protraitPath first; an IOException is only printed and
		// not passed on.
		try {
			saveImageToSD(context, protraitPath, bitmap, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 宽度超过 maxWidth 时按比例缩小 */
	public Bitmap resizeBitmap(Context context, Bitmap bitmap, int maxWidth, String path) {
		if (bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		// Keeps the aspect ratio in integer maths, multiplying before dividing: 1000x800 at
		// maxWidth 500 becomes 500x400.
		return Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
	}

	public void saveImageToSD(Context context, String path, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** 通知媒体库扫描该文件 */
	public void scanPhoto(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 JPEG; NO_WRAP keeps the Base64 text on one line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

}
