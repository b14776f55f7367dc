/*
 * Shows a payment web page in a WebView. onCreate reads a "url" extra, wires the close button and
 * the jsObj bridge, then loads the page. Page navigation goes through MyWebViewClient: WeChat pay
 * deep links go to the system, and http(s) links go first to the Alipay SDK's PayTask interceptor.
 * Every resource request is checked against two fixed result URLs, and a match is reported through
 * YUtils. Page scripts can also call jsObj.wxPay, which starts a native pay through Api and closes
 * the screen.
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
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YUtils;

import java.util.HashMap;
import java.util.Map;

public class SYPayActivity extends Activity {

    private WebView mWebView;
    private ImageView ivClose;

    /**
     * Every early return calls finish before any layout is set. A bundle that lacks "url" is not
     * caught here and continues with a null url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = null;
        try {
            bundle = this.getIntent().getExtras();
        } catch (Exception e) {
            this.finish();
            return;
        }
        if (null == bundle) {
            this.finish();
            return;
        }
        String url = null;
        try {
            url = bundle.getString("url");
        } catch (Exception e) {
            this.finish();
            return;
        }

        this.setContentView(ResouceUtils.getLayout(this, "ys_activity_pay"));
        mWebView = (WebView) this.findViewById(ResouceUtils.getId(this, "ys_web_view"));
        ivClose = this.findViewById(ResouceUtils.getId(this, "ys_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SYPayActivity.this.finish();
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts see this object as jsObj. Only methods marked @JavascriptInterface are
        // callable, and the WebView calls them off the UI thread.
        mWebView.addJavascriptInterface(new JSInterface(), "jsObj");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie control exists only from API 21, so earlier versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        settings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // 显示滚动条
        mWebView.setVerticalScrollbarOverlay(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.loadUrl(url);
    }

    /**
     * Steps back through the WebView's own history first and closes the screen only when there is
     * no earlier page.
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
     * Starts the same Api.wxPay request as the bridge and does nothing on success; unlike the
     * bridge, it leaves the screen open.
     */
    public void payWx(String operateNo) {
        Api.wxPay(this, operateNo, new YGameInitCallBack() {
            @Override
            public void onSuccess() {
            }
        });

    }


    public class JSInterface {
        @JavascriptInterface
        public void wxPay(String operateNo) {
            Log.i("ta", operateNo);

            Api.wxPay(SYPayActivity.this, operateNo, new YGameInitCallBack() {
                @Override
                public void error(String msg) {
                    super.error(msg);
                }

                @Override
                public void onSuccess() {
                }
            });
            // Finishes right after starting the request without waiting for its callback, so any
            // later outcome is left to Api.
            SYPayActivity.this.finish();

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
                // The deep link is not loaded in the WebView. It is sent out as an ACTION_VIEW
                // intent for the system to resolve, and returning true stops the WebView from
                // trying to load it itself.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                SYPayActivity.this.startActivity(intent);
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                // Each http or https link is offered to payInterceptorWithUrl, which returns true
                // when the Alipay SDK takes the URL over.
                PayTask task = new PayTask(SYPayActivity.this);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true,
                        new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                // A non-empty return URL is posted with runOnUiThread because
                                // WebView calls must run on the UI thread. An empty one leaves the
                                // page as it is.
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
                // This check runs after the interceptor, so for links on the WeChat pay web host
                // the interceptor's result is ignored and the page is loaded here with an extra
                // Referer header.
                if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://shop.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

                // Example: an ordinary page link returns false from the interceptor and is loaded
                // in place; a link the SDK takes returns true and is not loaded here.
                if (!isIntercepted) {
                    view.loadUrl(url);
                }
                return true;
            }
            // Any other scheme is dropped: it is neither loaded nor handed to another app.
            return true;
        }

        /**
         * Called on a WebView background thread for each resource. Matching is exact string
         * equality, so the same URL with a query string added does not report anything.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().equals("http://api.shop.example/payresult")) {
                YUtils.yUtils.sendSuccuss(7, "支付宝支付成功");
            }
            if (request.getUrl().toString().equals("http://api.shop.example/payresult2")) {
                YUtils.yUtils.sendSuccuss(6, "微信支付成功");
            }
            // The default response lets the request load normally; this client only observes it.
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * The String overload runs the same two exact-match checks for WebView versions that call
         * this form.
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
