/*
 * Shows a paged list of games fetched from Api. Each row shows an icon loaded by Glide and has a
 * button that opens the game's download URL. Header buttons start other activities or show a
 * notice. Each page is appended to gameVOS on rootView's thread, and SYRecyclerView's bottom
 * callback asks for the next page. All listeners and the first request are set up only when
 * rootView is first inflated, so a recreated view keeps its list without reloading.
 */
package com.lanrenia.sdk.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrenia.sdk.activity.SYShareActivity;
import com.lanrenia.sdk.activity.YDialogActivity;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.utils.YUtils;
import com.lanrenia.sdk.view.SYRecyclerView;
import com.lanrenia.sdk.vo.GameVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    private ImageView iv_qq;
    private ImageView iv_gzh;
    private ImageView iv_gl;
    private SYRecyclerView recyclerView;
    private View rootView;
    /**
     * Passed to GameAdapter as its mData. Pages are appended and the list is never cleared, so it
     * grows with each page loaded.
     */
    private List<GameVO> gameVOS = new ArrayList<>();
    /**
     * The page requested last. Page 1 loads first, and each bottom callback increments this
     * before requesting, giving pages 2, 3 and so on; a failed page takes it back.
     */
    private Long currentPage = 1L;
    GameAdapter adapter;
    TextView share;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // All setup, including initData and the first request, runs only on first inflation; later
        // calls just return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(ResouceUtils.getLayout(container.getContext(), "ys_fragment_main"), container, false);
            recyclerView = rootView.findViewById(ResouceUtils.getId(container.getContext(), "recyclerview"));
            share=rootView.findViewById(ResouceUtils.getId(container.getContext(), "share"));
            iv_qq = rootView.findViewById(ResouceUtils.getId(container.getContext(), "iv_qq"));
            iv_gzh = rootView.findViewById(ResouceUtils.getId(container.getContext(), "iv_gzh"));
            iv_gl = rootView.findViewById(ResouceUtils.getId(container.getContext(), "iv_gl"));
            // Shows a fixed notice instead of opening anything.
            iv_gl.setOnClickListener(view -> {
                YUtils.yUtils.showString("暂未开放");
            });
            iv_gzh.setOnClickListener(view -> {
                startActivity(new Intent(rootView.getContext(), SYShareActivity.class));
            });
            iv_qq.setOnClickListener(view -> {
                startActivity(new Intent(rootView.getContext(), YDialogActivity.class));
            });
            initData();
        }
        return rootView;
    }

    /**
     * The adapter and layout manager are set before the first getData, so the reply's notify has
     * an adapter to refresh. The adapter holds gameVOS itself, so appending to that list and then
     * notifying is enough.
     */
    private void initData() {
        adapter = new GameAdapter(gameVOS);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnBottomCallback(() -> {
            System.out.println("1111111111111111111111");
            currentPage++;
            getData();
        });
        share.setOnClickListener(v->{
            YUtils.yUtils.showString("静请期待");
        });
        getData();
    }

    /**
     * Requests currentPage. On success, it builds one GameVO per array element on rootView's
     * thread, appends them to gameVOS, then notifies once. An element missing any field it reads
     * throws and is skipped. For example, a page of 10 with one bad row adds 9 rows.
     */
    private void getData() {
        Api.queryGameList(currentPage, new YApiCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                GameVO gameVO = new GameVO();
                                gameVO.setGameId(jsonObject.getLong("gameId"));
                                gameVO.setTitle(jsonObject.getString("title"));
                                gameVO.setDescription(jsonObject.getString("description"));
                                gameVO.setBg(jsonObject.getString("bg"));
                                gameVO.setDownUrl(jsonObject.getString("downUrl"));
                                gameVO.setSamllIcon(jsonObject.getString("samllIcon"));
                                gameVO.setCreateTime(jsonObject.getString("createTime"));
                                // The object is added only after every field is read, so a partly
                                // filled GameVO never reaches the list.
                                gameVOS.add(gameVO);
                            } catch (Exception e) {

                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onErro(String msg) {
                // The failed page is asked for again the next time the bottom is reached.
                rootView.post(() -> currentPage--);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Counts rows from mData but binds from gameVOS. These are the same list, because initData
     * passes gameVOS in.
     */
    public class GameAdapter extends RecyclerView.Adapter<GameViewHold> {

        List<GameVO> mData;

        public GameAdapter(List<GameVO> mData) {
            this.mData = mData;
        }

        @NonNull
        @Override
        public GameViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(ResouceUtils.getLayout(parent.getContext(), "ys_item_game"), parent, false);
            return new GameViewHold(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull GameViewHold holder, int position) {
            // The click opens the row's downUrl with an ACTION_VIEW intent, using the position
            // captured when the row was bound.
            holder.ivButton.setOnClickListener(v -> {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(gameVOS.get(position).getDownUrl()));
                startActivity(intent);
            });
            holder.title.setText(gameVOS.get(position).getTitle());
            holder.description.setText(gameVOS.get(position).getDescription());
            // Glide is tied to this fragment, so its loads follow the fragment's lifecycle.
            Glide.with(MainFragment.this).load(gameVOS.get(position).getSamllIcon()).into(holder.icon);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Keeps the item view and looks up its icon, title, description and download button once per
     * holder.
     */
    public class GameViewHold extends RecyclerView.ViewHolder {
        private View rootItem;
        private ImageView icon;
        private TextView title;
        private TextView description;
        private ImageView ivButton;

        public GameViewHold(@NonNull View itemView) {
            super(itemView);
            this.rootItem = itemView;
            icon = this.rootItem.findViewById(ResouceUtils.getId(itemView.getContext(), "icon"));
            title = this.rootItem.findViewById(ResouceUtils.getId(itemView.getContext(), "title"));
            description = this.rootItem.findViewById(ResouceUtils.getId(itemView.getContext(), "description"));
            ivButton = this.rootItem.findViewById(ResouceUtils.getId(itemView.getContext(), "btn_down"));

        }
    }
}
