/*
 * Gates entry on the user agreement. If the stored confirmation flag is set, it launches a fixed
 * activity in another package and closes. Otherwise it opens YWebActivity for a result and, on
 * RESULT_OK, launches the same way; on any other result it shows a toast and exits the process.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this, "ys_activity_guides"));
        if (SharedPreferencesUtils.getConfirm(this)){
            //用户已同意用户协议
            open();
        }else{
            Intent intent = new Intent(this, YWebActivity.class);
            // Request code 1 is never checked in onActivityResult, so only resultCode decides.
            // Leaving the web screen with back normally gives RESULT_CANCELED and so leads to the
            // exit branch.
            startActivityForResult(intent,1);
        }

    }

    public void open(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sy.kbzs.tta", "sh.game.MainActivity"));
        startActivity(intent);
        // Finishing right after the launch removes this screen from the back stack, so back from
        // the launched activity does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            open();
        }else{
            Toast.makeText(this,"需要同意用户权限后才能进入",Toast.LENGTH_SHORT).show();
            // System.exit(0) ends the whole process, not just this activity.
            System.exit(0);
        }
    }
}
