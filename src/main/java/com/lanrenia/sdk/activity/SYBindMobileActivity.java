/*
 * Reuses the phone-login layout to bind a phone number to the current account. The title and
 * button text are replaced with binding wording. Sending a code checks the number, calls
 * Api.getCode, and starts a 60-second countdown on msgHandler that keeps the send button disabled.
 * Binding checks the number and a six-character code, then calls Api.bindMobile with phone, code
 * and password. On success, the password is stored through SharedPreferencesUtils, a toast is
 * shown and the screen closes. onDestroy removes pending countdown messages.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YPhoneUtils;
import com.lanrenia.sdk.utils.YUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SYBindMobileActivity extends Activity {
    private TextView tvClose,tvTitle,tvGetCode,tvLogin;
    private EditText etPhone,etPass,etCode;
    private ImageView cleanPhone,cleanPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with SYMobileLoginActivity, so the same view ids are looked up
        // here, and the title and button text set below are what make it a binding screen.
        setContentView(ResouceUtils.getLayout(this,"ys_fragment_mobile_login"));
        tvTitle = (TextView) findViewById(ResouceUtils.getId(this,"sy_title"));
        tvTitle.setText("绑定手机号码");
        tvClose = (TextView) findViewById(ResouceUtils.getId(this,"sy_tv_close"));
        etPhone = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_phone"));
        etPass = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_pass"));
        cleanPhone = (ImageView) findViewById(ResouceUtils.getId(this,"sy_phone_clean"));
        cleanPass = (ImageView) findViewById(ResouceUtils.getId(this,"sy_pass_clean"));
        etCode = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_code"));
        tvGetCode = (TextView) findViewById(ResouceUtils.getId(this,"sy_tv_get_code"));
        tvLogin = (TextView) findViewById(ResouceUtils.getId(this,"ys_btn_login"));
        // The phone field starts empty, so its clear icon starts hidden. The watcher below shows
        // it as soon as at least one character is typed.
        cleanPhone.setVisibility(View.GONE);
        tvLogin.setText("绑定");

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, including a setText(""), so the clear button
                // hides itself once it has emptied the field.
                if (etPhone.getText().length()>0){
                    cleanPhone.setVisibility(View.VISIBLE);
                }else{
                    cleanPhone.setVisibility(View.GONE);
                }
            }
        });

        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the password field: visible for one or more characters, hidden at
                // zero.
                if (etPass.getText().length()>0){
                    cleanPass.setVisibility(View.VISIBLE);
                }else{
                    cleanPass.setVisibility(View.GONE);
                }
            }
        });

        cleanPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        cleanPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPass.setText("");
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked with YPhoneUtils.isMobile0 before any request, so an
                // invalid number neither calls Api.getCode nor starts the countdown.
                if (!YPhoneUtils.isMobile0(etPhone.getText().toString())){
                    YUtils.yUtils.showString("请输入正确的手机号码");
                    return;
                }
                // Clicks are disabled until the countdown reaches 0, so a second code cannot be
                // requested while one is pending.
                tvGetCode.setClickable(false);
                Api.getCode(etPhone.getText().toString());
                tvGetCode.setText("60S");
                // "60S" is shown at once, and message 59 arrives one second later. Each tick shows
                // its number and posts the next lower one, so 0 arrives about 60 seconds after the
                // click.
                msgHandler.sendEmptyMessageDelayed(59,1000);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!YPhoneUtils.isMobile0(etPhone.getText().toString())){
                    YUtils.yUtils.showString("请输入正确的手机号码");
                    return;
                }
                // Exactly six characters are required; for example, "12345" and "1234567" are both
                // rejected before any request.
                if (etCode.getText().length()!=6){
                    YUtils.yUtils.showString("请输入正确的验证码");
                    return;
                }

                // The password field is sent even if it is empty; no length check is made on it
                // here.
                Api.bindMobile(etPhone.getText().toString(), etCode.getText().toString(), etPass.getText().toString(), new YApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The stored password is read from the field at callback time, not at
                        // click time, so edits made while the request is running are what get
                        // saved.
                        SharedPreferencesUtils.pustPass(SYBindMobileActivity.this, etPass.getText().toString());
                        // The toast and finish are posted with runOnUiThread so they run on the
                        // main thread whichever thread Api uses for the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SYBindMobileActivity.this,"绑定手机号码成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        SharedPreferencesUtils.pustPass(SYBindMobileActivity.this, etPass.getText().toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SYBindMobileActivity.this,"绑定手机号码成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONArray array) {
                        super.onSuccess(array);
                        SharedPreferencesUtils.pustPass(SYBindMobileActivity.this, etPass.getText().toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SYBindMobileActivity.this,"绑定手机号码成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onErro(String erro) {
                        // Failure only shows a message; the screen stays open and the inputs are
                        // kept for another try.
                        YUtils.yUtils.showString("绑定手机号码失败");
                    }
                });
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the countdown from ticking after the activity is
        // gone.
        msgHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The handler is created while the activity is being constructed, which happens on the main
     * thread, so its messages run there and can update tvGetCode. msg.what holds the seconds left.
     */
    Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At what 0 the text briefly reads "0S" and is then replaced by "重新获取验证码". At 59 it
            // reads "59S" and posts 58 one second later.
            tvGetCode.setText(msg.what+"S");
            if (msg.what==0){
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取验证码");
            }else{
                msgHandler.sendEmptyMessageDelayed(msg.what-1,1000);
            }
        }
    };
}
