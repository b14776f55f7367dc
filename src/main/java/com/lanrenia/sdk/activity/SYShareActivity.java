/*
 * Shows the share layout and closes the screen when its "pic" view is tapped.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanrenia.sdk.utils.ResouceUtils;

public class SYShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResouceUtils.getLayout(this, "activity_s_y_share"));

        // The tap only calls finish, which returns to the previous screen.
        findViewById(ResouceUtils.getId(this,"pic")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
