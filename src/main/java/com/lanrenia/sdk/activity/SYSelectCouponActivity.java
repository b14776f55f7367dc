/*
 * Lets the user pick at most one coupon from the first page of Api.querySelfCoupon and returns it
 * to the caller. Tapping a row toggles the shared checkPosition and redraws the list. The confirm
 * button reads that position back from jsonArray; if a coupon is chosen, it sets RESULT_OK with
 * the coupon's "id" and "title" before closing.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYSelectCouponActivity extends Activity {
    private TextView confirm;
    RecyclerView recyclerView;
    MyAdapter mAdapter = null;
    /**
     * Replaced whole by each successful query; until then it is empty and the list shows nothing.
     */
    JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this, "activity_sy_select_coupn"));
        mAdapter = new MyAdapter(this);
        recyclerView = findViewById(ResouceUtils.getId(this, "recyclerview"));
        confirm = findViewById(ResouceUtils.getId(this, "confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen, the screen closes without setResult, so the caller receives
                // the default RESULT_CANCELED.
                if(checkPosition != -1 ){
                    try {
                        // If the chosen entry lacks an int "id" or a "title", the JSONException is
                        // printed and the screen stays open.
                        JSONObject jsonObject = jsonArray.getJSONObject(checkPosition);
                        Intent intent = new Intent();
                        intent.putExtra("id", jsonObject.getInt("id"));
                        intent.putExtra("title", jsonObject.getString("title"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    finish();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Only page 1 is ever requested.
        querySelfCoupon(1);

    }

    public void querySelfCoupon(int page) {
        Api.querySelfCoupon(page, new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            // The array success replaces the data and redraws on the UI thread; the object form is
            // ignored.
            @Override
            public void onSuccess(JSONArray jsonArray) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SYSelectCouponActivity.this.jsonArray = jsonArray;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The raw error message is shown through YUtils.
            @Override
            public void onErro(String erroString) {
                YUtils.yUtils.showString(erroString);
            }
        });
    }

    /**
     * Index into jsonArray of the chosen coupon, or -1 for none. The confirm button and each bind
     * read it, and the bind uses it to pick the check icon.
     */
    private int checkPosition = -1;

    public class MyAdapter extends RecyclerView.Adapter<MyViewHold> {
        Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public MyViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHold(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHold holder, int position) {
            try {
                // getJSONObject throws for a non-object entry, and the catch below discards any
                // exception, so that row keeps whatever its recycled views last showed.
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                holder.tip.setText(jsonObject.optString("title"));
                // optString yields "" for an absent key, so these lines do not throw. Example:
                // condition "100" and content "10" read as 满100减10元.
                holder.content.setText("满" + jsonObject.optString("condition") + "减" + jsonObject.optString("content") + "元");
                holder.validTime.setText("领取时间:" + jsonObject.optString("getTime") + "/过期时间" + jsonObject.optString("validTime"));

                // Only the row at checkPosition shows select_coupon and every other row shows
                // custom_checkbox, so a full redraw is enough to move the mark.
                if (checkPosition == position) {
                    holder.iv_check.setImageDrawable(mContext.getResources().getDrawable(ResouceUtils.getDrawable(mContext, "select_coupon")));
                } else {
                    holder.iv_check.setImageDrawable(mContext.getResources().getDrawable(ResouceUtils.getDrawable(mContext, "custom_checkbox")));
                }

                holder.itemView.setOnClickListener(v->{
                    // Tapping the chosen row clears it; tapping another moves the choice. With row
                    // 2 chosen, tapping 2 gives -1 and tapping 3 gives 3. notifyDataSetChanged
                    // then rebinds every row so both the old and new icons update.
                    if(checkPosition == position){
                        checkPosition = -1;
                    }else{
                        checkPosition = position;
                    }
                    notifyDataSetChanged();
                });
            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }
    }

    public class MyViewHold extends RecyclerView.ViewHolder {
        public TextView tip;
        public TextView content;
        public TextView validTime;
        public ImageView iv_check;


        public MyViewHold(@NonNull ViewGroup parent) {
            // Inflates the row unattached, since RecyclerView attaches item views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(ResouceUtils.getLayout(parent.getContext(), "item_coupon"), parent, false));

            tip = (TextView) itemView.findViewById(ResouceUtils.getId(parent.getContext(), "tip"));
            content = (TextView) itemView.findViewById(ResouceUtils.getId(parent.getContext(), "content"));
            validTime = (TextView) itemView.findViewById(ResouceUtils.getId(parent.getContext(), "validTime"));
            iv_check = (ImageView) itemView.findViewById(ResouceUtils.getId(parent.getContext(), "iv_check"));
        }


    }


}
