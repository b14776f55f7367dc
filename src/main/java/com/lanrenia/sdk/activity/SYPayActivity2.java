/*
 * Shows an order's amount, number and wallet balance above a WebView and lets the user pick a
 * payment method; each method's click loads the matching server pay page. The intent's "type"
 * extra chooses the endpoints. Type 1, the default, uses wallet endpoints keyed by orderNo and
 * hides the coin row; any other value uses endpoints keyed by operateNo and shows it. The balance
 * arrives later from an async Api call and is written on the UI thread. Loaded pages go through
 * MyWebViewClient: deep links go to the system, http(s) links to the Alipay SDK interceptor, and
 * fixed result URLs are reported through YUtils.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.request.Requset;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SYPayActivity2 extends Activity {

    private WebView mWebView;
    private TextView tvChargeAmount;
    private TextView tvOrderNO;
    /**
     * Written only by queryCurrentWallet's success callback; until then it shows the layout's own
     * text.
     */
    private TextView tvBalance;
    /**
     * Payment rows whose click listeners onCreate sets according to the type extra.
     */
    private LinearLayout llWXpay;
    private LinearLayout llAlipay;
    private LinearLayout llJBpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(ResouceUtils.getLayout(this, "ys_activity_pay2"));
        mWebView = (WebView) this.findViewById(ResouceUtils.getId(this, "ys_web_view"));
        tvChargeAmount = (TextView) this.findViewById(ResouceUtils.getId(this, "amount"));
        tvOrderNO = (TextView) this.findViewById(ResouceUtils.getId(this, "order_number"));
        tvBalance = (TextView) this.findViewById(ResouceUtils.getId(this, "balance"));
        llAlipay = (LinearLayout) this.findViewById(ResouceUtils.getId(this, "ll_alipay"));
        llWXpay = (LinearLayout) this.findViewById(ResouceUtils.getId(this, "ll_wechat"));
        llJBpay = (LinearLayout) this.findViewById(ResouceUtils.getId(this, "ll_jinbi"));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The bridge methods are called off the UI thread.
        mWebView.addJavascriptInterface(new JSInterface(), "jsObj");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        settings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // 显示滚动条
        mWebView.setVerticalScrollbarOverlay(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        // Starts before the extras are read. Its result arrives later and touches only tvBalance,
        // so it does not affect the views set below.
        queryCurrentWallet();
        // 支付
        String orderNo = getIntent().getStringExtra("orderNo");
        // Extras are shown as received. getStringExtra returns null for a missing key, and the
        // concatenation then shows the text "null".
        String amount = getIntent().getStringExtra("amount");
        tvChargeAmount.setText("￥" + amount);
        tvOrderNO.setText("订单号：" + orderNo);

        // type 默认为1，此时不显示金币支付
        if (getIntent().getIntExtra("type", 1) == 1) {
            // Example: with no type extra and orderNo "A1", tapping the Alipay row loads BaseURL +
            // "/wallet/aliPay?orderNo=A1" into the same WebView.
            llAlipay.setOnClickListener(v -> {
                //支付宝支付
                mWebView.loadUrl(Requset.BaseURL + "/wallet/aliPay?orderNo=" + orderNo);
            });
            llWXpay.setOnClickListener(v -> {
                //微信支付
                mWebView.loadUrl(Requset.BaseURL + "/wallet/wxPay?orderNo=" + orderNo);
            });
            // The coin row is hidden in this mode and gets no click listener.
            llJBpay.setVisibility(View.GONE);
        } else {
            // For any type other than 1, the same orderNo is sent as operateNo to a different set
            // of endpoints, and coin payment becomes available.
            llJBpay.setVisibility(View.VISIBLE);
            llAlipay.setOnClickListener(v -> {
                //支付宝支付
                mWebView.loadUrl(Requset.BaseURL + "/aliPay?operateNo=" + orderNo);
            });
            llWXpay.setOnClickListener(v -> {
                //微信支付
                mWebView.loadUrl(Requset.BaseURL + "/wxPay2?operateNo=" + orderNo);
            });
            llJBpay.setOnClickListener(v -> {
                //金币支付
                mWebView.loadUrl(Requset.BaseURL + "/syPay?operateNo=" + orderNo);
            });
        }
    }

    /**
     * Goes back through WebView history before closing, so a user can leave a loaded pay page and
     * return to the choice screen.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Starts Api.wxPay for the given number and ignores success; the screen stays open.
     */
    public void payWx(String operateNo) {
        Api.wxPay(this, operateNo, new YGameInitCallBack() {
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Fetches the wallet and writes its "amount" into tvBalance. The write is posted with
     * runOnUiThread because views may only change on the UI thread.
     */
    public void queryCurrentWallet(){
        Api.queryCurrentWallet(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                runOnUiThread(()->{
                    try {
                        // A missing "amount" key throws JSONException, which is printed and leaves
                        // the balance text unchanged.
                        tvBalance.setText("账户余额:"+jsonObject.getString("amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            // Errors are ignored, so a failed call also leaves the balance at its layout text.
            @Override
            public void onErro(String msg) {

            }
        });
    }

    /**
     * Bridge exposed as jsObj; a page calls jsObj.wxPay(operateNo) to hand the payment to native
     * code.
     */
    public class JSInterface {
        @JavascriptInterface
        public void wxPay(String operateNo) {
            Log.i("ta", operateNo);

            Api.wxPay(SYPayActivity2.this, operateNo, new YGameInitCallBack() {
                @Override
                public void error(String msg) {
                    super.error(msg);
                }

                @Override
                public void onSuccess() {
                }
            });
            // Closes the screen right after starting the request, without waiting for the
            // callback.
            SYPayActivity2.this.finish();

        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            System.out.println("证书错误");

        }


        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边。如果这里不重写，返回的就是false,触发浏览器。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截intent请求
            if (url.startsWith("weixin://wap/pay?")) {
                // A WeChat pay deep link goes to the system as an ACTION_VIEW intent; returning
                // true keeps the WebView from loading it.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                SYPayActivity2.this.startActivity(intent);
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                // The Alipay SDK's interceptor sees every http(s) link first and returns true for
                // the URLs it takes over.
                PayTask task = new PayTask(SYPayActivity2.this);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true,
                        new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                // The return URL from a finished SDK payment is loaded on the UI
                                // thread; if it is empty, nothing is reloaded.
                                final String url = result.getReturnUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(url);
                                        }
                                    });
                                }
                            }
                        });
                // This check runs after the interceptor, so these links load here with an extra
                // Referer header whatever the interceptor returned.
                if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://shop.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

                // Links the SDK did not take are loaded in place, which keeps navigation inside
                // this WebView.
                if (!isIntercepted) {
                    view.loadUrl(url);
                }
                return true;
            }
            // Other schemes are dropped without loading or launching anything.
            return true;
        }

        /**
         * Runs on a background thread for each resource. An exact match on either result URL calls
         * YUtils.sendSuccuss with 7 and the Alipay message, or 6 and the WeChat message; the
         * request then continues unchanged.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().equals("http://api.shop.example/payresult")) {
                YUtils.yUtils.sendSuccuss(7, "支付宝支付成功");
            }
            if (request.getUrl().toString().equals("http://api.shop.example/payresult2")) {
                YUtils.yUtils.sendSuccuss(6, "微信支付成功");
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Same exact-match reporting for WebView versions that call the String overload.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.equals("http://api.shop.example/payresult")) {
                YUtils.yUtils.sendSuccuss(7, "支付宝支付成功");
            }
            if (url.equals("http://api.shop.example/payresult2")) {
                YUtils.yUtils.sendSuccuss(6, "微信支付成功");
            }
            return super.shouldInterceptRequest(view, url);
        }

    }
}
