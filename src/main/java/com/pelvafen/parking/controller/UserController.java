/*
 * Wraps the app's account, vehicle, balance, coupon and third-party login requests as background
 * tasks for the view layer. Each public method calls doAsyncTask with a task name, the caller's
 * callback, an anonymous DoAsyncTaskCallback and its own arguments as trailing strings. The
 * callback's doAsyncTask reads those strings back by index and copies them into a LinkedHashMap
 * under the server's field names. It then returns whatever getData gives for a "POST" on an
 * OkHttpRequestRemote built around a new, empty entity of the result type. The class has no
 * fields, so its methods share no state and need no particular call order.
 */
package com.pelvafen.parking.controller;

import android.text.TextUtils;

import com.pelvafen.parking.entity.AddCarNo;
import com.pelvafen.parking.entity.BindThirdPartyForNewUser;
import com.pelvafen.parking.entity.CheckSmsCode;
import com.pelvafen.parking.entity.DelCarNo;
import com.pelvafen.parking.entity.DisplayDefaultCarNoResponse;
import com.pelvafen.parking.entity.EditCarNo;
import com.pelvafen.parking.entity.EditPassword;
import com.pelvafen.parking.entity.EditUsername;
import com.pelvafen.parking.entity.GetFavouriteParkingList;
import com.pelvafen.parking.entity.GetMyCommdityDetail;
import com.pelvafen.parking.entity.GetMyCommodityList;
import com.pelvafen.parking.entity.GetMyCouponDetail;
import com.pelvafen.parking.entity.GetMyCouponList;
import com.pelvafen.parking.entity.GetPersonalTotal;
import com.pelvafen.parking.entity.GetRechargeList;
import com.pelvafen.parking.entity.GetSmsCode;
import com.pelvafen.parking.entity.GetUserBalance;
import com.pelvafen.parking.entity.GiveUserSzts;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.ReBindPhone;
import com.pelvafen.parking.entity.Register;
import com.pelvafen.parking.entity.RequestValidateCommdity;
import com.pelvafen.parking.entity.RequestValidateCoupon;
import com.pelvafen.parking.entity.ResetPassword;
import com.pelvafen.parking.entity.UmengLogin;
import com.pelvafen.parking.entity.UploadAvatar;
import com.pelvafen.parking.entity.VerificateSecurity;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserController extends BaseController {
    /**
     * Posts a mobile number and password as one request. The callback is typed to Login, which
     * matches the entity type the task returns, so here the compiler checks the pairing.
     */
    public void login(UpdateViewAsyncCallback<Login> callback, String mobile, String password) {
        doAsyncTask("login", callback, new DoAsyncTaskCallback<String, Login>() {
            @Override
            public Login doAsyncTask(String... param) throws IException, IOException {
                // The constructor gets a new, empty Login. getData's return value becomes the task
                // result as it is. An IException or IOException it throws is not caught here and
                // leaves the callback to doAsyncTask.
                OkHttpRequestRemote<Login> httpRequestRemote = new OkHttpRequestRemote<Login>(new Login());
                Map<String, String> map = new LinkedHashMap<String, String>();
                // Indexes follow the trailing arguments of the outer doAsyncTask call: param[0] is
                // mobile and param[1] is password. Reordering one list without the other swaps the
                // values sent under each key.
                map.put("mobile", param[0]);
                map.put("password", param[1]);
                // LinkedHashMap keeps insertion order, so getData sees the fields in the order
                // they were put: mobile, then password.
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, password);
    }

    /**
     * The callback here is a raw UpdateViewAsyncCallback, so nothing at compile time ties it to
     * GetSmsCode. The same holds for every other method below whose callback parameter has no type
     * argument. The type value is sent under "type" exactly as given, with no check on it in this
     * method.
     */
    public void getSmsCode(UpdateViewAsyncCallback callback, String mobile, String type) {
        doAsyncTask("getSmsCode", callback, new DoAsyncTaskCallback<String, GetSmsCode>() {
            @Override
            public GetSmsCode doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<GetSmsCode> httpRequestRemote = new OkHttpRequestRemote<GetSmsCode>(new GetSmsCode());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("mobile", param[0]);
                map.put("type", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, type);
    }

    /**
     * Five values are forwarded, and the method's parameter order is also the index order: mobile,
     * smscode, password, hphm, hpzl become param[0] to param[4].
     */
    public void register(UpdateViewAsyncCallback callback, String mobile, String smscode, String password, String hphm, String hpzl) {
        doAsyncTask("register", callback, new DoAsyncTaskCallback<String, Register>() {
            @Override
            public Register doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<Register> httpRequestRemote = new OkHttpRequestRemote<Register>(new Register());
                Map<String, String> map = new LinkedHashMap<String, String>();
                // Each key below must stay paired with its index. For example, putting param[2]
                // under "hphm" would send the password as the plate field.
                map.put("mobile", param[0]);
                map.put("smscode", param[1]);
                map.put("password", param[2]);
                map.put("hphm", param[3]);
                map.put("hpzl", param[4]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, smscode, password, hphm, hpzl);
    }

    /**
     * Sends the token and the new username as two fields. The callback is raw, like getSmsCode's.
     */
    public void editUsername(UpdateViewAsyncCallback callback, String token, String username) {
        doAsyncTask("editUsername", callback, new DoAsyncTaskCallback<String, EditUsername>() {
            @Override
            public EditUsername doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<EditUsername> httpRequestRemote = new OkHttpRequestRemote<EditUsername>(new EditUsername());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("username", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, username);

    }

    //验证安全码 --------type=0 是原手机
    public void verificateSecurity(UpdateViewAsyncCallback callback, String phonenum, String token, String smscode) {
        // The trailing arguments end with the literal "0", not a caller value. param[3] below
        // therefore always reads "0", so callers of this method cannot choose the type field.
        doAsyncTask("verificatesecurity", callback, new DoAsyncTaskCallback<String, VerificateSecurity>() {
            @Override
            public VerificateSecurity doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<VerificateSecurity> httpRequestRemote = new OkHttpRequestRemote<VerificateSecurity>(new VerificateSecurity());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("phonenum", param[0]);
                map.put("token", param[1]);
                map.put("smscode", param[2]);
                map.put("type", param[3]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, phonenum, token, smscode, "0");
    }

    /**
     * The Java parameter newPhoneNum goes out under the lower-case key "newphonenum". Keys follow
     * the server's spelling, not the Java names, so renaming a parameter changes nothing on the
     * wire.
     */
    public void reBindPhone(UpdateViewAsyncCallback callback, String token, String smscode, String newPhoneNum) {
        doAsyncTask("reBindPhone", callback, new DoAsyncTaskCallback<String, ReBindPhone>() {
            @Override
            public ReBindPhone doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<ReBindPhone> httpRequestRemote = new OkHttpRequestRemote<ReBindPhone>(new ReBindPhone());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("smscode", param[1]);
                map.put("newphonenum", param[2]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, smscode, newPhoneNum);
    }

    /**
     * Sends the token with the plate pair hphm and hpzl, in that order, as param[0] to param[2].
     */
    public void addCarNo(UpdateViewAsyncCallback callback, String token, String hphm, String hpzl) {
        doAsyncTask("addCarNo", callback, new DoAsyncTaskCallback<String, AddCarNo>() {
            @Override
            public AddCarNo doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<AddCarNo> httpRequestRemote = new OkHttpRequestRemote<AddCarNo>(new AddCarNo());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("hphm", param[1]);
                map.put("hpzl", param[2]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, hphm, hpzl);

    }

    /**
     * oldPass and newPass go out under the keys "oldpass" and "newpass". Only the two strings and
     * the token are forwarded; this method does not compare them.
     */
    public void editPassword(UpdateViewAsyncCallback callback, String token, String oldPass, String newPass) {
        doAsyncTask("editPassword", callback, new DoAsyncTaskCallback<String, EditPassword>() {
            @Override
            public EditPassword doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<EditPassword> httpRequestRemote = new OkHttpRequestRemote<EditPassword>(new EditPassword());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("oldpass", param[1]);
                map.put("newpass", param[2]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, oldPass, newPass);
    }

    /**
     * The order here is mobile, newpassword, smscode. That differs from register, which puts
     * smscode before password, so a caller copying register's argument order would send the values
     * under the wrong keys.
     */
    public void resetPassword(UpdateViewAsyncCallback callback, String mobile, String newpassword, String smscode) {
        doAsyncTask("resetPassword", callback, new DoAsyncTaskCallback<String, ResetPassword>() {
            @Override
            public ResetPassword doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<ResetPassword> httpRequestRemote = new OkHttpRequestRemote<ResetPassword>(new ResetPassword());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("mobile", param[0]);
                map.put("newpassword", param[1]);
                map.put("smscode", param[2]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, newpassword, smscode);
    }

    /**
     * Sends both the old and the new plate pairs, five values in all. For example, editCarNo(cb,
     * t, "A1", "02", "B2", "02") gives token=t, oldhphm=A1, oldhpzl=02, newhphm=B2, newhpzl=02, in
     * that order.
     */
    public void editCarNo(UpdateViewAsyncCallback callback, String token, String oldhphm, String oldhpzl, String newhphm, String newhpzl) {
        doAsyncTask("editCarNo", callback, new DoAsyncTaskCallback<String, EditCarNo>() {
            @Override
            public EditCarNo doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<EditCarNo> httpRequestRemote = new OkHttpRequestRemote<>(new EditCarNo());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("oldhphm", param[1]);
                map.put("oldhpzl", param[2]);
                map.put("newhphm", param[3]);
                map.put("newhpzl", param[4]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, oldhphm, oldhpzl, newhphm, newhpzl);

    }

    /**
     * The image string is put into the map as given. No encoding or size limit is applied here, so
     * whatever form the caller produced is what getData receives.
     */
    public void uploadAvatar(UpdateViewAsyncCallback callback, String token, String image) {
        doAsyncTask("uploadAvatar", callback, new DoAsyncTaskCallback<String, UploadAvatar>() {
            @Override
            public UploadAvatar doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<UploadAvatar> httpRequestRemote = new OkHttpRequestRemote<>(new UploadAvatar());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("image", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, image);
    }

    /**
     * Only the token and hphm are sent. Unlike addCarNo and editCarNo, no hpzl field goes with the
     * plate number.
     */
    public void delCarNo(UpdateViewAsyncCallback callback, String token, String hphm) {
        doAsyncTask("delCarNo", callback, new DoAsyncTaskCallback<String, DelCarNo>() {
            @Override
            public DelCarNo doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<DelCarNo> httpRequestRemote = new OkHttpRequestRemote<DelCarNo>(new DelCarNo());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("hphm", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, hphm);
    }

    public void displayDefaultCarNoResponse(UpdateViewAsyncCallback callback, String token, String carnum) {
        // The explicit super. resolves to the same inherited doAsyncTask the other methods call,
        // because UserController itself declares no method of that name.
        super.doAsyncTask("displayDefaultCarNoResponse", callback, new DoAsyncTaskCallback<String, DisplayDefaultCarNoResponse>() {
            @Override
            public DisplayDefaultCarNoResponse doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<DisplayDefaultCarNoResponse> httpRequestRemote = new OkHttpRequestRemote<DisplayDefaultCarNoResponse>(new DisplayDefaultCarNoResponse());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("carnum", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, carnum);
    }

    /**
     * A single-field request: the token is param[0] and the only entry in the map.
     */
    public void getUserBalance(UpdateViewAsyncCallback<GetUserBalance> callback, String token) {
        doAsyncTask("getUserBalance", callback, new DoAsyncTaskCallback<String, GetUserBalance>() {
            @Override
            public GetUserBalance doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<GetUserBalance> httpRequestRemote = new OkHttpRequestRemote<GetUserBalance>(new GetUserBalance());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token);
    }

    /**
     * toPage is sent as a string without parsing, so the page value reaches getData in whatever
     * text form the caller passed.
     */
    public void getRechargeList(UpdateViewAsyncCallback callback, String token, String toPage) {
        doAsyncTask("getRechargeList", callback, new DoAsyncTaskCallback<String, GetRechargeList>() {
            @Override
            public GetRechargeList doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<GetRechargeList> httpRequestRemote = new OkHttpRequestRemote<GetRechargeList>(new GetRechargeList());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("token", param[0]);
                map.put("toPage", param[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, toPage);
    }

    public void checkSmsCode(UpdateViewAsyncCallback callback, String mobile, String smscode) {
        // The task name passed here is "checkSmscode", with a lower-case c, not the exact method
        // name.
        doAsyncTask("checkSmscode", callback, new DoAsyncTaskCallback<String, CheckSmsCode>() {
            @Override
            public CheckSmsCode doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<CheckSmsCode> httpRequestRemote = new OkHttpRequestRemote<>(new CheckSmsCode());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("mobile", strings[0]);
                map.put("smscode", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, smscode);
    }

    public void getFavouriteParkingList(UpdateViewAsyncCallback callback, String lat, String lon, String token, String type, String toPage) {
        // The task name is spelled "getFavoriteParkingList", without the u that the method and
        // entity names have.
        doAsyncTask("getFavoriteParkingList", callback, new DoAsyncTaskCallback<String, GetFavouriteParkingList>() {
            @Override
            public GetFavouriteParkingList doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetFavouriteParkingList> httpRequestRemote = new OkHttpRequestRemote<>(new GetFavouriteParkingList());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("lat", strings[0]);
                map.put("lon", strings[1]);
                map.put("token", strings[2]);
                // The method's type argument arrives as param[3] and is sent under the key "sdlx",
                // not "type".
                map.put("sdlx", strings[3]);
                map.put("toPage", strings[4]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, lat, lon, token, type, toPage);
    }

    /**
     * Unlike the other methods, this one packs seven values into a single "userInfo" field. That
     * field is a run of XML elements in a fixed order, with no enclosing root element. The gendar
     * parameter fills the Gender element.
     */
    public void umengLogin(UpdateViewAsyncCallback<UmengLogin> callback, String dsfptCode, String dsfuid,
                           String openId, String screenName, String gendar, String accessToken, String profileImageUrl) {
        doAsyncTask("umengLogin", callback, new DoAsyncTaskCallback<String, UmengLogin>() {
            @Override
            public UmengLogin doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<UmengLogin> httpRequestRemote = new OkHttpRequestRemote<>(new UmengLogin());
                // Here the form map is named param, and the incoming values are in strings. This
                // is the reverse of the naming in the methods above.
                Map<String, String> param = new LinkedHashMap<String, String>();
                StringBuilder sb = new StringBuilder();
                // A null becomes an empty element. Without this check StringBuilder.append would
                // write the text "null". Values are XML-escaped, as the string is read as XML.
                sb.append("<DsfptCode>")
                        .append(strings[0] == null ? "" : TextUtils.htmlEncode(strings[0]))
                        .append("</DsfptCode>");
                // For example, if strings[3] is "A&B" and strings[4] is null, the text includes
                // "<ScreenName>A&amp;B</ScreenName><Gender></Gender>".
                sb.append("<Dsfuid>")
                        .append(strings[1] == null ? "" : TextUtils.htmlEncode(strings[1]))
                        .append("</Dsfuid>");
                sb.append("<Openid>")
                        .append(strings[2] == null ? "" : TextUtils.htmlEncode(strings[2]))
                        .append("</Openid>");
                sb.append("<ScreenName>")
                        .append(strings[3] == null ? "" : TextUtils.htmlEncode(strings[3]))
                        .append("</ScreenName>");
                sb.append("<Gender>")
                        .append(strings[4] == null ? "" : TextUtils.htmlEncode(strings[4]))
                        .append("</Gender>");
                sb.append("<AccessToken>")
                        .append(strings[5] == null ? "" : TextUtils.htmlEncode(strings[5]))
                        .append("</AccessToken>");
                sb.append("<ProfileImageUrl>")
                        .append(strings[6] == null ? "" : TextUtils.htmlEncode(strings[6]))
                        .append("</ProfileImageUrl>");
                // The whole concatenated string is the map's only entry, so the seven values are
                // never sent as separate form fields.
                param.put("userInfo", sb.toString());
                return httpRequestRemote.getData(param, "POST");
            }
        }, dsfptCode, dsfuid, openId, screenName, gendar, accessToken, profileImageUrl);
    }

    /**
     * The code parameter is sent under the key "smscode", and thirdPartyId is sent under its own
     * name. That gives five fields, in param order.
     */
    public void bindThirdPartyForNewUser(UpdateViewAsyncCallback<BindThirdPartyForNewUser> callback, String mobile,
                                         String code, String hphm, String hpzl, String thirdPartyId) {
        doAsyncTask("bindThirdPartyForNewUser", callback, new DoAsyncTaskCallback<String, BindThirdPartyForNewUser>() {
            @Override
            public BindThirdPartyForNewUser doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<BindThirdPartyForNewUser> httpRequestRemote = new OkHttpRequestRemote<>(new BindThirdPartyForNewUser());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("mobile", strings[0]);
                map.put("smscode", strings[1]);
                map.put("hphm", strings[2]);
                map.put("hpzl", strings[3]);
                map.put("thirdPartyId", strings[4]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, mobile, code, hphm, hpzl, thirdPartyId);
    }

    /**
     * ifAccept is sent as a string, as given. This method does not restrict its value to any fixed
     * set.
     */
    public void giveUserSzts(UpdateViewAsyncCallback<GiveUserSzts> callback, String token, String ifAccept) {
        doAsyncTask("giveUserSzts", callback, new DoAsyncTaskCallback<String, GiveUserSzts>() {
            @Override
            public GiveUserSzts doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GiveUserSzts> httpRequestRemote = new OkHttpRequestRemote<>(new GiveUserSzts());
                Map<String, String> param = new LinkedHashMap<String, String>();
                param.put("token", strings[0]);
                param.put("ifAccept", strings[1]);
                return httpRequestRemote.getData(param, "POST");
            }
        }, token, ifAccept);
    }

    /**
     * Four values are sent in order: token, toPage, yzzt and sdlx. The last two keep the same
     * names as the parameters.
     */
    public void getMyCouponList(UpdateViewAsyncCallback<GetMyCouponList> callback,
                                String token, String toPage, String yzzt, String sdlx) {
        doAsyncTask("getMyCouponList", callback, new DoAsyncTaskCallback<String, GetMyCouponList>() {
            @Override
            public GetMyCouponList doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetMyCouponList> httpRequestRemote = new OkHttpRequestRemote<>(new GetMyCouponList());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                params.put("toPage", strings[1]);
                params.put("yzzt", strings[2]);
                params.put("sdlx", strings[3]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token, toPage, yzzt, sdlx);
    }

    /**
     * Like getMyCouponList but without the yzzt field: token, toPage and sdlx, as indexes 0 to 2.
     */
    public void getMyCommodityList(UpdateViewAsyncCallback<GetMyCommodityList> callback,
                                   String token, String toPage, String sdlx) {
        doAsyncTask("getMyCommodityList", callback, new DoAsyncTaskCallback<String, GetMyCommodityList>() {
            @Override
            public GetMyCommodityList doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetMyCommodityList> httpRequestRemote = new OkHttpRequestRemote<>(new GetMyCommodityList());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                params.put("toPage", strings[1]);
                params.put("sdlx", strings[2]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token, toPage, sdlx);
    }

    /**
     * The yhqbh argument is sent under the key "yhqsybh", and no token is included. This is the
     * only method in this class whose request carries neither a token nor a mobile number.
     */
    public void getMyCouponDetail(UpdateViewAsyncCallback<GetMyCouponDetail> callback, String yhqbh) {
        doAsyncTask("getMyCouponDetail", callback, new DoAsyncTaskCallback<String, GetMyCouponDetail>() {
            @Override
            public GetMyCouponDetail doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetMyCouponDetail> httpRequestRemote = new OkHttpRequestRemote<>(new GetMyCouponDetail());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("yhqsybh", strings[0]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, yhqbh);
    }

    /**
     * Sends the token and yhspbh. The result entity's class name is spelled GetMyCommdityDetail,
     * and the generic types must use that exact spelling.
     */
    public void getMyCommodityDetail(UpdateViewAsyncCallback<GetMyCommdityDetail> callback, String token, String yhspbh) {
        doAsyncTask("getMyCommodityDetail", callback, new DoAsyncTaskCallback<String, GetMyCommdityDetail>() {
            @Override
            public GetMyCommdityDetail doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetMyCommdityDetail> httpRequestRemote = new OkHttpRequestRemote<>(new GetMyCommdityDetail());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                params.put("yhspbh", strings[1]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token, yhspbh);
    }

    /**
     * voucherId is sent under the same key name, alongside the token.
     */
    public void requestValidateCommdity(UpdateViewAsyncCallback<RequestValidateCommdity> callback, String token, String voucherId) {
        doAsyncTask("requestValidateCommdity", callback, new DoAsyncTaskCallback<String, RequestValidateCommdity>() {
            @Override
            public RequestValidateCommdity doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<RequestValidateCommdity> httpRequestRemote = new OkHttpRequestRemote<>(new RequestValidateCommdity());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                params.put("voucherId", strings[1]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token, voucherId);
    }

    public void requestValidateCoupon(UpdateViewAsyncCallback<RequestValidateCoupon> callback, String token, String yhqsybh) {
        // The task name starts with a capital R ("RequestValidateCoupon"), while the method name
        // begins in lower case.
        doAsyncTask("RequestValidateCoupon", callback, new DoAsyncTaskCallback<String, RequestValidateCoupon>() {
            @Override
            public RequestValidateCoupon doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<RequestValidateCoupon> httpRequestRemote = new OkHttpRequestRemote<>(new RequestValidateCoupon());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                params.put("yhqsybh", strings[1]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token, yhqsybh);
    }

    /**
     * Token-only request, shaped like getUserBalance but returning GetPersonalTotal.
     */
    public void getPersonalTotal(UpdateViewAsyncCallback<GetPersonalTotal> callback, String token) {
        doAsyncTask("getPersonalTotal", callback, new DoAsyncTaskCallback<String, GetPersonalTotal>() {
            @Override
            public GetPersonalTotal doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetPersonalTotal> httpRequestRemote = new OkHttpRequestRemote<>(new GetPersonalTotal());
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("token", strings[0]);
                return httpRequestRemote.getData(params, "POST");
            }
        }, token);
    }
}
