/*
 * Shows the user's point balance and two coupon lists that share one RecyclerView, switched by a
 * radio group. The rb1 tab shows claimable coupons in a horizontal list, and any other tab shows
 * the user's own coupons in a vertical list. Each list has its own JSONArray and adapter. A query
 * method calls Api and posts the assignment and notifyDataSetChanged through rootView. Claiming a
 * coupon through getCoupon re-reads the balance, which is also read on every onResume. rootView is
 * kept across onCreateView calls, but the adapters and the tab listener are rebuilt on each call.
 */
package com.lanrenia.sdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.activity.YMainActivity;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinFragment  extends Fragment {
    RecyclerView recyclerView;
    RadioGroup  radioGroup;
    WaitAdapter mAdapter=null;
    ReadyAdapter readyAdapter=null;
    /**
     * Rows behind WaitAdapter. Each reply from queryWait replaces the whole array rather than
     * appending to it, so loading any page swaps the list that is shown.
     */
    JSONArray waitJsonAraay=new JSONArray();
    /**
     * Rows behind ReadyAdapter. Each reply from queryRead replaces the whole array.
     */
    JSONArray readyJsonAraay=new JSONArray();
    /**
     * Inflated once and reused on later onCreateView calls. Every Api reply is posted through it,
     * so its view must exist before any query is started.
     */
    private   View rootView;
    private TextView coin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only on the first call; a later call reuses the cached rootView and
        // the fields already found.
        if (rootView==null) {
            rootView= inflater.inflate(ResouceUtils.getLayout(container.getContext(),"ys_fragment_coin"),container,false);
            recyclerView=rootView.findViewById(ResouceUtils.getId(container.getContext(),"recyclerview"));
            radioGroup=rootView.findViewById(ResouceUtils.getId(container.getContext(),"radio"));
            coin=rootView.findViewById(ResouceUtils.getId(container.getContext(),"coin"));
        }
        // New adapters are made on every call. They read the fragment's arrays, so data already
        // loaded shows as soon as they are set.
        mAdapter=new WaitAdapter();
        readyAdapter=new ReadyAdapter();
        // Any checked id other than rb1 counts as the own-coupons tab. Each switch sets a layout
        // manager with the tab's orientation and its adapter, then reloads page 1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == ResouceUtils.getId(container.getContext(),"rb1")){
                    recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(),LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setAdapter(mAdapter);
                    queryWait(1);
                }else{
                    recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(),LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(readyAdapter);
                    queryRead(1);
                }
            }
        });
        // The first display is set up exactly as the rb1 branch does: a horizontal list of
        // claimable coupons, with page 1 requested.
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(),LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);

        queryWait(1);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is re-read on each resume, so a change made while the fragment was hidden
        // shows on return.
        queryCurrentWallet();
    }

    /**
     * On success, the reply's "integral" string is written to the coin label on rootView's thread.
     * A reply without that field only prints a stack trace, and an error reply is ignored, so the
     * old text stays in both cases.
     */
    public void queryCurrentWallet(){
        Api.queryCurrentWallet(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                rootView.post(()->{
                    try {
                        coin.setText(jsonObject.getString("integral"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onErro(String msg) {

            }
        });
    }

    /**
     * page goes straight to Api. Only the JSONArray success callback acts, and the other callbacks
     * leave the list as it was.
     */
    public void queryWait(int page){
        Api.queryAllCoupon(page, new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                // Assigned in the post, on the thread where the adapter reads it.
                rootView.post(()-> {
                    waitJsonAraay=jsonArray;
                    mAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onErro(String msg) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }
    /**
     * Same flow as queryWait, but it fills readyJsonAraay and notifies readyAdapter.
     */
    public void queryRead(int page){
        Api.querySelfCoupon(page, new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                rootView.post(()-> {
                    readyJsonAraay=jsonArray;
                    readyAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onErro(String msg) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    /**
     * On success, the balance is queried again so the label follows the claim, and a success toast
     * is shown. On error, the message from the callback is toasted. Both toasts go through
     * rootView.post so that they run on the view's thread.
     */
    public void getCoupon(int couponId){
        Api.getCoupon(couponId, new YApiCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Called directly, since queryCurrentWallet posts its own UI update.
                queryCurrentWallet();
                rootView.post(()-> Toast.makeText(rootView.getContext(),"获取优惠卷成功",Toast.LENGTH_LONG).show());
            }

            @Override
            public void onErro(String msg) {
                rootView.post(()->Toast.makeText(rootView.getContext(),msg,Toast.LENGTH_LONG).show());


            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Reads waitJsonAraay at bind time, so it must be notified each time that field is replaced.
     * Its row count is the array's length.
     */
    public class WaitAdapter extends RecyclerView.Adapter<WaitHold> {

        @NonNull
        @Override
        public WaitHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WaitHold(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull WaitHold holder, int position) {
            try {
                // A missing field throws here, and the remaining setters and the click listener
                // for this row are skipped.
                JSONObject jsonObject=waitJsonAraay.getJSONObject(position);
                    holder.content.setText(jsonObject.getString("couponTitle"));
                    holder.intergel.setText("所需积分："+jsonObject.getString("coin"));
                    holder.banlance.setText("剩余数量："+jsonObject.getString("banlance"));
                    // The click claims the coupon by the "id" of the row object captured at bind
                    // time.
                    holder.submit.setOnClickListener(view -> {
                        try {
                            getCoupon(jsonObject.getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return waitJsonAraay.length();
        }
    }

    /**
     * Inflates item_coin_wait into the parent without attaching it, and finds its four text views
     * once per holder.
     */
    public class WaitHold extends RecyclerView.ViewHolder{
        TextView content,intergel,banlance,submit;
        public WaitHold(@NonNull ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(ResouceUtils.getLayout(viewGroup.getContext(),"item_coin_wait"), viewGroup, false));
            content=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"tv_content"));
            intergel=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"tv_jf"));
            banlance=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"tv_banlance"));
            submit=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"tv_submit"));

        }
    }

    /**
     * Binds the user's own coupons. The row button casts the host activity to YMainActivity, so
     * that cast throws on click under any other host.
     */
    public class ReadyAdapter extends RecyclerView.Adapter<ReadyHold> {


        @NonNull
        @Override
        public ReadyHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ReadyHold(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ReadyHold holder, int position) {
            // Any exception while binding, including a missing field, is caught and ignored, and
            // the row keeps whatever it showed before.
            try {
                JSONObject jsonObject=readyJsonAraay.getJSONObject(position);
                holder.content.setText(jsonObject.getString("title"));
                holder.jf.setText("领取时间："+jsonObject.getString("getTime"));
                holder.banlance.setText("过期时间："+jsonObject.getString("validTime"));
                holder.submit.setOnClickListener(view -> {
                    ((YMainActivity) getActivity()).changeWallet();
                });
            }catch (Exception e){

            }
        }

        @Override
        public int getItemCount() {
            return readyJsonAraay.length();
        }
    }

    /**
     * Inflates item_coin_ready and finds its four text views by id.
     */
    public class ReadyHold extends RecyclerView.ViewHolder{
        TextView content,jf,banlance,submit;
        public ReadyHold (@NonNull ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(ResouceUtils.getLayout(viewGroup.getContext(),"item_coin_ready"), viewGroup, false));
            content=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"content"));
            jf=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"jf"));
            banlance=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"banlance"));
            submit=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(),"submit"));
        }
    }
}
