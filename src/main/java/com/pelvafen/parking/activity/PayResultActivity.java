/*
 * Shows the outcome of a payment and, on success, either the purchased item or the voucher codes
 * it produced. onCreate takes the order id, payment type, state and balance-payment result from
 * the intent or from saved state. If the state is not "已支付" it shows the failure dialog at once.
 * WeChat and Alipay payments are re-checked through OrdersController, whose callback fills in the
 * order details, while balance payments list their returned voucher codes. Tapping a code opens a
 * check screen whose result updates that code's row, and the title's right button opens a share
 * popup.
 */
package com.pelvafen.parking.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.orders.CheckVerficationCodeUnuse;
import com.pelvafen.parking.activity.orders.GiftCertificatesSeeVerficationCode;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.entity.PayByBalance;
import com.pelvafen.parking.entity.QueryAlipayResult;
import com.pelvafen.parking.entity.QueryWePayResult;
import com.pelvafen.parking.sdk.ShareManager;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * 描述：支付结果
 * 
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each ARGUMENT_ key is used both as an intent extra name and as a saved-state key, so
	 * onCreate reads either source the same way.
	 */
	public static final String ARGUMENT_ORDER_ID = "order_id";
	public static final String ARGUMENT_TYPE = "type";
	
	public static final String ARGUMENT_STATE = "state";
	public static final String ARGUMENT_TICKET_ID = "ticket_id";
	//余额支付的成功信息
	public static final String ARGUMENT_PAY_BALANCE = "balance";

	/**
	 * Request code for the voucher-check screen, matched again in onActivityResult.
	 */
	public static final int REQUEST_TO_CHECK = 20101;

	// 微信支付
	public static final int TYPE_WECHAT = 0;
	// 支付宝
	public static final int TYPE_ALIPAY = 1;

	// 余额支付
	public static final int TYPE_BALANCE = 2;
	
	private PublicTitleView ptv_title;
	private TextView tv_state;
	private TableLayout tl_info;
	private TextView tv_name;
	private TextView tv_price;
	private LinearLayout ll_info;
	private Button btn_confirm;

	private OrdersController mOrderController;
	private PopupWindow mPopup = null;
	private String mOrderId;
	private int mType;
	private String mState;
	private String mTicketId;
	/**
	 * When this is non-null, the confirm button opens the voucher list instead of just finishing.
	 */
	private PayByBalance mPayByBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		// A fresh launch reads the intent, while a recreated screen reads what onSaveInstanceState
		// stored, so the same query or code list is built again.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mOrderId = getIntent().getStringExtra(ARGUMENT_ORDER_ID);
				// If the type extra is missing, the payment is treated as a WeChat payment.
				mType = getIntent().getIntExtra(ARGUMENT_TYPE, TYPE_WECHAT);
				mState = getIntent().getStringExtra(ARGUMENT_STATE);
				mTicketId = getIntent().getStringExtra(ARGUMENT_TICKET_ID);
				mPayByBalance = (PayByBalance) getIntent().getSerializableExtra(ARGUMENT_PAY_BALANCE);
			}
		} else {
			mOrderId = savedInstanceState.getString(ARGUMENT_ORDER_ID);
			mType = savedInstanceState.getInt(ARGUMENT_TYPE);
			mState = savedInstanceState.getString(ARGUMENT_STATE);
			mTicketId = savedInstanceState.getString(ARGUMENT_TICKET_ID);
			mPayByBalance = (PayByBalance) savedInstanceState.getSerializable(ARGUMENT_PAY_BALANCE);
		}

		// Views must be bound before any branch below, because every branch writes to them.
		init();
		// Only the exact string "已支付" counts as paid, so a null or missing state goes straight to
		// the failure dialog.
		if (!"已支付".equals(mState)) {
			showPayError();
		} else {
			if (mType == TYPE_WECHAT) {
				// With an empty order id no query is made and the screen keeps its layout
				// defaults.
				if (!TextUtils.isEmpty(mOrderId)) {
					queryWePayResult(mOrderId);
				}
			} else if (mType == TYPE_ALIPAY) {
				if (!TextUtils.isEmpty(mOrderId)) {
					queryAlipayResult(mOrderId);
				}
			} else {
				// Every type other than TYPE_WECHAT and TYPE_ALIPAY takes the balance path, and
				// showVerify does nothing when no balance result was passed.
				showVerify(mPayByBalance);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGUMENT_ORDER_ID, mOrderId);
		outState.putInt(ARGUMENT_TYPE, mType);
		outState.putString(ARGUMENT_STATE, mState);
		outState.putString(ARGUMENT_TICKET_ID, mTicketId);
		outState.putSerializable(ARGUMENT_PAY_BALANCE, mPayByBalance);
	}

	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		tl_info = (TableLayout) findViewById(R.id.tl_info);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// The title's right view and the confirm button share one listener, and onClick tells them
		// apart by view id.
		ptv_title.setRightOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	/**
	 * 描述：查询微信支付结果
	 * @param orderId
	 */
	private void queryWePayResult(String orderId) {
		// The controller is created on first use and reused by both query methods.
		if (mOrderController == null) {
			mOrderController = new OrdersController();
		}
		// Without a stored user nothing happens here: no progress dialog, no query and no error.
		Login login = AppConfig.readUser();
		if (login != null) {
			// The dialog cannot be cancelled, so it stays up until one of the two callbacks
			// dismisses it.
			showProgressDialogUnCancel("正在查询支付结果...");
			mOrderController.queryWePayResult(
					new BaseController.CommonUpdateViewAsyncCallback<QueryWePayResult>() {
						@Override
						public void onPostExecute(QueryWePayResult queryWePayResult) {
							dismissProgressDialog();
							// The server's order record is judged again in showOrderInfo by its
							// own status. A payment reported as successful by the caller still
							// ends in the failure dialog if that record is not paid.
							OrdersEntity ordersEntity = queryWePayResult.getOrderRecord();
							showOrderInfo(ordersEntity);
						}

						@Override
						public void onException(Exception ie) {
							// Any exception from the query leads to the failure dialog.
							ie.printStackTrace();
							dismissProgressDialog();
							showPayError();
						}

					}, login.getToken(), orderId);
		}

	}

	/**
	 * 描述：查询支付宝支付结果
	 * @param orderId
	 */
	private void queryAlipayResult(String orderId) {
		// Same flow as the WeChat query; only the controller method and the result type differ.
		if (mOrderController == null) {
			mOrderController = new OrdersController();
		}
		Login login = AppConfig.readUser();
		if (login != null) {
			showProgressDialogUnCancel("正在查询支付结果...");
			mOrderController.queryAlipayResult(
					new BaseController.CommonUpdateViewAsyncCallback<QueryAlipayResult>() {
						@Override
						public void onPostExecute(QueryAlipayResult queryAlipayResult) {
							dismissProgressDialog();
							OrdersEntity ordersEntity = queryAlipayResult.getOrderRecord();
							showOrderInfo(ordersEntity);
						}

						@Override
						public void onException(Exception ie) {
							ie.printStackTrace();
							dismissProgressDialog();
							showPayError();
						}

					}, login.getToken(), orderId);
		}

	}

	/**
	 * 显示支付错误
	 */
	private void showPayError() {
		tv_state.setText("支付失败");
		// "支付" reopens the order in OrderDetailActivity, passing the id under "order_entity_id",
		// and "返回" closes this screen.
		DialogUtil.showSysDialog(this, 0, false, "支付失败", "是否继续支付", "支付", "返回", null, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("order_entity_id", mOrderId);
				startOtherActivity(OrderDetailActivity.class, bundle, true);
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, null, null);
	}

	/**
	 * 显示订单信息
	 * @param entity
	 */
	private void showOrderInfo(OrdersEntity entity) {
		// Success is decided by the record's getDdzt() value, not by the state passed in.
		if (!"已支付".equals(entity.getDdzt())) {
			showPayError();
		} else {
			tl_info.setVisibility(View.VISIBLE);
			tv_name.setText(entity.getSpmc());
			tv_price.setText(getString(R.string.price, entity.getZje()));
			btn_confirm.setText("完成");
			
			// The update broadcast is sent only after the server record confirms payment.
			sendPaySuccessBroadcast();
		}

	}
	
	private void sendPaySuccessBroadcast() {
		Intent intent = new Intent();
		// An implicit broadcast that any receiver registered for this action string gets, so order
		// lists elsewhere can refresh.
		intent.setAction("com.pelvafen.parking.activity.mine.UPDATE_ORDER_LIST_ACTION");
		sendBroadcast(intent);
	}
	
	/**
	 * 余额支付成功后显示验证码列表
	 */
	private void showVerify(PayByBalance entity) {
		// With no balance result the screen stays at its defaults and no broadcast is sent.
		if(entity == null) {
			return;
		}
		
		// The broadcast is sent before the code list is checked, so it goes out even when there
		// are no codes.
		sendPaySuccessBroadcast();
		btn_confirm.setText("查看商品券");
		
		List<PayByBalance.VouCodes> list = entity.getVouCodes();
		if(list != null && !list.isEmpty()){
			int size = list.size();
			ll_info.setVisibility(size > 0?View.VISIBLE:View.GONE);
			// Existing rows are cleared so a repeated call does not duplicate the list.
			ll_info.removeAllViews();
			for (int i = 0; i < size; i++) {
				final PayByBalance.VouCodes codes = list.get(i);
				View codeView = LayoutInflater.from(this).inflate(R.layout.item_vercation_code, null);
				// The code number is the row's tag, which onActivityResult uses with
				// findViewWithTag to find this row again. If two rows have the same number, the
				// lookup can only reach one of them.
				codeView.setTag(codes.getDhqbh());
				
				//设置文字值
				((TextView)codeView.findViewById(R.id.tv_vercation_name)).setText("验证码" + (i + 1));
				((TextView)codeView.findViewById(R.id.tv_vercation_code)).setText(codes.getDhqbh());
				// States other than "0" (未使用) and "2" (验证中) leave the layout's default text.
				if("0".equals(codes.getYzzt())){
					((TextView)codeView.findViewById(R.id.tv_use_state)).setText("未使用");
				} else if("2".equals(codes.getYzzt())){
					((TextView)codeView.findViewById(R.id.tv_use_state)).setText("验证中");
				}
				
				codeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("code_id", codes.getDhqbh());
						bundle.putString("type", "commodity");
						bundle.putString("state", codes.getYzzt());
						// The check screen gets the code number, the fixed type "commodity" and
						// the current state. On RESULT_OK it is expected to return "code_id" and
						// "state".
						startOtherActivityForResult(CheckVerficationCodeUnuse.class, bundle, REQUEST_TO_CHECK);
					}
				});
				
				// A divider goes above the first row and another after every row. For 3 codes this
				// adds 4 dividers: top, row, line, row, line, row, line.
				if(i == 0){
					//线
					View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelOffset(R.dimen.one_dp));
					ll_info.addView(line, params);
				}
				
				ll_info.addView(codeView);
				
				//线
				View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
				// Each divider is full width and one_dp tall.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelOffset(R.dimen.one_dp));
				ll_info.addView(line, params);
				
			}
		}
		
	}
	
	/**
	 * 描述：分享
	 * @param item 
	 */
	private void showShareOperate(View v, final ShareManager.ShareItem item) {
		//分享弹窗
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_share, null);
		// Each share target first sets its share-mode flag on the shared item, then shares and
		// closes the popup.
		contentView.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.setFxfs(Constants.SHARE_TYPE_WECHAT); // 分享方式标识
				ShareManager.getInitialize().share(PayResultActivity.this, SHARE_MEDIA.WEIXIN, item, null);
				if(mPopup != null && mPopup.isShowing()){
					mPopup.dismiss();
				}
			}
		});
		contentView.findViewById(R.id.tv_share_qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.setFxfs(Constants.SHARE_TYPE_QQ); // 分享方式标识
				ShareManager.getInitialize().share(PayResultActivity.this, SHARE_MEDIA.QQ, item, null);
				if(mPopup != null && mPopup.isShowing()){
					mPopup.dismiss();
				}
			}
		});
		contentView.findViewById(R.id.tv_share_wechat_circle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.setFxfs(Constants.SHARE_TYPE_WECHAT_CIRCLE); // 分享方式标识
				ShareManager.getInitialize().share(PayResultActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, item, null);
				if(mPopup != null && mPopup.isShowing()){
					mPopup.dismiss();
				}
			}
		});
		contentView.findViewById(R.id.tv_share_qq_zone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.setFxfs(Constants.SHARE_TYPE_QQ_ZONE); // 分享方式标识
				ShareManager.getInitialize().share(PayResultActivity.this, SHARE_MEDIA.QZONE, item, null);
				if(mPopup != null && mPopup.isShowing()){
					mPopup.dismiss();
				}
			}
		});
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPopup != null && mPopup.isShowing()){
					mPopup.dismiss();
				}
			}
		});
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// The content is measured with unspecified specs to get its natural height before it is
		// shown, because that height sets the popup's y position.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int cv_h = contentView.getMeasuredHeight();
		int screen_h = getResources().getDisplayMetrics().heightPixels;
		// Any popup already open is closed first, so mPopup only ever tracks one window.
		if(mPopup != null && mPopup.isShowing()){
			mPopup.dismiss();
		}
		mPopup = new PopupWindow(contentView, 
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopup.setBackgroundDrawable(new BitmapDrawable()); 

		//设置动画效果
		mPopup.setAnimationStyle(R.style.popup_nearby_parking_anim);

		//设置点击其他区域，popupWindow自动消失
		mPopup.setOutsideTouchable(true);
		mPopup.update();
		// The popup is placed at the anchor's x and at y = screen height minus content height, so
		// its bottom meets the screen bottom. For example, with a 1920 px screen and 480 px
		// content, y is 1440.
		mPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], screen_h - cv_h);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_TO_CHECK:
				// OK is passed on to this screen's caller before the row is updated.
				setResult(RESULT_OK);
				if(data != null){
					String code_id = data.getStringExtra("code_id");
					// The row is searched for in the whole window by its code-number tag, which
					// showVerify set.
					View codeView = getWindow().getDecorView().findViewWithTag(code_id);
					String yzzt = data.getStringExtra("state");
					if(codeView != null){
						// State "2" also dims the code and strikes it through; a change back to
						// "0" resets only the label and leaves the dimming and strike-through.
						if("0".equals(yzzt)){
							((TextView)codeView.findViewById(R.id.tv_use_state)).setText("未使用");
						} else if("2".equals(yzzt)){
							((TextView)codeView.findViewById(R.id.tv_use_state)).setText("验证中");
							((TextView)codeView.findViewById(R.id.tv_vercation_code)).setAlpha(0.7f);
							((TextView)codeView.findViewById(R.id.tv_vercation_code)).getPaint().setStrikeThruText(true);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the share popup is open, back only closes the popup.
		if(mPopup != null && mPopup.isShowing()){
			mPopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				// After a balance payment, the confirm button opens the voucher list for the
				// purchased commodity. Other payment types just finish, both with RESULT_OK set.
				if(mPayByBalance != null) {
					Bundle bundle = new Bundle();
					bundle.putString("commodity_id", mPayByBalance.getYhspbh());
					setResult(RESULT_OK);
					startOtherActivity(GiftCertificatesSeeVerficationCode.class, bundle, true);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			break;
		case R.id.right_fl:
			
			// The share item has a fixed title, text and link. Its share mode starts as QQ and is
			// overwritten by whichever target is picked in the popup.
			ShareManager.ShareItem item = new ShareManager.ShareItem();
			item.setFxlx("01"); //分享类型
			item.setFxfs(Constants.SHARE_TYPE_QQ);
			item.setFxbt("没错！这是一张优惠券，各位小主请点击收藏~");
			item.setFxnr("智荟车畅联合各大商家，准备了10，000张优惠券，邀请小主们为您的爱车做一个全方面的护理~停车、洗车、加油、维修、保养，应有尽有，优惠享不停~重点手动突出：福利低至0元！");
			item.setFxdz("http://share.example:8080/share/open.do?method=appShow");//分享地址
			
			showShareOperate(v, item);
			break;
		default:
			break;
		}
	}
}
