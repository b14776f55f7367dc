/*
 * Exposes the game-facing SDK calls: initialisation from credentials, login, logout, payment and a
 * floating button. init stores the device id and credentials in the shared YConfig.PARAMS map,
 * keeps the init callback and starts the network layer. State is shared through static fields here
 * and in YConfig, such as isInit, login, yUser and isVip. A login requested before initialisation
 * is parked in loginCallBack and the YConfig.login flag, and init replays it. User lookups and pay
 * depend on YConfig.yUser having been set by a completed login.
 */
package com.lanrenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.callback.YGameLoginCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.AssetsUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YInstallation;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.view.floatview.FloatPresentImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class YMannager {

    /**
     * Called by logout only, and only when a user was signed in at the time.
     */
    public static YGameInitCallBack loginOutBak;

    /**
     * Kept from the last successful-argument init and also handed to Api.init.
     */
    public static YGameInitCallBack callBack;

    /**
     * Holds the callback of a login requested before initialisation until init replays it.
     */
    public static YGameLoginCallBack loginCallBack;

    /**
     * 注销回调
     */
    public static void setLogoutCallback(YGameInitCallBack logoutCallback) {
        loginOutBak = logoutCallback;
    }

    /**
     * Application onCreate
     */
    public void onApplicationOnCreate(Context mContext) {

    }

    public static void init(Context mContext, YGameInitCallBack callBack) {
        // Reads the same "sy.conf" asset as YADManager, using its top-level appId and appKey.
        // Unlike YADManager, a parse error or missing key is rethrown as a RuntimeException.
        String config = AssetsUtils.getFromAssets(mContext, "sy.conf");
        if (config == null) {
            throw new RuntimeException("未保存游戏渠道信息");
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            String appId = jsonObject.getString("appId");
            String appKey = jsonObject.getString("appKey");
            init(mContext, appId, appKey, callBack);
        } catch (JSONException e) {
            throw new RuntimeException("未保存游戏渠道信息");
        }
    }

    /**
     * @param callBack 初始化回调
     */
    public static void init(Context mContext, String appId, String appKey, YGameInitCallBack callBack) {
        // If any argument is null, isInit is set to false and nothing is stored. No callback is
        // invoked, so the caller gets no notification.
        if (appId == null || appKey == null || callBack == null || mContext == null) {
            YConfig.isInit = false;
            return;
        }
        //设置变量
        YConfig.PARAMS.put("deviceId", YInstallation.id(mContext));
        YConfig.PARAMS.put("channelCode", appId);
        YConfig.PARAMS.put("appKey", appKey);
        YMannager.callBack = callBack;
        // Runs before Api.init and before the login replay below, both of which come after YUtils
        // is set up for this context.
        YUtils.getInstance(mContext);
        Api.init(mContext, callBack);//网络初始化
        // Replays a login requested before initialization, with the callback it was given. If
        // isInit is still false, login only sets the pending flag again.
        if (YConfig.login) {
            login(mContext, loginCallBack);
        }
    }

    /**
     * 获取用户Code
     */
    public static String getUserCode() {
        // Before login, this shows a message and returns null instead of a code.
        if (YConfig.yUser == null) {
            YUtils.yUtils.showString("用户未登录");
            return null;
        }
        return YConfig.yUser.getUserCode();
    }

    /**
     * 获取用户token
     */
    public static String getUserToken() {
        if (YConfig.yUser == null) {
            YUtils.yUtils.showString("用户未登录");
            return null;
        }
        return YConfig.yUser.getToken();
    }

    /**
     * Before initialization this only records a pending request and keeps callBack for its
     * replay. After it, it clears the flag, hands the callback over and opens the login screen.
     */
    public static void login(Context mContext, final YGameLoginCallBack callBack) {
        if (!YConfig.isInit) {
            YConfig.login = true;
            loginCallBack = callBack;
        } else {
            YConfig.login = false;
            YUtils.yUtils.loginCallBack = callBack;
            mContext.startActivity(new Intent(mContext, YLoginActivity.class));
        }
    }

    /**
     * 注销账号
     */
    public static void logout(Context mContext) {
        // Does nothing before initialisation or when no user is signed in. Otherwise it clears the
        // user and VIP flag and overwrites the stored access token with an empty string before
        // notifying.
        if (YConfig.isInit) {
            if (YConfig.yUser != null) {
                YConfig.yUser = null;
                YConfig.isVip = false;
                SharedPreferencesUtils.putAccessToken(mContext, "");
                if (loginOutBak != null) {
                    loginOutBak.onSuccess();
                }
            }
        }

    }

    public static void pay(Activity mContext, String orderNo, String amount, String extrasParams) {
        if (YConfig.yUser == null) {
            // Without a signed-in user, the error goes through sendErro and no order request is
            // made. The amount string is passed through unchanged.
            YUtils.yUtils.sendErro("用户未登录");
            return;
        }
        Api.order(mContext, orderNo, amount, extrasParams);
    }

    /**
     * 显示悬浮球
     */
    public static void showDilaog(Activity mContext) {
        FloatPresentImpl.getInstance().showFloatBtn(mContext);
    }

    /**
     * 隐藏
     */
    public static void hidenDialog() {
        FloatPresentImpl.getInstance().destoryFloat();
    }

}
