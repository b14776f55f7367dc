/*
 * Checks what the SDK reports to advertising channels, and two paths around them. The channel
 * comes from the app's config or from initADChannel; the GDTAction, AppLog and TurboAgent log tags
 * record what each channel was told, and an unknown channel logs nothing under any of them. One
 * test reads the two GDTAction lines written for a request sent through a hand-written chain that
 * answers after 20 ms. The last test drives the H5 pay page from a JS call to handing a weixin
 * link to another app.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrenia.sdk.activity.SYPayActivity;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Requset;
import com.qq.gdt.action.g.b.a.c;
import com.qq.gdt.action.g.b.a.e;
import com.qq.gdt.action.g.b.g;
import com.qq.gdt.action.g.b.i;
import com.qq.gdt.action.g.b.j;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OutsideSdkTest extends AppTestBase {

    /**
     * The GDTAction messages so far, in the order they were logged.
     */
    private static List<String> gdtLog() {
        return ShadowLog.getLogsForTag("GDTAction").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void theConfiguredChannelLogsTheStartAndTheLogin() {
        initSdk();
        agree();
        String userCode = newAccount("secret1");
        YMannager.login(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        YLoginActivity login = open(YLoginActivity.class);
        // After init and opening the login screen there are exactly these two entries.
        assertEquals(List.of("init 1200001 速叶游戏", "logAction START_APP"), gdtLog());
        type(login, "sy_input_phone", userCode);
        type(login, "sy_input_pass", "secret1");
        click(login, "ys_btn_login");
        // A login through the button adds the onLogin entry with success true.
        waitFor(() -> gdtLog().contains("onLogin 手机号码登录 true"));
    }

    @Test
    public void anUnknownChannelLeavesEveryEventSilent() {
        // XX is no known channel, so every event call after it must leave all three tags empty.
        YADManager.initADChannel(RuntimeEnvironment.getApplication(), "1", "n", "XX");
        YADManager.appStart();
        YADManager.mobileLogin();
        YADManager.mobileRegist();
        YADManager.wxpay("NO1", 600);
        YADManager.onPageResume(RuntimeEnvironment.getApplication());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.tag.equals("GDTAction")
                || l.tag.equals("AppLog") || l.tag.equals("TurboAgent")));
    }

    @Test
    public void theTTAndKSChannelsReportRegistrationsLoginsAndPaysInYuan() {
        // initADChannel is called again below, switching from TT to KS within one test.
        YADManager.initADChannel(RuntimeEnvironment.getApplication(), "1", "n", "TT");
        YADManager.wxRegist();
        YADManager.aliPay("NO1", 600);
        YADManager.initADChannel(RuntimeEnvironment.getApplication(), "1", "n", "KS");
        YADManager.mobileLogin();
        YADManager.aliPay("NO2", 600);
        List<String> tt = ShadowLog.getLogsForTag("AppLog").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(tt.toString(), tt.contains("onEventRegister wx true"));
        // TT gets the 600 as 6, a hundredth of what was passed.
        assertTrue(tt.toString(), tt.contains("onEventPurchase recharge recharge NO1 1 aliPay CNY true 6"));
        List<String> ks = ShadowLog.getLogsForTag("TurboAgent").stream().map(l -> l.msg).collect(Collectors.toList());
        // After its first entry KS holds only onPay 6.0: the login added no registration, and 600
        // became 6.0.
        assertEquals("a login is no registration", List.of("onPay 6.0"), ks.subList(1, ks.size()));
    }

    @Test
    public void theInterceptorLogsRequestAndResponseWithTheElapsedTime() throws Exception {
        g request = new g("POST", "http://gdt.example/report");
        // The chain hands back the request and answers after sleeping 20 ms with status 200 and a
        // small JSON body.
        i response = new e().a(new c.a() {
            @Override
            public g a() {
                return request;
            }

            @Override
            public i a(g sent) throws java.io.IOException {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    throw new java.io.IOException(ex);
                }
                return new i(sent, 200, new j("{\"ok\":1}".getBytes(StandardCharsets.UTF_8)));
            }
        });
        assertEquals(200, response.c());
        List<String> log = gdtLog();
        assertEquals("Sending request POST http://gdt.example/report", log.get(0));
        String received = log.get(1);
        // The time has one decimal after a dot or a comma, depending on the locale, and the body
        // follows a line break.
        assertTrue(received, received.matches("(?s)Received response for http://gdt.example/report in \\d+[.,]\\dms "
                + "\\(http status code 200\\)\\R\\{\"ok\":1\\}"));
        // The time is rebuilt with a dot, so 23,4ms gives 23.4, and it must be at least the 20 ms
        // the chain slept.
        double ms = Double.parseDouble(received.replaceAll("(?s).* in (\\d+)[.,](\\d)ms.*", "$1.$2"));
        assertTrue(ms >= 20);
    }

    @Test
    public void theH5PayPageAsksForAWeChatPayAndHandsItOutside() {
        signIn();
        RequestTest.Reply order = new RequestTest.Reply();
        // The reply's value is read without waiting, as newAccount also does, and serves as the
        // order number.
        Requset.post("/v1/pay/order", Map.of("userCode", YConfig.yUser.getUserCode(), "amount", "6"), order);
        String first = backend.url() + "/pay/h5";
        SYPayActivity page = Robolectric.buildActivity(SYPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SYPayActivity.class).putExtra("url", first)).setup().get();
        assertEquals(first, shadowOf((WebView) view(page, "ys_web_view")).getLastLoadedUrl());
        // Calling the JS bridge directly finishes this page and starts a new SYPayActivity for the
        // wx pay page.
        page.new JSInterface().wxPay((String) order.value);
        assertTrue(page.isFinishing());

        SYPayActivity pay = open(SYPayActivity.class);
        WebView web = (WebView) view(pay, "ys_web_view");
        assertEquals(backend.url() + "/pay/wx?operateNo=" + order.value, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin link is taken over: the client returns true and starts a VIEW intent carrying
        // that link.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent wx = started(in -> "weixin://wap/pay?prepayid=1".equals(String.valueOf(in.getData())));
        assertEquals(Intent.ACTION_VIEW, wx.getAction());

        // An http link is also taken over, but loaded in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, backend.url() + "/pay/next"));
        assertEquals(backend.url() + "/pay/next", shadowOf(web).getLastLoadedUrl());

        // Requesting the result address ends the flow with the success toast.
        client.shouldInterceptRequest(web, "http://api.shop.example/payresult2");
        waitForToast("微信支付成功");
    }
}
