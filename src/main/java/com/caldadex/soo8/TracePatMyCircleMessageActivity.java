/*
 * Shows the current user's cached pin notifications (likes and comments) as a list, newest first.
 * onCreate wires the title bar and the list, then initData resets a stored counter and starts
 * getFriendPicture. getFriendPicture reads the cache keyed by the stored "phone" value on a
 * background thread and posts the text to the main-thread handler. The handler parses the
 * comma-joined JSON objects, sorts them and binds them through the adapter, which keeps the same
 * list object this activity holds. The clear button overwrites that cache entry and empties the
 * shared list, and tapping a row opens its attachment's detail screen.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleMessageInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图钉消息列表（点赞、评论）
 */
public class TracePatMyCircleMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private TextView textView_title;
	private TextView textView_right;
	private ListView listView;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);
	public static boolean flag_getData = false;
	public static boolean flag_datachange = false;
	public static boolean flag_tracePat = false;
	private TracePatMyCircleMessageAdapter adapter;
	/**
	 * Rebuilt by the handler on each cached load and handed to the adapter by reference, so
	 * clearing it here changes what the adapter shows; it stays null until the first load with
	 * data.
	 */
	private List<TracePatMyCircleMessageInf> list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tracepatmycirclemessageactivity);
		initView();
		
		initData();
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView_title.setText("消息");
		textView_right = (TextView) findViewById(R.id.textView_right);
		textView_right.setText("清空");
		textView_right.setVisibility(View.VISIBLE);
		textView_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writing a lone "," leaves the cache non-empty, so the next load does not take
				// the no-data path: the handler cuts at index 0, parses "[]" and shows an empty
				// list.
				SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance(null);
				String value = instance.getValue("phone");
				JsonNet.writeCache(",", value, false);
				if (list != null) {
					list.clear();
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		// Sets "showPotAtFriendsCircle" to 0 every time the screen is created, before the cache is
		// read.
		sharedPreferencesUtils.putIntData("showPotAtFriendsCircle", 0);
		getFriendPicture();
	}
	/**
	 * 发送透传消息
	 */
	private void sendText(String address_str) {
		String action = "name";// 透传行为
		// Builds a command message with action "name" addressed to the stored "uid" value; all
		// three callbacks are empty, so the outcome of the send is not observed.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
			CmdMessageBody cmdBody = new CmdMessageBody(action);
			cmdMsg.addBody(cmdBody);
			SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance(null);
			String toChatUsername = instance.getValue("uid");
			cmdMsg.setReceipt(toChatUsername);
			EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

				@Override
				public void onSuccess() {


				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {

				}
			});

	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		//每个item的点击监听
		Intent intent = new Intent(this, TracePatFriendsCircleMyDetailsActivity.class);
		// The position indexes the same list the adapter renders, so the tapped row and the
		// attachment id passed on always agree.
		intent.putExtra("attachid", list.get(position).getAttachmentId());
		startActivity(intent);
	}


	private void getFriendPicture() {
		// A new single-thread executor runs the one cache read; calling shutdown right after lets
		// that queued task finish and then releases the thread.
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				String dataByPost;
				Message obtainMessage = null;
				try {
					dataByPost = JsonNet.readCache(sharedPreferencesUtils
							.getValue("phone"));
					// Code 100 carries the cached text, while 200 covers a null or empty cache or
					// any exception during the read; for 200 the handler only closes the progress
					// dialog.
					if (dataByPost!=null&&!dataByPost.isEmpty()) {
						obtainMessage = handler.obtainMessage(100,dataByPost); //从缓存取到数据
					}else {
						obtainMessage = handler.obtainMessage(200);//缓存中没有数据
					}
					Log.d("dataByPost", dataByPost+"--data");
				} catch (Exception e) {
					e.printStackTrace();
					obtainMessage = handler.obtainMessage(200);
				}
				handler.sendMessage(obtainMessage);
			}
		});
		exec.shutdown();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the list view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog(); // 先消除进度对话框：数据刷新完毕
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj; //取出缓存中的消息，并且去掉最后一个逗号
				list = new ArrayList<TracePatMyCircleMessageInf>();
				try {
					// The cache holds objects each followed by a comma, as in {...},{...}, so
					// cutting at the last comma and wrapping in brackets gives the valid array
					// [{...},{...}].
					int lastIndexOf = data.lastIndexOf(",");
					String dataJsonArray = data.substring(0, lastIndexOf);
					Log.d("tracepatmy", dataJsonArray+"---dataJsonArray"+lastIndexOf+"--"+data.length());
					Log.d("tracepatmy", MyActivityManager.LIST_IM+"---MyActivityManager.LIST_IM ");
					JSONArray arrayresub = new JSONArray("[" + (dataJsonArray) + "]");
					for (int i = 0; i < arrayresub.length(); i++) {
						JSONObject jsonObject = arrayresub.getJSONObject(i);
						String uid = jsonObject.optString("uid");
						String attachmentid = jsonObject.optString("attachmentid");
						TracePatMyCircleMessageInf circleMessageInf = new TracePatMyCircleMessageInf();
						circleMessageInf.setAttachmentId(jsonObject.optString("attachmentid"));
						circleMessageInf.setComment(jsonObject.optString("comment"));
						circleMessageInf.setCtype(jsonObject.optString("ctype"));
						circleMessageInf.setNickname(jsonObject.optString("nickname"));
						circleMessageInf.setPictureurl(jsonObject.optString("pictureurl"));
						circleMessageInf.setPortraitUrl(jsonObject.optString("portraitUrl"));
						circleMessageInf.setTime(jsonObject.optString("ctime"));
						circleMessageInf.setUid(uid);
						list.add(circleMessageInf);
					}
					//按时间排序
					Comparator<TracePatMyCircleMessageInf> c = new Comparator<TracePatMyCircleMessageInf>() {
						@Override
						public int compare(TracePatMyCircleMessageInf lhs, TracePatMyCircleMessageInf rhs) {
							return rhs.getTime().compareTo(lhs.getTime());
						}
					};
					Collections.sort(list, c);

					// The adapter keeps a reference to list rather than a copy, which is what lets
					// the clear button and onItemClick act on the rows shown.
					adapter = new TracePatMyCircleMessageAdapter(TracePatMyCircleMessageActivity.this, list);
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}

	};
	@Override
	public void onClick(View v) {
		// Every id falls through to the default branch, so clicks routed here do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
