/*
 * Shows a chat group's details screen (name, notice, member grid, the user's own in-group name and
 * a location-sharing switch) and lets the user leave or dissolve the group. Network work runs as
 * Runnables posted to a Handler on a private HandlerThread, so fetches, exits and dissolves run
 * one at a time off the UI thread. Each outcome is reported back by sending that same Handler a
 * numbered message, whose case hops to the UI thread to update views or finish. Sub-screens are
 * opened with startActivityForResult, and onActivityResult either refetches the group or patches
 * the shown fields in place. onDestroy stops the worker thread and posts a location-state change
 * if the switch was toggled.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldadex.easemob.chatuidemo.utils.ExpandGridView;
import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.chatgroup.SelectChatGroup;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.myinformation.MyInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊详情页 Activity
 */
public class GroupDetailsActivity extends BaseActivity {
    /**
     * Request codes for the sub-screens opened from here; onActivityResult switches on them, so
     * each must stay distinct from the others and from REQUEST_CODE_EXIT and
     * REQUEST_CODE_EXIT_DELETE.
     */
    public static final int Request_ChangeGroupName_Code = 0x05;
    public static final int Request_ChangeGroupNotice_Code = 0x06;

    public static final int Request_ChangeGroupNickName_Code = 0x07;
    private static final int Request_addMember_Code = 0x03;
    private static final int Request_delMember_Code = 0x04;
    private static final String TAG = "GroupDetailsActivity";
    private static final int REQUEST_CODE_EXIT = 1;
    private static final int REQUEST_CODE_EXIT_DELETE = 2;
    /**
     * Static list shared with the grid adapter, which wraps this same instance; in the shown code
     * it is only cleared and refilled on the UI thread, after which the adapter is notified.
     */
    public static List<AddChatGroupBean> groupMemberLists = new ArrayList<AddChatGroupBean>();
    private Button exitGroupBtn = null;
    private Button breakGroupBtn = null;


    private ProgressDialog progressDialog;
    private GridAdapter adapter;
    private String groupId;
    private String myInGroupNickNameStr;
    private AddChatGroupBean createGroupGroupBean;
    /**
     * Null until the first fetch succeeds; setViewsData, the adapter's getView and the notice
     * handling dereference it, so they run only after message 100 or a later user action.
     */
    private GroupDetails groupDetails;
    /**
     * Passed through to each JsonNet GET call.
     */
    private HttpURLConnection conn = null;
    private ScrollView containerView;
    private TextView groupCountTextView;
    private TextView tvMyInGroupNickName;
    private TextView groupNameTextView;
    private ExpandGridView expandGridView;
    private ProgressBar progressBar;
    private TextView tv_group_member_count;
    private CheckBox cb_group_mylocation_set;
    private TextView groupNoticeTextView;
    private String userId;
    /**
     * Bound to the HandlerThread's looper, so posted Runnables and the handleMessage cases below
     * run on that worker thread, one after another.
     */
    private Handler mHandler;
    HandlerThread thread;
    /**
     * 记录当前异步线程是否还在执行
     */
    private boolean requestGroupDetailsRunning = false;

    /**
     * Set true when the matching Runnable starts; onDestroy checks these flags before removing
     * that Runnable from the queue.
     */
    private boolean exitGroupRunning = false;

    private boolean deleteGroupRunning = false;
    /**
     * 记录此群GridAdapter是否需要重新加载数据,true 重新加载
     */
    boolean isReloadAdapter = false;
    /**
     * True when the current user's uid equals the owner uid from the last fetch; forwarded to the
     * notice editor.
     */
    private boolean groupIsCreate = false;
    /**
     * Starts true and becomes false once a non-empty notice is fetched or saved; decides what
     * changeGroupNotice sends.
     */
    private boolean groupNoticeIsNull = true;
    /**
     * Mirrors the checkbox: true means checked, which corresponds to a server locationState of
     * "0".
     */
    private boolean locationState;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Queued Runnables are removed first and then the looper is quit, so nothing still waiting
        // in the queue starts after the screen closes.
        super.onDestroy();
        if (requestGroupDetailsRunning) {
            mHandler.removeCallbacks(requestGroupDetailsRunnable);
        }
        if (exitGroupRunning) {
            mHandler.removeCallbacks(exitGroupRunnable);
        }
        if (deleteGroupRunning) {
            mHandler.removeCallbacks(deleteGroupRunnable);
        }
        thread.quit();
        SelectChatGroup.setIfGetGroupFromServer(true); // name, members or the group itself may have changed here
        // Sends a change only when the switch differs from what the server reported: server "0"
        // (checked) now unchecked sends "1"; server other than "0", or no details fetched, now
        // checked sends "0"; an unchanged switch sends nothing.
        if ((groupDetails != null) && ("0".equals(groupDetails.getLocationState()))) {
            if (!locationState) {
                locationSwitch("1", groupId);
            }
        } else {
            if (locationState) {
                locationSwitch("0", groupId);
            }
        }
    }

    /**
     * 初始化UI视图
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);

        // The group id comes from the launching Intent and is used in every request URL and extra
        // below.
        groupId = getIntent().getStringExtra("groupId");
        userId = SharedPreferencesUtils.getInstance(this).getValue("uid");
        Log.i(TAG, "groupId" + groupId);
        // The thread must be started before getLooper() is called, otherwise the Handler cannot be
        // built.
        thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 100 fetch succeeded, 200 fetch failed, 300/350 leave
                // succeeded/failed, 400/450 dissolve succeeded/failed; each case posts its view
                // work to the UI thread.
                switch (msg.what) {
                    case 100:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initViews();
                                setViewsData();
                            }
                        });
                        break;
                    case 200:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupDetailsActivity.this, "获取服务器数据，失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 300:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog was shown in onActivityResult before the exit
                                // Runnable was posted, so it exists here; on success the chat
                                // screen, if open, is closed along with this one.
                                progressDialog.dismiss();
                                if (ChatActivity.activityInstance != null) {
                                    ChatActivity.activityInstance.finish();
                                }
                                GroupDetailsActivity.this.finish();
                            }
                        });
                        break;
                    case 350:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Exit_the_group_chat_failure), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 400:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (ChatActivity.activityInstance != null) {
                                    ChatActivity.activityInstance.finish();
                                }
                                GroupDetailsActivity.this.finish();
                            }
                        });
                        break;
                    case 450:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Dissolve_group_chat_tofail), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;

                }
            }
        };
        // First fetch; the views are looked up and filled only once it reports 100.
        mHandler.post(requestGroupDetailsRunnable);
    }

    /**
     * 异步获取服务器数据
     */
    Runnable requestGroupDetailsRunnable = new Runnable() {
        // Fetches the group and its members, parses them into groupDetails and a fresh member
        // list, then hands the list to the UI thread and sends 100; an empty response or a status
        // other than "OK" sends 200.
        @Override
        public void run() {
            requestGroupDetailsRunning = true;
            // Built on the worker thread and copied into the shared list only on the UI thread, so
            // the adapter never sees a half-filled list.
            final List<AddChatGroupBean> newMemberLists = new ArrayList<AddChatGroupBean>();
            String token = SharedPreferencesUtils.getInstance(null).getToken();
            try {
                String requestUrl = "http://203.0.113.10/m/groupchat/getgroupmember/" + token + "/" + groupId;
                String responseStr = JsonNet.getDataByGet(requestUrl, "utf-8", false, conn);
                if (!responseStr.isEmpty()) {
                    JSONObject json = new JSONObject(responseStr);
                    String status = json.optString("status");
                    if ("OK".equals(status)) {
                        String currentUID = SharedPreferencesUtils.getInstance(null).getValue("uid");
                        JSONObject jsonObject = json.getJSONObject("message");
                        groupDetails = new GroupDetails();
                        // The notice text is read from the key as spelled here; any non-empty
                        // value marks the group as having a notice.
                        String description = jsonObject.optString("descscription");
                        groupDetails.setGroupDescription(description);
                        groupDetails.setDesUpdateTime(jsonObject.optString("desUpdateTime"));
                        String ownerIdStr = jsonObject.optString("owner");
                        if (!TextUtils.isEmpty(description)) {
                            groupNoticeIsNull = false;
                        }
                        // Owner check against the stored uid, used later to pass groupIsCreate to
                        // the notice editor.
                        if (currentUID.equals(ownerIdStr)) {
                            groupIsCreate = true;
                        }
                        groupDetails.setGroupOwner(ownerIdStr);
                        groupDetails.setGroupName(jsonObject.optString("gname"));
                        groupDetails.setGroupId(jsonObject.optString("gid"));
                        groupDetails.setLocationState(jsonObject.optString("locationState"));

                        // getJSONArray throws if the key is absent, which lands in the catch below
                        // and sends no message.
                        JSONArray memberArray = jsonObject.getJSONArray("affiliations");
                        if (isReloadAdapter) {
                            newMemberLists.clear();
                            isReloadAdapter = false;
                        }
                        for (int i = 0; i < memberArray.length(); i++) {
                            AddChatGroupBean groupMember = new AddChatGroupBean();
                            JSONObject memberObject = memberArray.getJSONObject(i);
                            String uidStr = memberObject.optString("uid");
                            String nickName = memberObject.optString("nickName");
                            String noteName = memberObject.optString("note");
                            groupMember.setNote(noteName);

                            // For the current user's own entry the display name is the note when
                            // non-empty, else the nickname; e.g. note "" and nickname "Ann" gives
                            // "Ann".
                            if (currentUID.equals(uidStr)) {
                                if (!TextUtils.isEmpty(noteName)) {
                                    myInGroupNickNameStr = noteName;
                                } else {
                                    myInGroupNickNameStr = nickName;
                                }
                            }
                            groupMember.setNickname(nickName);
                            groupMember.setPortraitUrl(memberObject.optString("portraitUrl"));

                            String sourceType = memberObject.optString("sourceType");
                            groupMember.setUid(uidStr);
                            groupMember.setSourceType(sourceType);

                            // Keeps the owner's member entry so changeGroupNotice can pass it
                            // along when a notice exists.
                            if (uidStr.equals(ownerIdStr)) {
                                createGroupGroupBean = groupMember;
                            }
                            newMemberLists.add(groupMember);
                        }

                        // This UI post is queued before message 100 is handled, and 100 posts its
                        // own UI work afterwards, so the list is refilled before setViewsData
                        // builds the adapter on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                groupMemberLists.clear();
                                groupMemberLists.addAll(newMemberLists);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        mHandler.sendEmptyMessage(100);
                    } else {
                        mHandler.sendEmptyMessage(200);
                    }

                } else {
                    mHandler.sendEmptyMessage(200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Runs postExitGroup on the worker thread; any exception it throws is reported as 350, the
     * same code as a rejected or empty reply.
     */
    Runnable exitGroupRunnable = new Runnable() {
        @Override
        public void run() {
            exitGroupRunning = true;
            try {
                postExitGroup();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(350);
            }
        }
    };
    /**
     * Runs postDeleteGroup on the worker thread; an exception is reported as 450, like a failed
     * dissolve reply.
     */
    Runnable deleteGroupRunnable = new Runnable() {
        @Override
        public void run() {
            deleteGroupRunning = true;
            try {
                postDeleteGroup();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(450);
            }
        }
    };


    /**
     * Fills views from groupDetails and the shared member list; it creates a new adapter each
     * time, including after a member add or remove triggers a refetch.
     */
    private void setViewsData() {
        // 显示群成员
        tv_group_member_count.setText("全部群成员（" + groupMemberLists.size() + "）");
        adapter = new GridAdapter(this, R.layout.activity_group_member_grid,
                groupMemberLists);
        expandGridView.setAdapter(adapter);

        // Only the owner sees the dissolve button instead of the leave button.
        if (userId.equals(groupDetails.getGroupOwner())) {
            exitGroupBtn.setVisibility(View.GONE);
            breakGroupBtn.setVisibility(View.VISIBLE);
        }
        groupNameTextView.setText(groupDetails.getGroupName());
        groupNoticeTextView.setText(groupDetails.getGroupDescription());
        containerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        tvMyInGroupNickName.setText(myInGroupNickNameStr);

        // Server "0" maps to a checked switch; setChecked also fires the listener, which sets
        // locationState to the same value.
        if ("0".equals(groupDetails.getLocationState())) {
            locationState = true;
            cb_group_mylocation_set.setChecked(true);
        } else {
            locationState = false;
            cb_group_mylocation_set.setChecked(false);
        }

    }

    /**
     * Looks the views up again on every call; it has to run before setViewsData, which writes into
     * them.
     */
    public void initViews() {
        containerView = (ScrollView) findViewById(R.id.group_details_container);

        tv_group_member_count = (TextView) findViewById(R.id.tv_group_member_count);
        exitGroupBtn = (Button) findViewById(R.id.btn_group_delexit);
        breakGroupBtn = (Button) findViewById(R.id.btn_group_break);
        expandGridView = (ExpandGridView) findViewById(R.id.gv_group_member);
        groupCountTextView = (TextView) findViewById(R.id.group_details_group_name);
        groupNoticeTextView = (TextView) findViewById(R.id.tv_group_notice);
        groupNameTextView = (TextView) findViewById(R.id.tv_group_name);
        progressBar = (ProgressBar) findViewById(R.id.group_details_progressBar);
        tvMyInGroupNickName = (TextView) findViewById(R.id.tv_group_selfmember_nick);
        cb_group_mylocation_set = (CheckBox) findViewById(R.id.cb_group_mylocation_set);
        // Only records the new state; the change is sent to the server from onDestroy.
        cb_group_mylocation_set.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    locationState = true;
                } else {
                    locationState = false;
                }
            }
        });

    }

    /**
     * Creates the dialog once and reuses it, changing only the message, so the 300 to 450 cases
     * can dismiss the same instance.
     */
    @Override
    public void showProgressDialog(String progressStr) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(progressStr);
        progressDialog.show();

    }

    /**
     * 处理各子界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String st2 = getResources().getString(R.string.is_quit_the_group_chat);
        String st3 = getResources().getString(R.string.chatting_is_dissolution);
        // Cancelled or failed sub-screens are ignored, so e.g. closing the confirm dialog without
        // OK neither leaves nor dissolves.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EXIT:  //退出群聊

                    // The dialog is shown before posting so the worker's reply (300/350 or
                    // 400/450) always finds it to dismiss.
                    showProgressDialog(st2);
                    mHandler.post(exitGroupRunnable);
                    break;
                case REQUEST_CODE_EXIT_DELETE: //解散群聊
                    showProgressDialog(st3);
                    mHandler.post(deleteGroupRunnable);
                    break;
                case Request_addMember_Code:  //添加成员
                    // A member change in the editor is reflected by refetching the whole group
                    // rather than editing the list locally.
                    isReloadAdapter = true;
                    mHandler.post(requestGroupDetailsRunnable);
                    break;
                case Request_delMember_Code:  //删除成员
                    isReloadAdapter = true;
                    mHandler.post(requestGroupDetailsRunnable);
                    break;
                case Request_ChangeGroupName_Code: //修改群聊名字
                    String groupNameStr = data.getStringExtra("groupName");
                    // A blank name from the editor leaves the shown name unchanged.
                    if (groupNameStr.length() > 0) {
                        groupNameTextView.setText(groupNameStr);
                    }
                    break;
                case Request_ChangeGroupNotice_Code: //修改群公告
                    String groupNotice = data.getStringExtra("groupNotice");
                    // A non-empty notice updates groupDetails as well as the view, so a later
                    // changeGroupNotice forwards the new text and update time; an empty one clears
                    // the view and marks the notice absent.
                    if (!TextUtils.isEmpty(groupNotice)) {
                        groupNoticeIsNull = false;
                        String groupUpdateTime = data.getStringExtra("groupNoticeUpdateTime");
                        groupDetails.setDesUpdateTime(groupUpdateTime);
                        groupDetails.setGroupDescription(groupNotice);
                        groupNoticeTextView.setText(groupNotice);
                    } else {
                        groupNoticeIsNull = true;
                        groupNoticeTextView.setText("");
                    }
                    break;
                case Request_ChangeGroupNickName_Code: //修改群聊内昵称
                    // Only a non-empty returned name replaces the shown in-group name.
                    if (!TextUtils.isEmpty(data.getStringExtra("groupNoteNameStr"))) {
                        myInGroupNickNameStr = data.getStringExtra("groupNoteNameStr");
                        tvMyInGroupNickName.setText(myInGroupNickNameStr);
                    }
                    SharedPreferencesUtils.getInstance(null).getValue("uid");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts a member change for the current user with changeType "1" and reports 300 on status
     * "OK", otherwise 350; network and JSON errors propagate to exitGroupRunnable.
     */
    private void postExitGroup() throws Exception {
        Map<String, String> postMaps = new LinkedHashMap<String, String>();
        String token = SharedPreferencesUtils.getInstance(null).getToken();
        postMaps.put("token", token);
        postMaps.put("gid", groupId);
        postMaps.put("changeType", "1");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> postAffiliationsMaps = new LinkedHashMap<String, String>();
        postAffiliationsMaps.put("uid", SharedPreferencesUtils.getInstance(null).getValue("uid"));
        postAffiliationsMaps.put("sourceType", "0");
        list.add(postAffiliationsMaps);
        Gson gson = new Gson();
        // Gson turns the one-entry list into a JSON array string such as
        // [{"uid":"<uid>","sourceType":"0"}], sent as a single form field.
        postMaps.put("affiliations", gson.toJson(list));
        String requestUrl = "http://203.0.113.10/m/groupchat/changegroupmembernew";
        String reponseStr = JsonNet.getDataByPost(requestUrl, postMaps, "utf-8", false);
        if (!reponseStr.isEmpty()) {
            String status = new JSONObject(reponseStr).optString("status");
            if ("OK".equals(status)) {
                mHandler.sendEmptyMessage(300);
            } else {
                mHandler.sendEmptyMessage(350);
            }
        } else {
            mHandler.sendEmptyMessage(350);
        }
    }

    /**
     * Asks the server to dissolve the group with token and group id in the path, reporting 400 on
     * status "OK" and 450 on an empty or other reply.
     */
    private void postDeleteGroup() throws Exception {

        String token = SharedPreferencesUtils.getInstance(null).getToken();
        String requestUrl = "http://203.0.113.10/m/groupchat/dissolvegroupnew/" + token + "/" + groupId;
        String reponseStr = JsonNet.getDataByGet(requestUrl, "utf-8", false, conn);
        if (!reponseStr.isEmpty()) {
            String status = new JSONObject(reponseStr).optString("status");
            if ("OK".equals(status)) {
                mHandler.sendEmptyMessage(400);
            } else {
                mHandler.sendEmptyMessage(450);
            }
        } else {
            mHandler.sendEmptyMessage(450);
        }
    }

    /**
     * group member gridview adapter
     */
    private class GridAdapter extends ArrayAdapter<AddChatGroupBean> {

        /**
         * Layout resource inflated for each grid cell.
         */
        private int res;
        private List<AddChatGroupBean> memberLists;

        /**
         * Keeps a reference to the same list passed to ArrayAdapter, so memberLists.get(position)
         * and getItem(position) read the same entries.
         */
        public GridAdapter(Context context, int textViewResourceId,
                           List<AddChatGroupBean> objects) {
            super(context, textViewResourceId, objects);
            memberLists = objects;
            res = textViewResourceId;
        }

        /**
         * Renders member cells, then an add tile, then a remove tile; the two extra positions lie
         * past the list, so they never call getItem.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells cache their child views in a ViewHolder tag; recycled cells reuse it
            // instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(res, null);
                holder.contentView = (View) convertView.findViewById(R.id.button_avatar);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With 3 members getCount is 5: positions 0 to 2 are members, 3 is the add tile and 4
            // is the remove tile.
            if (position == getCount() - 1) {
                // 最后一个item，减人图标，仅群主可见
                if (!userId.equals(groupDetails.getGroupOwner())) {

                    // For non-owners the remove tile is hidden entirely, leaving an empty grid
                    // slot.
                    holder.contentView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);

                } else {
                    holder.contentView.setVisibility(View.VISIBLE);

                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText("");
                    holder.imageView
                            .setImageResource(R.drawable.group_details_minus_btn);
                    // Opens the member editor in remove mode with the owner id; its OK result
                    // triggers a refetch through Request_delMember_Code.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(GroupDetailsActivity.this,
                                    GroupDetailsMemberEditActivity.class);
                            intent.putExtra("addflag", false);
                            intent.putExtra("gid", groupId);
                            intent.putExtra("gOwnerId", groupDetails.getGroupOwner());
                            startActivityForResult(intent, Request_delMember_Code);

                        }
                    });

                }
            } else if (position == getCount() - 2) {

                // 倒数第二个item，添加群成员图标
                holder.imageView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText("");
                // Any member can add: the editor opens in add mode and its OK result refetches the
                // group.
                holder.imageView.setImageResource(R.drawable.group_details_plus_btn);
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(GroupDetailsActivity.this,
                                GroupDetailsMemberEditActivity.class);
                        intent.putExtra("addflag", true);
                        intent.putExtra("gid", groupId);

                        startActivityForResult(intent, Request_addMember_Code);

                    }
                });

            } else { // 普通item，显示群成员

                holder.imageView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                // Safe only on this branch, where position is below the member count.
                final AddChatGroupBean groupMember = getItem(position);
                String noteNameStr = groupMember.getNote();
                // Members with sourceType "0" show their note, falling back to the nickname when
                // the note is empty; other source types always show the note.
                if (groupMember.getSourceType().equals("0")) {
                    if (!TextUtils.isEmpty(noteNameStr)) {
                        holder.textView.setText(groupMember.getNote());
                    } else {
                        holder.textView.setText(groupMember.getNickname());
                    }
                } else {
                    holder.textView.setText(groupMember.getNote());
                }
                Bitmap bitmap = null;
                // The helper receives the ImageView as well as returning a bitmap, which is set
                // straight away.
                bitmap = ImageUtil.getImageFromLocalFirst(memberLists.get(position)
                        .getPortraitUrl(), GroupDetailsActivity.this, false, holder.imageView);

                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setClickable(false);
                // Tapping yourself opens your own profile; tapping another member opens a friend
                // profile only for sourceType "0", and other members do nothing.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupMember.getUid().equals(SharedPreferencesUtils.getInstance(null).getUid())) {
                            Intent intent_myinfo = new Intent(GroupDetailsActivity.this, MyInformation.class);
                            startActivity(intent_myinfo);
                        } else if ("0".equals(groupMember.getSourceType())) {
                            MyFriendInformation.startActivity(GroupDetailsActivity.this, groupMember.getUid(), groupMember.getFriendid(), null);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Two extra slots for the add and remove tiles; the remove slot is still counted for
         * non-owners, just hidden.
         */
        @Override
        public int getCount() {
            return super.getCount() + 2;
        }


    }

    /**
     * Per-cell cache of the views looked up in getView.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
        View contentView;
    }

    /**
     * Opens the confirm dialog; only an OK result starts the leave request in onActivityResult.
     */
    public void exitGroup(View view) {
        startActivityForResult(new Intent(this, ExitGroupDialog.class), REQUEST_CODE_EXIT);
    }

    /**
     * Same confirm dialog with a dissolve warning text; OK leads to the dissolve request.
     */
    public void exitDeleteGroup(View view) {
        startActivityForResult(new Intent(this, ExitGroupDialog.class)
                .putExtra("deleteToast", getString(R.string.dissolution_group_hint)), REQUEST_CODE_EXIT_DELETE);
    }

    public void backPre(View v) {
        finish();
    }

    /**
     * Passes the current in-group name so the editor can show it; the result comes back under
     * Request_ChangeGroupNickName_Code.
     */
    public void changeNickName(View v) {
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsChangeNickNameActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ingroupnickname", myInGroupNickNameStr);
        startActivityForResult(intent, Request_ChangeGroupNickName_Code);
    }

    /**
     * Sends the name currently shown, which may already reflect an earlier edit on this screen.
     */
    public void changeGroupName(View v) {
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsChangeGroupNameActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupNameTextView.getText().toString());
        startActivityForResult(intent, Request_ChangeGroupName_Code);
    }


    /**
     * 跳转到修改群公告界面
     */
    public void changeGroupNotice(View v) {
        // The editor's result is handled under Request_ChangeGroupNotice_Code, which updates the
        // notice view and groupDetails.
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsChangeNoticeActivity.class);
        intent.putExtra("groupId", groupId);
        // The extra is added only for the owner, so a non-owner's Intent simply lacks it.
        if (groupIsCreate) {
            intent.putExtra("groupIsCreate", groupIsCreate);
        }
        // When a notice exists, the owner's entry, the last update time (if any) and the shown
        // notice text are attached; otherwise only the absence flag is sent.
        if (groupNoticeIsNull) {
        } else {
            intent.putExtra("createGroupGroupBean", createGroupGroupBean);
            String noteUpdateTimeStr = groupDetails.getDesUpdateTime();
            if (!TextUtils.isEmpty(noteUpdateTimeStr)) {
                intent.putExtra("noteUpdateTime", noteUpdateTimeStr);
            }
            String noticeStr = groupNoticeTextView.getText().toString();
            intent.putExtra("groupNotice", noticeStr);
        }
        intent.putExtra("groupNoticeIsNull", groupNoticeIsNull);
        startActivityForResult(intent, Request_ChangeGroupNotice_Code);

    }

    /**
     * Fire-and-forget update of this member's location state for group fid; it does nothing
     * without a network, and the reply is ignored.
     */
    private void locationSwitch(final String locationState, final String fid) {
        if (PublicMethodUtils.isNetworkAvalible(this)) {
            final Map<String, String> params = new HashMap<>();
            // The token is read here with getValue("token"), while the other requests use
            // getToken().
            String token = SharedPreferencesUtils.getInstance(null).getValue("token");
            params.put("token", token);
            // A plain Thread is used rather than mHandler, because onDestroy calls this after the
            // HandlerThread has been quit.
            new Thread() {
                @Override
                public void run() {
                    try {
                        params.put("locationState", locationState);
                        params.put("gid", fid);
                        JsonNet.getDataByPost("http://203.0.113.10/m/groupchat/changememberinfo", params, "utf-8", false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

}
