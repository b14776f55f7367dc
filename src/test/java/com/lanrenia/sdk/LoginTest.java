/*
 * Covers the login screen and what follows a sign-in: replaying a login asked before init, account
 * login with a wrong and then a right password, the agreement tick, the guest fast game, choosing
 * one of several accounts on a shared phone, the real-name check, and the cashier from order to
 * confirmed payment. Most tests go through loginScreen, which initialises, agrees, starts login
 * with a flag-setting callback and opens the login screen the SDK started. Results are read from
 * YConfig, preferences, the backend's records and request log, and the GDTAction log tag.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.activity.SYAccountInfoActivity;
import com.lanrenia.sdk.activity.SYPayActivity2;
import com.lanrenia.sdk.activity.SYSelectAccountInfoActivity;
import com.lanrenia.sdk.activity.YIDCardActivity;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.callback.YGameLoginCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.utils.MD5Utils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * called[0] turns true once the game's login callback runs.
     */
    private YLoginActivity loginScreen(boolean[] called) {
        initSdk();
        agree();
        YMannager.login(Robolectric.buildActivity(Activity.class).setup().get(), new YGameLoginCallBack() {
            @Override
            public void onSuccess() {
                called[0] = true;
            }
        });
        return open(YLoginActivity.class);
    }

    @Test
    public void aLoginAskedBeforeInitIsReplayedWithItsCallback() {
        boolean[] called = new boolean[1];
        // The agreement is set but the SDK is not initialised, so this login request has to wait
        // for init.
        agree();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YMannager.login(game, new YGameLoginCallBack() {
            @Override
            public void onSuccess() {
                called[0] = true;
            }
        });
        initSdk();
        // The game's screen is made again and initialises once more, which replays the login.
        YMannager.init(game, new YGameInitCallBack() {
            @Override
            public void onSuccess() {
            }
        });
        YLoginActivity login = open(YLoginActivity.class);
        // A user code from a new account is accepted in the phone field as the account name.
        type(login, "sy_input_phone", newAccount("secret1"));
        type(login, "sy_input_pass", "secret1");
        click(login, "ys_btn_login");
        // The callback passed before init is the one that runs after the replayed login.
        waitFor(() -> called[0]);
    }

    @Test
    public void accountLoginCallsTheGameAndAWrongPasswordShowsTheServerMessage() {
        boolean[] called = new boolean[1];
        YLoginActivity login = loginScreen(called);
        String userCode = newAccount("secret1");
        type(login, "sy_input_phone", userCode);
        type(login, "sy_input_pass", "wrong");
        click(login, "ys_btn_login");
        // A wrong password shows the server's message and leaves no user signed in.
        waitForToast("账号或密码错误");
        assertNull(YConfig.yUser);

        type(login, "sy_input_pass", "secret1");
        click(login, "ys_btn_login");
        waitFor(() -> called[0]);
        assertEquals(userCode, YConfig.yUser.getUserCode());
        // A good login finishes the screen and keeps the account in preferences for the next
        // start.
        assertTrue(login.isFinishing());
        assertEquals(userCode, SharedPreferencesUtils.getUsrAccont(login));
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        YLoginActivity login = loginScreen(new boolean[1]);
        // Unticking after the screen is open is enough, since the tick is read from preferences at
        // click time.
        SharedPreferencesUtils.setCheck(login, false);
        click(login, "ys_fast_game");
        assertEquals("请仔细阅读用户协议后勾选", ShadowToast.getTextOfLatestToast());
        // The request log proves no fast-game request reached the backend.
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("/v2/user/fasterGame")));
    }

    @Test
    public void fastGameSignsInAGuestAndOpensTheAccountInfo() {
        boolean[] called = new boolean[1];
        YLoginActivity login = loginScreen(called);
        // Fast game creates a guest, runs the login callback and then opens the account info
        // screen with the generated credentials.
        click(login, "ys_fast_game");
        waitFor(() -> called[0]);
        SYAccountInfoActivity info = open(SYAccountInfoActivity.class);
        String pass = ((TextView) view(info, "sy_input_pass")).getText().toString();
        // The shown password has 8 characters and its MD5 is what the backend stored, so it is the
        // account's real password.
        assertEquals(8, pass.length());
        assertEquals(YConfig.yUser.getUserCode(), ((TextView) view(info, "sy_input_phone")).getText().toString());
        assertEquals(MD5Utils.getMD5String(pass), backend.user(YConfig.yUser.getUserCode()).optString("pass"));
    }

    @Test
    public void aMobileWithTwoUsersOpensTheSelectScreen() {
        YLoginActivity login = loginScreen(new boolean[1]);
        String first = newAccount("secret1");
        String second = newAccount("secret1");
        // Two accounts share one phone and the same password, so logging in by that phone opens a
        // chooser instead of signing in.
        try {
            backend.user(first).put("mobile", "13800000001");
            backend.user(second).put("mobile", "13800000001");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        type(login, "sy_input_phone", "13800000001");
        type(login, "sy_input_pass", "secret1");
        click(login, "ys_btn_login");
        SYSelectAccountInfoActivity select = open(SYSelectAccountInfoActivity.class);
        RecyclerView list = (RecyclerView) view(select, "sy_rlv");
        // The list is filled from a reply, so the test waits until both rows are in the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(second, ((TextView) view(row(list, 1), "item_sy_user_code")).getText().toString());
        // Rows exist only after layout, so row lays the list out before the select button at
        // position 1 is clicked.
        view(row(list, 1), "item_sy_btn_select").performClick();
        // Choosing the row signs that account in and closes the chooser.
        waitFor(() -> second.equals(YConfig.yUser.getUserCode()));
        assertTrue(select.isFinishing());
    }

    @Test
    public void aUserWithoutRealNameGetsTheCheckAndSubmitSetsIt() {
        signIn();
        // A new account has no real name, so sign-in starts the ID card screen.
        YIDCardActivity card = open(YIDCardActivity.class);
        type(card, "sy_input_name", "张三");
        // An 8-digit id fails the format check.
        type(card, "sy_input_id_card", "12345678");
        click(card, "ys_btn_sm");
        waitForToast("身份信息格式错误");

        card = Robolectric.buildActivity(YIDCardActivity.class).setup().get();
        type(card, "sy_input_name", "张三");
        type(card, "sy_input_id_card", "11010519491231002X");
        // An 18-character id ending in X passes, and the backend then records authState 1.
        click(card, "ys_btn_sm");
        waitForToast("用户实名认证成功");
        assertEquals(1, backend.user(YConfig.yUser.getUserCode()).optInt("authState"));
    }

    @Test
    public void aGameOrderOpensTheCashierAndItsResultConfirmsAPaidOrder() throws Exception {
        // The channel is set up from the app's config so the purchase report reaches the GDTAction
        // log.
        YADManager.initADChannel(RuntimeEnvironment.getApplication());
        signIn();
        // The ID card screen started by sign-in is taken from the started queue before paying.
        open(YIDCardActivity.class);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YMannager.pay(game, "G7", "6", "role1");
        SYPayActivity2 cashier = open(SYPayActivity2.class);
        // pay stores the order in YUtils.productInfo, so the order number is read from there.
        String orderNo = YUtils.productInfo.getString("orderNo");
        assertEquals("￥6", ((TextView) view(cashier, "amount")).getText().toString());
        assertEquals("订单号：" + orderNo, ((TextView) view(cashier, "order_number")).getText().toString());

        WebView web = (WebView) view(cashier, "ys_web_view");
        click(cashier, "ll_wechat");
        // The wx option loads the backend's pay page with the order number as operateNo.
        assertEquals(backend.url() + "/wxPay2?operateNo=" + orderNo, shadowOf(web).getLastLoadedUrl());

        // Unpaid: the result address asks, and nothing is reported.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://api.shop.example/payresult2");
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith("/v1/pay/isPay")));
        waitForToast("微信支付成功");
        // The order is still unpaid, so productInfo is kept.
        assertNotEquals(null, YUtils.productInfo);

        // After the backend marks the order paid, the same result address clears productInfo and
        // reports the purchase.
        backend.pay(orderNo);
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://api.shop.example/payresult2");
        waitFor(() -> YUtils.productInfo == null);
        // The 6 yuan order is logged as 600 CNY, a hundredfold of the amount passed to pay.
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream()
                .anyMatch(l -> l.msg.startsWith("onPurchase 充值 示例工作室充值 " + orderNo + " 1 微信支付 CNY 600")));
    }

    @Test
    public void payWhenSignedOutSaysSo() {
        // The SDK is initialised but nobody is signed in.
        initSdk();
        YMannager.pay(Robolectric.buildActivity(Activity.class).setup().get(), "G7", "6", "role1");
        waitForToast("用户未登录");
        // No order request reaches the backend when signed out.
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("/v1/pay/order")));
    }
}
