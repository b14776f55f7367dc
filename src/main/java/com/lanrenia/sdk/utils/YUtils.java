/*
 * Routes SDK results to the game and to the SDK's screens by posting each to a main-thread
 * Handler. The singleton holds the game's init and login callbacks and the current SDK activity,
 * all set by callers. sendSuccuss picks by a numeric code what to do, such as finishing the
 * activity, calling the game back, opening a pay or account screen, or asking about an order's
 * payment; sendErro toasts the message and reports it to the init callback. After a sign-in it
 * fetches the real-name status and may open the ID card screen.
 */
package com.lanrenia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanrenia.sdk.activity.SYAccountInfoActivity;
import com.lanrenia.sdk.activity.SYPayActivity;
import com.lanrenia.sdk.activity.SYPayActivity2;
import com.lanrenia.sdk.activity.SYSelectAccountInfoActivity;
import com.lanrenia.sdk.activity.YIDCardActivity;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.callback.YGameLoginCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.vo.YUser;

import org.json.JSONObject;

/**
 * Where the SDK's results land: each is handled on the UI thread, whatever thread sends it.
 */
public class YUtils {
    /**
     * Created lazily by getInstance without locking; later calls get the same object whatever
     * context they pass.
     */
    public static YUtils yUtils;
    /**
     * The game order being paid: productOrderNo, amount, extrasParams and orderNo.
     */
    public static JSONObject productInfo;

    /**
     * Finished by closeActivity on a successful sign-in (codes 1 and 8) or on code 9; when null,
     * nothing is finished.
     */
    public Activity activity;
    public YGameInitCallBack yGameCallBack;
    public YGameLoginCallBack loginCallBack;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private YUtils(Context context) {
        // The application context is kept rather than the passed one; starting activities from it
        // needs FLAG_ACTIVITY_NEW_TASK, which open adds.
        this.context = context.getApplicationContext();
    }

    public static YUtils getInstance(Context context) {
        if (yUtils == null) {
            yUtils = new YUtils(context);
        }
        return yUtils;
    }

    public void showString(String msg) {
        // Posting lets callers on network threads show a toast, which needs the main looper.
        handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public void sendErro(String msg) {
        handler.post(() -> {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (yGameCallBack != null) {
                yGameCallBack.error(msg);
            }
        });
    }

    public void sendSuccuss(int what, Object obj) {
        handler.post(() -> {
            // Any code without a case, such as 5, is dropped with no effect.
            switch (what) {
                case 1:
                case 8:
                    // Codes 1 and 8 count as a sign-in only when obj is a YUser; any other object
                    // is only shown as a toast.
                    if (!(obj instanceof YUser)) {
                        Toast.makeText(context, String.valueOf(obj), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    closeActivity();
                    if (loginCallBack != null) {
                        loginCallBack.onSuccess();
                    }
                    // Code 8 opens the account info screen after the activity is finished; code 1
                    // only finishes it.
                    if (what == 8) {
                        open(new Intent(context, SYAccountInfoActivity.class));
                    }
                    // The real-name check follows each successful sign-in, after the game's login
                    // callback has run.
                    checkSM();
                    break;
                case 9:
                    // The account picker opens before the current activity finishes.
                    open(new Intent(context, SYSelectAccountInfoActivity.class));
                    closeActivity();
                    break;
                case 2:
                    String url = String.valueOf(obj);
                    // Only text starting with http opens the pay page; anything else, including
                    // "null" from a null obj, is ignored.
                    if (url.startsWith("http")) {
                        open(new Intent(context, SYPayActivity.class).putExtra("url", url));
                    }
                    break;
                case 3:
                    if (yGameCallBack != null) {
                        yGameCallBack.onSuccess();
                    }
                    break;
                case 4:
                    // Code 4 marks the SDK initialised before the game's init callback runs; code
                    // 3 calls the same callback without setting the flag.
                    YConfig.isInit = true;
                    if (yGameCallBack != null) {
                        yGameCallBack.onSuccess();
                    }
                    break;
                case 6:
                case 7:
                    Toast.makeText(context, String.valueOf(obj), Toast.LENGTH_SHORT).show();
                    // Codes 6 and 7 show their text, then ask the backend about the order in
                    // productInfo when one is set.
                    if (productInfo != null) {
                        Api.isPay(productInfo.optString("orderNo"));
                    }
                    break;
            }
        });
    }

    /**
     * Opens the cashier for the game order in productInfo, with coin pay shown (type 2).
     */
    public void isCharge() {
        // productInfo must be set before this call; optString gives an empty string for a missing
        // orderNo or amount.
        Intent intent = new Intent(context, SYPayActivity2.class)
                .putExtra("orderNo", productInfo.optString("orderNo"))
                .putExtra("amount", productInfo.optString("amount"))
                .putExtra("type", 2);
        handler.post(() -> open(intent));
    }

    private void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private void open(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The real-name check after a sign-in: YIDCardActivity opens unless the user is verified.
     */
    private void checkSM() {
        Api.getSMInfo(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject info) {
                // optInt reads a missing authState as 0, which also opens the screen; state, name
                // and idCard go along as extras.
                if (info.optInt("authState") != 1) {
                    // Posted to the main-thread handler, whatever thread the callback runs on.
                    handler.post(() -> open(new Intent(context, YIDCardActivity.class)
                            .putExtra("authState", info.optInt("authState"))
                            .putExtra("name", info.optString("name"))
                            .putExtra("idCard", info.optString("idCard"))));
                }
            }

            // Errors from the check are ignored, so a failed lookup opens nothing.
            @Override
            public void onErro(String errMsg) {
            }
        });
    }
}
