/*
 * Base FragmentActivity with the same behaviour as the plain activity base, for screens that host
 * support fragments. onCreate creates the ExceptionHelper and pushes the activity onto the
 * application's stack; onDestroy pops it, removes queued handler messages and closes any progress
 * dialog. The shorter startOtherActivity overloads all forward with defaults to the four-argument
 * form. The mProgressDialog field is shared by every dialog method and is rebuilt on each show
 * call.
 */
package com.pelvafen.parking.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;

/**
 * FragmentActivity基类
 *
 */
public class BaseFragmentActivity extends FragmentActivity implements Base {
	/**
	 * At most one dialog is held; a new show call replaces it and dismissProgressDialog nulls it.
	 */
	protected ProgressDialog mProgressDialog;
	protected ExceptionHelper mExceptionHelper;
	
	/**handler处理**/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built without a Looper, so messages run on the thread that created the activity and
			// are passed to handlerMessage.
			handlerMessage(msg);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化异常处理器
		mExceptionHelper = new ExceptionHelper(this);
		//将该activity压入退出监听队列
		BaseApplication.getContext().pushActivity(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the pushActivity call in onCreate, so the stack no longer holds this instance.
		BaseApplication.getContext().popActivity(this);
		// A null token drops every queued message and callback, so none runs after destruction.
		mHandler.removeCallbacksAndMessages(null);
		// Closes a dialog still showing so it is not left on a destroyed window.
		dismissProgressDialog();
	}
	
    /**启动其它Activity.**/
    public void startOtherActivity(Class<?> cls){
    	startOtherActivity(cls, null);
    }
    
    /**启动其它Activity.**/
    public void startOtherActivity(Class<?> cls, Bundle data){
    	startOtherActivity(cls, data, false);
    }
    
    public void startOtherActivity(Class<?> cls,Bundle data, boolean isFinsh){
    	// -1 falls below the positive check in the four-argument form, so no flags are set.
    	startOtherActivity(cls,data, isFinsh, -1);
    }
    
    /**
     * 启动其它Activity
     * @param data 传递到其他Activity的数据
     * @param isFinsh 是否需要启动后finish
     * @param repeat (Intent.FLAG_ACTIVITY_CLEAR_TOP;
     * Intent.FLAG_ACTIVITY_CLEAR_TASK;etc.,.)
     * **/
    public void startOtherActivity(Class<?> cls, Bundle data, boolean isFinsh, int repeat){
    	Intent intent = new Intent();
    	intent.setClass(this, cls);
    	// A positive value replaces all intent flags via setFlags; 0 or less keeps the defaults.
    	if (repeat>0){
    		intent.setFlags(repeat);
    	}
    	if (data!=null){
    		intent.putExtras(data);
    	}
    	
    	startActivity(intent);
    	// Finishing comes after startActivity, so the next activity is already launched.
    	if (isFinsh)finish();
    }
    
    public void startOtherActivityForResult(Class<?> cls,Bundle data, int requestCode){
    	Intent intent = new Intent();
    	intent.setClass(this, cls);
    	if (data!=null)intent.putExtras(data);
    	
    	// No flags and no finish here; requestCode comes back in onActivityResult.
    	startActivityForResult(intent, requestCode);
    }
    
    /**显示加载更多.**/
    public void showLoadingMore(boolean isShow){showLoadingMore(isShow, null);}
    
    /**显示加载更多.**/
    @Override
	public void showLoadingMore(boolean isShow, String msg) {
		
	}
    
    /**handler处理.**/
    @Override
	public void handlerMessage(Message msg) {
		// Default body: subclasses that send messages to the handler must override this or the app
		// crashes.
		throw new RuntimeException("You must override a superclass method");// 你必须override本方法
	}
    
    /**获取handler.**/
    @Override
	public final Handler getHandler(){
    	return mHandler;
    }
    
    @Override
    public void hideSoftInputFromWindow() {
    	try{
	    	// Acts only when a view has focus, because its window token is needed to hide the
	    	// keyboard.
	    	if(getCurrentFocus() != null){
	        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        	// If focus vanishes between the two
	        	// lookups, the NullPointerException is swallowed.
	        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	}
    	}catch (NullPointerException e){}
    }
    
/*
 ***************************************************
 * Loading 
 ***************************************************
 */
    
	/** 显示progress dialog. */
	public void showProgressDialog(String title) {
		showProgressDialog(title, false);
	}
    
	/** 显示progress dialog. */
	public void showProgressDialog(String title, boolean isAnim) {
		// Any previous dialog is dismissed whether or not it is showing, then replaced.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// isAnim picks the animated layout here and the matching style below.
		View dialogView = mLayoutInflater.inflate(!isAnim?R.layout.customized_progressbar:R.layout.customized_progressbar_anim, null);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		// A null or empty title hides the title view rather than showing it blank.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		mProgressDialog = new ProgressDialog(this,isAnim?R.style.progress_dialog_anim:R.style.dialog);
		mProgressDialog.show();
		// setContentView follows show, so the inflated view replaces the default ProgressDialog
		// content.
		mProgressDialog.setContentView(dialogView);
		
		if(isAnim){
			// Assumes iv_progress holds an AnimationDrawable; a failure is only logged and the
			// dialog stays up without animation.
			try{
				final ImageView iv_progress = (ImageView)dialogView.findViewById(R.id.iv_progress);
				final AnimationDrawable animationDrawable = (AnimationDrawable)iv_progress.getDrawable();
				animationDrawable.start();
				
				// Stops the animation on every dismissal path.
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(animationDrawable != null) animationDrawable.stop();
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/** 设置可通过back键消失的progress dialog. */
	public void showProgressDialogCancel(String title, DialogInterface.OnCancelListener onCancelListener) {
		showProgressDialog(title);
		// showProgressDialog always assigns the field in this class, so no null check is needed.
		mProgressDialog.setOnCancelListener(onCancelListener);
	}

	/** 设置不可消失的progress dialog. */
	public void showProgressDialogUnCancel(String title) {
		showProgressDialog(title);
		// Non-cancelable: the back key and outside touches do not close it, only
		// dismissProgressDialog does.
		mProgressDialog.setCancelable(false);
	}
	
	/** 设置不可消失的progress dialog. */
	public void showProgressDialogUnCancel(String title, boolean isAnim) {
		showProgressDialog(title,isAnim);
		mProgressDialog.setCancelable(false);
	}

	/** 取消progress dialog. */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**显示异常**/
	protected void showErrorToast(Exception ie){
		// No network shows a dialog; other exceptions become a toast through the helper.
		if(ie instanceof NoNetworkException){
			DialogUtil.showNetWorkFailDialog();
		}else{
			this.mExceptionHelper.showErrorToast(ie);
		}
	}
}
