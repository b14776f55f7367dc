package com.lanrenia.sdk.view.floatview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.activity.YMainActivity;
import com.lanrenia.sdk.utils.ResouceUtils;

/**
 * The float ball: a small image over the activity's window (its decor view, so it stays when the
 * activity replaces its content view). Tapping it opens the user centre for a signed-in user.
 */
public class FloatPresentImpl {
    private static FloatPresentImpl instance;
    private ImageView ball;

    public static synchronized FloatPresentImpl getInstance() {
        if (instance == null) {
            instance = new FloatPresentImpl();
        }
        return instance;
    }

    public void showFloatBtn(Activity activity) {
        destoryFloat();
        ball = new ImageView(activity);
        ball.setImageResource(ResouceUtils.getDrawable(activity, "float_ball"));
        ball.setContentDescription("悬浮球");
        ball.setOnClickListener(v -> {
            if (YMannager.getUserCode() != null) {
                activity.startActivity(new Intent(activity, YMainActivity.class));
            }
        });
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ball,
                new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void destoryFloat() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }
}
