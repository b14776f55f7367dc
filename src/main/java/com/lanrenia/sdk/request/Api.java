/*
 * Exposes the SDK's server calls as static methods: each builds a string parameter map and hands
 * it to Requset.get, Requset.post or Requset.upload along with a YApiCallBack, mostly on the
 * shared executorService. The login flows store the returned YUser in YConfig.yUser, and the later
 * account, wallet, coupon, gift and message calls read its token and user code. order saves the
 * created order in YUtils.productInfo, and isPay reads and then clears it. Most outcomes go to the
 * game through YUtils.yUtils.sendSuccuss with a numeric code or through sendErro, and ad events go
 * through YADManager.
 */
package com.lanrenia.sdk.request;

import android.app.Activity;
import android.content.Context;

import com.lanrenia.sdk.YADManager;
import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.utils.MD5Utils;
import com.lanrenia.sdk.utils.RandomString;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.vo.YUser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口调用
 */
public class Api {
    /**
     * Shared worker pool for every request except vip. The LinkedBlockingDeque is unbounded, so
     * ThreadPoolExecutor never grows past the 5 core threads and the maximum of 10 is never
     * reached. Extra tasks wait in the queue in submission order. The 1000-second keep-alive only
     * affects threads above the core size.
     */
    static ExecutorService executorService = new ThreadPoolExecutor(5, 10, 1000, TimeUnit.SECONDS, new LinkedBlockingDeque<>());


    /**
     * 下单
     *
     * @param orderNo      渠道订单号
     * @param amount       渠道订单金额
     * @param extrasParams 扩展参数
     */
    public static void order(Activity activity, String orderNo, String amount, String extrasParams) {
        // The activity is stored on the shared YUtils instance before the task is queued, so a
        // later call to any method that sets it replaces this value.
        YUtils.yUtils.activity = activity;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The map is built inside the task from the captured arguments. The callers'
                // strings are sent as given, including amount, which isPay later parses as a
                // decimal.
                Map<String, String> map = new HashMap<>();
                map.put("productOrderId", orderNo);
                map.put("amount", amount);
                map.put("extrasParams", extrasParams);
                map.put("userCode", YMannager.getUserCode());
                Requset.post("/v1/pay/order", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    // A successful order arrives as a plain string, and that string is stored as
                    // the server-side orderNo.
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        YUtils.yUtils.sendSuccuss(2, s);
                        try {
                            // YUtils.productInfo is replaced on every successful order, so only
                            // the most recent order is kept. isPay reads orderNo and amount from
                            // it and then sets it to null.
                            YUtils.productInfo = new JSONObject();
                            YUtils.productInfo.put("productOrderNo", orderNo);
                            YUtils.productInfo.put("amount", amount);
                            YUtils.productInfo.put("extrasParams", extrasParams);
                            YUtils.productInfo.put("orderNo", s);
                            YUtils.yUtils.isCharge();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);

                    }
                });

            }
        });
    }

    /**
     * 微信支付
     *
     * @param operateNo
     * @param yGameCallBack
     */
    public static void wxPay(Activity activity, String operateNo, YGameInitCallBack yGameCallBack) {
        // The callback and activity are stored on the shared YUtils instance, so the results below
        // reach whichever callback the most recent wxPay or init installed.
        YUtils.yUtils.yGameCallBack = yGameCallBack;
        YUtils.yUtils.activity = activity;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("operateNo", operateNo);
                // A JSON response is reported with code 3 and the object, and a plain string
                // response with code 2 and the string. Errors go to sendErro with the server
                // message.
                Requset.post("/v1/pay/wxPay", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        YUtils.yUtils.sendSuccuss(3, object);
                    }

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        YUtils.yUtils.sendSuccuss(2, s);
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * Installs the game callback on YUtils before the request, so the code 4 result and any
     * sendErro report reach this callback.
     */
    public static void init(Context context, YGameInitCallBack yGameCallBack) {
        YUtils.yUtils.yGameCallBack = yGameCallBack;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // Sends an empty parameter map. Only a JSON response is forwarded (code 4), while
                // a plain string response goes only to the base class handler.
                Requset.get("/v1/init/", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        YUtils.yUtils.sendSuccuss(4, object);
                    }

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param mobile
     */
    public static void getCode(String mobile) {
        // Requests a verification code for the given mobile number without any user token, so it
        // can run before login.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                Requset.get("/v1/code/sendCode", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Success and failure both reach the game through sendErro: success with a
                        // fixed message, failure with the server's message.
                        YUtils.yUtils.sendErro("获取验证码成功");
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * 手机登录
     *
     * @param mobile
     * @param code
     * @param pass
     */
    public static void mobileRegister(Activity activity, String mobile, String code, String pass) {
        // Despite the method name, this posts to the mobile login endpoint with the mobile number,
        // the verification code and the MD5 of the password.
        YUtils.yUtils.activity = activity;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("code", code);
                // Only the MD5 hash of the password goes over the network. The unhashed pass is
                // what pustPass stores locally below.
                map.put("pass", MD5Utils.getMD5String(pass));
                Requset.post("/v2/user/mobileLogin", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // The account and password are saved before the response is parsed, so
                            // they stay saved even if a missing field later throws JSONException.
                            SharedPreferencesUtils.pustAccount(activity, mobile);
                            SharedPreferencesUtils.pustPass(activity, pass);
                            YUser user = new YUser();
                            // Any missing token, userCode, mobile, register or single key throws
                            // JSONException and produces the generic parse-failure message. If
                            // that happens before the assignment below, YConfig.yUser keeps its
                            // previous value.
                            user.setToken(object.getString("token"));
                            user.setUserCode(object.getString("userCode"));
                            user.setMobile(object.getString("mobile"));
                            user.setRegister(object.getBoolean("register"));
                            // From here on, every method that reads YConfig.yUser (users,
                            // selectUserVO, wallet, coupon, gift and message calls) uses this
                            // token and user code.
                            YConfig.yUser = user;
                            // single selects the flow. When it is true, the user is reported with
                            // code 1, the register flag picks the registration or login ad event,
                            // and the VIP status is refreshed.
                            if (object.getBoolean("single")) {
                                YUtils.yUtils.sendSuccuss(1, user);
                                if (user.isRegister()) {
                                    YADManager.mobileRegist();
                                } else {
                                    YADManager.mobileLogin();
                                }
                                // vip runs directly on the thread delivering this callback rather
                                // than being queued, and it needs the YConfig.yUser set just
                                // above.
                                vip();
                            } else {
                                // With several accounts, only the login ad event is sent, and code
                                // 9 tells the game to show account selection. The stored yUser
                                // then supplies the token for users and selectUserVO.
                                YADManager.mobileLogin();
                                YUtils.yUtils.sendSuccuss(9, "切换到选择用户界面");
                            }
                        } catch (JSONException e) {
                            YUtils.yUtils.sendErro("登录失败，数据解析异常");
                        }
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * 登录
     *
     * @param account
     * @param pass
     */
    public static void login(Activity activity, String account, String pass) {
        // Same flow as mobileRegister, except it uses account plus password instead of a mobile
        // verification code and posts to the plain login endpoint.
        YUtils.yUtils.activity = activity;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("account", account);
                // The password is hashed with MD5 before sending, while pustPass below keeps the
                // unhashed value.
                map.put("pass", MD5Utils.getMD5String(pass));
                Requset.post("/v2/user/login", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // The entered account string is what gets stored, not the userCode
                            // returned by the server.
                            SharedPreferencesUtils.pustAccount(activity, account);
                            SharedPreferencesUtils.pustPass(activity, pass);
                            YUser user = new YUser();
                            user.setToken(object.getString("token"));
                            user.setUserCode(object.getString("userCode"));
                            user.setMobile(object.getString("mobile"));
                            user.setRegister(object.getBoolean("register"));
                            YConfig.yUser = user;
                            // Same branching as mobileRegister: single gives code 1, an ad event
                            // chosen by the register flag and a VIP refresh, otherwise a login ad
                            // event and code 9.
                            if (object.getBoolean("single")) {
                                YUtils.yUtils.sendSuccuss(1, user);
                                if (user.isRegister()) {
                                    YADManager.mobileRegist();
                                } else {
                                    YADManager.mobileLogin();
                                }
                                vip();
                            } else {
                                YADManager.mobileLogin();
                                YUtils.yUtils.sendSuccuss(9, "切换到选择用户界面");
                            }
                        } catch (JSONException e) {
                            YUtils.yUtils.sendErro("登录失败，数据解析异常");
                        }
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * 查询用户名下的账户
     *
     * @param callback
     */
    public static void users(YApiCallBack callback) {
        // Precondition: a login must already have set YConfig.yUser. If it is null, the task
        // throws NullPointerException on the worker thread and the callback is never called.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", YConfig.yUser.getUserCode());
                map.put("token", YConfig.yUser.getToken());
                // The caller's callback receives the raw response directly, so this class does no
                // parsing here.
                Requset.post("/v2/user/users", map, callback);
            }
        });
    }


    /**
     * 绑定手机号码
     *
     * @param mobile
     * @param code
     * @param pass
     * @param callback
     */
    public static void bindMobile(String mobile, String code, String pass, YApiCallBack callback) {
        // Also depends on YConfig.yUser from an earlier login. The new password is sent as its MD5
        // hash, as in login.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", YConfig.yUser.getUserCode());
                map.put("token", YConfig.yUser.getToken());
                map.put("mobile", mobile);
                map.put("code", code);
                map.put("pass", MD5Utils.getMD5String(pass));
                Requset.post("/v2/user/bindMobile", map, callback);
            }
        });
    }

    //选择要登录的账户
    public static void selectUserVO(Activity activity, Long userId) {
        // Used after a login that returned single=false. It sends the current yUser's token with
        // the chosen userId, and the server returns the session for that account.
        YUtils.yUtils.activity = activity;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", YConfig.yUser.getUserCode());
                map.put("token", YConfig.yUser.getToken());
                // The empty-string concatenation turns the Long into its decimal text, for example
                // 42 becomes "42", and a null userId becomes the text "null".
                map.put("userId", "" + userId);
                Requset.post("/v2/user/selectAccount", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            YUser user = new YUser();
                            user.setToken(object.getString("token"));
                            user.setUserCode(object.getString("userCode"));
                            user.setMobile(object.getString("mobile"));
                            user.setRegister(object.getBoolean("register"));
                            // The selected account's session replaces the one from the
                            // multi-account login, so later calls use the new token.
                            YConfig.yUser = user;
                            // There is no single check and no ad event here. A successful
                            // selection is always reported with code 1 and followed by a VIP
                            // refresh.
                            YUtils.yUtils.sendSuccuss(1, user);
                            vip();
                        } catch (JSONException e) {
                            YUtils.yUtils.sendErro("登录失败，数据解析异常");
                        }
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * 快速登录
     *
     * @param activity
     */
    public static void fastGame(Activity activity) {
        // Creates a guest account. An 8-character random password is generated on the caller's
        // thread before the task is queued, and only its MD5 is sent.
        YUtils.yUtils.activity = activity;
        String pass = RandomString.generateString(8);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("pass", MD5Utils.getMD5String(pass));
                Requset.post("/v2/user/fasterGame", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            YUser user = new YUser();
                            user.setToken(object.getString("token"));
                            user.setUserCode(object.getString("userCode"));
                            user.setMobile(object.getString("mobile"));
                            // The stored account is the server-issued userCode paired with the
                            // generated password, so the guest credentials can be reused later.
                            SharedPreferencesUtils.pustAccount(activity, user.getUserCode());
                            SharedPreferencesUtils.pustPass(activity, pass);
                            user.setRegister(object.getBoolean("register"));
                            YConfig.yUser = user;
                            // For a guest login, single=true reports code 8 instead of the code 1
                            // used by the other logins. Both branches send the register or login
                            // ad event chosen by the register flag.
                            if (object.getBoolean("single")) {
                                YUtils.yUtils.sendSuccuss(8, user);
                                if (user.isRegister()) {
                                    YADManager.mobileRegist();
                                } else {
                                    YADManager.mobileLogin();
                                }
                                vip();
                            } else {
                                // In the multi-account branch, the VIP refresh is skipped, and
                                // code 9 leads to account selection as in the other logins.
                                YConfig.yUser = user;
                                YUtils.yUtils.sendSuccuss(9, "切换到选择账户信息");
                                if (user.isRegister()) {
                                    YADManager.mobileRegist();
                                } else {
                                    YADManager.mobileLogin();
                                }
                            }
                        } catch (JSONException e) {
                            YUtils.yUtils.sendErro("登录失败，数据解析异常");
                        }
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * synchronized holds the class lock only while the task is being queued, so two isPay requests
     * can still run at the same time on the pool.
     */
    public synchronized static void isPay(String orderNo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("orderNo", orderNo);
                Requset.get("/v1/pay/isPay", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // Needs YUtils.productInfo from an earlier successful order. The
                            // amount is converted to whole cents: "12.34" × 100 = 1234, while
                            // "0.999" × 100 = 99.9 and intValue truncates it to 99.
                            YADManager.wxpay(YUtils.productInfo.getString("orderNo"), new BigDecimal(YUtils.productInfo.getString("amount")).multiply(new BigDecimal(100)).intValue());
                            // Clearing productInfo only after the ad event means a JSONException
                            // leaves it set, since the empty catch skips this line.
                            YUtils.productInfo = null;
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Same reporting as the JSON case, so either response form triggers
                            // the ad event once and clears productInfo.
                            YADManager.wxpay(YUtils.productInfo.getString("orderNo"), new BigDecimal(YUtils.productInfo.getString("amount")).multiply(new BigDecimal(100)).intValue());
                            YUtils.productInfo = null;
                        } catch (JSONException e) {
                        }
                    }

                    // A failed check is ignored, so nothing is reported and productInfo is kept.
                    @Override
                    public void onErro(String s) {

                    }
                });
            }
        });
    }

    /**
     * 查询账户是否是vip
     */
    public static void vip() {
        // Unlike the other calls, this does not go through executorService, so the request starts
        // on whichever thread calls vip.
        Map<String, String> map = new HashMap<>();
        map.put("userCode", YConfig.yUser.getUserCode());
        Requset.get("/v1/pay/vip", map, new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject object) {

            }

            @Override
            public void onSuccess(boolean isSucccess) {
                // The result lands in YConfig.isVip, whether the response arrives as a boolean or
                // as a string.
                YConfig.isVip = isSucccess;
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // text, including null, sets isVip to false.
                YConfig.isVip = Boolean.parseBoolean(s);
            }

            @Override
            public void onErro(String s) {

            }
        });
    }

    /**
     * 获取用户实名信息
     * @param yApiCallBack
     */
    public static void getSMInfo(YApiCallBack yApiCallBack) {
        // Reads the user code and token through YMannager rather than YConfig.yUser, and passes
        // the raw response straight to the caller's callback.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", YMannager.getUserCode());
                map.put("token", YMannager.getUserToken());
                Requset.get("/v2/user/querySMInfo", map, yApiCallBack);
            }
        });
    }

    /**
     * 提交用户实名信息
     *
     * @param name
     * @param idCard
     */
    public static void submitSMInfo(String name, String idCard) {
        // Submits the name and ID card number along with the YMannager user code and token.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userCode", YMannager.getUserCode());
                map.put("token", YMannager.getUserToken());
                map.put("name", name);
                map.put("idCard", idCard);
                Requset.post("/v2/user/submitSM", map, new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Both success forms report code 1 with a fixed message. Code 1 is also
                        // the login-success code, but here the payload is a string, not a YUser.
                        YUtils.yUtils.sendSuccuss(1, "用户实名认证成功");
                    }

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        YUtils.yUtils.sendSuccuss(1, "用户实名认证成功");
                    }

                    @Override
                    public void onErro(String s) {
                        YUtils.yUtils.sendErro(s);
                    }
                });
            }
        });
    }


    /**
     * Page size is fixed at 20 for this and the other list queries. page is sent as text, so page
     * 3 becomes "3", and a null Long becomes "null".
     */
    public static void queryGameList(Long page, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("size", "20");
            Requset.get("/v1/game/queryGame", map, back);
        });
    }

    /**
     * Sends no parameters and no token, and the response goes to the caller's callback unchanged.
     */
    public static void queryQQConcat(YApiCallBack back) {
        executorService.execute(() -> {
            Requset.get("/v1/game/queryQQConcat", new HashMap<>(), back);
        });
    }

    /**
     * Needs YConfig.yUser set by a login. Only the token identifies the user here, with no
     * userCode.
     */
    public static void queryCurrentWallet(YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("token", YConfig.yUser.getToken());
            Requset.get("/v1/wallet/queryWallet", map, back);
        });
    }

    /**
     * Lists the user's own coupons 20 at a time, authenticated by token only.
     */
    public static void querySelfCoupon(int page, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("size", "20");
            map.put("token", YConfig.yUser.getToken());
            Requset.get("/v1/coupon/querySelfCoupon", map, back);
        });
    }


    /**
     * Lists all gifts without any user token, so it works before login.
     */
    public static void queryGift(int page, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("size", "20");
            Requset.get("/v1/gift/queryGift", map, back);
        });
    }

    /**
     * Same paging as queryGift, but adds the token so only the logged-in user's gifts are
     * returned.
     */
    public static void querySelfGift(int page, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("size", "20");
            map.put("token", YConfig.yUser.getToken());
            Requset.get("/v1/gift/queryUserGift", map, back);
        });
    }

    /**
     * Claims one gift for the logged-in user. The int id is sent as text, for example 7 becomes
     * "7".
     */
    public static void getGift(int giftId, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("token", YConfig.yUser.getToken());
            map.put("giftId", "" + giftId);
            Requset.post("/v1/gift/getGift", map, back);
        });
    }

    /**
     * Lists all coupons 20 per page without a token.
     */
    public static void queryAllCoupon(int page, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("size", "20");
            Requset.get("/v1/coupon/queryAllCoupon", map, back);
        });
    }

    /**
     * The coupon id goes under the key gameCouponId, together with the logged-in user's token.
     */
    public static void getCoupon(int couponId, YApiCallBack back) {
        executorService.execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("gameCouponId", "" + couponId);
            map.put("token", YConfig.yUser.getToken());
            Requset.post("/v1/coupon/getCoupon", map, back);
        });
    }

    /**
     * The caller's map is posted as is, with no token or user code added, so the caller must
     * supply every field the wallet order needs.
     */
    public static void charge(Map<String, String> chargePrams, YApiCallBack yApiCallBack) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Requset.post("/v1/wallet/orderWallet", chargePrams, yApiCallBack);
            }
        });
    }

    //查询消息
    public static void queryAllMsg(YApiCallBack yApiCallBack) {
        // Fetches messages for the token in YConfig.yUser, which requires a prior login.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("token", YConfig.yUser.getToken());
                Requset.get("/v1/msg/queryMsg", map, yApiCallBack);
            }
        });
    }

    //发送消息
    public static void sendMsg(int type, String content, YApiCallBack yApiCallBack) {
        // type is sent as its decimal text next to the content under the key msg.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("token", YConfig.yUser.getToken());
                map.put("type", "" + type);
                map.put("msg", content);
                Requset.post("/v1/msg/sendMsg", map, yApiCallBack);
            }
        });
    }

    //上传文件
    public static void uploadFile(String filePath, YApiCallBack yApiCallBack) {
        // Reads the whole file into memory and passes the bytes to Requset.upload. Its result goes
        // to onSuccess, and read failures go to onErro with the exception message.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                ByteArrayOutputStream baos = null;
                try {
                    // A missing or unreadable path throws FileNotFoundException here. That is
                    // caught first because it is a subclass of IOException.
                    bis = new BufferedInputStream(new FileInputStream(filePath));
                    baos = new ByteArrayOutputStream();
                    // Copies the file in 8192-byte chunks. read returns -1 only at end of file, so
                    // a 20000-byte file takes reads of 8192, 8192 and 3616.
                    byte[] buf = new byte[8192];
                    int len = 0;
                    while ((len = bis.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                        baos.flush();
                    }
                    byte[] buffer = baos.toByteArray();
                    baos.close();
                    bis.close();
                    // The streams are already closed when upload runs, and upload's result is
                    // passed to onSuccess unchecked.
                    yApiCallBack.onSuccess(Requset.upload(buffer));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The caller gets a fixed prefix followed by the exception message.
                    yApiCallBack.onErro("上传失败:" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    yApiCallBack.onErro("上传失败:" + e.getMessage());
                } finally {
                    // The finally block closes the streams again on every path. Closing an
                    // already-closed stream does nothing, so the success path does no harm here.
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


}
