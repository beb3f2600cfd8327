/*
 * Lists the signed-in user's bound plates from the locally stored user, one inflated row each with
 * a radio button that is pre-checked for the stored default plate. Checking a row asks the server
 * to make that plate the default; only a successful reply saves the new default locally.
 * showCarNum is the single rebuild path: it runs on create, on every resume and after each server
 * reply, and it reloads login, token and lists, which the delete and default routines then read.
 * The delete routine refuses the default plate or a lone plate, asks for confirmation, and changes
 * local data only after the server accepts.
 */
package com.pelvafen.parking.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.CarCard;
import com.pelvafen.parking.entity.DelCarNo;
import com.pelvafen.parking.entity.DisplayDefaultCarNoResponse;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.List;

public class MyBoundCarnumActivity extends BaseActivity implements View.OnClickListener{
	private static final int REQUEST_EDIT_CAR_NUM = 20100;
	private PublicTitleView ptvBoundCarnum;
	private LinearLayout llContent;
	private Button btnAddCarNum;
	private String token;
	private Login login;
	private List<CarCard> lists;
	private UserController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_carnum);
		init();
		// The rows are built here and again in onResume; the rebuild starts with removeAllViews,
		// so the second run does not duplicate rows.
		showCarNum();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		btnAddCarNum = (Button) findViewById(R.id.btn_add_carnum);
		btnAddCarNum.setOnClickListener(this);

		llContent = (LinearLayout) findViewById(R.id.ll_content);
		
		ptvBoundCarnum = (PublicTitleView) findViewById(R.id.ptv_bound_carnum);
		ptvBoundCarnum.setLeftOnClickListener(this);
		controller = new UserController();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each return makes plates added on the add screen appear without extra
		// wiring.
		showCarNum();
	}

	
	/**
	 * 从本地获取数据并显示
	 */
	private void showCarNum(){
		login = AppConfig.readUser();
		// With no stored user, nothing is cleared: the old rows stay and token and lists keep
		// their earlier values.
		if(login != null){
			llContent.removeAllViews();
			token = login.getToken();
			lists = login.getCarList();
			int n = lists.size();
			for(int i = 0; i< n; i++){
				final CarCard carCard = lists.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.item_bound_carnum, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				//不是第一个控件，就在主线上方加上一个高度,达到间隔较大的效果
				if(i != 0){
					params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_10);				
				} 
				llContent.addView(view, params);
				RadioButton rb = (RadioButton)view.findViewById(R.id.rb_card);
				TextView tv = (TextView) view.findViewById(R.id.tv_carnum);
				tv.setText(carCard.getCarNum());
				// The check is set before the listener below is attached, so marking the stored
				// default sends no request.
				if(carCard.getCarNum().equals(login.getDefaultCarNum())){
					rb.setChecked(true);
				}

				// Only a check fires the request; an uncheck is ignored. Rows are rebuilt after
				// the reply, which resets every button to match the stored default.
				rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							setDefaultCarNum(carCard);
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * 删除车牌
	 */
	private void deleteCar(final CarCard carCard){
		
		// The default plate is compared by its text, the same way rows are matched when they are
		// built.
		if(carCard.getCarNum().equals(login.getDefaultCarNum())){
			DialogUtil.showToastCenter(R.mipmap.icon_fail, "删除失败，默认车牌，无法删除", Toast.LENGTH_SHORT);
		}else{
			// Reached only for a plate that is not the default, so a list shorter than two can
			// only be a stale one; it is refused rather than emptied.
			if(lists.size() < 2){
				DialogUtil.showToastCenter(R.mipmap.icon_fail, "删除失败，您只有一张车牌且为默认车牌", Toast.LENGTH_SHORT);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle("删除车牌").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						controller.delCarNo( new BaseController.CommonUpdateViewAsyncCallback<DelCarNo>() {
							@Override
							public void onPostExecute(DelCarNo delCarNo) {
								// The local list and the stored user change only after the server
								// accepts the delete; the rows are then rebuilt from what was
								// written.
								lists.remove(carCard);
								login.setCarList(lists);
								AppConfig.writeUser(login);
								showCarNum();
							}

							@Override
							public void onException(Exception ie) {
								if (ie instanceof NoNetworkException) {
									DialogUtil.showNetWorkFailDialog();
								} else {
									DialogUtil.showToastUpper(ie
											.getMessage(), Toast.LENGTH_SHORT);
								}
							}
						}, token, carCard.getCarNum());
					}
				}).setNegativeButton("否", null);
				builder.create().show();
			}
		}
	}

	
	/**
	 * 设置默认车牌号
	 * @param carCard
	 */
    private void setDefaultCarNum(final CarCard carCard) {
		    // init normally creates the controller; this covers a call that finds it unset.
		    if(controller == null){
			    controller = new UserController();
		    }
			// The local default and the stored user are only updated inside onPostExecute. A
			// failed request leaves them unchanged and shows the rows again as they are.
			controller.displayDefaultCarNoResponse(new BaseController.CommonUpdateViewAsyncCallback<DisplayDefaultCarNoResponse>() {
				@Override
				public void onPostExecute(DisplayDefaultCarNoResponse response) {
					login.setDefaultCarNum(carCard.getCarNum());
					AppConfig.writeUser(login);
					DialogUtil.showSuccessDialog("设置成功");
					showCarNum();
				}

				@Override
				public void onException(Exception ie) {
					showCarNum();
					if (ie instanceof NoNetworkException) {
						DialogUtil.showNetWorkFailDialog();
					} else {
						DialogUtil.showFailDialog(ie.getMessage());
					}
				}
			}, token, carCard.getCarNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_carnum:
			//添加车牌号
			Intent intent = new Intent(this, AddCarnumActivity.class);
			// The add screen gets the token read by the last showCarNum, not a fresh read.
			intent.putExtra("token", token);
			startActivity(intent);			
			break;
		// The title bar's back area reports this id, because this activity is registered as its
		// left-click listener in init.
		case R.id.left_fl:
			finish();
			break;
		default:
			break;
		}
	}
}
