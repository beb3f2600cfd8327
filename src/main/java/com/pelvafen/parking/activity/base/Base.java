/*
 * Declares the contract shared by the activity and fragment base classes. It covers a chain of
 * startOtherActivity overloads for launching another activity, a Handler whose messages are routed
 * to handlerMessage, hiding the soft keyboard, a loading-more hook and back-key handling.
 */
package com.pelvafen.parking.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**activity和fragment基类**/
public interface Base {
	/**
	 * 启动其它Activity
	 * 
	 * @param bundle
	 *            传递到其他Activity的数据
	 * @param isFinsh
	 *            是否需要启动后finish
	 * @param repeat
	 *            ( Intent.FLAG_ACTIVITY_CLEAR_TOP;
	 *            Intent.FLAG_ACTIVITY_CLEAR_TASK;etc.,.)
	 **/
	public void startOtherActivity(Class<?> cls);
	public void startOtherActivity(Class<?> cls,Bundle bundle);
	public void startOtherActivity(Class<?> cls,Bundle bundle,boolean isFinsh);
	/**
	 * In the implementations shown, repeat is applied as the intent's flags only when it is above
	 * 0.
	 */
	public void startOtherActivity(Class<?> cls, Bundle bundle, boolean isFinsh, int repeat);
	public void startOtherActivityForResult(Class<?> cls, Bundle bundle, int requestCode);
	
	/**加载更多**/
	public void showLoadingMore(boolean show,String msg);
	/**handler信息处理**/
	public void handlerMessage(Message msg);
	public Handler getHandler();
	/**隐藏软键盘**/
	public void hideSoftInputFromWindow();
	/**是否阻塞回退键**/
	public void onBackPressed();
}
