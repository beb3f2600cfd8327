/*
 * Collects shared constants: key strings for intents and storage, and code values for merchant,
 * consumption, order, push, favourite, share, ticket and nearby filters. It also holds Chinese
 * status text for parking and order states, a mobile-number regex and a broadcast action name. All
 * are public static final strings or primitives, so the compiler copies their values into callers,
 * and changing one means recompiling the code that uses it.
 */
package com.pelvafen.parking.config;

/**
 * Several groups reuse the same digits, so compare a value only against constants of its own
 * group. For example, "01" is both the parking merchant type and the car-wash consumption type,
 * and "0" is an unpaid order type, a closed push state and a male sex code.
 */
public class Constants {

    /** token */
    public static final String TOKEN = "token";

    /**
     * Lowercase key strings for the user name, password, mobile number and SMS code.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String SMSCODE = "smscode";

    /**
     * Declared as a float, so it can enter floating-point scroll arithmetic without a cast.
     */
    public static final float SCROLL_Y_PERCENT = 200;

    /**
     * 临时文件
     */
    public static final String TEMP_FILE = "temp_file";

    /**
     * 未读消息
     */
    public static final String TEMP_KEY_UNREAD_MESSAGE = "temp_key_unread_message";

    /**
     * 未读广播
     */
    public static final String TEMP_KEY_UNREAD_BROADCAST = "temp_key_unread_broadcast";

    /**
     * 避免频繁刷新界面，记录上次发生错误的时间
     */
    public static final String TEMP_KEY_LAST_ERR_TIME = "temp_key_last_err_time";

    /**
     * 上次检测更新的版本
     */
    public static final String TEMP_KEY_LAST_CHECK_VERSION = "temp_last_check_version";

    /**
     * 商品QRCODE前缀
     */
    public static final String PREFIX_CH = "CH_";
    /**
     * 商品描述前缀
     */
    public static final String PREFIX_DD = "DD_";

    /**
     * 效验验证码
     */
    // 已存在
    public static final String VERIFY_CODE_USER_ALREADY_EXITES = "1";
    // 不存在
    public static final String VERIFY_CODE_USER_NOT_EXITS = "2";
    /**
     * Completes the verify-code set with "1" and "2" above; the three strings differ, so one
     * compared value selects exactly one case.
     */
    public static final String VERIFY_CODE_SECURITY_VERIFICATION = "0";

    /**
     * 性别 男
     */
    public static final String SEX_BODY = "0";
    /**
     * 性别 女
     */
    public static final String SEX_GIRL = "1";

    /**
     * 手机号正则
     */
    public static final String REGEX_PHONE_NUM = "13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}";

    /**
     * Its value is mixed-case "toActivity", unlike most keys here, so lookups must match that
     * exact case.
     */
    public static final String ToACTIVITY = "toActivity";

    /**
     * 商家类型 停车场
     */
    public static final String MERCHANT_TYPE_PARKING = "01";
    /**
     * 商家类型 洗车行
     */
    public static final String MERCHANT_TYPE_WASH = "02";
    /**
     * 商家类型 餐饮娱乐
     */
    public static final String MERCHANT_TYPE_FOOD = "03";
    /**
     * 商家类型 视频点播
     */
    public static final String MERCHANT_TYPE_VIDEO = "04";

    /**
     * 消费类型 洗车
     */
    public static final String XFLX_01 = "01";
    /**
     * 消费类型 停车
     */
    public static final String XFLX_02 = "02";
    /**
     * 消费类型 停车便利
     */
    public static final String XFLX_03 = "03";

    /**停车场状态 免费
     */
    public static final String PARKING_STATUS_FREE="免费";
    /**停车场状态 收费
     */
    public static final String PARKING_STATUS_PRICE="收费";

    /**
     * 订单类型 未支付
     */
    public static final String ORDER_TYPE_UNPAY = "0";
    /**
     * 订单类型 已支付
     */
    public static final String ORDER_TYPE_FINISHED = "1";
    /**
     * 订单类型 全部订单
     */
    public static final String ORDER_TYPE_ALL = "-1";

    /**
     * 订单状态 未支付
     */
    public static final String ORDER_STATE_UNPAY = "未支付";
    /**
     * 订单状态 已支付
     */
    public static final String ORDER_STATE_PAY = "已支付";
    /**
     * 订单状态 已取消
     */
    public static final String ORDER_STATE_CANCEL = "已取消";

    /**
     * 推送通知开启标记
     */
    public static final String PUSH_STATE_OPEN = "1";
    /**
     * 推送通知关闭标记
     */
    public static final String PUSH_STATE_CLOSE = "0";

    /**
     * 收藏状态 收藏
     */
    public static final int FAVORITE_STATUS_FAVORITED = 1;
    /**
     * 收藏状态 未收藏
     */
    public static final int FAVORITE_STATUS_UNFAVORITED = 0;
    /**
     * 分享方式：01--微信朋友圈
     */
    public static final String SHARE_TYPE_WECHAT_CIRCLE = "01"; // 微信朋友圈
    /**
     * 分享方式：02--微信好友
     */
    public static final String SHARE_TYPE_WECHAT = "02"; // 微信好友
    /**
     * 分享方式：03--QQ空间
     */
    public static final String SHARE_TYPE_QQ_ZONE = "03"; // QQ空间
    /**
     * 分享方式：04--QQ好友
     */
    public static final String SHARE_TYPE_QQ = "04"; // QQ好友

    /**
     * 分享类型：01--领取停车券
     */
    public static final String SHARE_LX_TG = "01";

    /**
     * 商品卷状态 未使用
     */
    public static final String COMMODITY_TICKET_STATE_UNUSE = "0";
    /**
     * 商品卷状态 已使用
     */
    public static final String COMMODITY_TICKET_STATE_USED = "2";

    /**
     * 是否优惠 是
     */
    public static final String SFYH_YH = "1";

    /**
     * 附近 全部
     */
    public static final String NEARBY_TYPE_ALL = "0";
    /**
     * 附近 空车位
     */
    public static final String NEARBY_TYPE_MORE_EMPTY = "1";
    /**
     * 附近 洗车
     */
    public static final String NEARBY_TYPE_HAS_CAR_WASH = "2";

    /**
     * 广播事件：地理位置改变
     */
    public static final String BROADCAST_LOCATION_CHANGED = "com.pelvafen.parking.LocationChanged";

    /**
     * 停车场详情页跳转到添加车牌号页面
     */
    public static final String CarType = "carType";
    /**
     * The constant name CarNum is mixed case but its value is all-lowercase "carnum", so callers
     * should use the constant rather than retype the key.
     */
    public static final String CarNum = "carnum";
    public static final String tel="tel";


}
