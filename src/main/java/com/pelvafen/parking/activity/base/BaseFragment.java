/*
 * Base fragment offering the same launch, handler and progress-dialog helpers as the activity
 * bases, with getActivity() as its context. It adds visibility callbacks: once onActivityCreated
 * sets isCreate, each setUserVisibleHint call runs resume when the fragment becomes visible and
 * pause otherwise. The progress-dialog methods build nothing while the fragment has no activity,
 * so the follow-up setters check mProgressDialog for null. onDestroy clears pending handler
 * messages. Unlike the activity bases, it neither dismisses the dialog there nor touches the
 * application's activity stack.
 */
package com.pelvafen.parking.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
 * Fragment基类
 *
 */
public class BaseFragment extends Fragment implements Base {
	protected ProgressDialog mProgressDialog;
	/**
	 * Created in onCreate from getActivity(), so it is null before onCreate runs.
	 */
	protected ExceptionHelper mExceptionHelper;
	/**
	 * Stays false until onActivityCreated, so visibility hints that arrive earlier call neither
	 * resume nor pause.
	 */
	protected boolean isCreate = false;
	/**handler消息处理**/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message goes to handlerMessage, which throws unless a subclass overrides it.
			handlerMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化异常处理器
		mExceptionHelper = new ExceptionHelper(getActivity());
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isCreate = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Example: a hint that arrives before onActivityCreated only reaches the superclass. After
		// it, true calls resume and false calls pause.
		if(this.isCreate){
			if(isVisibleToUser){
				resume();
			}else{
				pause();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy, so no queued message reaches handlerMessage on a
		// destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**当fragment创建完成并可见时**/
	public void resume(){}
	
	/**当fragment不再可见时**/
	public void pause(){}

	/** 启动其它Activity. */
	@Override
	public void startOtherActivity(Class<?> cls) {
		startOtherActivity(cls, null);
	}

	/** 启动其它Activity. */
	@Override
	public void startOtherActivity(Class<?> cls, Bundle data) {
		startOtherActivity(cls, data, false);
	}

	@Override
	public void startOtherActivity(Class<?> cls, Bundle data, boolean isFinsh) {
		// -1 leaves the intent's flags untouched, because only positive values are applied.
		startOtherActivity(cls, data, isFinsh, -1);
	}

	/**
	 * 启动其它Activity
	 * 
	 * @param data 传递到其他Activity的数据
	 * @param isFinsh 是否需要启动后finish
	 * @param repeat (Intent.FLAG_ACTIVITY_CLEAR_TOP;
	 *            Intent.FLAG_ACTIVITY_CLEAR_TASK;etc.,.)
	 **/
	@Override
	public void startOtherActivity(Class<?> cls, Bundle data, boolean isFinsh, int repeat) {
		Intent intent = new Intent();
		// The host activity is the launch context, so this needs the fragment to be attached.
		intent.setClass(getActivity(), cls);
		if (repeat > 0) {
			intent.setFlags(repeat);
		}
		if (data != null) {
			intent.putExtras(data);
		}

		// Starts through the fragment; isFinsh then finishes the whole host activity, not just
		// this fragment.
		startActivity(intent);
		if (isFinsh)
			getActivity().finish();
	}

	@Override
	public void startOtherActivityForResult(Class<?> cls, Bundle data, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		if (data != null)
			intent.putExtras(data);

		// Goes through the fragment's startActivityForResult, so the result is delivered to this
		// fragment's onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	/** 显示加载更多. */
	@Override
	public void showLoadingMore(boolean isShow, String msg) {

	}

	/** handler处理. */
	@Override
	public void handlerMessage(Message msg) {
		// Default body: any message posted to this fragment's handler without an override throws.
		throw new RuntimeException("You must override a superclass method");// 你必须override本方法
	}

	/** 获取handler. */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void hideSoftInputFromWindow() {
		try {
			// Focus and the input service come from the host activity, since a fragment has no
			// window of its own.
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// A NullPointerException from a detached
				// fragment or lost focus is swallowed.
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Empty default. Fragment has no back-key callback of its own, so this runs only when called
	 * explicitly.
	 */
	@Override
	public void onBackPressed() {
	}

	/************************************************** Loading ************************************************************************************************/
	/***********************************************************************************************************************************************************/
	/***********************************************************************************************************************************************************/
	/** 显示progress dialog. */
	public void showProgressDialog(String title) {
		showProgressDialog(title, false);
	}

	/** 显示progress dialog. */
	public void showProgressDialog(String title, boolean isAnim) {
		// Unlike BaseActivity, an existing dialog is dismissed whether or not it is showing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// With no host activity, no dialog is built and mProgressDialog stays null.
		if (getActivity() != null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
			View dialogView = mLayoutInflater.inflate(!isAnim ? R.layout.customized_progressbar : R.layout.customized_progressbar_anim, null);
			TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}

			mProgressDialog = new ProgressDialog(getActivity(), isAnim ? R.style.progress_dialog_anim : R.style.dialog);
			mProgressDialog.show();
			// The content view is set after show so the inflated layout replaces the default
			// ProgressDialog content.
			mProgressDialog.setContentView(dialogView);

			if (isAnim) {
				// A missing iv_progress or a drawable that is not an AnimationDrawable throws
				// here; the error is only logged and the dialog stays up without animation.
				try {
					final ImageView iv_progress = (ImageView) dialogView.findViewById(R.id.iv_progress);
					final AnimationDrawable animationDrawable = (AnimationDrawable) iv_progress.getDrawable();
					animationDrawable.start();

					// Stops the animation whenever the dialog is dismissed, including through
					// dismissProgressDialog.
					mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (animationDrawable != null)
								animationDrawable.stop();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 设置可通过back键消失的progress dialog. */
	public void showProgressDialogCancel(String title, DialogInterface.OnCancelListener onCancelListener) {
		showProgressDialog(title);
		// The null check covers the detached case, where showProgressDialog left the field null.
		if (mProgressDialog != null)
			mProgressDialog.setOnCancelListener(onCancelListener);
	}

	/** 设置不可消失的progress dialog. */
	public void showProgressDialogUnCancel(String title) {
		showProgressDialog(title);
		// Non-cancelable: the back key cannot close the dialog, only dismissProgressDialog can.
		if (mProgressDialog != null)
			mProgressDialog.setCancelable(false);
	}

	/** 设置不可消失的progress dialog. */
	public void showProgressDialogUnCancel(String title, boolean isAnim) {
		showProgressDialog(title, isAnim);
		if (mProgressDialog != null)
			mProgressDialog.setCancelable(false);
	}

	/** 取消progress dialog. */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** 显示异常. */
	protected void showErrorToast(Exception ie) {
		// No-network errors open a dialog; other types go to the helper built in onCreate, which
		// must have run first.
		if (ie instanceof NoNetworkException) {
			DialogUtil.showNetWorkFailDialog();
		} else {
			mExceptionHelper.showErrorToast(ie);
		}
	}
}
