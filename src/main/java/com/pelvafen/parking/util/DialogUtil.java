/*
 * Shows user feedback as toasts built from custom layouts and as dialogs, using the application
 * context for toasts. The centered toast takes an optional icon, and the network, success and
 * failure helpers pass it a fixed icon and a short duration. showDialogPrompt builds a themed
 * dialog with up to three buttons. Each button dismisses the dialog and then calls the caller's
 * listener. showSysDialog builds the same kind of choice with the platform AlertDialog builder
 * instead.
 */
package com.pelvafen.parking.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;

public class DialogUtil {
	
	public static void showToastCenter(String msg){
		// Passing 0 as the icon id means no icon, because the icon view is only touched when the
		// id is positive.
		showToastCenter(0,msg,Toast.LENGTH_SHORT);
	}
	
	public static void showToastCenter(int rid,String msg){
		showToastCenter(rid,msg,Toast.LENGTH_SHORT);
	}
	
	public static void showToastCenter(int rid,String msg,int duration){
		// Built on the application context, so it can be called from places that hold no activity.
		Toast toast = new Toast(BaseApplication.getContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		View view = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.toast_view, null);
		TextView prompt = (TextView) view.findViewById(R.id.tv_prompt);
		prompt.setText(msg);
		
		// With an id of 0 or less, the icon view keeps whatever visibility the toast_view layout
		// gives it.
		if(rid > 0){
			ImageView img = (ImageView) view.findViewById(R.id.iv_icon);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(rid);
		}
		
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
	
	public static void showToastUpper(String msg,int duration){
		Toast toast = new Toast(BaseApplication.getContext());
		// FILL_HORIZONTAL together with TOP stretches the toast across the screen width and pins
		// it to the top edge.
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
		
		View view = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.toast_from_top_view, null);
		TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
		tvToast.setText(msg);
		
		toast.setDuration(duration);
		toast.setView(view);
        toast.show();
	}
	
	
	/**
	 * 自定义提示对话框
	 * @param context
	 *        Context 上下文
	 * @param iconDrawable
	 *        int 图标
	 * @param canncelOnTouchOutside
	 *        boolean 点击外部取消
	 * @param strTitle
	 *        String 标题
	 * @param strMsg
	 *        String 文本提示
	 * @param strOk
	 *        String 肯定
	 * @param strCancel
	 *        String 否定
	 * @param strIgnore
	 *        String 忽略
	 * @param dismissListener
	 *        DialogInterface.OnDismissListener 取消监听
	 */
	public static void showDialogPrompt(Context context, int iconDrawable, 
			boolean canncelOnTouchOutside, String strTitle, String strMsg, String strOk,
			String strCancel,String strIgnore, 
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener,
			final View.OnClickListener ignoreListener,
			DialogInterface.OnDismissListener dismissListener) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		
		// The back key always cancels the dialog, while a touch outside it cancels only when the
		// caller's flag is true.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(canncelOnTouchOutside);
		
		// The dismiss listener also fires after any of the three buttons, since each one calls
		// dismiss.
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
		ImageView icon = (ImageView) view.findViewById(R.id.dialog_prompt_icon);
		TextView title = (TextView) view.findViewById(R.id.dialog_prompt_title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_content);
		
		Button ok = (Button) view.findViewById(R.id.dialog_id_ok);
		Button cancel = (Button) view.findViewById(R.id.dialog_id_cancel);
		Button ignore = (Button) view.findViewById(R.id.dialog_id_ignore);
		LinearLayout cancel_ = (LinearLayout) view.findViewById(R.id.dialog_id_cancel_);
		LinearLayout ignore_ = (LinearLayout) view.findViewById(R.id.dialog_id_ignore_);
		
		//显示图标
		if(iconDrawable>0){
			icon.setImageResource(iconDrawable);
			icon.setVisibility(View.VISIBLE);
		}
		
		//隐藏标题
		if(StringUtils.isEmpty(strTitle)){
			title.setVisibility(View.GONE);
		}else {
			title.setText(strTitle);
		}
		
		msg.setText(strMsg);
		ok.setText(strOk);
		// The dialog is dismissed before okListener runs, so the callback sees a closed dialog and
		// the dismiss listener has already been triggered.
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		
		//隐藏取消
		if(!StringUtils.isEmpty(strCancel)){
			cancel_.setVisibility(View.VISIBLE);
			cancel.setText(strCancel);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		
		//隐藏忽略
		if(!StringUtils.isEmpty(strIgnore)){
			ignore_.setVisibility(View.VISIBLE);
			ignore.setText(strIgnore);
		}
		ignore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (ignoreListener != null) {
					ignoreListener.onClick(v);
				}
			}
		});
		
		// The content view fills the dialog's width and wraps its height.
		dialog.addContentView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	
	
	/**
	 * 系统对话框
	 * @param context
	 * @param iconId
	 * @param allowCancel
	 * @param title
	 * @param msg
	 * @param ok
	 * @param cancel
	 * @param ignore
	 * @param okListener
	 * @param cancelListener
	 * @param ignoreListener
	 * @param dismissListener
	 */
    public static void showSysDialog(Context context,int iconId,boolean allowCancel,
			                         String title,String msg,String ok,String cancel,String ignore,
			                         final DialogInterface.OnClickListener okListener,
			                         final DialogInterface.OnClickListener cancelListener,
			                         final DialogInterface.OnClickListener ignoreListener, 
			                         DialogInterface.OnDismissListener dismissListener) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(allowCancel)
                .setPositiveButton(ok,new DialogInterface.OnClickListener() {
									   // The ok and cancel wrappers drop the call when the caller
									   // passed no listener. The dialog still closes, because
									   // AlertDialog buttons dismiss on click.
									   public void onClick(DialogInterface dialog,
											   				   int which) {
										     if (okListener != null) {
									               okListener.onClick(dialog, which);
										     }
									   }
								   }).setNegativeButton(cancel,
								   new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,
											   int which) {
										     if (cancelListener != null) {
									               cancelListener.onClick(dialog,which);
										     }
									   }
								   });

		 //隐藏忽略
		if(!StringUtils.isEmpty(ignore)){
	        builder.setNeutralButton(ignore, ignoreListener);
		}
		
		// Builder.setOnDismissListener exists only from API 17, so on older devices the dismiss
		// listener is never attached.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			builder.setOnDismissListener(dismissListener);
		}

		builder.create().show();
	}
    
    
    /**
     * 显示网络错误对话框
     */
    public static void showNetWorkFailDialog(){
    	 // Network failure is shown as a short centered toast with the icon_cry icon and a fixed
    	 // message.
    	 showToastCenter(R.mipmap.icon_cry, "网络有问题",Toast.LENGTH_SHORT);
    }

    /**
     * 成功
     * @param msg
     */
    public static void showSuccessDialog(String msg){
    	// Success uses the icon_suc icon with the caller's text.
    	showToastCenter(R.mipmap.icon_suc, msg,Toast.LENGTH_SHORT);
    }
    
    /**
     * 失败
     * @param msg
     */
    public static void showFailDialog(String msg){
    	// Failure shares the icon_cry icon with the network error toast.
    	showToastCenter(R.mipmap.icon_cry, msg,Toast.LENGTH_SHORT);
    }
	
}
