/*
 * Shows the user's chat groups in a list and opens a chat for the tapped group. The group list is
 * fetched on a background thread using the stored token, parsed on the UI thread by the handler,
 * and cached in the static grouplist. A non-empty result clears the static flag, so later opens
 * and restarts reuse the cache instead of fetching again. Other code can set the flag back to true
 * to force a reload on the next create or restart. A footer row after the items shows the group
 * count.
 */
package com.caldadex.soo8.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.ChatGroupListBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectChatGroup extends BaseActivity {

	private ListView lv_selectgroup;
	private View footerView;
	private TextView textView_title;
	/**
	 * Shared by all instances: true makes the next initData fetch from the server, while false
	 * makes it rebuild the list from grouplist.
	 */
	public static boolean flagGetGetGroupFromServer = true;
    /**
     * Static cache filled by the handler and read by initData, the click listener and the adapter.
     */
    public static List<ChatGroupListBean> grouplist;
    private TextView tv_sum;
	
    /**
     * Created on the main thread with the default constructor, so handleMessage runs on the UI
     * thread. It always dismisses the progress dialog first, and any code other than 100 does
     * nothing more.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				String dataBack = (String) msg.obj;
				if (dataBack != null) {
					
					grouplist = JsonUtils.getGroupList(dataBack);
					// A null or empty list leaves the flag true, so the next restart tries the
					// server again, and shows the empty placeholder instead.
					if (grouplist != null&&grouplist.size()>0) {
						ChatGroupAdapter adapter = new ChatGroupAdapter(
								SelectChatGroup.this, grouplist);
						lv_selectgroup.setAdapter(adapter);
						setIfGetGroupFromServer(false);
						// For example, 3 groups puts 3 followed by the groups suffix in the
						// footer.
						tv_sum.setText(grouplist.size()+"个群组");
					}else{
						
						findViewById(R.id.textView_null).setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectchatgroupactivity);
		
		init();
		initData();
	}
    public static boolean ifGetGroupFromServer(){
		return flagGetGetGroupFromServer;
		
	}
	public static void setIfGetGroupFromServer(boolean flag){
		flagGetGetGroupFromServer=flag;
		
	}
	
    public static void startSelectChatGroupActivity(Context context) {
		Intent intent = new Intent(context, SelectChatGroup.class);
		context.startActivity(intent);
	}
   
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Refetches only when no list has been cached or the flag was set back to true elsewhere.
    	if (ifGetGroupFromServer()) {

			initData();
		} 	
    }
	
	private void initData() {
		if (ifGetGroupFromServer()) {
			showProgressDialog(null);
			getGroupList();
		} else {
			// Reuses the cached list, so this branch relies on grouplist having been filled by an
			// earlier successful load.
			ChatGroupAdapter adapter =new ChatGroupAdapter(SelectChatGroup.this, grouplist);
			lv_selectgroup.setAdapter(adapter);
			tv_sum.setText(grouplist.size()+"个群组");
		}
	}
	
	private void init() {
		lv_selectgroup = (ListView) findViewById(R.id.lv_selectgroup);
		lv_selectgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last position is the footer row
				if(position!=grouplist.size()){
					ChatGroupListBean bean = grouplist.get(position);
					ChatActivity.startChatActivity(SelectChatGroup.this,
							bean.getGid(), bean.getGname(), bean.getPortraitUrl());
				}
				
			}
		});

		lv_selectgroup.setFooterDividersEnabled(false);
		footerView = View.inflate(this, R.layout.selectchatgroupfoot, null);
		// Added after the items, so the footer's position equals grouplist.size(), which the click
		// listener skips.
		lv_selectgroup.addFooterView(footerView);
		tv_sum = (TextView) footerView.findViewById(R.id.tv_sum);

		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView_title.setText("选择群组");
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SelectChatGroup.this.finish();
					}
				});

	}

	class ChatGroupAdapter extends BaseAdapter {
		private Context context;

		private List<ChatGroupListBean> list;

		public ChatGroupAdapter(Context context, List<ChatGroupListBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so only the footer shows.
			return list == null || list.isEmpty() ? 0 : list.size();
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
			ViewHolder vh;
			// Inflates a row only when no recycled view is offered; recycled rows carry their
			// ViewHolder in the tag, which avoids repeating findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.selectchatgroupitem, null);
				vh.imageView_mypicture = (ImageView) convertView
						.findViewById(R.id.imageView_mypicture);

				vh.textView_message = (TextView) convertView
						.findViewById(R.id.textView_message);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ChatGroupListBean bean = list.get(position);
			vh.imageView_mypicture
					.setImageBitmap(ImageUtil.getImageFromLocalFirst(
							bean.getPortraitUrl(), SelectChatGroup.this, false,
							vh.imageView_mypicture));
			// Shows name and member count, for example a group Team with 5 members reads Team(5).
			vh.textView_message.setText(bean.getGname()+"("+bean.getMemberCount()+")");
			return convertView;
		}

		class ViewHolder {
			ImageView imageView_mypicture;

			TextView textView_message;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects the connection that getGroupList passes to JsonNet, if one was set.
		if (conn != null) {
			conn.disconnect();
		}
	}
	

	private void getGroupList() {

		new Thread() {
			public void run() {
				// The network check runs off the UI thread; with no network the handler gets 200,
				// so the dialog just closes.
				if (PublicMethodUtils.isNetworkAvalible(SelectChatGroup.this)) {
					ExecutorService exec = Executors
							.newSingleThreadExecutor();
					// A single-thread executor runs the one request, and shutdown right after lets
					// that task finish before the executor ends.
					exec.execute(new Runnable() {

						@Override
						public void run() {

							Message message = null;
							try {

								// The stored token is appended to the path to identify the user.
								String url = "http://203.0.113.10/m/groupchat/getgrouplist/"
										+ SharedPreferencesUtils.getInstance(
												null).getToken();
								String dataByPost = JsonNet.getDataByGet(url,
										"utf-8", false, conn);
								message = handler
										.obtainMessage(100, dataByPost);

							} catch (Exception e) {
								e.printStackTrace();
								// Any exception becomes code 200, so the dialog still closes.
								message = handler.obtainMessage(200);
							}
							handler.sendMessage(message);
						}
					});
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}

			};

		}.start();

	}
}
