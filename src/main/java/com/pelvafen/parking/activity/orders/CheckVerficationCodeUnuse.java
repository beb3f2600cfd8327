/*
 * Shows a code string and a QR image of it, fetched from the server, for either a commodity or a
 * coupon, and lets the user send a validation request for it. The code id, the type and a state
 * string arrive as intent extras or from the saved bundle. onCreate registers a ticket-update
 * broadcast receiver, builds the views, then fetches the QR text matching the type. Any network
 * call made while no user is stored opens LoginActivity first, and onActivityResult repeats that
 * call once login returns RESULT_OK. Once the state is anything other than "0", the confirm button
 * is hidden and the code is dimmed and struck through, and a RESULT_OK result is set for the
 * caller.
 */
package com.pelvafen.parking.activity.orders;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetCommdityQRCode;
import com.pelvafen.parking.entity.GetCouponQRCode;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.RequestValidateCommdity;
import com.pelvafen.parking.entity.RequestValidateCoupon;
import com.pelvafen.parking.sdk.UpdateTicketReceiver;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.Hashtable;

/**
 * 查看未使用的验证码
 */
public class CheckVerficationCodeUnuse extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra and saved-state keys; the caller puts the id, one of the two TYPE_ values and
     * the state string under these.
     */
    public static final String ARGUMENT_TYPE = "type";
    public static final String ARGUMENT_CODE_ID = "code_id";
    public static final String ARGUMENT_STATE = "state";
    /**
     * Values expected under ARGUMENT_TYPE; onCreate fetches a QR only for these two, while the
     * confirm button treats anything other than TYPE_COMMODITY as a coupon.
     */
    public static final String TYPE_COMMODITY = "commodity";
    public static final String TYPE_COUPON = "coupon";

    private PublicTitleView ptv_title;

    private ImageView iv_qrcode;
    private TextView tv_qrcode;
    private String mType;
    private String mCodeId;
    /**
     * State string as given by the caller; "0" is the only value that leaves the confirm button
     * usable, and this screen overwrites it with "2" after a successful validation request or "1"
     * after the update broadcast.
     */
    private String mState;

    /**
     * Request codes for LoginActivity, kept distinct so onActivityResult knows whether to resume
     * the validation request or the QR fetch.
     */
    public static final int REQUEST_VERTIFY_TO_LOGIN = 20010;
    public static final int REQUEST_QRCODE_TO_LOGIN = 20011;
    private UserController mUserController;

    private OrdersController mOrdersController;
    /**
     * Runs when the ticket-update broadcast arrives: marks the result as OK so the caller can
     * refresh, sets the state to "1" and shows the used look. iv_qrcode is only assigned in init,
     * which runs after the receiver is registered, hence the null check.
     */
    private UpdateTicketReceiver mUpdateTicketReceiver = new UpdateTicketReceiver() {
        @Override
        public void update() {
            CheckVerficationCodeUnuse.this.setResult(RESULT_OK);
            mState = "1";
            findViewById(R.id.btn_to_check).setVisibility(View.GONE);
            if (iv_qrcode != null) {
                iv_qrcode.setAlpha(0.7f);
                tv_qrcode.getPaint().setStrikeThruText(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_verfication_code_unuse);
        // A fresh start reads the extras; a recreation restores the same three values written in
        // onSaveInstanceState, so a state changed on this screen survives recreation.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mCodeId = getIntent().getStringExtra(ARGUMENT_CODE_ID);
                mType = getIntent().getStringExtra(ARGUMENT_TYPE);
                mState = getIntent().getStringExtra(ARGUMENT_STATE);
            }
        } else {
            mCodeId = savedInstanceState.getString(ARGUMENT_CODE_ID);
            mType = savedInstanceState.getString(ARGUMENT_TYPE);
            mState = savedInstanceState.getString(ARGUMENT_STATE);
        }
        // The receiver only hears this exact action string, and it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvafen.parking.sdk.UpdateTicketReceiver.ACTION_UPDATE_TICKET");
        registerReceiver(mUpdateTicketReceiver, intentFilter);
        // init must come after the extras are read, since it shows mCodeId and checks mState, and
        // before the QR fetch, whose callback draws into iv_qrcode.
        init();
        // An unknown or missing type fetches nothing, leaving the QR image empty while the text
        // code is still shown.
        if (TYPE_COMMODITY.equals(mType)) {
            getCommdityQRCode();
        } else if (TYPE_COUPON.equals(mType)) {
            getCouponQRCode();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_CODE_ID, mCodeId);
        outState.putString(ARGUMENT_TYPE, mType);
        outState.putString(ARGUMENT_STATE, mState);
    }

    @Override
    protected void onDestroy() {
        if (mUpdateTicketReceiver != null) {
            unregisterReceiver(mUpdateTicketReceiver);
        }
        // Both controllers are created lazily, so either may still be null here if its request
        // never ran.
        if (mUserController != null) {
            mUserController.cancelAllTasks();
        }
        if (mOrdersController != null) {
            mOrdersController.cancelAllTasks();
        }
        super.onDestroy();
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        tv_qrcode = (TextView) findViewById(R.id.tv_code);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        // The raw code id is shown as text even if the QR fetch later fails or is skipped.
        tv_qrcode.setText(mCodeId);
        ptv_title.setLeftOnClickListener(this);
        findViewById(R.id.btn_to_check).setOnClickListener(this);

        // Any state other than "0", including null when the extra is missing, is shown as already
        // handled: button hidden, image at 70% opacity and text struck through.
        if (!"0".equals(mState)) {
            findViewById(R.id.btn_to_check).setVisibility(View.GONE);
            iv_qrcode.setAlpha(0.7f);
            tv_qrcode.getPaint().setStrikeThruText(true);
        }


    }

    /**
     * Encodes text into a w by h QR bitmap and puts it in iv_qrcode; null or empty text leaves the
     * image unchanged, and an encoding failure is only logged.
     */
    private void createQr(String text, int w, int h) {
        try {
            // 需要引入zxing包
            if (text == null || "".equals(text) || text.length() < 1) {
                return;
            }

            // 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[w * h];
            // Row-major fill: module (x, y) goes to index y * w + x, so with w = 600 the point (5,
            // 2) lands at 2 * 600 + 5 = 1205; set modules are black, the rest white.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w tells setPixels that each row in the array is w entries long, matching
            // the indexing of the fill loop.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            // 通过像素数组生成bitmap,具体参考api
            // 显示到一个ImageView上面
            iv_qrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the QR text for a commodity code with the stored user's token and mCodeId, then
     * draws it at 600 by 600; without a stored user it opens login instead, and onActivityResult
     * calls this again on success.
     */
    private void getCommdityQRCode() {
        if (mOrdersController == null) {
            mOrdersController = new OrdersController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_QRCODE_TO_LOGIN);
        } else {
            mOrdersController.getCommdityQRCode(new BaseController.CommonUpdateViewAsyncCallback<GetCommdityQRCode>() {
                @Override
                public void onPostExecute(GetCommdityQRCode getCommdityQRCode) {
                    createQr(getCommdityQRCode.getQrCode(), 600, 600);
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    showErrorToast(ie);
                }
            }, login.getToken(), mCodeId);
        }
    }

    /**
     * Coupon counterpart of getCommdityQRCode, with the same login fallback and the same 600 by
     * 600 drawing.
     */
    private void getCouponQRCode() {
        if (mOrdersController == null) {
            mOrdersController = new OrdersController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_QRCODE_TO_LOGIN);
        } else {
            mOrdersController.getCouponQRCode(new BaseController.CommonUpdateViewAsyncCallback<GetCouponQRCode>() {
                @Override
                public void onPostExecute(GetCouponQRCode getCouponQRCode) {
                    createQr(getCouponQRCode.getQrCode(), 600, 600);
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    showErrorToast(ie);
                }
            }, login.getToken(), mCodeId);
        }
    }

    /**
     * Sends the coupon validation request for mCodeId with the stored user's token. A progress
     * dialog covers the request and is dismissed on both outcomes; without a stored user it opens
     * login and onActivityResult retries.
     */
    private void coupon() {
        if (mUserController == null) {
            mUserController = new UserController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_VERTIFY_TO_LOGIN);
        } else {
            showProgressDialog("正在发送，请稍等...");
            mUserController.requestValidateCoupon(new BaseController.CommonUpdateViewAsyncCallback<RequestValidateCoupon>() {
                @Override
                public void onPostExecute(RequestValidateCoupon requestValidateCoupon) {
                    dismissProgressDialog();
                    if (getIntent() != null) {
                        // The new state "2" is written into the launching intent as well as the
                        // field, and that intent is returned as the RESULT_OK data, so the caller
                        // can read the updated state from it.
                        getIntent().putExtra(ARGUMENT_STATE, "2");
                    }
                    mState = "2";
                    setResult(RESULT_OK, getIntent());
                    Toast.makeText(CheckVerficationCodeUnuse.this, "发送成功，等待后台验证", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.btn_to_check).setVisibility(View.GONE);
                    iv_qrcode.setAlpha(0.7f);
                    tv_qrcode.getPaint().setStrikeThruText(true);
                }

                @Override
                public void onException(Exception ie) {
                    dismissProgressDialog();
                    ie.printStackTrace();
                    showErrorToast(ie);
                }
            }, login.getToken(), mCodeId);
        }
    }

    /**
     * Commodity counterpart of coupon(), calling requestValidateCommdity with the same dialog,
     * state change to "2", returned intent and used look.
     */
    private void commodity() {
        if (mUserController == null) {
            mUserController = new UserController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_VERTIFY_TO_LOGIN);
        } else {
            showProgressDialog("正在发送，请稍等...");
            mUserController.requestValidateCommdity(new BaseController.CommonUpdateViewAsyncCallback<RequestValidateCommdity>() {
                @Override
                public void onPostExecute(RequestValidateCommdity requestValidateCommdity) {
                    dismissProgressDialog();
                    if (getIntent() != null) {
                        getIntent().putExtra(ARGUMENT_STATE, "2");
                    }
                    mState = "2";
                    setResult(RESULT_OK, getIntent());
                    Toast.makeText(CheckVerficationCodeUnuse.this, "发送成功，等待后台验证", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.btn_to_check).setVisibility(View.GONE);
                    tv_qrcode.getPaint().setStrikeThruText(true);
                    iv_qrcode.setAlpha(0.7f);
                }

                @Override
                public void onException(Exception ie) {
                    dismissProgressDialog();
                    ie.printStackTrace();
                    showErrorToast(ie);
                }
            }, login.getToken(), mCodeId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            // Any type other than TYPE_COMMODITY, including null, takes the coupon path here,
            // unlike onCreate, which fetches nothing for an unknown type.
            case R.id.btn_to_check://确认核销
                if (TYPE_COMMODITY.equals(mType)) {
                    commodity();
                } else {
                    coupon();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If login is cancelled or fails (anything but RESULT_OK), the screen stays as it is and
        // nothing is retried.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Resumes whichever action sent the user to login: the validation request or the
                // QR fetch, chosen by the request code.
                case REQUEST_VERTIFY_TO_LOGIN:
                    if (TYPE_COMMODITY.equals(mType)) {
                        commodity();
                    } else {
                        coupon();
                    }
                    break;
                case REQUEST_QRCODE_TO_LOGIN:
                    if (TYPE_COMMODITY.equals(mType)) {
                        getCommdityQRCode();
                    } else if (TYPE_COUPON.equals(mType)) {
                        getCouponQRCode();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
