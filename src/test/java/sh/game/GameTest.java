/*
 * Runs the game's start under Robolectric against the test backend: an init with a wrong key, a
 * published pack that is not a zip, and a full start that downloads version 2.0.0, signs in and
 * then plays the page. The page is played by calling the engine's jsToNative interface by hand and
 * reading the messages recorded as sent to it. downloads counts pack requests, which shows whether
 * a start fetched the pack.
 */
package sh.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.sdk.AppTestBase;
import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.activity.SYPayActivity2;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.Backend;

public class GameTest extends AppTestBase {

    /**
     * The key is wrong, so the error callback gets the channel error text and YConfig.isInit stays
     * false; the one-slot array lets the anonymous callback hand back its value.
     */
    @Test
    public void initWithAWrongKeyReachesTheErrorCallback() {
        String[] error = new String[1];
        YMannager.init(RuntimeEnvironment.getApplication(), Backend.CHANNEL_CODE, "wrong", new YGameInitCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void error(String err) {
                error[0] = err;
            }
        });
        waitFor(() -> error[0] != null);
        assertEquals("渠道信息错误", error[0]);
        assertFalse(YConfig.isInit);
    }

    /**
     * Prefix match, so a pack request with a query string counts too.
     */
    private long downloads() {
        return backend.requests().stream().filter(r -> r.startsWith("/game/pack.zip")).count();
    }

    /**
     * The pack for 3.0.0 is plain text: it is fetched once, the tip shows the unzip failure, the
     * engine is never given a start URL and no version is saved.
     */
    @Test
    public void aPackThatDoesNotUnzipStopsTheUpdate() {
        backend.publishGame("3.0.0", "not a zip".getBytes());
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "解压失败，请重启再试！".equals(game.txt_tip.getText().toString()));
        assertEquals(1, downloads());
        assertNull(game.nativeAndroid.getStartUrl());
        assertNull(game.getSharedPreferences("game", 0).getString("version", null));
    }

    @Test
    public void startUpdatesLogsInAndPlaysThePage() throws Exception {
        backend.publishGame("2.0.0", Backend.zip("<html>v2</html>"));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        YLoginActivity login = open(YLoginActivity.class);
        waitFor(() -> game.nativeAndroid != null && game.nativeAndroid.getStartUrl() != null);
        assertTrue(YConfig.isInit);
        assertEquals(1, downloads());
        assertEquals("当前版本:2.0.0", game.txt_version.getText().toString());
        assertTrue(game.nativeAndroid.getStartUrl().endsWith("game/index.html"));
        assertEquals("2.0.0", game.getSharedPreferences("game", 0).getString("version", null));

        // The same version on the next start: nothing is downloaded.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved version is already 2.0.0, so the download count stays at 1.
        waitFor(() -> again.nativeAndroid != null && again.nativeAndroid.getStartUrl() != null);
        assertEquals(1, downloads());

        // The second start's login callback is the one in force: it enters that game.
        SharedPreferencesUtils.setConfirm(login, true);
        SharedPreferencesUtils.setCheck(login, true);
        click(login, "ys_fast_game");
        // Waits for the engine's root view to be attached, then checks that it sits first in the
        // content view of again, not of game.
        waitFor(() -> YConfig.yUser != null && again.nativeAndroid.getRootFrameLayout().getParent() != null);
        assertSame(again.nativeAndroid.getRootFrameLayout(),
                ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));

        List<String> sent = again.nativeAndroid.getSentMessages();
        // Calls the interface in the page's place; js_onload makes the app send js_login with the
        // user's token and code as username, which is the last message recorded.
        again.nativeAndroid.getExternalInterface("jsToNative").callback("{\"cmd\":\"js_onload\"}");
        JSONObject loginMsg = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("js_login", loginMsg.getString("cmd"));
        assertEquals(YConfig.yUser.getToken(), loginMsg.getJSONObject("body").getString("token"));
        assertEquals(YConfig.yUser.getUserCode(), loginMsg.getJSONObject("body").getString("username"));

        // A js_pay of 6 also starts other screens, so the loop skips to the cashier. Its amount
        // comes as the string 6 and its type as 2, where the default of 1 would mean the extra is
        // missing, and the stored order is for 6.
        again.nativeAndroid.getExternalInterface("jsToNative")
                .callback("{\"cmd\":\"js_pay\",\"body\":{\"orderId\":\"G1\",\"productPrice\":6,\"extParams\":\"role1\"}}");
        Intent cashier;
        do {
            cashier = nextStarted();
        } while (!cashier.getComponent().getClassName().equals(SYPayActivity2.class.getName()));
        assertEquals("6", cashier.getStringExtra("amount"));
        assertEquals(2, cashier.getIntExtra("type", 1));
        assertEquals("6", backend.order(cashier.getStringExtra("orderNo")).getString("amount"));

        // js_logout clears YConfig.yUser and makes the app send js_reload.
        again.nativeAndroid.getExternalInterface("jsToNative").callback("{\"cmd\":\"js_logout\"}");
        assertNull(YConfig.yUser);
        assertEquals("js_reload", new JSONObject(sent.get(sent.size() - 1)).getString("cmd"));

        again.nativeAndroid.getExternalInterface("jsToNative").callback("{\"cmd\":\"js_exit\"}");
        assertTrue(again.isFinishing());
    }
}
