/*
 * Lists gifts in one RecyclerView with two tabs. rb1 shows gifts that can be claimed; rb2 shows
 * the user's gifts with their codes, which can be copied to the clipboard. Both tabs share one
 * adapter and one JSONArray. The check field records which tab the data belongs to, and it is read
 * both when a reply is stored and when a row is bound. Switching tabs sets check before querying
 * page 1, and each reply is posted through rootView. check survives view recreation, so a rebuilt
 * view reloads the last chosen tab.
 */
package com.lanrenia.sdk.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment  extends Fragment {
    RecyclerView recyclerView;
    MyAdapter mAdapter = null;
    /**
     * Holds the rows of whichever tab check names. A stored reply replaces it whole rather than
     * appending to it.
     */
    JSONArray waitGetJsonArray = new JSONArray();
    private View rootView;
    private RadioGroup radio;
    /**
     * The checked tab: only its replies reach waitGetJsonArray. It starts at 1 because a new
     * view shows rb1 first.
     */
    private int check =1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are found only on first inflation; later calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(ResouceUtils.getLayout(container.getContext(), "ys_fragment_gift"), container, false);
            recyclerView = rootView.findViewById(ResouceUtils.getId(container.getContext(), "recyclerview"));
            radio = rootView.findViewById(ResouceUtils.getId(container.getContext(), "radio"));

        }
        // A fresh adapter is set on the kept recyclerView on every call. It reads the same field,
        // so rows already loaded appear at once.
        mAdapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Ids other than rb1 and rb2 change nothing. check is set before the query. For example,
        // if rb2 is chosen while an rb1 reply is pending, check becomes 2, the rb1 reply then
        // fails its check == 1 test, and the array is left alone.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == ResouceUtils.getId(getActivity(),"rb1")){
                    check=1;
                    queryGiftJson(1);
                }
                if(checkedId == ResouceUtils.getId(getActivity(),"rb2")){
                    check=2;
                    querySelfGiftJson(1);
                }
            }
        });

        // On a recreated view, check keeps its last value, so that tab's query is sent instead of
        // always starting at rb1.
        if (check == 2) {
            querySelfGiftJson(1);
        } else {
            queryGiftJson(1);
        }
        return rootView;
    }

    /**
     * On success, a success toast is shown and neither list is reloaded. On error, the callback's
     * message is toasted. Both toasts are posted through rootView.
     */
    public void getGift(int giftId){
        Api.getGift(giftId, new YApiCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                rootView.post(()-> Toast.makeText(rootView.getContext(),"领取礼包成功",Toast.LENGTH_LONG).show());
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
     * Fills the rb1 tab from the page given. Errors and object replies are ignored.
     */
    public void queryGiftJson(int page) {
        Api.queryGift(page, new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                // Both queries write this same field, so a reply is kept only while its own tab is
                // checked.
                rootView.post(() -> {
                    if (check == 1) {
                        waitGetJsonArray = jsonArray;
                        mAdapter.notifyDataSetChanged();
                    }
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
     * Fills the rb2 tab. Its rows carry the "cdk" field that binding shows and copies.
     */
    public void querySelfGiftJson(int page) {
        Api.querySelfGift(page, new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                rootView.post(() -> {
                    if (check == 2) {
                        waitGetJsonArray = jsonArray;
                        mAdapter.notifyDataSetChanged();
                    }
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
     * Sets a plain-text clip with a fixed label as the system clipboard's primary clip. context
     * must be non-null, because getSystemService is called on it.
     */
    public void putTextIntoClip(Context context, String text){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("礼包码", text);
        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(mClipData);
    }

    /**
     * The row layout is chosen from check at bind time, not from the data. This is why replies are
     * stored only while their own tab is checked.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHold> {

        @NonNull
        @Override
        public MyViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHold(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHold holder, int position) {
            // Any exception, such as a missing field, is caught and ignored, so the row keeps what
            // it showed before.
            try {
                JSONObject jsonObject = waitGetJsonArray.getJSONObject(position);
                // A claim row hides the code view and makes the button claim by "giftId".
                if(check ==1) {
                    holder.get.setText("领取");
                    holder.gift_title.setText(jsonObject.getString("title"));
                    holder.content.setText("礼包内容:" + jsonObject.getString("content"));
                    holder.cdk.setVisibility(View.GONE);
                    holder.get.setOnClickListener(view -> {
                        try {
                            getGift(jsonObject.getInt("giftId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                }else{
                    // A holder can be reused from a claim row, so this branch sets the code view's
                    // visibility and the button text back explicitly.
                    holder.gift_title.setText(jsonObject.getString("title"));
                    holder.content.setText("礼包内容:" + jsonObject.getString("content"));
                    holder.cdk.setVisibility(View.VISIBLE);
                    holder.get.setText("复制");
                    holder.cdk.setText("礼包码:" + jsonObject.getString("cdk"));
                    holder.get.setOnClickListener(view -> {
                        try {
                            // The toast is shown before the copy. If reading "cdk" throws, the
                            // toast has already appeared and nothing is copied.
                            Toast.makeText(getActivity(),"当前礼包码已复制",Toast.LENGTH_LONG).show();
                            putTextIntoClip(getActivity(),jsonObject.getString("cdk"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                }

            }catch (Exception e){

            }
        }

        @Override
        public int getItemCount() {
            return waitGetJsonArray.length();
        }
    }

    /**
     * Inflates item_gift and finds its title, content, button and code views by id.
     */
    public class MyViewHold extends RecyclerView.ViewHolder{
        TextView gift_title,content,get,cdk;

        public MyViewHold(@NonNull ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(ResouceUtils.getLayout(viewGroup.getContext(), "item_gift"), viewGroup, false));
            gift_title=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(), "gift_title"));
            content=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(), "content"));
            get=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(), "get"));
            cdk=itemView.findViewById(ResouceUtils.getId(viewGroup.getContext(), "cdk"));

        }
    }


}
