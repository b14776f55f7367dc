/*
 * Reports app start, page resume and pause, login, registration and payment events to one of three
 * tracking SDKs: GDTAction/ActionUtils, AppLog/GameReportHelper or TurboAgent. The four-argument
 * initADChannel picks the SDK by a channel code ("GDT", "TT" or "KS"), starts it and stores the
 * code in a static field. Every event method reads that field and dispatches on it, so events sent
 * before initialisation are dropped without error. Not every event has a branch for every channel.
 * A code other than the three known ones is stored, but no SDK is started and every event does
 * nothing.
 */
package com.lanrenia.sdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.lanrenia.sdk.utils.AssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YADManager {
    /**
     * Written only by the four-argument initADChannel and read by every event method; while it is
     * null, all events are ignored.
     */
    private static String channel;

    public static void initADChannel(Context context) {
        // Reads the same "sy.conf" asset as YMannager. A missing file throws, but a JSON error is
        // swallowed below, which leaves channel unset and reporting silently off.
        String config = AssetsUtils.getFromAssets(context, "sy.conf");
        if (config == null) {
            throw new RuntimeException("未保存游戏渠道信息");
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            // Expects {"ADChannel":{"APP_ID":…,"APP_NAME":…,"channelType":…}}; if any key is
            // missing, getString throws JSONException before the SDK is initialised.
            JSONObject AD = jsonObject.getJSONObject("ADChannel");
            String APP_ID = AD.getString("APP_ID");
            String APP_NAME = AD.getString("APP_NAME");
            String channelType = AD.getString("channelType");
            initADChannel(context, APP_ID, APP_NAME, channelType);
        } catch (JSONException e) {
        }
    }

    /**
     * @param context 上下文
     * @param channelType GDT优量汇 KS 快手 TT 头条
     */
    public static void initADChannel(Context context, String App_ID, String App_NAME, String channelType) {
        // A null code returns early and leaves any earlier channel in place.
        if (channelType == null) {
            return;
        }
        // Set before the SDK call and for unknown codes as well, so later events dispatch on this
        // value even if no SDK was started for it.
        channel = channelType;
        if (channelType.equals("GDT")) {
            GDTAction.init(context, App_ID, App_NAME);
        } else if (channelType.equals("TT")) {
            // On the TT branch the channel code itself is passed as the InitConfig channel, and
            // App_NAME is not used.
            InitConfig config = new InitConfig(App_ID, channelType);
            config.setEnablePlay(true);
            config.setUriConfig(0);
            config.setLogger(new ILogger() {
                @Override
                public void log(String s, Throwable throwable) {
                    // Sends AppLog's internal messages to logcat under the tag "adsdk".
                    Log.d("adsdk", s, throwable);
                }
            });
            config.setEnablePlay(true);
            config.setAbEnable(true);//开启ssid分层实验功能
            config.setAutoStart(true);//SDK自动埋点和上报
            config.setEnablePlay(true);
            AppLog.init(context, config);
        } else if (channelType.equals("KS")) {
            // The KS branch hard-codes the channel name and turns SDK debug logging on.
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                    .setAppId(App_ID)
                    .setAppName(App_NAME)
                    .setAppChannel("快手")//渠道名称
                    .setEnableDebug(true)//是否开启SDK日志
                    .build()
            );
        }

    }

    /**
     * 程序启动
     */
    public static void appStart() {
        // Only GDT and KS report app start; there is no TT branch.
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            GDTAction.logAction("START_APP");
        } else if (channel.equals("KS")) {
            TurboAgent.onAppActive();
        }
    }

    /**
     * 微信登录
     */
    public static void wxLogin() {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            ActionUtils.onLogin("微信登录", true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventLogin("wx", true);
        }
    }

    /**
     * 微信注册
     */
    public static void wxRegist() {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            ActionUtils.onRegister("微信注册", true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventRegister("wx", true);
        } else if (channel.equals("KS")) {
            TurboAgent.onRegister();
        }
    }

    /**
     * 手机号登录
     */
    public static void mobileLogin() {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            ActionUtils.onLogin("手机号码登录", true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventLogin("mobile_login", true);
        }
    }

    /**
     * 手机号注册
     */
    public static void mobileRegist() {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            ActionUtils.onRegister("手机号码注册", true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventRegister("mobile_login", true);
        } else if (channel.equals("KS")) {
            TurboAgent.onRegister();
        }
    }

    /**
     * token登录
     */
    public static void tokenLogin() {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            ActionUtils.onLogin("token登录", true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventLogin("token_login", true);
        }
    }

    // 在 Activity 的 onResume 中调用
    public static void onPageResume(Context context) {
        // Only KS and TT track page resume; GDT has no branch.
        if (channel == null) {
            return;
        }
        if (channel.equals("KS")) {
            TurboAgent.onPageResume();
        } else if (channel.equals("TT")) {
            AppLog.onResume(context);
        }
    }

    // 在 Activity 的 onPause 中调用
    public static void onPagePause(Context context) {
        if (channel == null) {
            return;
        }
        if (channel.equals("KS")) {
            TurboAgent.onPagePause();
        } else if (channel.equals("TT")) {
            AppLog.onPause(context);
        }
    }

    /**
     * 微信付款
     *
     * @param money 必须以分为单位
     */
    public static void wxpay(String orderid, int money) {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            // GDT receives the amount in fen as given, because both branches of the ternary yield
            // money. TT and KS receive integer yuan: 1999 fen becomes 19, and any amount under 100
            // fen becomes 0.
            ActionUtils.onPurchase("充值", "示例工作室充值", orderid, 1, "微信支付", "CNY", money == 1 ? 1 : money, true);
        } else if (channel.equals("TT")) {
            GameReportHelper.onEventPurchase("recharge", "recharge", orderid, 1, "weChatPay", "CNY", true, money / 100);
        } else if (channel.equals("KS")) {
            TurboAgent.onPay(money / 100);
        }
    }


    /**
     * 支付宝付款
     *
     * @param money 必须以分为单位
     */
    public static void aliPay(String orderid, int money) {
        if (channel == null) {
            return;
        }
        if (channel.equals("GDT")) {
            // For Alipay, GDT is sent 80% of the amount, truncated by the cast, so 1999 fen gives
            // (int) 1599.2 = 1599. The special case keeps 1 fen at 1, which would otherwise
            // truncate to 0.
            ActionUtils.onPurchase("充值", "示例工作室充值", orderid, 1, "支付宝支付", "CNY", money == 1 ? 1 : (int) (money * 0.8), true);
        } else if (channel.equals("TT")) {
            // Same integer-yuan conversion as wxpay, so amounts under 100 fen are reported as 0.
            GameReportHelper.onEventPurchase("recharge", "recharge", orderid, 1, "aliPay", "CNY", true, money / 100);
        } else if (channel.equals("KS")) {
            TurboAgent.onPay(money / 100);
        }
    }


}
