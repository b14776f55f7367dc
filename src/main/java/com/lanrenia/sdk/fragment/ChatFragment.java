/*
 * Shows a chat between the user and an admin side, fetches the whole history from the server every
 * five seconds, and lets the user send text or pick and upload an image. Fetched messages are
 * rebuilt into msgs, one list that mixes MSGVO messages with String time labels added by addMsg.
 * The adapter picks left, right or centre rows from that mix. Sent messages go to the server
 * through Api and are appended locally at once, and the next poll replaces the list with the
 * server's copy. Polling runs through handler and is cancelled in onDestroy.
 */
package com.lanrenia.sdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.FileUtil;
import com.lanrenia.sdk.utils.ResouceUtils;
import com.lanrenia.sdk.vo.MSGVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Holds MSGVO items and String time labels in display order, and getItemViewType tells them
     * apart by type, so no other type may be added. Every change happens on the UI thread, inside
     * click handlers or posted runnables.
     */
    List msgs = new ArrayList();

    /**
     * Parses and formats the full sendTime strings used by the server and by locally created
     * messages.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Text for time-separator labels; seconds are dropped, so a send time ending in 10:05:42 shows
     * as 10:05.
     */
    SimpleDateFormat labelFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private EditText input;

    private ImageView imgChoose;

    private Button syBtnSend;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(
                ResouceUtils.getLayout(inflater.getContext(), "ys_fragment_chat"),
                container,
                false
        );
        recyclerView = root.findViewById(ResouceUtils.getId(inflater.getContext(), "chat_rlv"));
        input = root.findViewById(ResouceUtils.getId(inflater.getContext(), "send_text"));
        imgChoose = root.findViewById(ResouceUtils.getId(inflater.getContext(), "sy_img_choose"));
        syBtnSend = root.findViewById(ResouceUtils.getId(inflater.getContext(), "sy_btn_send"));

        // setClick creates the adapter, so it must run before queryAllMsg, whose callback calls
        // adapter methods.
        setClick();
        queryAllMsg();

        return root;
    }

    /**
     * Wires the image picker and the send button, and attaches the adapter to the list with a
     * vertical layout.
     */
    public void setClick() {
        imgChoose.setOnClickListener(v -> {
            chooseImage();
        });
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        syBtnSend.setOnClickListener(v -> {
            // Empty input shows a toast and sends nothing; text made only of spaces still goes
            // through.
            if (input.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_LONG).show();
                return;
            }
            // The message goes to the server and is shown locally right away, without waiting for
            // the reply. It is appended directly rather than through addMsg, so no time label is
            // added until the next poll rebuilds the list.
            sendMsg(1, input.getText().toString());
            MSGVO msgvo = new MSGVO();
            msgvo.setAdminSend(false);
            msgvo.setMsg(input.getText().toString());
            msgvo.setType(1);
            msgvo.setSendTime(simpleDateFormat.format(new Date()));
            msgs.add(msgvo);
            adapter.notifyItemInserted(msgs.size() - 1);
            recyclerView.scrollToPosition(msgs.size() - 1);
            input.getText().clear();
        });

    }


    /**
     * Fetches the whole history and replaces msgs with it. A successful array reply schedules the
     * next fetch five seconds later through handler, which forms the polling loop. An error reply
     * schedules nothing, so polling stops until queryAllMsg is called again.
     */
    public void queryAllMsg() {
        Api.queryAllMsg(new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                // The list is rebuilt on the UI thread, where the adapter reads it. Once the view
                // has left its window, the post never runs and the polling ends.
                recyclerView.post(() -> {
                    // The list is cleared and refilled through addMsg, so time labels are worked
                    // out again from scratch on each poll.
                    msgs.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MSGVO msgvo = new MSGVO();
                        // An item that lacks a field or has the wrong type is skipped, and the
                        // rest of the array is still added.
                        try {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            msgvo.setId(jsonObject.getInt("id"));
                            msgvo.setMsg(jsonObject.getString("msg"));
                            msgvo.setSendTime(jsonObject.getString("sendTime"));
                            msgvo.setType(jsonObject.getInt("type"));
                            msgvo.setAdminSend(jsonObject.getBoolean("adminSend"));
                            addMsg(msgvo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (msgs.size() != 0) {
                        recyclerView.scrollToPosition(msgs.size() - 1);
                    }
                    // The what value 1 is not checked by handleMessage; any message runs
                    // queryAllMsg again.
                    handler.sendEmptyMessageDelayed(1, 5000);
                });
            }

            @Override
            public void onErro(String errMsg) {

            }
        });

    }

    /**
     * Type 1 is text and type 2 an uploaded image reference, matching how the adapter shows msg.
     * Toasts are shown through recyclerView.post, so they run on the UI thread whatever thread the
     * callback uses.
     */
    public void sendMsg(int type, String msg) {
        Api.sendMsg(type, msg, new YApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {


            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(recyclerView.getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onErro(String errMsg) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(recyclerView.getContext(), errMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Appends msgvo, first adding a time label when it is the first message or when it comes more
     * than five minutes after the last one. Example: a previous time of 10:00:00 and a new one of
     * 10:05:01 give a gap of 301000 ms, which is above 300000, so a 10:05 label goes in; a new
     * time of exactly 10:05:00 gives 300000 and no label.
     */
    public void addMsg(MSGVO msgvo) {
        MSGVO before = null;
        // before stays null when the list is empty or its last item is a label.
        if (msgs.size() != 0 && msgs.get(msgs.size() - 1) instanceof MSGVO) {
            before = (MSGVO) msgs.get(msgs.size() - 1);
        }
        if (before == null) {
            // If the first message's time cannot be parsed, the label is skipped and the message
            // is still added.
            try {
                msgs.add(labelFormat.format(simpleDateFormat.parse(msgvo.getSendTime())));
            } catch (ParseException e) {
            }
        } else {
            Date beforeTime;
            // If either time cannot be parsed, no label is added and the message is still
            // appended.
            try {
                beforeTime = simpleDateFormat.parse(before.getSendTime());
                Date sendTime = simpleDateFormat.parse(msgvo.getSendTime());
                long gap = sendTime.getTime() - beforeTime.getTime();
                if (gap > 1000 * 60 * 5) {
                    msgs.add(labelFormat.format(simpleDateFormat.parse(msgvo.getSendTime())));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        msgs.add(msgvo);
    }

    /**
     * Maps view types 0, 1 and 2 to admin messages, user messages and time labels, each with its
     * own holder.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new LeftMsgHold(parent);
            } else if (viewType == 1) {
                return new RightMsgHold(parent);
            } else {
                return new CenterMsgHold(parent);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);
            if (viewType == 0) {
                LeftMsgHold hold = (LeftMsgHold) holder;
                MSGVO msg = (MSGVO) msgs.get(position);
                // Type 1 shows text; any other type treats msg as an image source and loads it
                // with Glide, hiding the text view.
                if (msg.getType() == 1) {
                    hold.tvContent.setVisibility(View.VISIBLE);
                    hold.ivContent.setVisibility(View.GONE);
                    hold.tvContent.setText(msg.getMsg());
                } else {
                    hold.ivContent.setVisibility(View.VISIBLE);
                    Glide.with(ChatFragment.this).load(msg.getMsg()).into(hold.ivContent);
                    hold.tvContent.setVisibility(View.GONE);
                }
            } else if (viewType == 1) {
                RightMsgHold hold = (RightMsgHold) holder;
                MSGVO msg = (MSGVO) msgs.get(position);
                if (msg.getType() == 1) {
                    hold.tvContent.setVisibility(View.VISIBLE);
                    hold.ivContent.setVisibility(View.GONE);
                    hold.tvContent.setText(msg.getMsg());
                } else {
                    hold.ivContent.setVisibility(View.VISIBLE);
                    Glide.with(ChatFragment.this).load(msg.getMsg()).into(hold.ivContent);
                    hold.tvContent.setVisibility(View.GONE);
                }
            } else {
                CenterMsgHold hold = (CenterMsgHold) holder;
                // Label rows hold the formatted String itself, not a MSGVO.
                hold.tip.setText((String) msgs.get(position));
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Labels are type 2; messages are 0 when adminSend is true and 1 otherwise.
            if (msgs.get(position) instanceof String) {
                return 2;
            } else
                return ((MSGVO) msgs.get(position)).isAdminSend() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return msgs.size();
        }
    }

    /**
     * Row for the user's own messages; LeftMsgHold is built the same way from item_left_msg.
     */
    public class RightMsgHold extends RecyclerView.ViewHolder {

        private TextView tvContent;
        private ImageView ivContent;

        public RightMsgHold(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResouceUtils.getLayout(parent.getContext(), "item_right_msg"), parent, false));
            tvContent = itemView.findViewById(ResouceUtils.getId(itemView.getContext(), "content"));
            ivContent = itemView.findViewById(ResouceUtils.getId(itemView.getContext(), "img_content"));
        }
    }


    public class LeftMsgHold extends RecyclerView.ViewHolder {

        private TextView tvContent;
        private ImageView ivContent;

        public LeftMsgHold(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResouceUtils.getLayout(parent.getContext(), "item_left_msg"), parent, false));
            tvContent = itemView.findViewById(ResouceUtils.getId(itemView.getContext(), "content"));
            ivContent = itemView.findViewById(ResouceUtils.getId(itemView.getContext(), "img_content"));
        }
    }

    /**
     * Row for a time label; only tip is looked up.
     */
    public class CenterMsgHold extends RecyclerView.ViewHolder {

        private TextView tip;
        private ImageView ivContent;

        public CenterMsgHold(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResouceUtils.getLayout(parent.getContext(), "item_center_msg"), parent, false));
            tip = itemView.findViewById(ResouceUtils.getId(itemView.getContext(), "tip"));
        }
    }

    /**
     * Opens the gallery picker if write-storage permission is granted; otherwise asks for it with
     * request code 1001, and onRequestPermissionsResult goes on from there.
     */
    public void chooseImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {//判断是否有写入SD卡的权限
            openCategory();
        } else {
            Toast.makeText(getActivity(), "上传文件需要权限", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Request code 1002 is what onActivityResult matches to handle the picked image.
     */
    public void openCategory() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1002);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // The picked image's file path is uploaded first; only after a reply with code 200 is
            // the returned data string sent as a type 2 message.
            Api.uploadFile(FileUtil.getFilePathByUri(getActivity(), uri), new YApiCallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                // The reply arrives as a raw JSON string: code 200 means data holds the stored
                // image reference, and any other code shows the message field in a toast.
                @Override
                public void onSuccess(String reply) {
                    // A reply that is not JSON, or that lacks code or data, is only logged and
                    // nothing is shown.
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        if (jsonObject.getInt("code") == 200) {
                            sendMsg(2, jsonObject.getString("data"));
                            MSGVO msg = new MSGVO();
                            msg.setMsg(jsonObject.getString("data"));
                            msg.setType(2);
                            msg.setAdminSend(false);
                            msg.setSendTime(simpleDateFormat.format(new Date()));
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // addMsg may also add a time label, so one or two rows are
                                    // reported. Example: start 10 with a label added leaves 12
                                    // items, so rows 10 and 11 are inserted.
                                    int start = msgs.size();
                                    addMsg(msg);
                                    adapter.notifyItemRangeInserted(start, msgs.size() - start);
                                    recyclerView.scrollToPosition(msgs.size() - 1);
                                }
                            });

                        } else {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(recyclerView.getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErro(String errMsg) {
                    recyclerView.post(() -> Toast.makeText(recyclerView.getContext(), errMsg, Toast.LENGTH_LONG).show());
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code is not checked, so any granted first permission opens the picker.
            openCategory();
        } else {
            Toast.makeText(getActivity(), "上传文件需要权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending poll so handler does not call queryAllMsg after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * fragment. Each message triggers one fetch, and a successful fetch schedules the next.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            queryAllMsg();
        }
    };
}
