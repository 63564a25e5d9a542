/*
 * Shows the user's incoming friend, share, care and track messages in a list that is fetched from
 * a server by token, then resets a stored unread counter. getMyFriendMessage first posts any
 * cached response and then fetches fresh data on a background thread. Both paths post what=103 to
 * the activity handler, which parses the JSON, builds a new adapter and rebuilds a title string in
 * Constants.builder. The inner adapter sets each row's action button from the message type and
 * flag. A button tap updates the row locally and sends an update request whose reply goes to the
 * adapter's own handler.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.DiaLogUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通知程序界面
 */
public class FriendAgreeActivity extends BaseActivity {
	private ListView listView_friendagree;
	/**
	 * Holds the rows currently shown; each 103 message replaces it rather than appending to it.
	 */
	private ArrayList<FriendAgreeActivityMessageInformation> list;
	private ArrayList<FriendAgreeActivityMessageInformation> list2;
	/**
	 * Supplies the token appended to every request URL and stores the unread counters reset after
	 * loading.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	/**
	 * 界面跳转标识
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is missing, so any value but 1 gets the notification
			// title and resets the "notificationmessage" counter.
			flag = intent.getIntExtra("select", 0);
		}
		setContentView(R.layout.friendagreeactivity);
		// flag is read before this call because init picks the title from it.
		init();
		initData();
	}

	private void initData() {
		list = new ArrayList<FriendAgreeActivityMessageInformation>();
		list2 = new ArrayList<FriendAgreeActivityMessageInformation>();
		getMyFriendMessage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Fetches again when the activity receives a new intent; flag is not re-read, so the title
		// and the counter that gets reset stay as set in onCreate.
		getMyFriendMessage();
	}

	/**
	 * 标题头部
	 */
	private TextView textView_title;

	/**
	 * 初始化控件
	 */
	private void init() {
		listView_friendagree = (ListView) findViewById(R.id.listView_friendagree);
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		if (flag == 1) {
			textView_title.setText("新的朋友");
		} else {
			textView_title.setText("通知栏");
		}

		findViewById(R.id.imageView_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						FriendAgreeActivity.this.finish();
					}
				});

	}

	/**
	 * 
	 * 搜索关键词
	 */
	private String requeString;

	/**
	 * 获取消息列表
	 */
	private void getMyFriendMessage() {
		// The handler dismisses the dialog on every message, so with both a cache hit and a
		// network fetch, the first message to arrive closes it.
		showProgressDialog(null);
		// With the token appended, this URL serves both as the cache key and as the request
		// address.
		final String getMessageUrl = "http://203.0.113.10/m" + "/friends/getAllFriendSendMessages/";
		// 先读缓存
		final String result = JsonNet.readCache(getMessageUrl + sharedPreferencesUtils.getValue("token"));
		// The cached body is posted first so rows appear at once; the network reply, also
		// what=103, later replaces them.
		if (result != null && !result.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(103, result));
		}
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			// Each call makes a new single-thread executor; shutdown right after execute still
			// lets the queued task run, then releases the thread.
			ExecutorService exec = Executors.newSingleThreadExecutor();exec.execute(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByGet(
							(getMessageUrl + (sharedPreferencesUtils.getValue("token"))),
							"utf-8", true);
					Log.d("dataByPost获取好友消息列表-->>>", dataByPost);
					message = handler.obtainMessage(103, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure posts what=200, which the handler uses only to dismiss the
					// progress dialog because the switch has no case for it.
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		});exec.shutdown();
		} else {
			// When offline this also posts 200, so a cached list, if one was posted, stays on
			// screen.
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * 数据加载handler
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so it may touch views posted from the worker thread.
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 103:
				String data = (String) msg.obj;
				// Clearing the list the old adapter holds and notifying it empties the view first,
				// so a reply that parses to null or no rows leaves an empty list instead of stale
				// rows.
				if (list != null) {
					list.clear();
					if (listView_friendagree.getAdapter() instanceof BaseAdapter) {
						((BaseAdapter) listView_friendagree.getAdapter()).notifyDataSetChanged();
					}
				}
				// The parser may return null; the size check below guards the adapter setup.
				list = JsonUtils.getFriendAgreeActivityMessage(data);
				if (list != null && list.size() > 0) {
					FriendAgreeActivityMessageInformationAdapter adapter = new FriendAgreeActivityMessageInformationAdapter(
							FriendAgreeActivity.this, list);
					listView_friendagree.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					//存储到全局变量
					Constants.builder = new StringBuilder();
					for (FriendAgreeActivityMessageInformation friendAgreeActivityMessageInformation : list) {
						Constants.builder.append(friendAgreeActivityMessageInformation.getTitle()+"、");
					}
					
				}
				
				// The counter is reset even when the reply has no rows and also for a cached
				// reply.
				if (flag == 1) {
					sharedPreferencesUtils.putData("friendmessage", "0");//将对应的值置0
				}else{
					sharedPreferencesUtils.putData("notificationmessage", "0");//将对应的值置0
				}
				break;
			}
		};
	};

	/**
	 * Holds the same list reference as the activity, so the clear() at the start of a refresh also
	 * empties this adapter.
	 */
	class FriendAgreeActivityMessageInformationAdapter extends BaseAdapter {
		private Context context;
		private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);
		private List<FriendAgreeActivityMessageInformation> list;

		public FriendAgreeActivityMessageInformationAdapter(Context context,
				List<FriendAgreeActivityMessageInformation> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null && list.isEmpty() ? 0 : list.size();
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
			ViewHolder vh = null;
			// A new row inflates the layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses them.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.findmessagefrienditem, null);
				vh.imageView_mypicture = (ImageView) convertView.findViewById(R.id.imageView_mypicture);
				vh.textView_me = (TextView) convertView.findViewById(R.id.textView_me);
				vh.textView_data = (TextView) convertView.findViewById(R.id.textView_data);
				vh.textView_message = (TextView) convertView.findViewById(R.id.textView_message);
				vh.textView_addOr = (Button) convertView.findViewById(R.id.textView_addOr);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The portrait loads asynchronously; a recycled view is simply given the new URL.
			ImageLoader.getInstance().displayImage(
					list.get(position).getPortraitUrl(), vh.imageView_mypicture,
					MyActivityManager.getInstance().getDefaultDisplayOptions());

			FriendAgreeActivityMessageInformation bean = list.get(position);  
	        String nickname = bean.getTitle();  
	        String message = bean.getText();  
			// The highlight helpers write into the shared fields colortext and colortext2, so each
			// must run just before its field is read.
			if (requeString != null && !requeString.equals("")) {
				SetTextColor(nickname);
				SetTextColor2(message);
				vh.textView_me.setText(colortext);
				vh.textView_message.setText(colortext2);
			} else {
				vh.textView_me.setText(nickname);
				vh.textView_message.setText(message);
			}
			// 显示时间戳
			String data_str = list.get(position).getDate();
			// The date string is parsed as epoch milliseconds; a non-numeric value makes
			// Long.valueOf throw a NumberFormatException.
			String time_string = DateUtils.getTimestampString(new Date(Long.valueOf(data_str)));
			vh.textView_data.setText(time_string);
			
			// Restores visibility because a recycled view from a CARE row may have the button
			// hidden.
			vh.textView_addOr.setVisibility(View.VISIBLE);
			
			// 判断消息类型
			if (list.get(position).getMsgType().equals("FRIENDS")) {
				if (list.get(position).getFlag().equals("AGREED")) {									// 已添加
					vh.textView_addOr.setText("已添加");
					vh.textView_addOr.setBackgroundDrawable(null);
					vh.textView_addOr.setTextColor(getResources().getColor(R.color.f_search_friend_off));
				} else {																					// 同意
					vh.textView_addOr.setBackgroundResource(R.drawable.f_sou_button_bg);
					vh.textView_addOr.setTextColor(getResources().getColor(R.color.f_search_friend));
					vh.textView_addOr.setText("同意");
				}
			} else if (list.get(position).getMsgType().equals("SHARE")) {
				if (list.get(position).getFlag().equals("SPECIFY")) {										// 已同意
					vh.textView_addOr.setBackgroundColor(getResources().getColor(R.color.white));
					vh.textView_addOr.setTextColor(getResources().getColor(R.color.f_search_friend_off));	
					vh.textView_addOr.setText("已同意");
				} else {																					// 同意
					vh.textView_addOr.setBackgroundResource(R.drawable.f_sou_button_bg);
					vh.textView_addOr.setTextColor(getResources().getColor(R.color.f_search_friend));
					vh.textView_addOr.setText("同意");
				}
			} else if(list.get(position).getMsgType().equals("CARE")) { 										// 提醒
				vh.textView_addOr.setVisibility(View.GONE);
			}else if (list.get(position).getMsgType().equals("SHARETRA")) {		//轨迹同意
				vh.textView_addOr.setText("查看");
			}
			// The listener is set again on each getView so that it captures the row's current
			// position.
			addListener(convertView,position);
			
			// Row taps act only on FRIENDS rows: AGREED opens the friend page with a null last
			// argument, and other flags pass "3".
			convertView.setOnClickListener(new OnClickListener() {													// 列表监听事件
				@Override
				public void onClick(View arg0) {

					if (!list.get(position).getMsgType().equalsIgnoreCase("care")) {										// 好友请求/分享请求
						FriendAgreeActivityMessageInformation information = list.get(position);
						if (information.getMsgType().equals("FRIENDS")) {
							if (information.getFlag().equals("AGREED")) {																									// 已添加,直接跳转到好友信息界面
								MyFriendInformation.startActivity(FriendAgreeActivity.this, information.getPortraitUid(), information.getPortraitUid(), null);
							} else {
								MyFriendInformation.startActivity(FriendAgreeActivity.this, information.getPortraitUid(), information.getPortraitUid(), "3");	// 未添加,跳转添加好友
								
							}
						}
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * The adapter's own handler: a what=100 reply whose status is "OK" sets the static
		 * SouFriendActivity.flag_refreshData, and every other code is ignored.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 100:
					String data = (String) msg.obj;
					String status = JsonUtils.getSMS(data).get("status");
					
					if (status.equals("OK")) {
						SouFriendActivity.flag_refreshData = true;
					}
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * A tap needs a stored phone that is non-empty and not the literal "null"; otherwise
		 * DiaLogUtils shows its dialog and nothing is sent.
		 */
		public void addListener(final View convertView,final int position) {
			convertView.findViewById(R.id.textView_addOr).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							 Button button = (Button) convertView.findViewById(R.id.textView_addOr);
							// Compares the displayed label, so a button already switched to the
							// accepted text ignores later taps until getView redraws it.
							if (!button.getText().equals("已同意")) {				// 掉接口
								String phone = sharedPreferencesUtils.getData("phone", "");
								if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
									if (list.get(position).getMsgType().equals("FRIENDS")) {						// 好友请求状态修改
										// The flag is changed before the request, so a redraw
										// already shows the agreed state without waiting for the
										// reply.
										list.get(position).setFlag("AGREED");												// 手动改变状态
										new Thread(){
											public void run() {
												Message message;
												try {
													String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/friends/update/" + 
														sharedPreferencesUtils.getValue("token") + "/" + list.get(position).getMid() + "/" + "AGREED","utf-8",false);
													Log.i("dataByPost好友请求确认->>>", dataByPost);
													message = handler.obtainMessage(100, dataByPost);
												} catch (Exception e) {
													e.printStackTrace();
													message = handler.obtainMessage(200);
												}
												handler.sendMessage(message);
											};
										}.start();
									} else if(list.get(position).getMsgType().equals("SHARE")) {							// 分享请求状态修改
										list.get(position).setFlag("SPECIFY");												// 手动改变状态
										new Thread(){
											public void run() {
												Message message;
												try {
													String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/share/handleShareMobile/" + 
														sharedPreferencesUtils.getValue("token") + "/" + list.get(position).getMid() + "/" + "SPECIFY","utf-8",false);
													Log.i("dataByPost好友分享请求确认->>>", dataByPost);
													message = handler.obtainMessage(100, dataByPost);
												} catch (Exception e) {
													e.printStackTrace();
													message = handler.obtainMessage(200);
												}
												handler.sendMessage(message);
											};
										}.start();
									}
									// Checked separately from the branches above: a SHARETRA tap
									// opens the trajectory list for the sender's uid.
									if (list != null && list.size()!=0 && list.get(position).getMsgType().equals("SHARETRA")) {
										startActivity(new Intent(FriendAgreeActivity.this,TrajectoryListActivity.class).putExtra("fid", list.get(position).getPortraitUid()));
								}
									// Every type that gets this far, SHARETRA included, gets the
									// accepted label and the off style.
									button.setText("已同意");			// 手动改变文字
									((Button) convertView.findViewById(R.id.textView_addOr)).setBackgroundResource(R.drawable.f_sou_button_bg_off);
									((Button) convertView.findViewById(R.id.textView_addOr)).setTextColor(getResources().getColor(R.color.f_search_friend_off));
								} else {
									DiaLogUtils.ShowDialog(context);
								}
							}
						}
					});
		}

		class ViewHolder {

			ImageView imageView_mypicture;
			TextView textView_me;
			TextView textView_data;
			TextView textView_message;
			Button textView_addOr;
		}
	}

	private SpannableString colortext, colortext2;

	/**
	 * Compiles the keyword as a regular expression and colours each match; keyword "ab" on "cabab"
	 * colours ranges 1–3 and 3–5, and regex metacharacters in the keyword act as patterns.
	 */
	private void SetTextColor(String resultString) {
		colortext = new SpannableString(resultString);
		Pattern p = Pattern.compile(requeString); // 查询的关键字
		Matcher m = p.matcher(colortext);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			colortext.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.f_search_friend)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Same highlighting as SetTextColor, stored in colortext2 for the message text.
	 */
	private void SetTextColor2(String resultString) {
		colortext2 = new SpannableString(resultString);
		Pattern p = Pattern.compile(requeString); // 查询的关键字
		Matcher m = p.matcher(colortext2);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			colortext2.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.f_search_friend)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
