/*
 * Shows the friend list from MyActivityManager.LIST_IM with a checkbox on each row, lets the user
 * tick friends one by one, through a select-all box or by jumping to an initial letter on the side
 * bar, then sends an image chat message to each ticked friend. The parcelable "inf" extra read in
 * onCreate supplies the photo URL and the address, date, time and description attached to every
 * message. Selection lives in each bean's select flag. initselect rebuilds the list of friend ids
 * from those flags and syncs the select-all box, and sendTraceShare reads only that id list.
 */
package com.caldadex.soo8;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片分享给好友
 *
 * 传递的是整个bean
 */
public class PhotoShareToFriend extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView_friend;
    private SelectFriendAdapter mSelectFriendAdapter;
    /**
     * Starts empty and becomes the very list object MyActivityManager.LIST_IM in initData, so
     * select flags set here are seen by anything else holding that shared list.
     */
    private List<MyFriendBean> list;
    private SideBar sideBar;
    private CheckBox check_select_all;
    /**
     * Set by onItemClick just before it unchecks the select-all box, so the box's listener returns
     * early instead of unticking every other row. The listener resets it.
     */
    private boolean isSingleunChecked;
    /**
     * Ids (getFid) of the friends ticked right now, rebuilt from scratch by initselect;
     * sendTraceShare uses each entry as a message receipt.
     */
    private List<String> data;
    private TextView textView_title;
    private Button share_ok;
    private String toChatUsername;
    //照片的文件路径
    private String filePath;
    //存放，是哪一天的
    private SingleDayTracePatInf inf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friend);
        list = new ArrayList<MyFriendBean>();
        data = new ArrayList<String>();
        //接收数据
        inf = getIntent().getParcelableExtra("inf");
        // The "inf" extra must be present; if it is null, calling getUrl throws a
        // NullPointerException. filePath holds the URL only until sendTraceShare replaces it with
        // the disk-cache path.
        filePath=inf.getUrl();
        // initView builds the adapter over LIST_IM, clearing its flags, before initData points
        // list at that same object.
        initView();
        initData();

    }

    /**
     * 初始化UI
     */
    private void initView() {
        listView_friend = (ListView) findViewById(R.id.listView_friend);
        mSelectFriendAdapter = new SelectFriendAdapter(this, MyActivityManager.LIST_IM);
        listView_friend.setAdapter(mSelectFriendAdapter);
        listView_friend.setOnItemClickListener(this);

        check_select_all = (CheckBox) findViewById(R.id.check_select_all);
        share_ok = (Button) findViewById(R.id.share_ok);
        share_ok.setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText("照片分享");
        textView_title.setGravity(Gravity.CENTER);


        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mSelectFriendAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no friend's sort letter starts with the
                // touched letter, and the list then stays where it is.
                if (position != -1) {
                    listView_friend.setSelection(position);
                }
            }
        });
        //全选和反选
        check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking select-all marks every bean. adddate rebinds the same list,
                // notifyDataSetChanged redraws the checkboxes, and initselect refills the ids; its
                // setChecked(true) on an already checked box fires no new callback.
                if (isChecked) {
                    for (MyFriendBean bean : list) {

                        bean.select = true;
                    }
                } else {
                    // The untick came from a single row, so the other rows keep their ticks and
                    // only the flag is consumed.
                    if (isSingleunChecked) {
                        isSingleunChecked = false;
                        return;
                    }
                    for (MyFriendBean bean : list) {

                        bean.select = false;
                    }
                }
                mSelectFriendAdapter.adddate(list);
                mSelectFriendAdapter.notifyDataSetChanged();
                initselect();
            }
        });
    }

    /**
     * 初始化好友数据
     */
    private void initData() {
        // Clears whatever select flags the shared list carries, so the screen opens with nobody
        // picked.
        for (MyFriendBean bean : MyActivityManager.LIST_IM) {
            bean.setSelect(false);

        }
        list = MyActivityManager.LIST_IM;
        if (data != null) {
            data.clear();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles the bean flag and the row's own checkbox directly rather than redrawing the
        // list. Ticking the last unticked row makes the id count equal the list size, so
        // initselect checks select-all.
        CheckBox cb = (CheckBox) view.findViewById(R.id.check_select);
        MyFriendBean bean = list.get(position);
        if (bean.getSelect()) {
            bean.setSelect(false);
            cb.setChecked(false);
            if (check_select_all.isChecked()) {
                isSingleunChecked = true;
                check_select_all.setChecked(false);
            }
        } else {
            bean.setSelect(true);
            cb.setChecked(true);
        }
        initselect();
    }

    /**
     * Groups rows by the first char of getSortLetters, which also serves as the section number.
     * Only the first row of each group shows the letter header, and getSections returns null.
     */
    class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {
        private List<MyFriendBean> list;

        public SelectFriendAdapter(PhotoShareToFriend deleteShare, List<MyFriendBean> list) {
            for (MyFriendBean bean : list) {
                // Resets every passed bean to unselected before the list is shown.
                bean.setSelect(false);

            }
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<MyFriendBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Swaps the backing list without redrawing; the caller runs notifyDataSetChanged
         * afterwards.
         */
        public void adddate(List<MyFriendBean> list) {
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
            // Recycled rows keep their child views in a ViewHolder stored as the tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder holder = null;
            MyFriendBean bean = list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PhotoShareToFriend.this).inflate(R.layout.item_list_myfriend, null);
                holder.friendpicture = (ImageView) convertView.findViewById(R.id.friendpicture);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
                holder.check_select = (CheckBox) convertView.findViewById(R.id.check_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 根据position获取分类的首字母的char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // Example: with sort letters A, A, B at positions 0, 1, 2, the header shows at 0
                // and 2 and is hidden at 1.
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(bean.getSortLetters());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(list.get(position).getPortraitUrl(), holder.friendpicture,
                    MyActivityManager.getInstance().getDefaultDisplayOptions());
            // The note name wins when set; otherwise the nickname is shown.
            if (TextUtils.isEmpty(bean.getNoteName())) {
                holder.name.setText(bean.getNickname());
            } else {
                holder.name.setText(bean.getNoteName());
            }

            // Set on every bind because a recycled row still carries the previous row's checkbox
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
            // Each friend needs a non-empty sort letter string, since charAt(0) throws on an empty
            // one.
            return list.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan that returns the first index whose uppercased initial matches the
            // section, or -1.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_ok:
                //发送消息了
                sendTraceShare();
                break;

            default:
                break;
        }

    }
    /**
     *  发送消息----》确认的点击事件里
     */
    private void sendTraceShare() {
        // Builds one image message per selected id. Any exception for one friend is caught, marks
        // the whole send as failed and lets the loop go on to the others.
        if (data.size() != 0) {
            boolean sendFailed = false;
            for (int i = 0; i < data.size(); i++) {
                // 获取当前选中的用户的环信索引
                toChatUsername = data.get(i);

                        try {
                            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                            // 图片在磁盘缓存中的路径
                            filePath = ImageLoader.getInstance().getDiskCache().get(inf.getUrl()).getPath();
                            message.setReceipt(toChatUsername);
                            //照片需要添加的东西
                            ImageMessageBody body=new ImageMessageBody(new File(filePath));
                            // 绑定message和body
                            message.addBody(body);
                            // Fixed marker attribute; address, description and the URL go in only
                            // when non-empty, date always, and time only after
                            // PublicMethodUtils.stringToDate converts it.
                            message.setAttribute("im_pat_picture", "im_pat_picture");
                            if (!TextUtils.isEmpty(inf.getAddress())) {
                                message.setAttribute("address", inf.getAddress());
                            }
                            message.setAttribute("date", inf.getDate());
                            String time=inf.getTime();
                            if(!TextUtils.isEmpty(time)){
                                message.setAttribute("time",PublicMethodUtils.stringToDate(time));
                            }
                            if (!TextUtils.isEmpty(inf.getDescription())) {
                                message.setAttribute("description", inf.getDescription());
                            }
                            // 附带照片的url
                            if (!TextUtils.isEmpty(inf.getUrl())) {
                                message.setAttribute("videourl", inf.getUrl());
                            }
                            EMChatManager.getInstance().sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendFailed = true;
                        }
            }
            // After a failure the screen stays open and the ticks stay as they were, with only a
            // toast shown.
            if (sendFailed) {
                ToastUtil.toast(getApplicationContext(), "发送失败");
                return;
            }
            // Success clears the flags on the shared list and the id list before the screen
            // closes.
            for (MyFriendBean bean : list) {
                bean.select = false;

            }
            if (data != null) {
                data.clear();
            }
            ToastUtil.toast(getApplicationContext(), "正在发送");
            finish();
        } else {
            // An empty id list sends nothing.
            ToastUtil.toast(getApplicationContext(), "请至少选择一个好友");
        }

    }

    /**
     * Recomputes the ids from the select flags, then checks select-all only when every friend is
     * ticked. An empty friend list also counts as all ticked, since 0 equals 0.
     */
    private void initselect() {
        if (data != null) {
            data.clear();
        }
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).select) {
                data.add(list.get(i).getFid());
            }
        }
        if (data.size() == list.size()) {
            check_select_all.setChecked(true);

        } else {
            check_select_all.setChecked(false);
        }
    }

}
