/*
 * Runs a search over the user's cares and friends. Before anything is typed, it lists up to ten of
 * the newest entries from the static MyActivityManager.myFriendBeanlist. Every non-empty change to
 * the edit box starts a network search on a worker thread. Each request gets a new searchSeq
 * number that comes back in the handler message, and the handler ignores any successful reply that
 * is not for the latest request. Voice input only appends text to the edit box, and the text
 * watcher then starts the search.
 */
package com.caldadex.soo8.actionplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.caldadex.soo8.R;
import com.caldadex.soo8.actionsearch.SouAddFriendLocationAdapter;
import com.caldadex.soo8.actionsearch.SouAddFriendLocationInformation;
import com.caldadex.soo8.bean.MyFriendLocationBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonParser;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SouAddFriendLocation extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	// 语音搜索图标
	private ImageView imageView_voice;
	// 搜索图标
	private ImageView imageView_search;
	// 提示图片
	private ImageView iv_hint;
	// 搜索结果集合。list2是排序之后的最近操作集合，用于显示
	private List<SouAddFriendLocationInformation> list;
	/**
	 * Filled once from the recent entries by setSelect, while list holds network results.
	 */
	private List<SouAddFriendLocationInformation> list2;
	/** 输入框旁边的删除图标 **/
	private ImageView imageView_delete;
	// 搜索得到的结果
	private ListView listView_search;
	// 搜索框文本对象
	private EditText editText_weichatNumber;
	// 用户的自定义adapter
	private SouAddFriendLocationAdapter userAdapter = null;
	// 用于获取保存的token
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	// 显示没有搜索结果的文本框
	private TextView textView_null;
	// 语音搜索返回的结果
	private String voiceSearchResult;
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语音搜索对话框
	private RecognizerDialog iatDialog;
	// 搜索条件
	private String qyerystring;
	// 最近一次搜索的序号，用于丢弃过期的搜索结果
	private int searchSeq;

	/**
	 * Every message, stale or not, first dismisses the base activity's progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				// arg1 carries the number given by searchUser. Example: typing "a" then "ab" sends
				// requests 1 and 2. A reply for 1 that arrives after the second keystroke has arg1
				// 1 while searchSeq is 2, so it is dropped and cannot overwrite newer results.
				if (msg.arg1 != searchSeq) {
					break;
				}
				String data = (String) msg.obj;
				// A null body leaves list at its previous value. A null parse result shows the
				// no-result text. An empty non-null list passes neither check below and leaves the
				// views as they were.
				if (data != null) {
					list = JsonUtils.getMyCaresAndFriendSearch(data);
				}
				if (list == null) {
					textView_null.setVisibility(View.VISIBLE);
					iv_hint.setVisibility(View.GONE);
					listView_search.setVisibility(View.GONE);
				}
				if (list != null && list.size() > 0) {
					Log.i("0820", list.toString());
					findViewById(R.id.textView_null).setVisibility(View.GONE);
					// A new adapter is built per reply; it gets the views it toggles and
					// qyerystring, the keyword last sent.
					userAdapter = new SouAddFriendLocationAdapter(
							SouAddFriendLocation.this, list, listView_search,
							textView_null, iv_hint, qyerystring);
					listView_search.setAdapter(userAdapter);
					iv_hint.setVisibility(View.GONE);
					listView_search.setVisibility(View.VISIBLE);
					userAdapter.notifyDataSetChanged();
				}
				break;
			case 200:
				// Failure messages carry no sequence number, so every failed request shows this
				// toast, stale or not.
				ToastUtil.toast(SouAddFriendLocation.this, "请检查网络");
				break;
			}
		}
	};

	/**
	 * 讯飞初始化实例回调
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Both lists must exist before init, because init calls setSelect, which adds to list2.
		list = new ArrayList<SouAddFriendLocationInformation>();
		list2 = new ArrayList<SouAddFriendLocationInformation>();
		init();
		SpeechUtility.createUtility(SouAddFriendLocation.this, "appid="
				+ "YOUR_IFLYTEK_APP_ID");
		iatDialog = new RecognizerDialog(SouAddFriendLocation.this,
				mInitListener);
		mIat = SpeechRecognizer.createRecognizer(SouAddFriendLocation.this,
				mInitListener);
	}

	private void init() {
		imageView_search = (ImageView) findViewById(R.id.imageView_search);
		imageView_search.setOnClickListener(this);
		imageView_voice = (ImageView) findViewById(R.id.imageView_voice);
		imageView_voice.setOnClickListener(this);
		imageView_delete = (ImageView) findViewById(R.id.imageView_delete);
		imageView_delete.setOnClickListener(this);
		editText_weichatNumber = (EditText) findViewById(R.id.editText_weichatNumber);
		editText_weichatNumber.setOnClickListener(this);
		listView_search = (ListView) findViewById(R.id.listView_search);
		listView_search.setOnItemClickListener(this);
		textView_null = (TextView) findViewById(R.id.textView_null);
		iv_hint = (ImageView) findViewById(R.id.iv_hint);
		// The hint stays until setSelect or a search result replaces it with the list.
		iv_hint.setVisibility(View.VISIBLE);
		editText_weichatNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Searches on every keystroke while text is present and swaps the voice icon for
				// the delete icon. Clearing the text swaps them back without searching.
				if (!TextUtils.isEmpty(s)) {
					searchUser(s.toString());
					imageView_voice.setVisibility(View.GONE);
					imageView_delete.setVisibility(View.VISIBLE);
				} else {
					imageView_voice.setVisibility(View.VISIBLE);
					imageView_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.imageView_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		editText_weichatNumber
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The send action or a hardware Enter searches only when text is present,
						// and the event is consumed either way.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String key = editText_weichatNumber.getText()
									.toString();
							if (!TextUtils.isEmpty(key)) {
								searchUser(key);
							}
							return true;
						}
						return false;
					}
				});
		// 未输入搜索条件时，按时间排序显示最近的十条记录
		setSelect();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_delete:
			// setText("") runs the watcher's empty branch, which restores the voice icon; the
			// lines below return the screen to the hint state.
			editText_weichatNumber.setText("");
			iv_hint.setVisibility(View.VISIBLE);
			listView_search.setVisibility(View.GONE);
			textView_null.setVisibility(View.GONE);
			break;
		case R.id.imageView_voice:
			// The text is cleared so that recognized text is appended to an empty box.
			editText_weichatNumber.setText("");
			voiceSearch();
			break;
		case R.id.imageView_search:
			String key = editText_weichatNumber.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				searchUser(key);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 搜索自己最近操作人的方法。集合直接使用了SouAddFriendLocationInformation，对集合进行排序输出
	 */
	private void setSelect() {
		// Does nothing when the shared list is null or empty, which leaves the hint visible.
		if (MyActivityManager.myFriendBeanlist != null
				&& MyActivityManager.myFriendBeanlist.size() != 0) {
			Comparator<MyFriendLocationBean> comp = new Comparator<MyFriendLocationBean>() {
				public int compare(MyFriendLocationBean s1,
						MyFriendLocationBean s2) {
					// The arguments are reversed, so later times sort first. Example: times 1, 3,
					// 2 sort to 3, 2, 1.
					return s2.getTime().compareTo(s1.getTime());
				}
			};
			/**
			 * 进行list集合中数据对象的排序，按照time属性降序，即最新的在最前
			 * 
			 * **/
			Collections.sort(MyActivityManager.myFriendBeanlist, comp);
			// The sort above reorders the shared static list in place. At most the first ten
			// entries are copied: with size 14, indices 0 to 9 are copied, and with size 4,
			// indices 0 to 3.
			if (MyActivityManager.myFriendBeanlist.size() > 10) {
				for (int i = 0; i < 10; i++) {
					setList2(i);
				}
			} else {
				for (int i = 0; i < MyActivityManager.myFriendBeanlist.size(); i++) {
					setList2(i);
				}
			}
			// The adapter receives a fixed literal here instead of qyerystring.
			userAdapter = new SouAddFriendLocationAdapter(this, list2,
					listView_search, textView_null, iv_hint, "qphwiogfiowgfuwg");
			listView_search.setAdapter(userAdapter);
			iv_hint.setVisibility(View.GONE);
			listView_search.setVisibility(View.VISIBLE);
			userAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 将第i个最近操作对象转换后加入list2
	 */
	private void setList2(int i) {
		// Copies one MyFriendLocationBean into the type the adapter takes; the portrait URL is
		// written through both setPortraitUrl and setPportraitUrl.
		SouAddFriendLocationInformation inf = new SouAddFriendLocationInformation();
		inf.setCid(MyActivityManager.myFriendBeanlist.get(i).getCid());
		inf.setFid(MyActivityManager.myFriendBeanlist.get(i).getFid());
		inf.setCareName(MyActivityManager.myFriendBeanlist.get(i).getCareName());
		inf.setFriendid(MyActivityManager.myFriendBeanlist.get(i).getFriendid());
		inf.setNote(MyActivityManager.myFriendBeanlist.get(i).getNote());
		inf.setPhone(MyActivityManager.myFriendBeanlist.get(i).getPhone());
		inf.setNickName(MyActivityManager.myFriendBeanlist.get(i).getNickname());
		inf.setPortraitUrl(MyActivityManager.myFriendBeanlist.get(i)
				.getPortraitUrl());
		inf.setUid(MyActivityManager.myFriendBeanlist.get(i).getUid());
		inf.setPportraitUrl((MyActivityManager.myFriendBeanlist.get(i)
				.getPortraitUrl()));
		inf.setGenre(MyActivityManager.myFriendBeanlist.get(i).getGenre());
		inf.setDeviceId(MyActivityManager.myFriendBeanlist.get(i).getDeviceid());
		inf.setLicensePlateNumber(MyActivityManager.myFriendBeanlist.get(i).getLicensePlateNumber());
		list2.add(inf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 网络查询方法，根据字符串，请求网络搜索
	 * 
	 * @param keyword
	 */
	private void searchUser(final String keyword) {
		// Every caller checks for a non-empty keyword, so this method does not. It runs on the
		// main thread, and the worker reads only its own final copy of seq.
		this.qyerystring = keyword;
		final int seq = ++searchSeq;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("query", keyword);
		new Thread() {
			public void run() {
				Message message;
				try {
					final String dataByPost = JsonNet.getDataByPost(
							"http://203.0.113.10/m/care/myCaresAndFriendSearch",
							params, "utf-8", false, conn);
					Log.i("dataByPost搜索--->>>", dataByPost);
					// arg1 = seq ties this reply to its request for the stale check in the
					// handler.
					message = handler.obtainMessage(100, seq, 0, dataByPost);
				} catch (Exception e1) {
					e1.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 语音搜索
	 */
	private void voiceSearch() {
		// 设置参数
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// The dialog runs recognition itself and reports to recognizerDialogListener; the ASR_PTT
		// "0" set above asks for results without punctuation.
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		showTip("请开始说话...");
	}

	private void showTip(final String str) {
		// Posts to the UI thread so the toast can be shown from SDK callbacks on any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.toast(SouAddFriendLocation.this, str);
			}
		});
	}

	/**
	 * 创建语音识别回调
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			voiceSearchResult = JsonParser.parseIatResult(results
					.getResultString());
			voiceSearchResult = voiceSearchResult.substring(0,
					voiceSearchResult.length());
			// Appending fires the text watcher, which starts a search for each partial result;
			// replies from earlier parts are dropped by the sequence check.
			editText_weichatNumber.append(voiceSearchResult);
		}

		/**
		 * 语音识别回调
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
	}

}
