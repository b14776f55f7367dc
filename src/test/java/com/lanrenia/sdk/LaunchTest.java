/*
 * Checks the first-run agreement flow. GuideActivity starts YWebActivity for a result; confirming
 * there records consent in preferences and returns RESULT_OK. The guide then launches the game's
 * main activity and finishes. A second guide in the same test goes straight to the game because
 * the kept confirmation skips the agreement, and cancelling the page returns RESULT_CANCELED.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrenia.sdk.activity.GuideActivity;
import com.lanrenia.sdk.activity.YWebActivity;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    @Test
    public void agreementConfirmedOpensTheGameAndIsKept() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // The agreement page is started for a result, so its intent is taken from the for-result
        // queue, not the plain one.
        Intent web = shadowOf(guide.get()).getNextStartedActivityForResult().intent;
        assertEquals(YWebActivity.class.getName(), web.getComponent().getClassName());

        YWebActivity page = Robolectric.buildActivity(YWebActivity.class, web).setup().get();
        assertEquals("https://sdk-portal.example/ys.html", shadowOf(((android.webkit.WebView) view(page, "web_view"))).getLastLoadedUrl());
        click(page, "confirm");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(SharedPreferencesUtils.getConfirm(page));

        // Robolectric passes no result between activities built on their own, so the OK is handed
        // to the guide here.
        shadowOf(guide.get()).receiveResult(web, Activity.RESULT_OK, null);
        Intent game = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals("com.sy.kbzs.tta", game.getComponent().getPackageName());
        assertEquals("sh.game.MainActivity", game.getComponent().getClassName());
        assertTrue(guide.get().isFinishing());

        // The confirmation saved by the first run makes this guide skip the agreement and open the
        // game at once.
        GuideActivity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("sh.game.MainActivity", shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelReturnsCanceled() {
        YWebActivity page = Robolectric.buildActivity(YWebActivity.class).setup().get();
        click(page, "cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
