/*
 * Shows the user's friends as an alphabetised, checkable list and posts a location share for one
 * device to the checked friends. onCreate reads the device id and the caller's uid from the
 * launching Intent, builds the views, then initData fetches friends on a worker thread and hands
 * the JSON to the handler as code 100, which puts the parsed list into the adapter. Row clicks and
 * the select-all box change each bean's select flag and then call initselect, which rebuilds the
 * comma-joined friend ids in toUid. The confirm button calls sendFriend, whose reply comes back as
 * code 101; a failed request from either thread sends code 200.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.CharacterParser;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PinyinComparator;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles row clicks and the confirm button itself; the back arrow, side bar and select-all box
 * get their own anonymous listeners.
 */
public class QuickShare extends BaseActivity implements AdapterView.OnItemClickListener,
        android.view.View.OnClickListener {
    private CheckBox check_select_all;
    private ListView listView_friend;
    /**
     * Starts empty so the adapter gets a non-null list; the handler later replaces it with the
     * parsed friends and passes the same object to the adapter, so a select flag changed here is
     * what getView draws.
     */
    private List<MyFriendBean> list;
    private Button share_ok;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView textView_title;
    View v;
    private FrameLayout mFrameLayout;
    private SelectFriendAdapter mSelectFriendAdapter;
    /**
     * Nicknames of the checked friends, rebuilt by initselect; only its size is compared with the
     * list to decide the select-all box.
     */
    private List<String> data;
    private String token;
    private String me_uid_str; // 自己uid
    private String mDeviceId;
    /**
     * Comma-separated fids of the checked friends, built by initselect and posted as "toUid" by
     * sendFriend; null until the first selection change.
     */
    private String toUid;// 要分享给的使用者的id
    /**
     * Set by onItemClick just before it unchecks select-all, so the box's listener knows the
     * uncheck came from a single row and returns without clearing every other selection.
     */
    private boolean isSingleunChecked;

    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
            .getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friend);

        list = new ArrayList<MyFriendBean>();
        data = new ArrayList<String>();

        Intent intent = getIntent();
        // Both extras go unchanged into the share request; their absence is not checked here.
        mDeviceId = intent.getStringExtra("deviceId");// 得到指定设备的id
        me_uid_str = intent.getStringExtra("me_uid_str");// 登录的id

        initView();

        // Runs after initView because the handler writes into the adapter and frame layout that
        // initView creates.
        initData();

    }

    private void initView() {
        mFrameLayout = (FrameLayout) findViewById(R.id.layout2);
        listView_friend = (ListView) findViewById(R.id.listView_friend);

        mSelectFriendAdapter = new SelectFriendAdapter(QuickShare.this, list);
        listView_friend.setAdapter(mSelectFriendAdapter);
        listView_friend.setOnItemClickListener(this);

        check_select_all = (CheckBox) findViewById(R.id.check_select_all);
        share_ok = (Button) findViewById(R.id.share_ok);
        share_ok.setOnClickListener(this);

        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        sideBar = (SideBar) findViewById(R.id.sidrbar);

        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText("给好友位置");

        findViewById(R.id.imageView_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mSelectFriendAdapter.getPositionForSection(s
                        .charAt(0));
                // The side bar letter is matched against each row's uppercased first sort letter;
                // -1 means no friend starts with it, so the list is not scrolled.
                if (position != -1) {
                    listView_friend.setSelection(position);
                }

            }
        });

        check_select_all
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // CompoundButton calls this only when the checked state really changes, so
                        // the setChecked inside initselect does not loop back endlessly.
                        if (isChecked) {
                            // 全选
                            if (list != null && list.size() > 0) {
                                for (MyFriendBean bean : list) {
                                    bean.select = true;
                                }
                            }
                        } else {
                            // 全部不选中
                            if (isSingleunChecked) {// 单独选择取消的条目
                                // 说明是因为单独选择条目而被反选中,则不改变任何状态
                                isSingleunChecked = false;
                                // Returning here also skips initselect, which onItemClick already
                                // runs itself.
                                return;
                            } else {
                                for (MyFriendBean bean : list) {
                                    bean.select = false;
                                }
                            }
                        }
                        // adddate hands back the same list; notifyDataSetChanged makes every
                        // visible row redraw its checkbox from bean.select.
                        mSelectFriendAdapter.adddate(list);
                        mSelectFriendAdapter.notifyDataSetChanged();

                        initselect();
                    }

                });

    }

    /**
     * The worker thread posts the saved token with "query"=1 and "sorting"=nickname; the response
     * text reaches the handler as what 100 and any exception as what 200, and the progress dialog
     * is dismissed on both paths before the message is sent.
     */
    private void initData() {
        showProgressDialog(null);
        final Map<String, String> params = new HashMap<String, String>();
        token = sharedPreferencesUtils.getValue("token");
        params.put("token", token);// 获得token
        params.put("query", "1");// 模糊查询
        params.put("sorting", "nickname");// nickname 按昵称
        new Thread() { // 好友列表接口
            @Override
            public void run() {
                try {

                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/friends/search/", params, "utf-8", false, conn);
                    Log.i("wk", "dataByPost = " + dataByPost);
                    Message message = handler.obtainMessage(100, dataByPost);

                    // 关闭提示
                    dismissProgressDialog();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage(200);

                    // 关闭提示
                    dismissProgressDialog();
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * Counts failure messages; the toast fires only when the count reaches 1 and the count is then
     * bumped again, so only the first failure shows it, e.g. a second failure moves it from 2 to 3
     * silently.
     */
    private int toast_200 = 0;
    private Handler handler = new Handler() {
        private String status;

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    toast_200++;
                    if (toast_200 == 1) {
                        Log.i("error200", "QuickShare");
                        ToastUtil.toast(QuickShare.this, "请检查网络");
                        toast_200++;
                    }
                    break;
                case 100:
                    String data = (String) msg.obj;
                    if (data != null) {
                        // The parsed list replaces the field, so onItemClick and initselect
                        // afterwards read the same list the adapter draws.
                        list = JsonUtils.getFriendList(data);
                        if ((list != null) && (list.size() > 0)) {// 请求成功
                            ToastUtil.toast(QuickShare.this, "查询好友列表成功");
                            mSelectFriendAdapter.adddate(list);
                            mSelectFriendAdapter.notifyDataSetChanged();

                        } else {
                            // A null or empty parse hides the list frame and shows the empty view
                            // instead.
                            if (QuickShare.this != null) {
                                mFrameLayout.setVisibility(View.GONE);
                                v = (View) findViewById(R.id.empty);
                                v.setVisibility(View.VISIBLE);
                                ToastUtil.toast(QuickShare.this, "没有好友对象");
                            }
                        }
                    } else {
                        ToastUtil.toast(QuickShare.this, "查询好友列表失败");
                    }
                    break;

                case 101: // 分享位置的结果
                    String data1 = (String) msg.obj;
                    if (data1 != null) {
                        // Only a parsed status equal to "OK" counts as success and closes the
                        // screen; a null response text shows no toast at all.
                        status = JsonUtils.getQuickShare(data1);
                        if (status != null && status.equals("OK")) {
                            ToastUtil.toast(QuickShare.this, "分享成功");
                            finish();
                        } else {
                            ToastUtil.toast(QuickShare.this, "分享失败");
                        }

                    }
                    break;

            }
        }

        ;
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's checkbox is set directly so the change shows at once, while the bean keeps the
        // state for when the row is recycled.
        CheckBox cb = (CheckBox) view.findViewById(R.id.check_select);
        MyFriendBean bean = list.get(position);
        if (bean.getSelect()) {// 此时应该执行取消选择
            bean.setSelect(false);
            cb.setChecked(false);
            // Unchecking the box fires its listener only when it is currently checked, so the flag
            // is set only in that case and is consumed by that listener call.
            if (check_select_all.isChecked()) {
                isSingleunChecked = true;
                check_select_all.setChecked(false);
            }

        } else {// 此时应该执行选择
            bean.setSelect(true);
            cb.setChecked(true);
        }
        initselect();
    }

    /**
     * SectionIndexer where a section is the char code of a first sort letter; getSections returns
     * null, so no section array exists.
     */
    class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {

        private List<MyFriendBean> list;
        List<Boolean> mChecked;

        public SelectFriendAdapter(QuickShare quickShare, List<MyFriendBean> list) {
            this.list = list;
            mChecked = new ArrayList<Boolean>();
            for (int i = 0; i < list.size(); i++) {
                mChecked.add(false);
            }
        }

        /**
         * Swaps the list reference rather than copying, so changes made through the caller's
         * reference show up here.
         */
        public void adddate(List<MyFriendBean> list) {// 给适配器添加数据集
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyFriendBean bean = list.get(position);
            ViewHolder holder = null;
            // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
            // reuses that holder, so every field below must be set again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QuickShare.this).inflate(
                        R.layout.item_list_myfriend, null);
                holder.friendpicture = (ImageView) convertView
                        .findViewById(R.id.friendpicture);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                // 分组字母
                holder.tvLetter = (TextView) convertView
                        .findViewById(R.id.catalog);
                // 复选框
                holder.check_select = (CheckBox) convertView
                        .findViewById(R.id.check_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 得到字母对应的ascii码
            int section = getSectionForPosition(position);

            // The letter header shows only on the first row of its group. For sort letters A, A,
            // B: row 0 maps to 'A', whose first row is 0, so it shows; row 1 also maps to 0, so it
            // is hidden; row 2 maps to 'B' at 2 and shows.
            if (position == getPositionForSection(section)) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(bean.getSortLetters());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(list.get(position).getPortraitUrl(),
                    holder.friendpicture,
                    MyActivityManager.getInstance().getDefaultDisplayOptions());
            holder.name.setText(bean.getNickname());

            // Set on every call because a recycled row still carries the previous row's checked
            // state.
            holder.check_select.setChecked(bean.select);

            return convertView;
        }

        public class ViewHolder {
            ImageView friendpicture;
            TextView name;
            TextView tvLetter;
            CheckBox check_select;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the first sort letter as is, e.g. "A" gives 65.
            return list.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan from the top: the first matching row wins, and -1 means no row matches.
            int index = -1;
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                // Uppercased before comparing, so a lowercase first letter still matches an
                // uppercase section code.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_ok:
                sendFriend();
                break;

            default:
                break;
        }
    }

    // 给好友发信息
    private void sendFriend() {
        // Posts the token, device id, own uid and the comma-joined toUid from the last initselect
        // to the share endpoint on a worker thread; the reply arrives as what 101, an exception as
        // 200.
        showProgressDialog(null);
        final Map<String, String> params = new HashMap<String, String>();
        token = sharedPreferencesUtils.getValue("token");
        params.put("token", token);// 获得token
        params.put("deviceid", mDeviceId);
        params.put("uid", me_uid_str);// 我自己的id
        params.put("toUid", toUid);// 要发给其他的id
        Log.i("wk2014", "mDeviceId = " + mDeviceId);
        Log.i("wk2014", "me_uid_str = " + me_uid_str);
        Log.i("wk2014", "toUid = " + toUid);
        new Thread() { // 分享位置接口
            @Override
            public void run() {
                try {

                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/share/add/",
                            params, "utf-8", false, conn);
                    Log.i("wk", "dataByPost = " + dataByPost);
                    Message message = handler.obtainMessage(101, dataByPost);

                    // 关闭提示
                    dismissProgressDialog();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage(200);

                    // 关闭提示
                    dismissProgressDialog();
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * Walks the whole list in order, collecting checked nicknames and joining checked fids with
     * commas, e.g. checking fids 12 and 34 gives toUid "12,34".
     */
    private void initselect() {
        data.clear();
        StringBuffer mStringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).select) {
                data.add(list.get(i).getNickname());
                if (mStringBuffer.length() > 0) {
                    mStringBuffer.append(",");
                }
                mStringBuffer.append(list.get(i).getFid());
            } else {
                data.remove(list.get(i).getNickname());
            }
            // Reassigned on each pass, so the value left after the last row holds every checked
            // fid; with an empty list the loop never runs and toUid keeps its earlier value.
            toUid = null;
            toUid = String.valueOf(mStringBuffer);

        }

        // Ticks select-all only when every row is checked, otherwise clears it; with an empty list
        // both sizes are 0, so the box is ticked.
        if (data.size() == list.size()) {
            // 全选
            check_select_all.setChecked(true);
        } else {
            // 全部不选中
            check_select_all.setChecked(false);
        }

    }

}
