/*
 * Lets the user pick friends from the shared list MyActivityManager.LIST_IM and sends a recorded
 * trace video to each of them as a chat video message. onCreate reads the parcelable "inf" extra,
 * then initView wires the list, the side letter bar and the select-all box, and initData clears
 * every friend's select flag. Selection lives on the shared friend beans themselves: item clicks
 * and the select-all box toggle those flags, and initselect rebuilds the id list data from them.
 * The confirm button writes a thumbnail JPEG, then sends one message per selected id and closes
 * the screen.
 */
package com.caldadex.soo8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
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
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoShareToFriend extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private ListView listView_friend;
	private SelectFriendAdapter mSelectFriendAdapter;
	private CheckBox check_select_all;
	/**
	 * Set just before an item click unchecks the select-all box, so the box's listener knows to
	 * leave the other selections alone.
	 */
	private boolean isSingleunChecked;
	private Button share_ok;
	private TextView textView_title;
	
	private List<MyFriendBean> list;
	private List<String> data; //好友的id
	private MyFriendBean bean;
	
	private SingleDayTracePatInf inf;
	private String videopath;
	private String toChatUsername;
	private SideBar sideBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_friend);
		list = new ArrayList<MyFriendBean>();
		data = new ArrayList<String>();
		// The extra must be present, because its url is read at once and later mapped to a local
		// video file.
		inf = getIntent().getParcelableExtra("inf");
		videopath = inf.getUrl();
		initView();
		initData();
	}

	private void initView() {
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		// The adapter constructor clears every select flag in LIST_IM and keeps that same list, so
		// flags set by this activity show up in its rows.
		mSelectFriendAdapter= new SelectFriendAdapter(this, MyActivityManager.LIST_IM);
		listView_friend.setAdapter(mSelectFriendAdapter);
		listView_friend.setOnItemClickListener(this);
		
	
		check_select_all = (CheckBox) findViewById(R.id.check_select_all);	//全选按钮
		share_ok = (Button) findViewById(R.id.share_ok);					//确认按钮
		share_ok.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		
		textView_title=(TextView) findViewById(R.id.textView_title);		//标题
		textView_title.setText("视频分享");
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() { // 侧边字母栏触摸监听
			@Override
			public void onTouchingLetterChanged(String s) {
				// The letter's char code is matched against each friend's upper-cased first sort
				// letter, and -1 means no friend starts with it.
				int position = mSelectFriendAdapter.getPositionForSection(s.charAt(0));// 获取选中的字母中的某个index下标
				if (position != -1) {// 判断列表中是否有该字母
					listView_friend.setSelection(position);// 如果是字母选中索引位置
				}
			}
		});
		
		check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	//全选按钮点击监听
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 全部选中
					for (MyFriendBean item : list) {
						item.select = true;
					}
				} else {// 全部没选中
					// Reached when onItemClick unchecked the box after one friend was deselected;
					// the flag is reset and the other selections are kept, so deselecting one of
					// three selected friends leaves two selected.
					if (isSingleunChecked) {
						isSingleunChecked = false;
						return;
					}
					for (MyFriendBean item : list) {
						item.select = false;
					}
				}
				
				// The same list object is passed back, so this only re-points the adapter, and
				// notifyDataSetChanged then redraws every checkbox.
				mSelectFriendAdapter.adddate(list);// 这里重新设置了
				mSelectFriendAdapter.notifyDataSetChanged();
				initselect();
			}
		});
	}

	
	/**
	 * Rebuilds data from the fid of each selected friend, then checks the select-all box only when
	 * every friend is selected: 2 of 3 selected leaves it unchecked, and an empty friend list
	 * counts as all selected.
	 */
	private void initselect() {
		if(data!=null)
			data.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).select) {
				data.add(list.get(i).getFid());
			}
		}
		
		if(data.size()==list.size()){
			check_select_all.setChecked(true);
		}else{
			check_select_all.setChecked(false);
		}
	}

	private void initData() {
		for (MyFriendBean item : MyActivityManager.LIST_IM) {
			item.setSelect(false);
		}
		// list becomes the same object the adapter shows, so flags changed through either one are
		// seen by both.
		list = MyActivityManager.LIST_IM;
		if(data!=null)
			data.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.check_select);
		// position indexes list directly, which works because list is the adapter's own list and
		// no header view is added here.
		bean = list.get(position);
		
		if (bean.getSelect()) {
			bean.setSelect(false);
			// The row checkbox is set directly instead of redrawing the whole list.
			cb.setChecked(false);
			if (check_select_all.isChecked()) {// 设置全选为未选中
				isSingleunChecked = true;
				check_select_all.setChecked(false);
			}
		} else {
			bean.setSelect(true);
			cb.setChecked(true);
		}
		initselect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_ok:
			sendTraceShare();
			break;
		}
	}
	
	private void sendTraceShare(){
		Bitmap thumb = null;
        // The millisecond suffix gives each share its own thumbnail file under the trace path
        // directory.
        String  thumbPath = Utility.getTracePatPath(VideoShareToFriend.this) + "thvideo" + System.currentTimeMillis();
    	File file = new File(thumbPath);
    	String videopath = getLocalFilePath(inf.getUrl());
    	FileOutputStream fos = null;
    	try {
    		if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
    		
            // A micro-size frame is taken from the local copy of the video, and when none can be
            // read the bundled drawable is used instead.
            thumb = ThumbnailUtils.createVideoThumbnail(videopath, Thumbnails.MICRO_KIND);
            if (thumb == null) {
                EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.trace_share_im);
            }

            fos = new FileOutputStream(file);
            // Written as JPEG at quality 100; the bitmap is recycled in finally after writing,
            // since only the file path is passed on.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	if (fos != null) {
                try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        	
        	if(thumb!=null){
            	thumb.recycle();
            }
		}
    	
	    
	    // Runs even when writing the thumbnail threw, and passes 0 as the video length.
	    sendVideo(file.getAbsolutePath(), 0);
	}
	
	/**
     * 发送视频消息
     */
	private void sendVideo(String thumbPath,int length){     
        // Without a local copy of the video the method returns with no message and no toast.
        String videopath = getLocalFilePath(inf.getUrl());
        File videoFile = new File(videopath);
        if (!videoFile.exists()) {
            return;
        }

        if(data.size()!=0){
        	boolean sendFailed = false;
        	// One message is built per selected id, and a failure for one recipient is recorded
        	// while the loop goes on to the rest.
        	for(int i=0;i<data.size();i++){
        		toChatUsername = data.get(i);
        		try {
        			
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
                    
                    message.setReceipt(toChatUsername);
                    // A fixed marker attribute is set on every message. The other attributes are
                    // added only when inf has a non-empty value, except date, which is always set,
                    // and time, which is first converted by PublicMethodUtils.stringToDate.
                    message.setAttribute("tracepaipai", "tracepaipai");
                    if(!TextUtils.isEmpty(inf.getAddress()))
                    	message.setAttribute("address", inf.getAddress());//地址
                    if(!TextUtils.isEmpty(inf.getDescription()))
                    	message.setAttribute("description", inf.getDescription());//描述
                   
                    message.setAttribute("date", inf.getDate());//日期
                    String timestamp = inf.getTime();
                    if(!TextUtils.isEmpty(timestamp))
                    	message.setAttribute("time",PublicMethodUtils.stringToDate(timestamp));//时间
                    if(!TextUtils.isEmpty(inf.getLatitude()))
                    	message.setAttribute("latitude", inf.getLatitude());//纬度
                    if(!TextUtils.isEmpty(inf.getLongitude()))
                    	message.setAttribute("longitude", inf.getLongitude());//经度
                    if(!TextUtils.isEmpty(inf.getUrl()))
                    	message.setAttribute("videourl", inf.getUrl());// videoUrl
                    if(!TextUtils.isEmpty(inf.getWxurl()))
                    	message.setAttribute("wxurl", inf.getWxurl());
                    
                    VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, length, videoFile.length());
                    message.addBody(body);
                    EMChatManager.getInstance().sendMessage(message);
        		} catch (Exception e) {
        			e.printStackTrace();
        			sendFailed = true;
        		}
                
        	}
        	// On any failure the toast shows and the screen stays open with the selection kept.
        	if (sendFailed) {
        		ToastUtil.toast(getApplicationContext(), "发送失败");
        		return;
        	}
        	// Only after every send returned without error are the flags and ids cleared before
        	// the screen closes.
        	for (MyFriendBean itembean : list) {
    			itembean.select = false;
    		}
        	if(data!=null)
    			data.clear();
        	ToastUtil.toast(getApplicationContext(), "正在发送");
        	finish();
        }else{
        	ToastUtil.toast(getApplicationContext(), "请至少选择一个好友");
        }
	}
	
	//根据下载的文件获取本地文件路径
	public String getLocalFilePath(String remoteUrl) {
		// Keeps only the text after the last slash and adds .mp4 under the library's video path,
		// so a/b/clip and clip both map to clip.mp4 there.
		String localPath;
		if (remoteUrl.contains("/")){
			localPath = PathUtil.getInstance().getVideoPath().getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1) + ".mp4";
		} else {
			localPath = PathUtil.getInstance().getVideoPath().getAbsolutePath() + "/" + remoteUrl + ".mp4";
		}
		return localPath;
	}
	
	
	/**
	 * Shows friend rows with a checkbox and a letter header, indexed by each friend's sort letter
	 * for the side bar.
	 */
	class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {
		private List<MyFriendBean> list;

		/**
		 * Clears every bean's select flag, then keeps the passed list itself without copying it.
		 */
		public SelectFriendAdapter(VideoShareToFriend activity,List<MyFriendBean> list) {
			for (MyFriendBean bean : list) {
				bean.setSelect(false);
			}
			this.list = list;
		}

		public void updateListView(List<MyFriendBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Unlike updateListView this does not redraw, so the caller must call
		 * notifyDataSetChanged.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			final MyFriendBean bean = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(VideoShareToFriend.this).inflate(R.layout.item_list_myfriend, null);
				viewHolder.friendpicture = (ImageView) convertView.findViewById(R.id.friendpicture);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.check_select = (CheckBox) convertView.findViewById(R.id.check_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// With sort letters A, A, B the header shows on rows 0 and 2 only.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(bean.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(list.get(position).getPortraitUrl(), viewHolder.friendpicture, MyActivityManager.getInstance().getDefaultDisplayOptions());
			viewHolder.name.setText(bean.getNickname());
			// The checkbox always mirrors the bean flag, so a recycled row never keeps the
			// previous friend's state.
			viewHolder.check_select.setChecked(bean.select);
			return convertView;

		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the char code of the first sort letter as written, without upper-casing it.
			return list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {

			// Linear scan that returns the first row whose upper-cased first letter equals the
			// section code.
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
			// No section array is provided, so lookups go only through the char-code methods
			// above.
			return null;
		}

		public class ViewHolder {
			ImageView friendpicture;
			TextView name;
			CheckBox check_select;
			TextView tvLetter;
		}
	}
}
