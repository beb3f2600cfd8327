/*
 * Drives the "mine" tab of a parking app: it shows the stored user's name, plate, balance and
 * avatar, or a login prompt when no user is stored, and it links to the account pages. Each
 * onResume calls resume, which rereads the user through isLogin and shows the unread marker. For a
 * logged-in user, isLogin draws the cached values first, then showAvatar and refreshInfo fetch
 * fresh totals, which updateInfo writes onto the views. Items that need an account open
 * LoginActivity for a result, and onActivityResult then opens the page that was asked for. The
 * login field is shared state: every click handler reads it, and isLogin alone sets it.
 */
package com.pelvafen.parking.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.WebViewActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.mine.AccountBalanceActivity;
import com.pelvafen.parking.activity.mine.BalanceActivity;
import com.pelvafen.parking.activity.mine.CollectionActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.MessageCenterActivity;
import com.pelvafen.parking.activity.mine.MyCommodityActivity;
import com.pelvafen.parking.activity.mine.MyCouponActivity;
import com.pelvafen.parking.activity.mine.OrdersActivity;
import com.pelvafen.parking.activity.mine.PersonalDataActivity;
import com.pelvafen.parking.activity.mine.SettingsActivity;
import com.pelvafen.parking.broadcast.UploadImageReceiver;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetPersonalTotal;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.http.UploadImageTask;
import com.pelvafen.parking.util.ImageManager;
import com.pelvafen.parking.util.SharePrefsHelper;
import com.pelvafen.parking.view.SelectPicPopWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Action name of the upload-result broadcast; onCreate registers the receiver for it and
     * onDestroy unregisters it, so both must stay paired on the same activity.
     */
    public static final String UPLOAD_RESULT = "UPLOAD_AVATAR_RESULT";
    private ImageView ivIcon;
    private TextView tvUsername;
    private TextView tvCarNum;
    private TextView tv_commodity_ticket_num;
    private TextView tv_coupon_ticket_num;
    private TextView order_num;
    private TextView tvAccountBalance;
    private RelativeLayout rlLogin;
    private ImageView ivSetup;
    private ImageView ivMessage;
    private SelectPicPopWindow menuWindow;
    private TextView tvPercent;
    private RelativeLayout rlBg;
    private FrameLayout flBg;

    /**
     * User read by isLogin on each resume; null means logged out, and the click handlers branch on
     * it.
     */
    private Login login;

    private UserController mUserController;

    /**
     * Request codes for the login-first flows; each differs from the others so onActivityResult
     * can tell which page to open once login succeeds.
     */
    public static final int REQUEST_LOGIN_TO_COLLECTION = 30100;
    public static final int REQUEST_LOGIN_TO_ORDER = 30101;
    public static final int REQUEST_LOGIN_TO_Balance = 30102;
    public static final int REQUEST_LOGIN_TO_My_Coupon = 30103;
    public static final int REQUEST_LOGIN_TO_PERSONAL = 30104;
    /**
     * Registered against the host activity in onCreate rather than against the view, so it stays
     * alive from onCreate to onDestroy.
     */
    private UploadImageReceiver receiver;
    private SharePrefsHelper mSharePrefsHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_RESULT);
        receiver = new UploadImageReceiver();
        // Registration happens once per fragment instance, before any view exists.
        getActivity().registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Views must be bound here, because resume and isLogin call setters on these fields and
        // would fail on nulls.
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the tab, so login state, totals and the unread marker are
        // rebuilt each time rather than cached.
        resume();
    }

    @Override
    public void onPause() {
        // A refresh answered after the tab is left would store the user read before it (perhaps
        // logged out since) and touch a fragment that may be gone; onResume asks again.
        if (mUserController != null) {
            mUserController.cancelAllTasks();
        }
        super.onPause();
    }

    /**
     * 刷新登录状态和未读提示
     */
    @Override public void resume() {

        // Comes first because it sets the login field and the views that the rest of the fragment
        // reads.
        isLogin();

        if (mSharePrefsHelper == null) {
            // Created lazily once and then reused; the "temp_file" store holds the unread
            // counters.
            mSharePrefsHelper = new SharePrefsHelper(BaseApplication.getContext(), "temp_file");
        }

        // The marker adds two counters, unread broadcasts and unread messages, both defaulting to
        // 0; for example, 0 and 2 give 2, so the dot is shown, while 0 and 0 hide it.
        int unreadNum = mSharePrefsHelper.getInt("temp_key_unread_broadcast", 0);

        unreadNum += mSharePrefsHelper.getInt("temp_key_unread_message", 0);

        // getView is non-null here because resume runs from onResume, after onCreateView has
        // returned the view.
        getView().findViewById(R.id.iv_has_unread).setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);

    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        // Arguments are set to an empty bundle; no field is read from it.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void init(View view) {
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        tvCarNum = (TextView) view.findViewById(R.id.tv_carnum);
        tvUsername = (TextView) view.findViewById(R.id.tv_username);
        rlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
        ivSetup = (ImageView) view.findViewById(R.id.iv_setup);
        ivMessage = (ImageView) view.findViewById(R.id.iv_message);
        tv_commodity_ticket_num = (TextView) view.findViewById(R.id.tv_commodity_ticket_num);
        tv_coupon_ticket_num = (TextView) view.findViewById(R.id.tv_coupon_ticket_num);
        order_num = (TextView) view.findViewById(R.id.order_num);
        tvAccountBalance = (TextView) view.findViewById(R.id.tv_account_balance);
        tvPercent = (TextView) view.findViewById(R.id.tv_percent);
        rlBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        flBg = (FrameLayout) view.findViewById(R.id.fl_bg);
        // The pop-up gets flBg so it can manage that backdrop; onClick makes it visible before
        // showing the window.
        menuWindow = new SelectPicPopWindow(getActivity(), itemsOnClick, flBg);

        ivIcon.setOnClickListener(this);
        view.findViewById(R.id.rl_to_info).setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        ivSetup.setOnClickListener(this);
        ivMessage.setOnClickListener(this);

        view.findViewById(R.id.ll_commodity_ticket).setOnClickListener(this);
        view.findViewById(R.id.ll_coupon_ticket).setOnClickListener(this);
        view.findViewById(R.id.llMyCoupon).setOnClickListener(this);
        view.findViewById(R.id.ll_balance).setOnClickListener(this);
        view.findViewById(R.id.ll_orders).setOnClickListener(this);
        view.findViewById(R.id.ll_collection).setOnClickListener(this);
        // Every clickable view routes to this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.ll_wzcx).setOnClickListener(this);
    }

    /**
     * Picks the avatar source in order: a local portrait file if ImageManager has a path and the
     * file exists, otherwise the icon URL from the stored login. Either way Glide center-crops the
     * bitmap and shows it as a circle, with the default avatar as placeholder.
     */
    private void showAvatar() {

        String pathname = ImageManager.getInstance().getProtraitPath();
        if (pathname != null) {
            File file = new File(pathname);

            if (file.exists()) {

                Glide.with(this)
                        .load(new File(pathname))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.mipmap.icon_default_avatar)
                        .into(new BitmapImageViewTarget(ivIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // setResource is overridden so the decoded bitmap is wrapped in a
                                // circular drawable before it reaches the ImageView.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            } else {

                // A path that no longer exists on disk falls back to the server icon, the same as
                // having no path.
                Glide.with(this)
                        .load(login.getIconUrl())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.mipmap.icon_default_avatar)
                        .into(new BitmapImageViewTarget(ivIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

        } else {

            Glide.with(this)
                    .load(login.getIconUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.icon_default_avatar)
                    .into(new BitmapImageViewTarget(ivIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    });

        }
    }

    /**
     * 刷新个人信息
     *
     * @param login
     */
    private void refreshInfo(final Login login) {
        // One controller is kept for the fragment's life so onPause can cancel its pending tasks.
        if (mUserController == null) {
            mUserController = new UserController();
        }
        mUserController
                .getPersonalTotal(new BaseController.CommonUpdateViewAsyncCallback<GetPersonalTotal>() {
                    @Override
                    public void onPostExecute(GetPersonalTotal getPersonalTotal) {
                        // The fresh available balance is written into the login object and saved
                        // before the views update, so the next isLogin shows it as its cached
                        // value.
                        login.setBalance(getPersonalTotal.getKyye());
                        AppConfig.writeUser(login);
                        updateInfo(getPersonalTotal);
                    }

                    @Override
                    public void onException(Exception ie) {
                        ie.printStackTrace();
                        // On failure the views keep the cached values isLogin set; only a toast is
                        // shown.
                        showErrorToast(ie);
                    }
                }, login.getToken());
    }

    /**
     * Applies server totals: the two ticket badges appear only for counts above zero, so 3 shows
     * "3" and 0 hides the badge. The order count is blanked instead of hidden when zero.
     */
    private void updateInfo(GetPersonalTotal getPersonalTotal) {
        if (getPersonalTotal.getDhqsl() > 0) {
            tv_commodity_ticket_num.setText(String.valueOf(getPersonalTotal.getDhqsl()));
            tv_commodity_ticket_num.setVisibility(View.VISIBLE);
        } else {
            tv_commodity_ticket_num.setVisibility(View.GONE);
        }
        if (getPersonalTotal.getYhqsl() > 0) {
            tv_coupon_ticket_num.setText(String.valueOf(getPersonalTotal.getYhqsl()));
            tv_coupon_ticket_num.setVisibility(View.VISIBLE);
        } else {
            tv_coupon_ticket_num.setVisibility(View.GONE);
        }
        order_num.setText(getPersonalTotal.getDdsl() > 0 ? String.valueOf(getPersonalTotal.getDdsl()) : "");
        // The balance string comes from the mine_account_balance format resource, with the
        // server's available balance as its argument.
        tvAccountBalance.setText(String.format(getResources().getString(R.string.mine_account_balance)
                , getPersonalTotal.getKyye()));
    }

    /**
     * Reads the saved user and switches the header between its two states. When logged out, every
     * user field is cleared and hidden so nothing from a previous account remains on screen.
     */
    private void isLogin() {
        login = AppConfig.readUser();
        if (login == null) {
            rlLogin.setVisibility(View.VISIBLE);
            tvUsername.setVisibility(View.GONE);
            tvUsername.setText("");
            tvCarNum.setVisibility(View.GONE);
            tvCarNum.setText("");
            tvAccountBalance.setVisibility(View.GONE);
            tvAccountBalance.setText("");
            ivIcon.setImageResource(R.mipmap.icon_default_avatar);
            tv_commodity_ticket_num.setVisibility(View.GONE);
            tv_coupon_ticket_num.setVisibility(View.GONE);
            order_num.setText("");
        } else {
            rlLogin.setVisibility(View.GONE);
            tvUsername.setVisibility(View.VISIBLE);

            // A blank user name falls back to a masked phone number: the first seven characters
            // followed by four asterisks, so an eleven-digit number shows its first seven digits.
            if (!TextUtils.isEmpty(login.getUserName())) {
                tvUsername.setText(login.getUserName());
            } else {
                String phone = login.getPhoneNum();
                phone = phone.substring(0, 7) + "****";
                tvUsername.setText(phone);
            }

            tvCarNum.setVisibility(View.VISIBLE);
            tvCarNum.setText(login.getDefaultCarNum());
            tvAccountBalance.setVisibility(View.VISIBLE);
            // Shows the balance saved with the user right away; refreshInfo replaces it once the
            // server answers.
            tvAccountBalance.setText(String.format(getResources().getString(R.string.mine_account_balance)
                    , login.getBalance()));
            showAvatar();
            // The captured login is the one refreshInfo updates and saves, so it must be the
            // object read just above.
            refreshInfo(login);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_icon:
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View root = inflater.inflate(R.layout.fragment_mine, null);
                // The backdrop is shown before the photo menu opens at the bottom of the
                // activity's main view.
                flBg.setVisibility(View.VISIBLE);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_to_info:
                if (login == null) {
                    // With no user, login is opened for a result; onActivityResult uses this code
                    // to continue to the personal data page.
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_TO_PERSONAL);
                } else {
                    Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_login:
                // This header button opens login without a request code, so nothing is opened
                // after it; resume refreshes the tab on return.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_setup:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_message:
                intent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_commodity_ticket:
                intent = new Intent(getActivity(), MyCommodityActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_coupon_ticket:
                intent = new Intent(getActivity(), MyCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.llMyCoupon:
                if (login == null) {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_TO_My_Coupon);
                } else {
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_balance:
                if (login == null) {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_TO_Balance);
                } else {
                    Bundle bundle = new Bundle();
                    // The cached balance from the stored user is passed along under the "balance"
                    // key.
                    bundle.putString("balance", login.getBalance());
                    startOtherActivity(AccountBalanceActivity.class, bundle);
                }
                break;
            case R.id.ll_orders:
                if (login == null) {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_TO_ORDER);
                } else {
                    intent = new Intent(getActivity(), OrdersActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collection:
                if (login == null) {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_TO_COLLECTION);
                } else {
                    intent = new Intent(getActivity(), CollectionActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_wzcx:
                // Opens a fixed web page in WebViewActivity, titled from the mine_my_wzcx string.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.mine_my_wzcx));
                bundle.putString("url",
                        "http://se.zjbd.com.cn:8080/ctict/ctictOpen.do?method=toBroadcastPreviewPage&gbbh=AP20160615000136682");
                startOtherActivity(WebViewActivity.class, bundle);
                break;
        }
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menu is closed before the camera or album is launched, whichever item was
            // tapped.
            menuWindow.dismiss();
            // Only these two item ids start a picture flow; a tap on any other item just closes
            // the menu.
            if (v.getId() == R.id.lv_take_photo) {
                ImageManager.getInstance().pictureTakePhoto(getActivity());
            } else if (v.getId() == R.id.lv_from_album) {
                ImageManager.getInstance().pictureFromAlbum(getActivity());
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves the user on this page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_TO_COLLECTION:
                    startOtherActivity(CollectionActivity.class);
                    break;
                case REQUEST_LOGIN_TO_ORDER:
                    startOtherActivity(OrdersActivity.class);
                    break;
                case REQUEST_LOGIN_TO_Balance:
                    startOtherActivity(BalanceActivity.class);
                    break;
                case REQUEST_LOGIN_TO_My_Coupon:
                    startOtherActivity(MyCouponActivity.class);
                    break;
                case REQUEST_LOGIN_TO_PERSONAL:
                    startOtherActivity(PersonalDataActivity.class);
                    break;
            }
        }
    }

    /**
     * Does nothing when no user is stored, because the upload needs the login token. Otherwise the
     * file is decoded, encoded as a Base64 string by ImageManager, and sent by UploadImageTask,
     * which is given tvPercent and rlBg to show progress.
     */
    public void updateAvatar(String pathName) {
        if (login != null) {
            Bitmap bm = BitmapFactory.decodeFile(pathName);
            // The whole image goes into one string, so its size grows with the decoded bitmap.
            String iconStr = ImageManager.getInstance().Bitmap2StrByBase64(bm);


            Log.e("iconstr", iconStr);
            UploadImageTask uploadImageTask = new UploadImageTask(iconStr, login.getToken(), tvPercent,
                    rlBg);
            // Starts the upload task; its result is reported through the UPLOAD_RESULT broadcast
            // the receiver listens for.
            uploadImageTask.execute();
        }
    }

    /**
     * 将一个UTF-8编码的InputStream流，以字符串形式输出
     *
     * @param in
     * @return 字符串
     */
    public static String getString(InputStream in) {

        // Reads the stream as UTF-8 text line by line and joins the lines with "\n".
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer buffer = null;
        try {
            isr = new InputStreamReader(in, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        br = new BufferedReader(isr);

        buffer = new StringBuffer("");
        String line = null;
        try {
            // readLine drops each line terminator and a newline is appended after every line, so
            // "a\r\nb" comes back as "a\nb\n", with a trailing newline even when the input had
            // none.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            // A read error is printed and the text read up to that point is returned, not an
            // exception.
            e.printStackTrace();
        }
        return buffer.toString();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; getActivity must still be attached here, as it
        // was at registration.
        getActivity().unregisterReceiver(receiver);
    }
}
