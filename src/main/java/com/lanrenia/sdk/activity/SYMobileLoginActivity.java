/*
 * Serves both phone-code login or registration and password change on one layout, choosing by the
 * shared YLoginActivity.FLAG. A FLAG of 2 or 3 switches the title and password label to
 * password-change wording. A FLAG of 3 also makes the close button return to PersonInfoActivity
 * instead of YLoginActivity. Sending a code starts a 60-second countdown on msgHandler. Submitting
 * checks the phone and a six-character code and passes phone, code, password and this activity to
 * Api.mobileRegister.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YPhoneUtils;
import com.lanrenia.sdk.utils.YUtils;

public class SYMobileLoginActivity extends Activity {
    private TextView tvClose,sy_title,tv_pass;
    private EditText etPhone,etPass,etCode;
    private ImageView cleanPhone,cleanPass;
    private TextView tvGetCode,tvLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this,"ys_fragment_mobile_login"));
        tvClose = (TextView) findViewById(ResouceUtils.getId(this,"sy_tv_close"));
        etPhone = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_phone"));
        sy_title = (TextView) findViewById(ResouceUtils.getId(this,"sy_title"));
        etPass = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_pass"));
        tv_pass = (TextView) findViewById(ResouceUtils.getId(this,"tv_pass"));
        cleanPhone = (ImageView) findViewById(ResouceUtils.getId(this,"sy_phone_clean"));
        cleanPass = (ImageView) findViewById(ResouceUtils.getId(this,"sy_pass_clean"));
        etCode = (EditText) findViewById(ResouceUtils.getId(this,"sy_input_code"));
        tvGetCode = (TextView) findViewById(ResouceUtils.getId(this,"sy_tv_get_code"));
        tvLogin = (TextView) findViewById(ResouceUtils.getId(this,"ys_btn_login"));
        // The phone field starts empty, so its clear icon is hidden until the watcher sees input.
        cleanPhone.setVisibility(View.GONE);


        // FLAG is read at click time, not when the screen opened, so a change to FLAG in between
        // changes where close leads. Both branches finish this screen after starting the next one.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回个人信息页或登录页
                if (YLoginActivity.FLAG==3){
                    startActivity(new Intent(SYMobileLoginActivity.this, PersonInfoActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(SYMobileLoginActivity.this, YLoginActivity.class));
                    finish();
                }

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
                // The check runs after every edit, so clearing the field with the clear icon also
                // hides that icon.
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
                // The password clear icon follows the same rule: shown for one or more characters,
                // hidden at zero.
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
                // An invalid number is rejected before Api.getCode is called, so no code is
                // requested and no countdown starts.
                if (!YPhoneUtils.isMobile0(etPhone.getText().toString())){
                    YUtils.yUtils.showString("请输入正确的手机号码");
                    return;
                }
                // The button stays unclickable until msgHandler reaches 0, which blocks repeat
                // requests during the countdown.
                tvGetCode.setClickable(false);
                Api.getCode(etPhone.getText().toString());
                tvGetCode.setText("60S");
                // The first tick is 59, one second after "60S" is shown. Each tick counts down by
                // one, so the button comes back about 60 seconds after the click.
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
                // The code must be exactly six characters long; shorter or longer input stops here
                // with a message.
                if (etCode.getText().length()!=6){
                    YUtils.yUtils.showString("请输入正确的验证码");
                    return;
                }
                // Nothing on this screen handles the outcome; the password is passed as typed,
                // even if empty, and this activity is given to Api.mobileRegister.
                Api.mobileRegister(SYMobileLoginActivity.this, etPhone.getText().toString(), etCode.getText().toString(), etPass.getText().toString());
            }
        });

        // FLAG is read once here at creation. FLAG 2 and FLAG 3 both switch to password-change
        // wording; any other value keeps the layout's own text.
        if (YLoginActivity.FLAG==2||YLoginActivity.FLAG==3){
            sy_title.setText("修改密码");
            tv_pass.setText("新密码：  ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending messages stops the countdown from touching views after the activity is
        // destroyed.
        msgHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取验证计时
     */
    Handler msgHandler = new Handler(){
        // Each message's what is the number of seconds left. For example, what 3 shows "3S" and
        // posts 2 one second later, while what 0 re-enables the button and shows "重新获取验证码".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
