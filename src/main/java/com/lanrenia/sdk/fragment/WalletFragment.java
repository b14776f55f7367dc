/*
 * Lets the user top up a wallet balance: a multi-line radio group picks the charge amount, a
 * separate coupon screen returns a chosen coupon, and the submit button sends the token, amount
 * and coupon id to Api.charge. When an order number comes back, it opens the payment screen with
 * that order, the amount and type 1. Each onResume reloads the wallet amount and points through
 * Api.queryCurrentWallet. The chosen amount and coupon live in fields shared by the listeners and
 * onActivityResult.
 */
package com.lanrenia.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.activity.SYPayActivity2;
import com.lanrenia.sdk.activity.SYSelectCouponActivity;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.view.MultiLineRadioGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {

    private TextView select_coupon;
    private MultiLineRadioGroup multiLineRadioGroup;
    private TextView amount;
    private TextView integral;
    private Button submit;
    private View rootView;
    private TextView chooseCoupon;
    /**
     * Amount sent with the order as a string; it stays "10" until a radio button with one of the
     * known ids is checked.
     */
    private String chargeAmount = "10";
    /**
     * -1 means no coupon, and in that case it is sent as the string "-1".
     */
    int checkCoupId = -1;
    String title = "不使用优惠卷";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in rootView and returned again if the framework asks for a
        // view a second time. The lookups therefore run once, while the listeners below are
        // reattached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(ResouceUtils.getLayout(container.getContext(), "ys_fragment_wallet"), container, false);
            // Looks up the same id as select_coupon, so both fields point at one view: taps on it
            // open the picker, and onActivityResult writes the chosen title into it.
            chooseCoupon = (TextView) rootView.findViewById(ResouceUtils.getId(container.getContext(), "select_coupon"));
            submit = (Button) rootView.findViewById(ResouceUtils.getId(container.getContext(), "submit"));
            amount = (TextView) rootView.findViewById(ResouceUtils.getId(container.getContext(), "amount"));
            integral = (TextView) rootView.findViewById(ResouceUtils.getId(container.getContext(), "coin"));
            select_coupon = (TextView) rootView.findViewById(ResouceUtils.getId(container.getContext(), "select_coupon"));
            multiLineRadioGroup = (MultiLineRadioGroup) rootView.findViewById(ResouceUtils.getId(container.getContext(), "chargeRG"));

        }
        // Maps the checked button id to an amount; an id matching none of the seven leaves
        // chargeAmount as it was.
        multiLineRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == ResouceUtils.getId(getActivity(), "p10")) {
                chargeAmount = "10";
            }

            if (checkedId == ResouceUtils.getId(getActivity(), "p20")) {
                chargeAmount = "20";
            }

            if (checkedId == ResouceUtils.getId(getActivity(), "p50")) {
                chargeAmount = "50";
            }
            if (checkedId == ResouceUtils.getId(getActivity(), "p100")) {
                chargeAmount = "100";
            }

            if (checkedId == ResouceUtils.getId(getActivity(), "p200")) {
                chargeAmount = "200";
            }
            if (checkedId == ResouceUtils.getId(getActivity(), "p500")) {
                chargeAmount = "500";
            }
            if (checkedId == ResouceUtils.getId(getActivity(), "p1000")) {
                chargeAmount = "1000";
            }
        });

        chooseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1; the result comes back through onActivityResult, which
                // handles every result the same way whatever its request code.
                startActivityForResult(new Intent(rootView.getContext(), SYSelectCouponActivity.class), 1);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps so one press creates only one order; re-enabled on the reply.
                submit.setClickable(false);
                Map<String, String> param = new HashMap<>();
                param.put("token", YConfig.yUser.getToken());
                param.put("amount", chargeAmount);
                // Concatenation turns the int into text, so -1 becomes "-1".
                param.put("couponId", checkCoupId + "");
                Api.charge(param, new YApiCallBack() {

                    // Unused for charging; the order number arrives through the String overload
                    // below.
                    @Override
                    public void onSuccess(JSONObject obj) {

                    }

                    @Override
                    public void onSuccess(String orderNo) {
                        super.onSuccess(orderNo);
                        // Posting to the view runs the UI work on the main thread, whichever
                        // thread delivers the callback.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                submit.setClickable(true);
                                Intent intent = new Intent(rootView.getContext(), SYPayActivity2.class);
                                intent.putExtra("orderNo", orderNo);
                                intent.putExtra("amount", chargeAmount);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onErro(String message) {
                        // Re-enables the button so the user can retry, and shows the server's
                        // message.
                        rootView.post(() -> {
                            submit.setClickable(true);
                            Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
                        });
                    }
                });
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {

        super.onResume();
        // Runs on each resume, so the balance refreshes after the user returns from the payment or
        // coupon screen.
        queryCurrentWallet();
    }

    /**
     * 查询用户当前钱包 和 积分
     */
    public void queryCurrentWallet() {
        Api.queryCurrentWallet(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                // The JSON fields are read inside the posted runnable; a missing key only prints
                // the stack trace and leaves the earlier text in place.
                rootView.post(()->{
                    try {
                        amount.setText(obj.getString("amount"));
                        integral.setText(obj.getString("integral"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onErro(String message) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out of the picker, resets the coupon to -1 and the
        // default title.
        if (resultCode == Activity.RESULT_OK) {
            checkCoupId = data.getIntExtra("id", -1);
            title = data.getStringExtra("title");
        } else {
            checkCoupId = -1;
            title = "不使用优惠卷";
        }
        select_coupon.setText(title);
    }

}
