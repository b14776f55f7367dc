/*
 * Drives the user centre screen end to end under Robolectric against the test backend. Each test
 * signs in through userCentre, which keeps the screen's controller in centre, then works one tab
 * (games, wallet, gifts, points or chat) and checks both the views and the requests the backend
 * recorded. Views and fragments are found by id name or by content description, and most checks
 * poll with waitFor until a list reaches an exact size or a text appears. Two tests point
 * Requset.BaseURL under /down to get an error reply and then set it back, so later requests reach
 * the normal paths.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.activity.SYPayActivity2;
import com.lanrenia.sdk.activity.SYSelectCouponActivity;
import com.lanrenia.sdk.activity.YDialogActivity;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.activity.YMainActivity;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.fragment.ChatFragment;
import com.lanrenia.sdk.fragment.CoinFragment;
import com.lanrenia.sdk.fragment.GiftFragment;
import com.lanrenia.sdk.fragment.MainFragment;
import com.lanrenia.sdk.fragment.WalletFragment;
import com.lanrenia.sdk.request.Requset;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.game.MainActivity;

public class UserCentreTest extends AppTestBase {

    /**
     * Looks only at the decor view's direct children, matching the floating ball's content
     * description; a ball nested any deeper is not found and the call fails with an
     * AssertionError.
     */
    private static View ball(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if ("悬浮球".equals(decor.getChildAt(i).getContentDescription())) {
                return decor.getChildAt(i);
            }
        }
        throw new AssertionError("no float ball");
    }

    /** Starts the game with a saved account, which signs in by itself, and taps the ball. */
    private YMainActivity userCentre() {
        // Stores the new account's code and password before the game starts, then waits for
        // YConfig.yUser so the ball is clicked only once signed in; the first test shows that a
        // click while signed out opens no user centre. The controller is kept in centre so a test
        // can later end the activity's lifecycle.
        agree();
        String userCode = newAccount("secret1");
        SharedPreferencesUtils.pustAccount(RuntimeEnvironment.getApplication(), userCode);
        SharedPreferencesUtils.pustPass(RuntimeEnvironment.getApplication(), "secret1");
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(YLoginActivity.class);
        waitFor(() -> YConfig.yUser != null);
        ball(game).performClick();
        centre = openController(YMainActivity.class);
        return centre.get();
    }

    /**
     * Null until userCentre runs; the closing test pauses, stops and destroys the screen through
     * it.
     */
    private ActivityController<YMainActivity> centre;

    /**
     * Polls the fragment manager until a fragment of the type has a view, so a tab whose view is
     * not yet made is not returned. If several match, the last one in the list wins, as each match
     * overwrites found[0]; the one-slot array is there because the lambda cannot assign a local
     * variable.
     */
    private static <T extends Fragment> T fragment(YMainActivity centre, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment fragment : centre.getFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static View tab(YMainActivity centre, Class<? extends Fragment> type) {
        return fragment(centre, type).getView();
    }

    /**
     * Prefix match on each recorded request, so query strings still count but other prefixes do
     * not: a request to /down/v1/game/queryGame counts for the /down path but not for
     * /v1/game/queryGame.
     */
    private long count(String path) {
        return backend.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    /** Lets the replies already asked for arrive, then runs what they posted to the UI thread. */
    private static void settle() throws InterruptedException {
        // The sleep gives background requests time to answer; waitFor is called with a condition
        // that is already true only for its work on the UI thread's queue.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    /**
     * Waits for an exact item count, not a minimum; the points test relies on this when the same
     * recyclerview switches from two items to the single item of the second list.
     */
    private static RecyclerView list(View root, String id, int count) {
        RecyclerView list = (RecyclerView) view(root, id);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /**
     * Signed out, a ball click only shows a toast; the loop drains every intent the game started,
     * so a YMainActivity anywhere among them fails the test, not just the first one.
     */
    @Test
    public void theBallOpensTheUserCentreOnlyWhenSignedIn() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ball(game).performClick();
        waitForToast("用户未登录");
        Intent next;
        while ((next = shadowOf(game).getNextStartedActivity()) != null) {
            assertNotEquals(YMainActivity.class.getName(), next.getComponent().getClassName());
        }

        YMainActivity centre = userCentre();
        assertEquals("账号:" + YConfig.yUser.getUserCode(), text(centre.getWindow().getDecorView(), "user_code"));
    }

    /**
     * The first page holds 12 games and reaching row 11 loads the next. That load is sent first
     * under /down and fails, then sent again once BaseURL is restored. The requests go
     * /v1/game/queryGame for page 1, /down/v1/game/queryGame, then /v1/game/queryGame with page=2,
     * so the normal path counts 2 and the last request still asks for page 2, showing the failed
     * load did not move the page on.
     */
    @Test
    public void gamesTabPagesAtTheBottomAndListsTheQQGroups() throws Exception {
        YMainActivity centre = userCentre();
        View root = tab(centre, MainFragment.class);
        RecyclerView games = list(root, "recyclerview", 12);
        assertEquals("仙境传说", text(row(games, 0), "title"));
        Requset.BaseURL = backend.url() + "/down";
        games.scrollToPosition(11);
        row(games, 11);
        waitFor(() -> count("/down/v1/game/queryGame") == 1);
        Requset.BaseURL = backend.url();
        // Lets the failed reply be handled before the retry.
        settle();
        // Scrolling away and back shows the last row again, which is what asks for the next page
        // once more.
        games.scrollToPosition(0);
        row(games, 0);
        games.scrollToPosition(11);
        row(games, 11);
        waitFor(() -> count("/v1/game/queryGame") == 2);
        assertTrue(backend.requests().get(backend.requests().size() - 1).contains("page=2"));

        // The groups dialog has two rows, and the second is read through a vip view rather than
        // qname.
        click(centre, "iv_qq");
        YDialogActivity groups = open(YDialogActivity.class);
        RecyclerView list = list(groups.getWindow().getDecorView(), "recyclerview", 2);
        assertEquals("玩家一群", text(row(list, 0), "qname"));
        assertEquals("vip群", text(row(list, 1), "vip"));
    }

    /**
     * Gets coupon 1 for the signed-in user through the API first, so its id is known and the
     * selection list should hold just that one coupon. After choosing 50 with the coupon, a submit
     * under /down gets an error toast and a second, normal submit opens the cashier; the stored
     * order keeps amount 50 and the couponId as separate fields.
     */
    @Test
    public void walletTabOrdersATopUpWithTheChosenCoupon() throws Exception {
        YMainActivity centre = userCentre();
        RequestTest.Reply coupon = new RequestTest.Reply();
        com.lanrenia.sdk.request.Api.getCoupon(1, coupon);
        String couponId = (String) coupon.await().value;

        click(centre, "ll_user_info");
        View root = tab(centre, WalletFragment.class);
        waitFor(() -> text(root, "coin").equals("70"));
        view(root, "p50").performClick();
        view(root, "select_coupon").performClick();
        SYSelectCouponActivity select = open(SYSelectCouponActivity.class);
        RecyclerView coupons = list(select.getWindow().getDecorView(), "recyclerview", 1);
        row(coupons, 0).performClick();
        click(select, "confirm");
        // Robolectric does not pass a finished activity's result back to its caller, so select's
        // result code and intent are handed to centre by hand, matched to the intent centre
        // started.
        shadowOf(centre).receiveResult(new Intent(centre, SYSelectCouponActivity.class),
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("满10减2元", text(root, "select_coupon"));

        Requset.BaseURL = backend.url() + "/down";
        view(root, "submit").performClick();
        waitForToast("接口不存在: /down/v1/wallet/orderWallet");
        Requset.BaseURL = backend.url();
        view(root, "submit").performClick();
        Intent cashier = open(SYPayActivity2.class).getIntent();
        // The default of 2 differs from the expected 1, so the check fails if the wallet did not
        // set the type; the in-game payment in GameTest gives 2.
        assertEquals(1, cashier.getIntExtra("type", 2));
        JSONObject order = backend.order(cashier.getStringExtra("orderNo"));
        assertEquals("50", order.getString("amount"));
        assertEquals(couponId, order.getString("couponId"));
    }

    /**
     * Claims the first gift twice, the second claim being refused, then switches with rb2 to the
     * claimed gifts, where the row's code must match the one the backend stored for the user and
     * its get button copies that code to the clipboard.
     */
    @Test
    public void giftsTabClaimsOnceAndCopiesTheCode() {
        YMainActivity centre = userCentre();
        click(centre, "iv_gift");
        View root = tab(centre, GiftFragment.class);
        RecyclerView gifts = list(root, "recyclerview", 2);
        view(row(gifts, 0), "get").performClick();
        waitForToast("领取礼包成功");
        view(row(gifts, 0), "get").performClick();
        waitForToast("您已领取过该礼包");

        view(root, "rb2").performClick();
        // The cdk prefix shows the single row comes from the claimed list, not from the list of
        // all gifts.
        waitFor(() -> gifts.getAdapter().getItemCount() == 1 && text(row(gifts, 0), "cdk").startsWith("礼包码:"));
        String cdk = backend.user(YConfig.yUser.getUserCode()).optJSONArray("gifts").optJSONObject(0).optString("cdk");
        assertEquals("礼包码:" + cdk, text(row(gifts, 0), "cdk"));
        view(row(gifts, 0), "get").performClick();
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(cdk, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        GiftFragment fragment = fragment(centre, GiftFragment.class);
        // The detach runs to its end before the attach; the fragment then makes its view again and
        // asks for the user's gifts once more, bringing the queryUserGift count to 2.
        centre.getFragmentManager().beginTransaction().detach(fragment).commit();
        centre.getFragmentManager().executePendingTransactions();
        centre.getFragmentManager().beginTransaction().attach(fragment).commit();
        waitFor(() -> count("/v1/gift/queryUserGift") == 2);
    }

    /**
     * The points show 100 and the first coupon takes them to 70, a cost of 30; the 70 left are
     * refused for the second coupon. rb2 then shows the single coupon the user holds, and its
     * submit brings the wallet tab into view.
     */
    @Test
    public void pointsTabRedeemsACouponAndRefusesWithTooFewPoints() {
        YMainActivity centre = userCentre();
        click(centre, "iv_jifen");
        View root = tab(centre, CoinFragment.class);
        waitFor(() -> text(root, "coin").equals("100"));
        RecyclerView coupons = list(root, "recyclerview", 2);
        view(row(coupons, 0), "tv_submit").performClick();
        waitFor(() -> text(root, "coin").equals("70"));
        view(row(coupons, 1), "tv_submit").performClick();
        waitForToast("积分不足");

        view(root, "rb2").performClick();
        RecyclerView mine = list(root, "recyclerview", 1);
        view(row(mine, 0), "submit").performClick();
        assertTrue(tab(centre, WalletFragment.class).isShown());
    }

    /**
     * Admin messages 20, 17 and 10 minutes old fill 5 rows, and rows of view type 2 mark a time
     * gap: row 1 holds the oldest message, no mark falls in the 3-minute gap between rows 1 and 2,
     * and row 3 marks the 7-minute gap. The image, sent 10 minutes after the last message, inserts
     * a mark and its row at 5 (5+2); the text right after it inserts one row at 7 (7+1) with no
     * mark.
     */
    @Test
    public void chatSendsTextAndImagesAndLabelsTimeGaps() throws Exception {
        YMainActivity centre = userCentre();
        long now = System.currentTimeMillis();
        backend.adminMessage(YConfig.yUser.getUserCode(), "欢迎", new Date(now - 20 * 60000));
        backend.adminMessage(YConfig.yUser.getUserCode(), "在吗", new Date(now - 17 * 60000));
        backend.adminMessage(YConfig.yUser.getUserCode(), "有事请留言", new Date(now - 10 * 60000));
        click(centre, "iv_kf");
        View root = tab(centre, ChatFragment.class);
        RecyclerView chat = list(root, "chat_rlv", 5);
        assertEquals(2, chat.getAdapter().getItemViewType(3));
        assertEquals(0, chat.getAdapter().getItemViewType(2));
        assertEquals("欢迎", text(row(chat, 1), "content"));
        List<String> inserted = new ArrayList<>();
        chat.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });

        view(root, "sy_img_choose").performClick();
        waitForToast("上传文件需要权限");
        // The permission request shows up only as a started intent, so the grant is set on the app
        // and the result handed to centre by hand, after which the image picker intent is started.
        Intent ask = started(i -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(centre).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        File image = File.createTempFile("pic", ".png");
        // Three bytes are enough, as only the message type and its URL under the backend's /files/
        // are checked.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        JSONArray msgs = backend.user(YConfig.yUser.getUserCode()).optJSONArray("msgs");
        // 4 messages are the three admin ones plus the image; the 7 rows add the image and its
        // time mark to the 5.
        waitFor(() -> msgs.length() == 4 && chat.getAdapter().getItemCount() == 7);
        assertEquals(2, msgs.getJSONObject(3).getInt("type"));
        assertTrue(msgs.getJSONObject(3).getString("msg").startsWith(backend.url() + "/files/"));
        assertEquals(2, chat.getAdapter().getItemViewType(5));

        ((TextView) view(root, "send_text")).setText("你好");
        view(root, "sy_btn_send").performClick();
        waitForToast("发送成功");
        assertEquals("你好", msgs.getJSONObject(4).getString("msg"));
        assertEquals("你好", text(row(chat, 7), "content"));
        assertEquals(List.of("5+2", "7+1"), inserted);

        // A poll's reply changes the list only on the UI thread.
        backend.adminMessage(YConfig.yUser.getUserCode(), "收到", new Date());
        fragment(centre, ChatFragment.class).queryAllMsg();
        // 8 is the row count from before the poll; it becomes 9, with no time mark, since the new
        // message follows the sent text within moments.
        Thread.sleep(300);
        assertEquals(8, chat.getAdapter().getItemCount());
        waitFor(() -> chat.getAdapter().getItemCount() == 9);
    }

    /**
     * Opens each tab so all four fragments exist, closes the screen, then starts the wallet, gift
     * and points queries on fragments that are gone. Over 6 seconds of main-looper time the
     * replies must crash no thread and the chat must send no further queryMsg poll.
     */
    @Test
    public void closingTheUserCentreDropsLateRepliesAndEndsThePolling() throws Exception {
        YMainActivity activity = userCentre();
        click(activity, "ll_user_info");
        WalletFragment wallet = fragment(activity, WalletFragment.class);
        click(activity, "iv_gift");
        GiftFragment gifts = fragment(activity, GiftFragment.class);
        click(activity, "iv_jifen");
        CoinFragment points = fragment(activity, CoinFragment.class);
        click(activity, "iv_kf");
        fragment(activity, ChatFragment.class);
        settle();
        centre.pause().stop().destroy();

        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would not fail the test by themselves, so the default
        // handler collects them; the list is copy-on-write because they are added from other
        // threads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Counted after the screen is destroyed, so the equality below means no poll was sent
            // afterwards.
            long polls = count("/v1/msg/queryMsg");
            // Queries still out when the screen closes.
            wallet.queryCurrentWallet();
            gifts.queryGiftJson(1);
            points.queryWait(1);
            // Moves the main looper's clock on, so delayed work posted there runs now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            settle();
            assertEquals(List.of(), crashes);
            assertEquals(polls, count("/v1/msg/queryMsg"));
        } finally {
            // Restores the handler so later tests in the same JVM keep the usual crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
