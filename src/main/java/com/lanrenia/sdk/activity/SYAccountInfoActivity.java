/*
 * Shows the stored account name and password and lets the user save the view with id "pic" as an
 * image in the system gallery. Saving needs WRITE_EXTERNAL_STORAGE. If it is already granted, the
 * view is drawn to a bitmap and inserted at once. Otherwise the permission is requested with code
 * 1, and onRequestPermissionsResult either saves or shows a toast. Every path that reaches a
 * decision closes the screen.
 */
package com.lanrenia.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

public class SYAccountInfoActivity extends Activity {
    TextView account,pass,save;
    View pic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this,"activity_syaccount_info"));
        account = (TextView) findViewById(ResouceUtils.getId(this,"sy_input_phone"));
        pass = (TextView) findViewById(ResouceUtils.getId(this,"sy_input_pass"));
        save = (TextView) findViewById(ResouceUtils.getId(this,"ys_btn_login"));
        pic = findViewById(ResouceUtils.getId(this,"pic"));
        account.setText(SharedPreferencesUtils.getUsrAccont(this));
        pass.setText(SharedPreferencesUtils.getPass(this));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every click, so a grant given in an earlier session
                // saves directly without asking again.
                if (ContextCompat.checkSelfPermission(SYAccountInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                    viewSaveToImage(pic);
                    finish();
                }else{
                    Toast.makeText(SYAccountInfoActivity.this,"需要文件存储权限才能保存账号",Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(SYAccountInfoActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, which matches the single permission requested. An
        // empty array, as when the request is interrupted, falls into the refusal branch.
        if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
            viewSaveToImage(pic);
            finish();
        }else{
            Toast.makeText(SYAccountInfoActivity.this,"需要文件存储权限才能保存账号",Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    //将View绘制为Bitmap
    private Bitmap loadBitmapFromView(View v) {
        // The size comes from the current layout, so the view must already have been measured and
        // laid out. Bitmap.createBitmap rejects a width or height of 0, which an unlaid view would
        // have.
        int w = v.getWidth();
        int h = v.getHeight();
        // ARGB_8888 stores 4 bytes per pixel; for example, a 600 by 400 view needs 960,000 bytes.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        // The preceding layout(0, 0, w, h) places the view at the canvas origin with its own size,
        // so drawing fills the bitmap from the top-left corner whatever the view's position in its
        // parent.
        v.draw(c);
        return bmp;
    }
    //view存为图片
    public void viewSaveToImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        // The image content comes from loadBitmapFromView drawing the view onto a white canvas.
        // insertImage then stores it with "速叶账号" as both title and description.
        Bitmap cachebmp = loadBitmapFromView(view);
        // 保存到系统相册
        MediaStore.Images.Media.insertImage(getContentResolver(),cachebmp,"速叶账号","速叶账号");
        view.destroyDrawingCache();
    }
}
