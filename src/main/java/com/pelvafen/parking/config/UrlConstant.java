/*
 * Lists the full endpoint address of each AppService operation as one public String. Every entry
 * except URL_FOR_POST is the service address followed by "/" and an operation name; URL_FOR_POST
 * ends in "?wsdl" instead. Each string holds the whole address itself, with the same prefix as
 * AppConfig.BASE_URL, so a change of host or port must be made in every entry and in that
 * constant. The names mix styles, such as URL_Register, URL_GET_MY_COUPON_LIST and
 * GET_FAVOURITE_PARKING_LIST without the URL_ prefix, so search by value as well as by name.
 */
package com.pelvafen.parking.config;

/**
 * URL管理
 */
public class UrlConstant {
    /**
     * post
     */
    public static final String URL_FOR_POST = "http://api.example:8080/ctict/services/AppService?wsdl";
    /**
     * 登录
     */
    public static final String URL_LOGIN ="http://api.example:8080/ctict/services/AppService/loginWithPhone";
    /**
     * 登录-第三方
     */
    public static final String URL_UMENG_LOGIN = "http://api.example:8080/ctict/services/AppService/umengLogin";

    /**
     * 绑定手机号
     */
    public static final String URL_BIND_THIRD_PARTY_FOR_NEW_USER = "http://api.example:8080/ctict/services/AppService/bindThirdPartyForNewUser";
    /**
     * 第三方重绑手机号
     */
    public static final String URL_ReBind_Phone = "http://api.example:8080/ctict/services/AppService/reBindPhone";
	/**
     * 注册
     */
    public static final String URL_Register = "http://api.example:8080/ctict/services/AppService/register";
    /**
     * 获取短信验证码
     */
    public static final String URL_GetSmsCode = "http://api.example:8080/ctict/services/AppService/getSmsCode";
    /**
     * 校验短信验证码
     */
    public static final String URL_CHECK_SMSCODE = "http://api.example:8080/ctict/services/AppService/checkSmsCode";
    /**
     * 重置密码
     */
    public static final String URL_ResetPassword = "http://api.example:8080/ctict/services/AppService/resetPassword";
    /**
     * 安全验证以获取代码的
     */
    public static final String URL_Verificate_Security = "http://api.example:8080/ctict/services/AppService/verificateSecurity";
    /**
     * 版本检测
     */
    public static final String URL_CHECK_VERSION = "http://api.example:8080/ctict/services/AppService/checkVersion";
    /**
     * 上传图像
     */
    public static final String URL_UploadAvatar = "http://api.example:8080/ctict/services/AppService/uploadAvatar";
    /**
     * 编辑password
     */
    public static final String URL_EditPassword = "http://api.example:8080/ctict/services/AppService/editPassword";
    /**
     * 编辑名称
     */
    public static final String URL_EditUsername = "http://api.example:8080/ctict/services/AppService/editUserName";
    /**
     * 添加车号
     */
    public static final String URL_Add_Car_No = "http://api.example:8080/ctict/services/AppService/addCarNo";
    /**
     * 显示默认车号
     */
    public static final String URL_Display_Default_Car_No = "http://api.example:8080/ctict/services/AppService/displayDefaultCarNoResponse";
    /**
     * 编辑车号
     */
    public static final String URL_EditCarNo = "http://api.example:8080/ctict/services/AppService/editCarNo";
    /**
     * 删除车牌号码
     */
    public static final String URL_DELETE_CAR_NO = "http://api.example:8080/ctict/services/AppService/delCarNo";
    /**
     * 停车场搜索列表
     */
    public static final String URL_GET_PARKING_LIST = "http://api.example:8080/ctict/services/AppService/getParkingLotBySearch";
    /**
     * 获取附近列表
     */
    public static final String URL_GET_NEARBY_LIST = "http://api.example:8080/ctict/services/AppService/getParkingLotNearby";
    /**
     * 获取停车场详情
     */
    public static final String URL_GET_PARKING_DETAIL = "http://api.example:8080/ctict/services/AppService/getParkingLotDetail";
    /**
     * 按城市获取区域列表
     */
    public static final String URL_GET_AREA_NAME_BY_CITY = "http://api.example:8080/ctict/services/AppService/getAreaNamesByCity";
    /**
     * 获取停车场消息列表
     */
    public static final String URL_GET_MESSAGE_CENTER = "http://api.example:8080/ctict/services/AppService/getMessageCenter";

    /**
     * 停车场增加收藏
     */
    public static final String URL_FAVORITE_MERCHANT = "http://api.example:8080/ctict/services/AppService/favoriteMerchant";
    /**
     * 停车场取消收藏
     */
    public static final String URL_CANCEL_FAVORITE_MERCHANT = "http://api.example:8080/ctict/services/AppService/cancelFavoriteMerchant";
    /**
     * 个人中心获取数据
     */
    public static final String URL_GET_PERSONAL_TOTAL = "http://api.example:8080/ctict/services/AppService/getPersonalTotal";
    /**
     * 请求校验优惠码
     */
    public static final String URL_REQUEST_VALIDATE_COUPON = "http://api.example:8080/ctict/services/AppService/requestValidateCoupon";
    /**
     * 请求我的停车卷详情页
     */
    public static final String URL_GET_MY_COUPON_DETAIL = "http://api.example:8080/ctict/services/AppService/getMyCouponDetail";
    /**
     * 请求订单列表
     */
    public static final String URL_Get_Order_List =  "http://api.example:8080/ctict/services/AppService/getOrderList";
    /**
     * 请求我的停车券列表
     */
    public static final String URL_GET_MY_COUPON_LIST =  "http://api.example:8080/ctict/services/AppService/getMyCouponList";
    /**
     * 请求校验商品卷
     */
    public static final String URL_REQUEST_VALIDATE_COMMDITY =  "http://api.example:8080/ctict/services/AppService/requestValidateCommdity";
    /**
     * 请求我的商品卷 列表
     */
    public static final String URL_GET_MY_COMMODITY_LIST =  "http://api.example:8080/ctict/services/AppService/getMyCommdityList";
    /**
     * 请求我的商品卷 详情
     */
    public static final String URL_GET_MY_COMMODITY_DETAIL =  "http://api.example:8080/ctict/services/AppService/getMyCommdityDetail";
    /**
     * 请求商品卷 列表
     */
    public static final String URL_GET_COMMDITY_LIST = "http://api.example:8080/ctict/services/AppService/getCommdityList";
    /**
     * 请求商品卷 详情
     */
    public static final String URL_GET_COMMODITY_DETAIL="http://api.example:8080/ctict/services/AppService/getCommdityDetail";
    /**
     * 创建订单
     */
    public static final String URL_CREATE_ORDER = "http://api.example:8080/ctict/services/AppService/createOrder";
    /**
     * 取消订单
     */
    public static final String URL_CANCLE_ORDER = "http://api.example:8080/ctict/services/AppService/cancelOrder";
    /**
     * 洗车行列表
     */
    public static final String URL_GET_CAR_WASH_LIST = "http://api.example:8080/ctict/services/AppService/getCarWashList";
    /**
     * 洗车行详情
     */
    public static final String URL_GET_MERCHANT_DETAIL = "http://api.example:8080/ctict/services/AppService/getMerchantDetail";
    /**
     * 充值记录查询
     */
    public static final String URL_GET_RECHARGE_LIST = "http://api.example:8080/ctict/services/AppService/getRechargeList";
    /**
     * 添加收藏停车场列表查询
     */
    public static final String GET_FAVOURITE_PARKING_LIST = "http://api.example:8080/ctict/services/AppService/getFavoriteParkingList";
    /**
     * 停车场信息页面 点击领取停车券后，获取二维码
     */
    public static final String URL_GET_COUPON_QRCODE = "http://api.example:8080/ctict/services/AppService/getCouponQRCode";
    /**
     * 商品卷 使用，获取二维码
     */
    public static final String URL_GET_COMMDITY_QRCODE = "http://api.example:8080/ctict/services/AppService/getCommdityQRCode";
    /**
     * 系统消息
     */
    public static final String URL_GET_SYSTEM_MESSAGE="http://api.example:8080/ctict/services/AppService/getSystemMessage";
    /**
     * 停车券使用，校验二维码
     */
    public static final String URL_VALIDATE_COUPON="http://api.example:8080/ctict/services/AppService/validateCoupon";
    /**
     * 商品卷使用，校验二维码
     */
    public static final String URL_VALIDATE_COMMDITY="http://api.example:8080/ctict/services/AppService/validateCommdity";
    /**
     * 商家扫描扣费二维码
     */
    public static final String URL_VALIDATE_QRCODE="http://api.example:8080/ctict/services/AppService/validateQRCode";
    /**
     * 余额支付
     */
    public static final String URL_PAY_BY_BALANCE = "http://api.example:8080/ctict/services/AppService/payByBalance";
    /**
     * 微信支付
     */
    public static final String URL_PAY_BY_WECHAT = "http://api.example:8080/ctict/services/AppService/payByWeChat";
    /**
     * 支付宝支付
     */
    public static final String URL_PAY_BY_ALIPAY = "http://api.example:8080/ctict/services/AppService/payByAlipay";

    /**
     * 查询微信支付结果
     */
    public static final String URL_QUERY_WE_PAY_RESULT = "http://api.example:8080/ctict/services/AppService/queryWePayResult";

    /**
     * 查询支付结果
     */
    public static final String URL_QUERY_ALIPAY_RESULT = "http://api.example:8080/ctict/services/AppService/queryAlipayResult";
    /**
     * 充值(微信)
     */
    public static final String URL_RECHARGE_BY_WECHAT = "http://api.example:8080/ctict/services/AppService/rechargeByWeChat";
    /**
     * 获取当前余额(单位分)
     */
    public static final String URL_GET_USER_BALANCE = "http://api.example:8080/ctict/services/AppService/getUserBalance";
    /**
     * 创建充值(支付宝)
     */
    public static final String URL_CREATE_ALIPAY_RECHARGE = "http://api.example:8080/ctict/services/AppService/createZfbRecharge";
    /**
     * 停车场搜索
     */
    public static final String URL_MERCHANT_SEARCH ="http://api.example:8080/ctict/services/AppService/searchMerchantList";
    /**
     * 提意见
     */
    public static final String URL_GIVE_US_ADVICE = "http://api.example:8080/ctict/services/AppService/giveAdvice";
    /**
     * 请求首页公告(按钮文字与内容接口访问地址)
     */
    public static final String URL_GET_ACTIVE_BROADCAST="http://api.example:8080/ctict/services/AppService/getActiveBroadcast";
    /**
     * 送赞
     */
    public static final String URL_GIVE_HIGH_PARISE = "http://api.example:8080/ctict/services/AppService/giveHighPraise";
    /**
     * Follows the same pattern: the service address plus the operation name giveUserSzts.
     */
    public static final String URL_GIVE_USER_SZTS = "http://api.example:8080/ctict/services/AppService/giveUserSzts";
    /**
     * 保存分享信息
     */
    public static final String URL_SAVE_SHARE = "http://api.example:8080/ctict/services/AppService/saveShare";
}
