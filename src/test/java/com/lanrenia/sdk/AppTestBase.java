package com.lanrenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Requset;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.view.floatview.FloatPresentImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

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
        FloatPresentImpl.getInstance().destoryFloat();
        java.lang.reflect.Field channel = YADManager.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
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

    /** Waits for the next activity that is started and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next started activity, which must be of this class, and opens it. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }
}
