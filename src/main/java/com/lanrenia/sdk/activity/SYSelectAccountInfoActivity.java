/*
 * Lists the accounts returned by Api.users in a RecyclerView. Tapping a row's button passes that
 * row's userId to Api.selectUserVO. The adapter reads directly from the shared userVos array,
 * which starts empty and is replaced on the UI thread when the call succeeds, followed by a full
 * refresh.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class SYSelectAccountInfoActivity extends Activity {
    /**
     * Starting empty makes getItemCount return 0 until data arrives. Entries are read as
     * JSONObjects with "userCode" and "userId".
     */
    private JSONArray userVos=new JSONArray();
    RecyclerView recyclerView;
    MyAdapter mAdapter=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this,"activity_select_syaccount_info"));
        mAdapter=new MyAdapter();
        recyclerView =findViewById(ResouceUtils.getId(this,"sy_rlv"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(mAdapter);
        Api.users(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            // Only the array form of success fills the list; the object form is ignored. Swapping
            // the array and calling notifyDataSetChanged in one UI-thread step keeps the adapter
            // from seeing new data without being told.
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userVos=jsonArray;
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

    public class MyAdapter extends RecyclerView.Adapter<MyViewHold>{

        @NonNull
        @Override
        public MyViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHold(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHold holder, int position) {
            try{
                // A missing "userCode" throws JSONException before the button is wired, so the
                // error is printed and this bind adds no click handler.
                holder.tvUserCode.setText(((JSONObject) userVos.get(position)).getString("userCode"));
                // The handler captures the position bound now and reads userVos again only when
                // tapped.
                holder.btnSelect.setOnClickListener(v->{
                    try{
                        // Any failure here, such as a missing "userId", is discarded, and the tap
                        // does nothing.
                        Api.selectUserVO(SYSelectAccountInfoActivity.this,((JSONObject) userVos.get(position)).getLong("userId"));
                    }catch (Exception e){

                    }
                });

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return userVos.length();
        }
    }
    public class MyViewHold extends RecyclerView.ViewHolder{
        private View rootView;
        private TextView tvUserCode;
        private Button btnSelect;
        public MyViewHold(@NonNull ViewGroup parent) {
            // Inflates with attachToRoot false because RecyclerView attaches item views itself.
            super(LayoutInflater.from(parent.getContext())
            .inflate(ResouceUtils.getLayout(parent.getContext(),"item_sy_select_account_info"),parent,false));
            tvUserCode=itemView.findViewById(ResouceUtils.getId(itemView.getContext(),"item_sy_user_code"));
            btnSelect=itemView.findViewById(ResouceUtils.getId(itemView.getContext(),"item_sy_btn_select"));
        }
    }
}
