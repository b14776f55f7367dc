/*
 * Hosts a fullscreen account centre whose header views switch a shared content frame among five
 * fragments: main, wallet, gift, coin and chat. Each change method creates its fragment on first
 * use and adds it to frame_content. It then hides the fragment held in showFragment, shows the
 * chosen one and records it as showFragment, so fragments keep their state instead of being
 * recreated. onCreate wires the header views to these methods and opens the main fragment first.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.sdk.YMannager;
import com.lanrenia.sdk.fragment.ChatFragment;
import com.lanrenia.sdk.fragment.CoinFragment;
import com.lanrenia.sdk.fragment.GiftFragment;
import com.lanrenia.sdk.fragment.MainFragment;
import com.lanrenia.sdk.fragment.WalletFragment;
import com.lanrenia.sdk.utils.ResouceUtils;

public class YMainActivity extends Activity {
    /**
     * Each fragment stays null until its change method first runs, and is kept for the rest of the
     * activity's life.
     */
    Fragment mainFragment;
    Fragment walletFragment;
    Fragment giftFragment;
    Fragment coinFragment;
    Fragment chatFragment;
    private TextView ivClose,title;
    private FrameLayout content;
    private TextView userCode;
    private LinearLayout llChose;
    private LinearLayout llUserInfo;
    private ImageView ivGift,ivCoupon,ivKf,ivHead;
    /**
     * The fragment currently visible, or null before the first switch. The next switch hides it.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags hide the status bar for this activity's window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResouceUtils.getLayout(this,"ys_main_activity"));
        title=(TextView) findViewById(ResouceUtils.getId(this,"title"));
        ivClose=(TextView)findViewById(ResouceUtils.getId(this,"close"));
        content=(FrameLayout) findViewById(ResouceUtils.getId(this,"frame_content"));
        userCode= (TextView) findViewById(ResouceUtils.getId(this,"user_code"));
        llChose=(LinearLayout) findViewById(ResouceUtils.getId(this,"ll_change_account"));
        llUserInfo=(LinearLayout) findViewById(ResouceUtils.getId(this,"ll_user_info"));
        ivGift=(ImageView) findViewById(ResouceUtils.getId(this,"iv_gift"));
        ivCoupon=(ImageView) findViewById(ResouceUtils.getId(this,"iv_jifen"));
        ivKf=(ImageView) findViewById(ResouceUtils.getId(this,"iv_kf"));
        ivHead=(ImageView) findViewById(ResouceUtils.getId(this,"head"));
        ivClose.setOnClickListener((view)->finish());
        llUserInfo.setOnClickListener((view)->{changeWallet();});
        ivHead.setOnClickListener((view)->{changeMain();});
        // Switching account leaves this screen: PersonInfoActivity opens and this activity
        // finishes.
        llChose.setOnClickListener((view)->{
            startActivity(new Intent(this,PersonInfoActivity.class));
            finish();
        });
        ivCoupon.setOnClickListener((view)->{changeCoin();});
        ivGift.setOnClickListener((view)->{changeGift();});
        ivKf.setOnClickListener((view->{changChat();}));
        userCode.setText("账号:"+YMannager.getUserCode());
        // The main fragment is shown at start, which also sets showFragment for later switches.
        changeMain();
    }

    /**
     * Add and show are separate commits. Transactions committed on one FragmentManager run in
     * commit order, so the add has applied before the show. With showFragment null, only a show is
     * needed.
     */
    private void changeMain(){
        if (mainFragment==null){
             mainFragment= new MainFragment();
            getFragmentManager().beginTransaction().add(ResouceUtils.getId(this,"frame_content"),mainFragment).commit();
        }
        title.setText("速叶游戏");
        // Hide and show go in one transaction, so the two fragments swap together.
        if (showFragment!=null){
            getFragmentManager().beginTransaction().hide(showFragment).show(mainFragment).commit();
        }else {
            getFragmentManager().beginTransaction().show(mainFragment).commit();
        }
        showFragment=mainFragment;
    }

    /**
     * Same lazy add followed by hide-and-show as changeMain, here for the wallet opened from the
     * user info row. Unlike the other change methods, this one is public.
     */
    public void changeWallet(){
        if (walletFragment==null){
            walletFragment= new WalletFragment();
            getFragmentManager().beginTransaction().add(ResouceUtils.getId(this,"frame_content"),walletFragment).commit();
        }
        title.setText("我的钱包");
        if (showFragment!=null){
            getFragmentManager().beginTransaction().hide(showFragment).show(walletFragment).commit();
        }else {
            getFragmentManager().beginTransaction().show(walletFragment).commit();
        }
        showFragment=walletFragment;
    }

    /**
     * Gift fragment switch, reached from the gift icon, using the same pattern.
     */
    private void changeGift(){
        if (giftFragment==null){
            giftFragment= new GiftFragment();
            getFragmentManager().beginTransaction().add(ResouceUtils.getId(this,"frame_content"),giftFragment).commit();
        }
        title.setText("礼包");
        if (showFragment!=null){
            getFragmentManager().beginTransaction().hide(showFragment).show(giftFragment).commit();
        }else {
            getFragmentManager().beginTransaction().show(giftFragment).commit();
        }
        showFragment=giftFragment;
    }

    /**
     * Coin fragment switch, reached from the ivCoupon view (the iv_jifen id), using the same
     * pattern.
     */
    private void changeCoin(){
        if (coinFragment==null){
            coinFragment= new CoinFragment();
            getFragmentManager().beginTransaction().add(ResouceUtils.getId(this,"frame_content"),coinFragment).commit();
        }
        title.setText("积分兑换");
        if (showFragment!=null){
            getFragmentManager().beginTransaction().hide(showFragment).show(coinFragment).commit();
        }else {
            getFragmentManager().beginTransaction().show(coinFragment).commit();
        }
        showFragment=coinFragment;
    }

    /**
     * Chat fragment switch, reached from the ivKf view, using the same pattern.
     */
    private void changChat(){
        if (chatFragment==null){
            chatFragment= new ChatFragment();
            getFragmentManager().beginTransaction().add(ResouceUtils.getId(this,"frame_content"),chatFragment).commit();
        }
        title.setText("客服");
        if (showFragment!=null){
            getFragmentManager().beginTransaction().hide(showFragment).show(chatFragment).commit();
        }else {
            getFragmentManager().beginTransaction().show(chatFragment).commit();
        }
        showFragment=chatFragment;
    }


}
