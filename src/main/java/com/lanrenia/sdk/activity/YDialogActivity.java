/*
 * Shows a closable list of QQ groups fetched through Api.queryQQConcat, with a join action on each
 * row. The success callback parses the returned JSONArray into QQConcatVO objects, appends them to
 * the shared concatVOS list, then redraws the adapter on the UI thread. QQConcatAdapter reads
 * concatVOS directly for its row count and row data, and QQConcatViewHold caches the four text
 * views of each row. Tapping a row's join view passes that row's url to contactQQGroup, which
 * fires an implicit intent built from it.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.vo.QQConcatVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YDialogActivity extends Activity{

    private RecyclerView recyclerView;

    private TextView close;

    private RecyclerView.Adapter adapter;

    /**
     * Backing list for the adapter. Only the query callback fills it and nothing clears it, so its
     * size is the row count.
     */
    private List<QQConcatVO> concatVOS=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this,"ys_fragment_dialog"));
        recyclerView=(RecyclerView) findViewById(ResouceUtils.getId(this,"recyclerview"));
        close=(TextView)findViewById(ResouceUtils.getId(this,"close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is attached before the query starts, so the list stays empty until the
        // callback fills concatVOS and notifies.
        adapter=new QQConcatAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Api.queryQQConcat(new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray result) {
                super.onSuccess(result);
                // Each element needs qnumber, url, groupName and vip. A missing or mistyped key
                // throws JSONException before add runs, so that element is skipped and the loop
                // goes on. Example: three objects where the second lacks url give two rows.
                for (int i=0;i<result.length();i++){
                    QQConcatVO concatVO=new QQConcatVO();
                    try {
                       JSONObject jsonObject= result.getJSONObject(i);
                       concatVO.setQnumber(jsonObject.getString("qnumber"));
                        concatVO.setUrl(jsonObject.getString("url"));
                        concatVO.setGroupName(jsonObject.getString("groupName"));
                        concatVO.setVip(jsonObject.getBoolean("vip"));
                        concatVOS.add(concatVO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // notifyDataSetChanged must run on the main thread, and nothing here fixes which
                // thread calls the callback, so the refresh is posted through runOnUiThread.
                runOnUiThread(()->{
                    adapter.notifyDataSetChanged();
                });
            }

            // Errors and the JSONObject variant do nothing, so the list stays as it was.
            @Override
            public void onErro(String result) {

            }

            @Override
            public void onSuccess(JSONObject result) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void contactQQGroup(String qqGroup) {
        try {
            joinQQGroup(qqGroup);
        } catch (Exception e) {
            YUtils.yUtils.showString("请先安装手机QQ");
        }
    }


    /**
     * Builds an intent with no action, only the key parsed as its data URI. Returns true if
     * startActivity did not throw, false otherwise.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public  class QQConcatAdapter extends RecyclerView.Adapter<QQConcatViewHold>{

        private Context mContext;
        public QQConcatAdapter(Context context){
            this.mContext=context;
        }

        @Override
        public QQConcatViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
            return new QQConcatViewHold(LayoutInflater.from(mContext).inflate(
                    ResouceUtils.getLayout(getApplicationContext(),"item_qqconcat"),parent,false));
        }

        @Override
        public void onBindViewHolder(QQConcatViewHold holder, int position) {
            holder.qqName.setText(concatVOS.get(position).getGroupName());
            holder.qqGroup.setText(concatVOS.get(position).getQnumber());
            // VIP groups get a label. Other groups get empty text, which also clears text left
            // over from a recycled holder.
            holder.vip.setText(concatVOS.get(position).isVip()?"vip群":"");
            holder.join.setOnClickListener(v-> contactQQGroup(concatVOS.get(position).getUrl()));

        }

        @Override
        public int getItemCount() {
            return concatVOS.size();
        }
    }

    public class QQConcatViewHold extends RecyclerView.ViewHolder{

        /**
         * Looks up the row's four text views once per holder, so each bind reuses them.
         */
        public QQConcatViewHold(View itemView) {
            super(itemView);
            qqGroup=(TextView)itemView.findViewById(ResouceUtils.getId(YDialogActivity.this,"qnumber"));
            qqName=(TextView)itemView.findViewById(ResouceUtils.getId(YDialogActivity.this,"qname"));
            vip=(TextView)itemView.findViewById(ResouceUtils.getId(YDialogActivity.this,"vip"));
            join=(TextView) itemView.findViewById(ResouceUtils.getId(YDialogActivity.this,"join"));
        }

        private TextView qqGroup;

        private TextView qqName;

        private TextView vip;

        private TextView join;

    }


}
