/*
 * Shows the signed-in account and whether a phone number is bound, then routes to one of three
 * screens and finishes itself each time. The account text comes from YMannager.getUserCode, and
 * the bound state comes from the mobile of the shared YConfig.yUser. Switching account updates
 * preferences, logs out and opens YLoginActivity. Binding opens SYBindMobileActivity. Changing the
 * password first sets the shared YLoginActivity.FLAG to 3, which SYMobileLoginActivity reads, and
 * then opens that screen.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

public class PersonInfoActivity extends Activity {
    private TextView accountInfo,sy_tv_bind_mobile;
    private TextView changeView;
    private ImageView close;
    private LinearLayout llbind,llupdate,llrename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this,"ys_activity_person_info"));
        accountInfo = (TextView) findViewById(ResouceUtils.getId(this,"person_info"));
        changeView = (TextView) findViewById(ResouceUtils.getId(this,"change"));
        close = (ImageView) findViewById(ResouceUtils.getId(this,"close"));
        llbind = (LinearLayout) findViewById(ResouceUtils.getId(this,"bind"));
        sy_tv_bind_mobile = (TextView) findViewById(ResouceUtils.getId(this,"sy_tv_bind_mobile"));
        llupdate = (LinearLayout) findViewById(ResouceUtils.getId(this,"pass"));
        llrename = (LinearLayout) findViewById(ResouceUtils.getId(this,"rename"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // "账号:" is prefixed to whatever getUserCode returns; a null code is shown as the text
        // "null" by string concatenation.
        accountInfo.setText("账号:"+YMannager.getUserCode());
        // A null user, and a user whose mobile is null or empty, both show "未绑定". Only a non-empty
        // mobile shows "已绑定".
        if (YConfig.yUser!=null){
            if (YConfig.yUser.getMobile()!=null&&!YConfig.yUser.getMobile().equals("")){
                sy_tv_bind_mobile.setText("已绑定");
            }else{
                sy_tv_bind_mobile.setText("未绑定");
            }
        }else{
            sy_tv_bind_mobile.setText("未绑定");
        }
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preferences are written before logout and before the login screen starts,
                // so any read of them while that screen starts up sees the new values.
                SharedPreferencesUtils.setChange(PersonInfoActivity.this, true);
                SharedPreferencesUtils.setCheck(PersonInfoActivity.this, false);
                YMannager.logout(PersonInfoActivity.this);
                startActivityForResult(new Intent(PersonInfoActivity.this, YLoginActivity.class), 1);
                // finish() runs straight after the start, so this screen is gone before any result
                // for request code 1 could reach it.
                finish();
            }
        });
        llbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonInfoActivity.this, SYBindMobileActivity.class));
                finish();
            }
        });

        llupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user there is no mobile to check, so the password-change path stops
                // here with a toast.
                if (YConfig.yUser==null){
                    Toast.makeText(PersonInfoActivity.this,"请登录后操作",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (YConfig.yUser.getMobile()!=null&&!YConfig.yUser.getMobile().equals("")){
                    // FLAG 3 makes SYMobileLoginActivity show password-change wording and makes
                    // its close button come back to this screen instead of the login screen. The
                    // flag must be set before the start call, because that screen reads it in
                    // onCreate.
                    YLoginActivity.FLAG=3;
                    startActivity(new Intent(PersonInfoActivity.this, SYMobileLoginActivity.class));
                    finish();
                }else{
                    Toast.makeText(PersonInfoActivity.this,"未绑定手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
