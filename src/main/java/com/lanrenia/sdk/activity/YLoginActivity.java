/*
 * Runs the login screen: account and password login, quick play, register and forgot-password
 * entries, a customer-service QQ link and a user-agreement checkbox. Every game action goes
 * through checkIsCanGame, which needs both the confirm flag and the check flag stored in
 * SharedPreferencesUtils. When the agreement page opened with request code 1 returns RESULT_OK,
 * onActivityResult initializes the ad channel. onResume redraws the checkbox through showCheck,
 * which reopens the agreement page while confirm is unset. Saved credentials fill the fields on
 * create and log in automatically unless the stored change flag is set, and that flag is then
 * reset.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.YADManager;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.DeviceIdUtils;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YUtils;

public class YLoginActivity extends Activity {

    private EditText etAccount;
    private EditText etPass;
    private TextView tips;
    private TextView forgetPass;
    private TextView tvLogin;
    private TextView tvFastGame;
    ImageView showPas;
    private TextView tvRegiter;
    private TextView checkBox;
    private TextView userPermission;
    private TextView registerPermissoin;
    private ImageView kf;

    /**
     * Stays false until the delete-account dialog is confirmed. While it is false, the delete key
     * in the account field is intercepted.
     */
    private boolean canDelete = false;
    boolean isHide = true;

    /**
     * Static mode value set before opening SYMobileLoginActivity: 1 from the register link, 2 from
     * forgot password.
     */
    public static int FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this, "ys_fragment_account_login"));

        // The OAID arrives through the callback and is stored in YConfig.oaid. The other two
        // device ID fields are set to empty strings.
        DeviceIdUtils deviceIdUtils = new DeviceIdUtils((oaid) -> {
            YConfig.oaid = oaid;
        });
        deviceIdUtils.getOAID(this);
        YConfig.androidId = "";
        YConfig.imei = "";

        etAccount = (EditText) findViewById(ResouceUtils.getId(this, "sy_input_phone"));
        etPass = (EditText) findViewById(ResouceUtils.getId(this, "sy_input_pass"));
        tips = (TextView) findViewById(ResouceUtils.getId(this, "tips"));
        kf = (ImageView) findViewById(ResouceUtils.getId(this, "kf"));
        forgetPass = (TextView) findViewById(ResouceUtils.getId(this, "forgetPass"));
        tvLogin = (TextView) findViewById(ResouceUtils.getId(this, "ys_btn_login"));
        tvFastGame = (TextView) findViewById(ResouceUtils.getId(this, "ys_fast_game"));
        tvRegiter = (TextView) findViewById(ResouceUtils.getId(this, "ys_register"));
        showPas = (ImageView) findViewById(ResouceUtils.getId(this, "sy_pass_show"));
        checkBox = (TextView) findViewById(ResouceUtils.getId(this, "check"));
        userPermission = (TextView) findViewById(ResouceUtils.getId(this, "ys"));
        registerPermissoin = (TextView) findViewById(ResouceUtils.getId(this, "register_xy"));

        tvRegiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsCanGame()) {
                    FLAG = 1;
                    startActivity(new Intent(YLoginActivity.this, SYMobileLoginActivity.class));
                    finish();
                }
            }
        });
        etAccount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the delete key by returning true and shows the confirm dialog until
                // canDelete is true; after that, deletes pass through. Other keys return false, so
                // the field handles them normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && !canDelete) {
                    tipClick(etAccount);
                    return  true;
                }else {
                    return  false;
                }

            }
        });

        // Both the saved account and the saved password must be non-empty for the fields to be
        // prefilled. Auto login runs only when the change flag is false.
        if (!SharedPreferencesUtils.getUsrAccont(this).equals("") && !SharedPreferencesUtils.getPass(this).equals("")) {
            etAccount.setText(SharedPreferencesUtils.getUsrAccont(this));
            etPass.setText(SharedPreferencesUtils.getPass(this));

            if (SharedPreferencesUtils.getChange(this) == false) {
                Api.login(this, etAccount.getText().toString(), etPass.getText().toString());
            }

        }
        // The flag is reset after the check, so the next launch logs in automatically again unless
        // the flag is set to true in between.
        SharedPreferencesUtils.setChange(this, false);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsCanGame()) {
                    Api.login(YLoginActivity.this, etAccount.getText().toString(), etPass.getText().toString());
                }

            }
        });
        tvFastGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsCanGame()) {
                    Api.fastGame(YLoginActivity.this);
                }
            }
        });
        showPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isHide starts true. The first tap sets it false and shows the password as plain
                // text; the next tap masks it again.
                isHide = !isHide;
                if (isHide == false) {
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
        kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactQQ(v.getContext());
            }
        });
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkIsCanGame()) {
                    FLAG = 2;
                    startActivity(new Intent(YLoginActivity.this, SYMobileLoginActivity.class));
                    finish();
                }

            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox can be toggled only after the agreement confirm flag is stored.
                // Otherwise the toast and the shake point the user to the agreement.
                if (SharedPreferencesUtils.getConfirm(YLoginActivity.this)) {
                    SharedPreferencesUtils.setCheck(YLoginActivity.this,!SharedPreferencesUtils.getCheck(YLoginActivity.this));
                    showCheck();
                } else {
                    Toast.makeText(getApplication(), "请仔细阅读用户协议后勾选", Toast.LENGTH_LONG).show();
                    tips();
                }

            }
        });

        userPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both agreement links use request code 1, so onActivityResult treats RESULT_OK
                // from either one as acceptance.
                startActivityForResult(new Intent(YLoginActivity.this, YWebActivity.class), 1);
            }
        });
        registerPermissoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(YLoginActivity.this, YWebActivity.class), 1);
            }
        });

        // If the agreement is already confirmed, the ad channel is set up at once instead of
        // waiting for onActivityResult.
        if (SharedPreferencesUtils.getConfirm(this)) {
            YADManager.initADChannel(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // showCheck runs on every resume, so the checkbox icon reflects flags changed by other
        // screens. While confirm is unset, it opens the agreement page each time.
        YADManager.appStart();
        showCheck();
    }


    /**
     * Picks the selected or normal check icon from the two stored flags. Without confirm, it also
     * forces the check flag to false, shows a toast, opens YWebActivity (not for a result) and
     * shakes the checkbox. setBounds is needed because setCompoundDrawables draws the drawable at
     * its current bounds.
     */
    public void showCheck() {
        if (SharedPreferencesUtils.getConfirm(YLoginActivity.this)) {
            if (SharedPreferencesUtils.getCheck(YLoginActivity.this)) {
                Drawable drawable = getResources().getDrawable(ResouceUtils.getDrawable(this, "icon_check_select"));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                checkBox.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(ResouceUtils.getDrawable(this, "icon_check_normal"));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                checkBox.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            Drawable drawable = getResources().getDrawable(ResouceUtils.getDrawable(this, "icon_check_normal"));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            checkBox.setCompoundDrawables(drawable, null, null, null);
            SharedPreferencesUtils.setCheck(YLoginActivity.this,false);
            Toast.makeText(getApplication(), "请仔细阅读用户协议后勾选", Toast.LENGTH_LONG).show();
            startActivity(new Intent(YLoginActivity.this, YWebActivity.class));
            tips();
        }
    }


    /**
     * Returns true only when confirm and check are both true. Any other case shows the toast and
     * the shake and returns false, so callers simply skip their action.
     */
    public boolean checkIsCanGame() {
        if (SharedPreferencesUtils.getConfirm(YLoginActivity.this) && SharedPreferencesUtils.getCheck(YLoginActivity.this)) {
            return true;
        } else {
            Toast.makeText(getApplication(), "请仔细阅读用户协议后勾选", Toast.LENGTH_LONG).show();
            tips();
            return false;
        }
    }

    /**
     * Built on the first tipClick call and reused by later calls, so its buttons keep the
     * listeners set up the first time.
     */
    AlertDialog alertDialog;

    public void tipClick(View v) {
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("确定删除账户吗?删除会导致登录失败");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    canDelete = true;
                    // Clears the account text only when the passed view has the sy_phone_clean id.
                    // From the account key listener the view is etAccount, so confirming there
                    // only unlocks deleting.
                    if (v.getId() == ResouceUtils.getId(YLoginActivity.this, "sy_phone_clean")) {
                        etAccount.setText("");
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("按错了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.show();
        } else {

            alertDialog.show();
        }

    }

    /**
     * Opens a QQ chat with a fixed uin through ACTION_VIEW. If no installed app handles the mqqwpa
     * scheme, startActivity throws and the toast asks the user to install QQ.
     */
    public static void contactQQ(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        } catch (Exception e) {
            YUtils.yUtils.showString("请先安装手机QQ");
        }
    }


    /**
     * 提示
     */
    public void tips() {
        Animation shake = AnimationUtils.loadAnimation(this, ResouceUtils.getAnim(this, "shake")); // 加载动画资源文件
        checkBox.startAnimation(shake); // 给组件播放动画效果
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled agreement page or another request code, shows the
        // reminder toast and does not initialize the ad channel here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            YADManager.initADChannel(this);
        } else {
            Toast.makeText(this, "请阅读用户协议并同意", Toast.LENGTH_LONG).show();
        }
    }
}
