package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.sdk.AppTestBase;
import com.lanrenia.sdk.activity.GuideActivity;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.activity.YWebActivity;
import com.lanrenia.sdk.config.YConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import sh.game.MainActivity;

/**
 * The app's start, played in Robolectric with the backend stand-in on 127.0.0.1: it launches
 * GuideActivity, agrees, reaches the game and its login screen, plays fast game and the page's
 * js_onload, and prints each screen it reaches. It plays the phone, nothing more.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws ClassNotFoundException {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        print(guide);
        Intent agreement = shadowOf(guide).getNextStartedActivityForResult().intent;
        nextStarted();
        YWebActivity web = Robolectric.buildActivity(YWebActivity.class, agreement).setup().get();
        print(web);
        click(web, "confirm");
        shadowOf(guide).receiveResult(agreement, shadowOf(web).getResultCode(), null);

        MainActivity game = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        YLoginActivity login = open(YLoginActivity.class);
        waitFor(() -> ((TextView) view(game, "txt_version")).getText().length() > 0 && view(game, "iv_bar").getAnimation() == null);
        print(game);
        print(login);
        click(login, "check");
        click(login, "ys_fast_game");
        waitFor(() -> YConfig.yUser != null);
        for (int i = 0; i < 2; i++) {
            Intent next = nextStarted();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(type, next).setup().get());
        }
        print(game);
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
