/*
 * Shows a friend-picker screen under a square, looping video preview, stamped with the current
 * address and time. Friend JSON arrives as message 100 on the handler, which rebuilds the shared
 * list and its adapter. Each tap on a row flips that friend's flag, and initselect passes the
 * chosen ids, typed text, address and time to the host activity. initselect also switches between
 * the send button and the save-to-self layout. The host activity must implement the listener
 * interfaces, because every callback is made by casting getActivity(). The MediaPlayer is created
 * in initData, drawn on the VideoView surface once it exists, and released in onDestroy.
 */
package com.caldadex.soo8;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ListViewForScrollView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 溯源界面--->视频编辑界面--->选择好友
 */
@SuppressLint("HandlerLeak")
public class TraceVideoSelectFragment extends Fragment implements
		OnClickListener, OnItemClickListener ,OnBufferingUpdateListener,
		 OnCompletionListener, OnPreparedListener,SurfaceHolder.Callback{
	private EditTextWithDel editText;
	/**
	 * Friend rows backing both the adapter and onItemClick; it is replaced, not refilled, each
	 * time message 100 is handled.
	 */
	private List<MyFriendBean> list;
	private Button button_send;
	private ListViewForScrollView listView;// 运用ListView显示
	private FriendAdapter mFriendAdapter;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(getActivity());
	/**
	 * Ids (getFid) of the friends currently ticked, rebuilt from list on each initselect call.
	 */
	private List<String> data = new ArrayList<String>();

	private IWXAPI iWXApi;// 初始化微信第三方

	/**
	 * Both listener fields are filled by casting the host activity at the moment of use.
	 */
	GetFriendUidListener getFriendUidListener;// 获得选中好友接口对象
	SaveVideoOrImageListener saveVideoOrImageListener;// 保存图片到本地和发送商品到自己接口对象

	private LinearLayout linearLayout_save;// 保存图片按钮布局

	/**
	 * Message 100 carries the friend JSON as obj; any other what, such as 200 from
	 * getAddressFriend, matches no case and does nothing.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:// 刷新好友列表
				String data1 = (String) msg.obj;
				if (data1 != null) {
					// Old rows and the static MyActivityManager.LIST_IM are emptied before the new
					// parse.
					if (list != null) {
						list.clear();
					}
					if (MyActivityManager.LIST_IM != null) {
						MyActivityManager.LIST_IM.clear();
					}

					// The parsed list replaces the field, so onItemClick and initselect index into
					// the same list the adapter shows. If it is null, an empty list is used, and a
					// new adapter is attached either way.
					list = JsonUtils.getFriendList(data1);// 解析好友列表的数据
					if (list == null) {
						list = new ArrayList<MyFriendBean>();
					}
					mFriendAdapter = new FriendAdapter(getActivity(), list);
					listView.setAdapter(mFriendAdapter);
				} else {
					// A null obj means the cache or the POST gave no text, so a failure toast is
					// shown instead.
					ToastUtil.toast(getActivity(), "查询好友列表失败");
				}
				break;
			}
		};
	};
	private View mView;
	private VideoView videoView;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(),
				R.layout.findgoodfriendmessagefragment, null);
		listView = (ListViewForScrollView) mView.findViewById(R.id.listView);
		button_send = (Button) mView.findViewById(R.id.button_send);
		linearLayout_save = (LinearLayout) mView
				.findViewById(R.id.linearLayout_save);
		editText = (EditTextWithDel) mView
				.findViewById(R.id.textview_descrption);
		
		editText.requestFocus();
		editText.setTextColor(Color.WHITE);
		
		// initView must run first because it looks up videoView, which initData hands to the
		// surface holder and player.
		initView();
		initData();
		return mView;
	}

	private void initData() {
		// An empty list exists before any message arrives, so initselect and the adapter never
		// meet a null list.
		list = new ArrayList<MyFriendBean>();
		listView.setOnItemClickListener(this);

		iWXApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WECHAT_APP_ID");
		iWXApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// Registering this fragment as the surface callback lets surfaceCreated attach the player
		// once the surface is ready.
		mSurfaceHolder = videoView.getHolder();  
        mSurfaceHolder.addCallback(this);  
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
        mMediaPlayer = new MediaPlayer(); 
        
        startPlayV();
	}

	private void initView() {
		listView.setOnItemClickListener(this);// 设置单击列表项的监听器
		linearLayout_save.setOnClickListener(this);

		// The preview parent is made a square as wide as the screen, e.g. a 1080 px wide display
		// gives 1080 by 1080.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		videoView = (VideoView) mView.findViewById(R.id.preview_video);
		
		FrameLayout preview_video_parent = (FrameLayout) mView
		.findViewById(R.id.preview_video_parent);
		LayoutParams layoutParams = (FrameLayout.LayoutParams) preview_video_parent
		.getLayoutParams();
		layoutParams.width = displaymetrics.widthPixels;
		layoutParams.height = displaymetrics.widthPixels;
		preview_video_parent.setLayoutParams(layoutParams);

		mView.findViewById(R.id.imageView_back_second).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		// If the host activity does not implement SendListener, this cast throws
		// ClassCastException.
		mView.findViewById(R.id.button_send).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendListener = (SendListener) getActivity();
						sendListener.send();
					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Address and timestamp are refreshed on every resume, so later callbacks carry the values
		// from the last resume.
		setTime();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 获取后台服务器加好友列表数据
	public void getAddressFriend() {
		// 请求缓存
		String json = JsonNet
				.readCache("http://203.0.113.10/m/friends/search/"
						+ SharedPreferencesUtils.getInstance(null).getValue(
								"phone"));

		// A non-empty cached reply is shown at once; when the network is up a POST follows and
		// goes through the same message, so the list can be rebuilt twice.
		if (json != null && !json.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, json));
		}
		// 判断网络是重新请求数据
		if (PublicMethodUtils.isNetworkAvalible(getActivity())) {

			// Final so the background Runnable can read the request parameters.
			final Map<String, String> params = new HashMap<String, String>();
			String token = sharedPreferencesUtils.getValue("token");
			params.put("token", token);
			params.put("query", "1");
			params.put("sorting", "nickname");

			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				public void run() {
					Message message;
					try {

						String dataByPost = JsonNet.getDataByPost(
								"http://203.0.113.10/m/friends/search/",
								params, "utf-8", true);
						Log.i("wk", "dataByPost = "+dataByPost);
						// A null reply still goes out as message 100, where the handler turns it
						// into the failure toast.
						message = handler.obtainMessage(100, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						// A thrown request becomes message 200.
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			// Shutdown lets the single queued task finish and then stops the worker thread.
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_save:

			// isVideo is always true here; empty text is passed as a null description.
			sendToSelfListener = (SendToSelfListener) getActivity();
			if (TextUtils.isEmpty(editText.getText())) {
				sendToSelfListener.sendToSelf(true, null, address, sysDatetime);
			} else {
				sendToSelfListener.sendToSelf(true, editText.getText()
						.toString(), address, sysDatetime);
			}

			break;
		}
	}

	/**
	 * Prefixes the current milliseconds with type, e.g. "img" and 12345 give "img12345"; a null
	 * type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checkbox in the tapped row is set directly, without notifying the adapter, and the
		// bean is updated to match so a later rebind shows the same state.
		CheckBox check_select = (CheckBox) view
				.findViewById(R.id.check_select);
		MyFriendBean bean = list.get(position);
		if (bean.getSelect()) {
			bean.setSelect(false);
			check_select.setChecked(false);
		} else {
			bean.setSelect(true);
			check_select.setChecked(true);
		}
		initselect();
	}

	SendListener sendListener;
	
	/**
	 * Both stay null until the first onResume runs setTime.
	 */
	private String address;
	private String sysDatetime;
	private void setTime() {
		// Reads the location held statically by SoueightActivity; a null address hides the address
		// view instead of showing blank text.
		address = getAddress(SoueightActivity.aMapLocation);
		if (address != null) {
			((TextView) mView.findViewById(R.id.address)).setText("  "+address);
		} else {
			((TextView) mView.findViewById(R.id.address)).setVisibility(View.GONE);
		}

		// Formats as year/month/day with a 24-hour clock.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.CHINA);
		sysDatetime = fmt.format(new Date(System.currentTimeMillis()));
		((TextView) mView.findViewById(R.id.time)).setText(sysDatetime);
	}

	/**
	 * 设置地址信息
	 * 
	 * @param amapLocation 定位结果
	 * @return 地址描述，空格替换为逗号；无定位时为 null
	 */
	private String getAddress(AMapLocation amapLocation) {
		String location = null;
		if (amapLocation != null) {
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				location = locBundle.getString("desc");
			}
			if (location != null) {
				// Spaces become commas, e.g. "A B C" becomes "A,B,C".
				location = location.replace(" ", ",");
			}
		} else {
			location = null;
		}
		return location;
	}

	/**
	 * Called after every toggle, so the host always holds the full current selection and the text
	 * typed at that moment.
	 */
	private void initselect() {
		data.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).select) {
				data.add(list.get(i).getFid());
			}
		}
		getFriendUidListener = (GetFriendUidListener) getActivity();
		if (TextUtils.isEmpty(editText.getText())) {
			getFriendUidListener.getFriendUid(data, null, address, sysDatetime);
		} else {
			getFriendUidListener.getFriendUid(data, editText.getText()
					.toString(), address, sysDatetime);
		}
		// Any selected friend shows send and hides save; with none selected, save is shown again.
		if (data != null && data.size() > 0) {
			button_send.setVisibility(View.VISIBLE);
			linearLayout_save.setVisibility(View.GONE);
		} else {
			button_send.setVisibility(View.GONE);
			linearLayout_save.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Holds its own reference to the list; the handler builds a new adapter rather than updating
	 * this one.
	 */
	class FriendAdapter extends BaseAdapter {

		private List<MyFriendBean> list;

		public FriendAdapter(Activity fragmentActivity, List<MyFriendBean> list) {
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
		 * Unlike updateListView, this swaps the list without notifying the ListView.
		 */
		public void adddate(List<MyFriendBean> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row position doubles as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyFriendBean bean = list.get(position);
			ViewHolder viewHolder;
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.trace_video_friend_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.header_image);
				viewHolder.check_select = (CheckBox) convertView
						.findViewById(R.id.check_select);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A non-empty note name is shown in place of the nickname.
			if (TextUtils.isEmpty(bean.getNoteName())) {
				viewHolder.name.setText(bean.getNickname());
			} else {
				viewHolder.name.setText(bean.getNoteName());
			}

			ImageLoader
					.getInstance()
					.displayImage(
							bean.getPortraitUrl(),
							viewHolder.image,
							MyActivityManager.getInstance()
									.getDefaultDisplayOptions());

			// Set on every bind so a recycled row never keeps the previous friend's tick.
			viewHolder.check_select.setChecked(bean.select);

			return convertView;
		}

		public class ViewHolder {
			ImageView image;
			TextView name;
			CheckBox check_select;
		}
	}// 适配器类

	/**
	 * Implemented by the host activity and called from initselect with the selected ids.
	 */
	public interface GetFriendUidListener {
		public void getFriendUid(List<String> list, String description,
				String address, String sysDatetime);
	}

	public interface SaveVideoOrImageListener {
		public void save(boolean isVideo, String content);
	}

	/**
	 * Called from onClick when nothing is selected and the save layout is tapped.
	 */
	public interface SendToSelfListener {
		public void sendToSelf(boolean isVideo, String description,
				String address, String sysDatetime);
	}

	public interface SendListener {
		public void send();
	}

	SendToSelfListener sendToSelfListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the player here; surface callbacks do not release it.
		releaseMediaPlayer();
	}
		
	private void startPlayV(){
        videoView.setPadding(1, 0, 1, 0);
        videoView.requestFocus();// 取得焦点
        // Returning false leaves every touch to the default handling.
        videoView.setOnTouchListener(new OnTouchListener() { 
 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		}
        );
        
        // If prepare throws, the error is printed and the remaining calls in this block are
        // skipped.
        try {
            mMediaPlayer.prepare();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
            mMediaPlayer.setOnBufferingUpdateListener(this);  
            mMediaPlayer.setOnCompletionListener(this);  
            mMediaPlayer.setOnPreparedListener(this);
            // With looping on, playback restarts at the end rather than finishing.
            mMediaPlayer.setLooping(true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
			// Starts playback on the field, not the mp argument; they are the same player while
			// only one exists.
			mMediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	/**
	 * Nulling the field after release makes a second call do nothing.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Re-fetches and re-registers the holder only if the field was cleared; normally the one
		// from initData is reused.
		if (mSurfaceHolder == null) {
			mSurfaceHolder = videoView.getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Binds the player's output to the VideoView surface so frames can be drawn.
		mMediaPlayer.setDisplay(mSurfaceHolder);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Keeps the latest holder so a later setDisplay uses the current surface.
		mSurfaceHolder = holder;
	}
}
