/*
 * Shows a web page with confirm and cancel buttons and records the outcome through
 * SharedPreferencesUtils. Opening the screen sets the read flag at once. Confirm also sets the
 * confirm flag and returns RESULT_OK, while cancel only closes the screen.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

public class YWebActivity extends Activity {

    private TextView cancel;
    private TextView read;

    private TextView close;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(YWebActivity.this, "ys_fragment_account_web"));
        webView = findViewById(ResouceUtils.getId(YWebActivity.this, "web_view"));
        close = findViewById(ResouceUtils.getId(YWebActivity.this, "close"));
        close.setVisibility(View.GONE);
        read = findViewById(ResouceUtils.getId(YWebActivity.this, "confirm"));
        cancel = findViewById(ResouceUtils.getId(YWebActivity.this, "cancel"));

        // Marked as read as soon as the page is opened, before the user presses either button.
        SharedPreferencesUtils.setRead(YWebActivity.this, true);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.loadUrl("https://sdk-portal.example/ys.html");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils.setConfirm(YWebActivity.this, true);
                // The caller gets RESULT_OK only through confirm; cancel and the back key leave
                // the activity's default cancelled result.
                setResult(RESULT_OK);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
