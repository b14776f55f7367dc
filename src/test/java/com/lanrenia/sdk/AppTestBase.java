package com.lanrenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Requset;
import com.lanrenia.sdk.utils.MD5Utils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.view.floatview.FloatPresentImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import sh.game.BaseActivity;
import standin.Backend;

/**
 * Starts the backend stand-in, points the SDK and the update server at it, and clears the SDK's
 * process-wide state, which Robolectric keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = new Backend(0);
        Requset.BaseURL = backend.url();
        BaseActivity.updateUrl = backend.url() + "/game";
        YConfig.PARAMS.clear();
        YConfig.isInit = false;
        YConfig.login = false;
        YConfig.yUser = null;
        YConfig.isVip = false;
        YUtils.yUtils = null;
        YUtils.productInfo = null;
        YMannager.loginOutBak = null;
        YMannager.loginCallBack = null;
        YLoginActivity.FLAG = 1;
        started.clear();
        FloatPresentImpl.getInstance().destoryFloat();
        java.lang.reflect.Field channel = YADManager.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Initialises the SDK from the shipped sy.conf and waits for the backend's answer. */
    protected static void initSdk() {
        YMannager.init(RuntimeEnvironment.getApplication(), new YGameInitCallBack() {
            @Override
            public void onSuccess() {
            }
        });
        waitFor(() -> YConfig.isInit);
    }

    /** The user has confirmed the agreement and ticked its box. */
    protected static void agree() {
        SharedPreferencesUtils.setConfirm(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtils.setCheck(RuntimeEnvironment.getApplication(), true);
    }

    /** A new account on the backend with this password; answers its user code. */
    protected static String newAccount(String pass) {
        String[] userCode = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put("pass", MD5Utils.getMD5String(pass));
        Requset.post("/v2/user/fasterGame", params, new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                userCode[0] = object.optString("userCode");
            }

            @Override
            public void onErro(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        return userCode[0];
    }

    /** Signs in through the login screen with a new account; answers the login screen. */
    protected YLoginActivity signIn() {
        initSdk();
        agree();
        String userCode = newAccount("secret1");
        SharedPreferencesUtils.pustAccount(RuntimeEnvironment.getApplication(), userCode);
        SharedPreferencesUtils.pustPass(RuntimeEnvironment.getApplication(), "secret1");
        YMannager.login(Robolectric.buildActivity(Activity.class).setup().get(), null);
        YLoginActivity login = open(YLoginActivity.class);
        waitFor(() -> YConfig.yUser != null);
        return login;
    }

    /** Runs the UI thread until the condition holds (the SDK's replies come from its workers). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started so far and not yet taken, oldest first. */
    private static final List<Intent> started = new ArrayList<>();

    private static boolean drain() {
        List<Intent> newest = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.add(0, intent);
        }
        started.addAll(newest);
        return !started.isEmpty();
    }

    /** Waits for an activity to be started and takes the oldest one's intent. */
    protected static Intent nextStarted() {
        waitFor(AppTestBase::drain);
        return started.remove(0);
    }

    /** Waits for an activity that matches to be started and takes its intent. */
    protected static Intent started(Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            drain();
            found[0] = started.stream().filter(matches).findFirst().orElse(null);
            return found[0] != null;
        });
        started.remove(found[0]);
        return found[0];
    }

    /** Waits for an activity of this class to be started and opens it; answers its controller. */
    protected static <T extends Activity> ActivityController<T> openController(Class<T> type) {
        Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for an activity of this class to be started and opens it. */
    protected static <T extends Activity> T open(Class<T> type) {
        return openController(type).get();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static View view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** Lays the list out so that its rows exist, and answers the row at this position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }
}
