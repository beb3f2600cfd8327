/*
 * Runs the settings screen: the size of the app's external storage folder, whether a newer version
 * exists, and the saved user's push-notification state. On creation it wires the rows to onClick
 * and shows the installed version name. It then measures the folder on a background thread, which
 * reports back to handlerMessage as a WHAT_GET_CACHE_SIZE message, and asks VersionController for
 * the latest version. mCheckVersion keeps the newer version found by that check until its row is
 * tapped. Changing the push state needs a saved user; without one, LoginActivity opens, and
 * onActivityResult retries when it returns RESULT_OK.
 */
package com.pelvafen.parking.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.CheckVersionActivity;
import com.pelvafen.parking.activity.ParkingApplication;
import com.pelvafen.parking.activity.WebViewActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.controller.VersionController;
import com.pelvafen.parking.entity.CheckVersion;
import com.pelvafen.parking.entity.GiveUserSzts;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FileManager;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 设置页面
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the cache-size result so handlerMessage can tell it apart from other messages.
     */
    private final int WHAT_GET_CACHE_SIZE = 10100;

    /**
     * Request code for the LoginActivity launch in setPushState; onActivityResult matches it to
     * retry the push change after login.
     */
    private final int REQUEST_SETTING_PUSH_STATE = 20100;

    private PublicTitleView ptv_title;

    private TextView tv_cache;

    private TextView tv_version_state;

    private TextView tv_version_number;

    private Switch push_state;

    private VersionController mVersionController;

    /**
     * Set only when the last version check returned a non-empty download link; null means no newer
     * version, so tapping the version row does nothing.
     */
    private CheckVersion mCheckVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
        tv_version_number.setText(PhoneStateUtil.getAppVersionName());
        // The scan runs on its own thread, so tv_cache keeps its layout text until the message
        // arrives.
        refreshCache();
        checkVersion();
    }

    /**
     * Keeps the directory walk off the calling thread and sends the total as a Long in the
     * message's obj; handlerMessage casts obj back to Long, so both sides must keep that type.
     */
    private void refreshCache() {
        new Thread() {
            @Override
            public void run() {
                // The parent of getExternalFilesDir("") is the app's own folder on external
                // storage, so folders beside files/ are counted too; clearCache removes this same
                // folder.
                long size = FileManager.getInstance().getFileSize(BaseApplication.getContext().getExternalFilesDir("").getParentFile());
                getHandler().sendMessage(getHandler().obtainMessage(WHAT_GET_CACHE_SIZE, size));
            }
        }.start();
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(this);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_version_state = (TextView) findViewById(R.id.tv_version_state);
        tv_version_number = (TextView) findViewById(R.id.tv_version_number);
        push_state = (Switch) findViewById(R.id.push_state);

        // The switch starts checked only when a saved user exists and its push state equals
        // PUSH_STATE_OPEN; no user or any other value shows it off.
        Login login = AppConfig.readUser();
        if (login != null && Constants.PUSH_STATE_OPEN.equals(login.getPushState())) {
            push_state.setChecked(true);
        } else {
            push_state.setChecked(false);
        }
        findViewById(R.id.ll_check_version).setOnClickListener(this);
        findViewById(R.id.ll_cache).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_give_us_advice).setOnClickListener(this);
        findViewById(R.id.ll_use_help).setOnClickListener(this);
        findViewById(R.id.ll_give_high_praise).setOnClickListener(this);
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_GET_CACHE_SIZE:
                long size = (Long) msg.obj;
                // Integer division truncates at each unit: 524,288 bytes shows 512K, 5,500,000
                // bytes shows 5M, and anything under 1024 bytes shows 0K; bytesPerMb * 1024 is
                // 2^30, which still fits in an int.
                int bytesPerMb = 1024 * 1024;
                if (size < bytesPerMb) {
                    tv_cache.setText(size / 1024 + "K");
                } else if (size < bytesPerMb * 1024) {
                    tv_cache.setText(size / bytesPerMb + "M");
                } else {
                    tv_cache.setText(size / (bytesPerMb * 1024) + "G");
                }
                break;
        }
    }

    private void clearCache() {
        // After the first listener fires, the whole folder that refreshCache measures is removed;
        // the label reads 0K at once, and a new measurement then replaces it with whatever
        // remains; the other two listeners do nothing.
        DialogUtil.showSysDialog(this, 0, true,
                "提示", "确定要删除缓存？", "是", "否", null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        FileManager.getInstance().removedir(BaseApplication.getContext().getExternalFilesDir("").getParentFile());
                        tv_cache.setText("0K");
                        refreshCache();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }, null, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    private void setPushState() {
        // Tapping the row does not flip the switch: the current checked state is read and the
        // opposite is sent, e.g. checked gives isOpen true and sends PUSH_STATE_CLOSE; the switch
        // changes only on success.
        final boolean isOpen = push_state.isChecked();
        final Login login = AppConfig.readUser();
        // With no saved user, nothing is sent; the change resumes from onActivityResult once login
        // returns RESULT_OK.
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null,
                    REQUEST_SETTING_PUSH_STATE);
            return;
        }
        UserController controller = new UserController();
        controller.giveUserSzts(
                new BaseController.CommonUpdateViewAsyncCallback<GiveUserSzts>() {

                    @Override
                    public void onPostExecute(GiveUserSzts giveUserSzts) {
                        // Stores the new state in the saved user and registers JPush again with it
                        // before flipping the switch; setResult(RESULT_OK) marks this screen's
                        // result for any activity that started it for a result.
                        login.setPushState(isOpen ? Constants.PUSH_STATE_CLOSE : Constants.PUSH_STATE_OPEN);
                        AppConfig.writeUser(login);
                        ((ParkingApplication) BaseApplication.getContext()).regJPush(login);
                        setResult(RESULT_OK);
                        push_state.setChecked(!isOpen);
                    }

                    @Override
                    public void onException(Exception ie) {

                    }

                }, login.getToken(), isOpen ? Constants.PUSH_STATE_CLOSE : Constants.PUSH_STATE_OPEN);
    }

    private void checkVersion() {
        // Created on the first call and reused after that.
        if (mVersionController == null) {
            mVersionController = new VersionController();
        }
        mVersionController.checkVersion(new BaseController.CommonUpdateViewAsyncCallback<CheckVersion>() {
            @Override
            public void onPostExecute(CheckVersion checkVersion) {
                // A null or empty download link means the installed version is already current.
                if (!TextUtils.isEmpty(checkVersion.getXzlj())) {
                    mCheckVersion = checkVersion;
                    tv_version_state.setText(getString(R.string.settings_version_has_new));
                } else {
                    mCheckVersion = null;
                    tv_version_state.setText(getString(R.string.settings_version_already_new));
                }
            }

            @Override
            public void onException(Exception ie) {
                // A failure is only printed; the label keeps its text and mCheckVersion keeps its
                // value.
                ie.printStackTrace();
            }
        }, PhoneStateUtil.getAppVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_version:
                // Opens CheckVersionActivity only when a newer version was found, passing the
                // entity under "check_version_entity".
                if (mCheckVersion != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("check_version_entity",
                            mCheckVersion);
                    startOtherActivity(CheckVersionActivity.class, bundle);
                }
                break;
            case R.id.ll_setting:
                setPushState();
                break;
            case R.id.ll_cache:
                clearCache();
                break;
            case R.id.ll_give_high_praise:
                Intent intent01 = new Intent(SettingsActivity.this, GiveHighPraiseActivity.class);
                startActivity(intent01);
                break;
            case R.id.ll_give_us_advice:
                Intent intent02 = new Intent(SettingsActivity.this, GiveUsAdviceActivity.class);
                startActivity(intent02);
                break;
            case R.id.ll_about_us:
                // About-us and help both open WebViewActivity with a "title" and a "url" entry in
                // the bundle.
                Bundle bundle01 = new Bundle();
                bundle01.putString("title", getString(R.string.about_us_title));
                bundle01.putString("url", "http://pages.example:8080/open.do?method=toBroadcastPreviewPage&gbbh=AP20160527000010036");
                startOtherActivity(WebViewActivity.class, bundle01);
                break;
            case R.id.ll_use_help:
                Bundle bundle02 = new Bundle();
                bundle02.putString("title", getString(R.string.use_help_title));
                bundle02.putString("url", "http://pages.example:8080/open.do?method=toBroadcastPreviewPage&gbbh=AP20160527000010040");
                startOtherActivity(WebViewActivity.class, bundle02);
                break;
            // left_fl is the title view's left area, whose listener init sets through ptv_title.
            case R.id.left_fl:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the login started by setPushState retries the change; any other
        // result leaves push state alone.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SETTING_PUSH_STATE:
                    setPushState();
                    break;
                default:
                    break;
            }
        }
    }
}
