/*
 * Runs a game shell that shows an update screen first and then hosts the game's page in the native
 * player. At start it initializes the YMannager SDK, and only when that succeeds does it log in. A
 * successful login lays a loading image over the screen and calls enterGame. Update progress
 * arrives as messages in checkUIMsg, which drives the version text, the tip text and the spinning
 * bar. When the page reports js_onload through jsToNative, the login data goes back through
 * nativeToJs, the loading image is removed, and later entries reload the page instead of replacing
 * the layout.
 */
package sh.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.sdk.YADManager;
import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.callback.YGameLoginCallBack;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public ImageView iv_bar;
    public TextView txt_version;
    public TextView txt_tip;
    /**
     * Set once the page has loaded or the user logs out; it tells enterGame to send js_reload
     * rather than install the root layout again.
     */
    private boolean reloadOnEnter = false;
    private boolean isOnload = false;
    /**
     * Full-screen loading image shown after login. It is null while not shown, so showLoadingView
     * adds it at most once and hideLoadingView does nothing when it is absent.
     */
    private ImageView imageView = null;
    private String token;
    private String username;

    private String oldUserId = "";
    private String appId = "YOUR_APP_ID";
    private String appKey = "YOUR_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initialize and sdkLogin run only inside the success callback, so login never starts
        // before the SDK is ready; on error the message is only logged and no login happens.
        YMannager.init(MainActivity.this, new YGameInitCallBack() {
            @Override
            public void onSuccess() {
                Log.i("tread",Thread.currentThread().getId()+"");
                initialize();
                sdkLogin();
            }

            @Override
            public void error(String s) {
                Log.i("S",s);
            }
        });
        YMannager.showDilaog(this);
        // Hides the update views until the first checkUIMsg message makes them visible.
        initView();
    }

    @Override
    protected void onUpdateCompleted() {
        super.onUpdateCompleted();
    }

    /**
     * Maps msg.what codes 1 to 6 onto the update screen. 1 shows the views and starts the spinner,
     * 2 shows download progress, 3 adds the remote version, 4 hides the tip and bar and stops the
     * spinner, and 5 and 6 report unpacking and its failure; any other code is ignored.
     */
    @Override
    protected void checkUIMsg(Message msg) {
        // 显示UI，更新用户界面的相关UI操作步骤
        switch (msg.what) {
            // 初始化更新
            case 1:
                txt_version.setVisibility(View.VISIBLE);
                txt_tip.setVisibility(View.VISIBLE);
                txt_version.setText("当前版本:" + localVersion);
                txt_tip.setText("正在检测版本信息");
                iv_bar.setVisibility(View.VISIBLE);
                startAni();
                break;
            case 2:// 更新进度
                Bundle b = msg.getData();
                int total = b.getInt("total");
                int contentLength = b.getInt("contentLength");
                // Progress is a percentage of bytes: a total of 512 out of a contentLength of 2048
                // gives 0.25 * 100 = 25.0, shown as "25.00%". If contentLength is 0, the float
                // division yields Infinity or NaN rather than throwing.
                float progress = (float) total / (float) contentLength * 100;
                txt_tip.setText("正在下载中("+String.format("%.2f", progress)+"%)");
                break;
            case 3:
                txt_version.setText("当前版本:" + localVersion+"\n最新版本:"+remoteVersion);
                break;
            case 4:// 开始安装
                txt_tip.setVisibility(View.INVISIBLE);
                iv_bar.setVisibility(View.INVISIBLE);
                // Stops the rotation that startAni set to repeat without end.
                iv_bar.clearAnimation();
                txt_version.setText("当前版本:" + localVersion);
                break;
            case 5:
                txt_tip.setText("正在解压资源包！");
                break;
            case 6:
                txt_tip.setText("解压失败，请重启再试！");
                break;
        }
    }

    @Override
    protected void enterGame() {
        // reloadOnEnter is true only after the page has loaded once or after a logout. In that case
        // the existing game view is kept and told to reload through "js_reload", and the flag is
        // cleared so one reload is sent per logout. Otherwise this is the first entry, and the
        // engine's root layout replaces the update screen.
        if (reloadOnEnter) {
            reloadOnEnter = false;
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "js_reload");
                nativeAndroid.callExternalInterface("nativeToJs", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The screen is kept on only from the point where the engine's layout replaces
            // activity_main.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(nativeAndroid.getRootFrameLayout());
        }

    }

    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        // Messages from the page are JSON strings with a "cmd" field, plus a "body" object for
        // js_pay and js_report. Unknown commands are ignored, and any JSON error, including a
        // missing cmd or body, is logged and dropped.
        nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    String command = json.getString("cmd");
                    Log.e("jsToNative", json.toString());
                    switch (command) {
                        case "js_onload":
                            JSONObject js_login = new JSONObject();
                            // The reply holds the SDK's current token and user code under "token"
                            // and "username", wrapped as {"cmd":"js_login","body":{...}}.
                            js_login.put("token",YMannager.getUserToken());
                            js_login.put("username", YMannager.getUserCode());
                            JSONObject json_data = new JSONObject();
                            json_data.put("cmd","js_login");
                            json_data.put("body",js_login);
                            nativeAndroid.callExternalInterface("nativeToJs", json_data.toString());
                            hideLoadingView();
                            // From here on, a call to enterGame reloads the loaded page instead of
                            // replacing the content view.
                            reloadOnEnter=true;
                            break;
                        case "js_pay":
                            JSONObject js_pay = json.getJSONObject("body");
                            sdkPay(js_pay);
                            break;
                        case "js_report":
                            JSONObject js_report = json.getJSONObject("body");
                            sdkReport(js_report);
                            break;
                        case "js_logout":
                            YMannager.logout(MainActivity.this);
                            // After the SDK logout, the flag is set before enterGame so that it
                            // sends js_reload to the page rather than rebuild the layout.
                            reloadOnEnter = true;
                            enterGame();
                            break;
                        case "js_exit":
                            sdkExit();
                            break;

                    }
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
            }
        });
    }

    private void initView() {
        txt_version = (TextView) findViewById(R.id.txt_version);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        iv_bar = (ImageView) findViewById(R.id.iv_bar);
        txt_version.setVisibility(View.INVISIBLE);
        txt_tip.setVisibility(View.INVISIBLE);
        iv_bar.setVisibility(View.INVISIBLE);
    }

    private void startAni() {
        // Spins the bar image about its centre once every 10 seconds at constant speed, restarting
        // each turn until checkUIMsg case 4 clears it.
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(10000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        iv_bar.startAnimation(animation);
    }

    protected void sdkLogin() {
        // On login success, the SDK token is cached, the loading image is laid over the update
        // screen, and enterGame runs; on the first entry that installs the engine layout.
        YMannager.login(MainActivity.this, new YGameLoginCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "登录成功");
                token = YMannager.getUserToken();
                username=YMannager.getUserToken();
                showLoadingView();
                enterGame();
            }
        });
    }

    /**
     * Expects body fields extParams, orderId and an integer productPrice, which is passed to
     * YMannager.pay as its decimal string, so 600 becomes "600". A missing field throws a
     * JSONException up to the jsToNative handler, which logs it.
     */
    private void sdkPay(JSONObject json) throws JSONException {
        String extParams = json.getString("extParams");
        YMannager.pay(MainActivity.this,json.getString("orderId"),json.getInt("productPrice")+"",extParams);
    }

    private void sdkReport(JSONObject json) throws JSONException {
    }


    /**
     * Both the page's js_exit command and the back button end here, closing the activity without
     * any confirmation step.
     */
    private void sdkExit() {
        finish();
    }

    private void showLoadingView() {
        // The null check keeps repeated logins from stacking more than one image; addContentView
        // places it on top of the current content.
        if (imageView == null) {
            imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(R.drawable.bg_loading_01);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addContentView(imageView, layoutParams);
        }
    }

    private void hideLoadingView() {
        if (imageView != null) {
            // Detaches the image from the engine's root layout, then clears the drawable and its
            // callback so the drawable keeps no reference to the view. imageView is reset to null
            // so that a later showLoadingView can add a new one.
            ViewGroup viewGroup = nativeAndroid.getRootFrameLayout();
            viewGroup.removeView(imageView);
            Drawable drawable = imageView.getDrawable();
            imageView.setImageDrawable(null);
            drawable.setCallback(null);
            imageView = null;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the SDK dialog that showDilaog opened in onCreate.
        YMannager.hidenDialog();
        YADManager.onPagePause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The back key never falls through to the default behaviour; it goes to sdkExit instead.
     */
    @Override
    public void onBackPressed() {
        sdkExit();
    }


}
