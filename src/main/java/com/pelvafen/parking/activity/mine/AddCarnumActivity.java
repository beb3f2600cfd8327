/*
 * Lets the user add a plate to their account by picking a province from a bottom popup, typing the
 * rest of the plate and choosing a blue or yellow plate type. The province text and the typed text
 * are joined into carnum, and isCarnumRight checks the result before anything is sent. A valid
 * plate goes through UserController.addCarNo with the token the caller passed in the intent. On
 * success the plate is appended to the stored user's car list and saved, and the screen finishes
 * with RESULT_OK. The radio listener keeps cartype and the two plate-type labels and icons in
 * step.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.AddCarNo;
import com.pelvafen.parking.entity.CarCard;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.CloseInputUtil;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.MyRadioGroup;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.SelectProvicePopWindow;

import java.util.List;

public class AddCarnumActivity extends BaseActivity implements View.OnClickListener {
    private MyRadioGroup mrgAddCarnum;
    private RadioButton rbBlue;
    private RadioButton rbYellow;
    private ImageView ivBlue;
    private ImageView ivYellow;
    private TextView tvBlue;
    private TextView tvYellow;
    private TextView tvChooseProvince;
    private EditText edCarnum;
    private PublicTitleView ptvAddCarnum;
    private LinearLayout llYellow;
    private LinearLayout llBlue;
    private FrameLayout flbg;
    //用户token
    private String token;
    //车牌省份选择窗口
    private SelectProvicePopWindow carNumWindow;
    //车牌号
    private String carnum;
    //车牌类型
    private String cartype;
    /**
     * Created only when saving, so onDestroy has a pending addCarNo request to cancel only after a
     * save was started.
     */
    private UserController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_carnum);
        init();
    }

    @Override
    protected void onResume() {
        // Each time the screen comes to the front, the plate field takes focus and the soft
        // keyboard is requested for it.
        super.onResume();
        edCarnum.setFocusable(true);
        edCarnum.setFocusableInTouchMode(true);
        edCarnum.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edCarnum, 0);
    }

    private void init() {
        // Blue is the default type until the radio group reports another choice.
        cartype = getResources().getString(R.string.register_carnum_blue);
        // The token comes from the starting intent, not the stored login, and it is the one sent
        // with addCarNo.
        token = getIntent().getStringExtra("token");
        tvChooseProvince = (TextView) findViewById(R.id.tv_choose_province);
        tvChooseProvince.setOnClickListener(this);
        mrgAddCarnum = (MyRadioGroup) findViewById(R.id.mrg_add_carnum);
        mrgAddCarnum.setOnCheckedChangeListener(listener);
        tvBlue = (TextView) findViewById(R.id.tv_blue);
        tvYellow = (TextView) findViewById(R.id.tv_yellow);
        ivBlue = (ImageView) findViewById(R.id.iv_blue);
        ivYellow = (ImageView) findViewById(R.id.iv_yellow);
        edCarnum = (EditText) findViewById(R.id.ed_carnum);
        ptvAddCarnum = (PublicTitleView) findViewById(R.id.ptv_add_carnum);
        ptvAddCarnum.setRightOnClickListener(this);
        ptvAddCarnum.setLeftOnClickListener(this);
        llBlue = (LinearLayout) findViewById(R.id.ll_blue);
        llBlue.setOnClickListener(this);
        llYellow = (LinearLayout) findViewById(R.id.ll_yellow);
        llYellow.setOnClickListener(this);
        rbBlue = (RadioButton) findViewById(R.id.rb_blue);
        rbYellow = (RadioButton) findViewById(R.id.rb_yellow);
        flbg = (FrameLayout) findViewById(R.id.fl_bg);
        // The popup is handed the province label and the background frame, and itemsClickListener
        // handles the province chosen in it.
        carNumWindow = new SelectProvicePopWindow(this, itemsClickListener, tvChooseProvince, flbg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ptv_add_carnum:
                finish();
                break;
            case R.id.tv_choose_province:
                // 取消键盘
                CloseInputUtil.closeInput(this);
                // 弹出省份选择窗口
                carNumWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Shows the background frame behind the popup.
                flbg.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_blue:
                // Tapping either whole row checks its radio button, which fires the listener that
                // updates cartype.
                rbBlue.setChecked(true);
                break;
            case R.id.ll_yellow:
                rbYellow.setChecked(true);
                break;
            case R.id.left_fl://返回键
                finish();
                break;
            case R.id.right_fl://保存键入的信息
                // Validation also fills carnum, so it must run before the request uses it.
                if (isCarnumRight()) {
                    Login login = AppConfig.readUser();
                    // With no stored user, the login screen opens and this save is dropped; the
                    // user must tap save again after logging in.
                    if (login == null) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    controller = new UserController();
                    //添加车牌
                    controller.addCarNo(new BaseController.CommonUpdateViewAsyncCallback<AddCarNo>() {
                        @Override
                        public void onPostExecute(AddCarNo addCarNo) {
                            // Appends the new plate, with the type chosen at send time, to the
                            // stored car list and writes the user back, so later reads of the
                            // stored user include it.
                            Login login = AppConfig.readUser();
                            DialogUtil.showSuccessDialog("添加车牌成功");
                            CarCard card = new CarCard(carnum, cartype);
                            List<CarCard> list = login.getCarList();
                            list.add(card);
                            AppConfig.writeUser(login);
                            // RESULT_OK tells the caller that a plate was added.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onException(Exception ie) {
                            // A missing network gets its own dialog; any other error shows its
                            // message.
                            if (ie instanceof NoNetworkException) {
                                DialogUtil.showNetWorkFailDialog();
                            } else {
                                DialogUtil.showFailDialog(ie.getMessage());
                            }
                        }
                    }, token, carnum, cartype);
                }
                break;
        }
    }

    private boolean isCarnumRight() {
        boolean isok = false;
        String carnumprovince = tvChooseProvince.getText().toString();
        String carnumCity = edCarnum.getText().toString();
        // For example, one province character plus typed "B12345" gives seven characters that
        // match. Typed "b12345" fails on the lowercase letter, and "B1234" fails because it is too
        // short.
        carnum = carnumprovince + carnumCity;
        // An empty field gets its own prompt before the format check; either failure leaves isok
        // false.
        if (TextUtils.isEmpty(edCarnum.getText())) {
            DialogUtil.showToastUpper("请输入车牌号", Toast.LENGTH_SHORT);
        } else if (!carnum.matches("[\\u4e00-\\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}")) {
            DialogUtil.showToastUpper("请输入正确的车牌号", Toast.LENGTH_SHORT);
        } else {
            isok = true;
        }
        return isok;
    }

    private MyRadioGroup.OnCheckedChangeListener listener = new MyRadioGroup
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            // Any checked id other than the blue button counts as yellow.
            if (checkedId == R.id.rb_blue) {
                cartype = getResources().getString(R.string.register_carnum_blue);
                tvYellow.setTextColor(getResources().getColor
                        (R.color.tv_bound_car_num_gray));
                ivYellow.setImageResource(R.mipmap.icon_small_gray_truck);
                tvBlue.setTextColor(getResources().getColor(R.color.tab_selected_color));
                ivBlue.setImageResource(R.mipmap.icon_small_blue_car);
            } else {
                cartype = getResources().getString(R.string.register_carnum_yellow);
                tvBlue.setTextColor(getResources().getColor(R.color
                        .tv_bound_car_num_gray));
                ivBlue.setImageResource(R.mipmap.icon_small_gray_car);
                tvYellow.setTextColor(getResources().getColor(R.color.tab_selected_color));
                ivYellow.setImageResource(R.mipmap.icon_small_blue_truck);
            }
        }
    };

    //车牌省份选择
    private View.OnClickListener itemsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each popup item carries its province text as its view tag.
            String province = (String) v.getTag();
            tvChooseProvince.setText(province);
            carNumWindow.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request named addCarNo if a save was started.
        if (controller != null) {
            controller.cancel("addCarNo");
        }
    }
}
