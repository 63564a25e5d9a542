/*
 * Runs a user search screen. The keyword passed in the launching intent under "condition" is shown
 * in the edit box and in a list header, and it is searched at once. searchUser posts the token,
 * the query and a nickname sorting to the server on a worker thread. It hands the reply to the
 * main-thread handler as message 100, or as message 200 on any exception, and the handler parses
 * it and rebuilds the adapter. Voice input fills the edit box through a recognizer dialog and
 * searches on its final result. Once results exist, the voice icon also serves as a clear button.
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
import android.view.Window;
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
import com.caldadex.soo8.actionsearch.SearchInformation;
import com.caldadex.soo8.actionsearch.SearchInformationAdapter;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonParser;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索的activity
 */
public class SearchSOO8Number extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	// 用来区分用户
	private static String TAG_TYPE = "search";
	/**
	 * Label inside the list header; the text watcher keeps it equal to the edit box text while
	 * that text is non-empty.
	 */
	private TextView result;
	/**
	 * Header row inflated in init and added to the list before any adapter is set; it turns
	 * INVISIBLE while the edit box is empty.
	 */
	private View header;
	// 当前搜索的关键字
	private String requeString;

	// 从上个界面传入的搜索条件
	private String condition;
	// 搜索输入框
	private EditText editText_weichatNumber;
	// 搜索图标
	private ImageView imageView_search;
	// 语音搜索图标
	private ImageView imageView_voice;
	// 提示图片
	private ImageView iv_hint;
	// 显示搜索结果的列表
	private ListView listView_search;
	// 包含搜索结果的用户集合
	private List<SearchInformation> list;
	// 用户的自定义adapter
	private SearchInformationAdapter userAdapter = null;
	// 用于获取保存的token
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	// 语音搜索返回的结果
	private String voiceSearchResult;
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语音搜索对话框
	private RecognizerDialog iatDialog;

	/**
	 * Receives worker-thread results on the main thread: what 100 carries the raw response string
	 * in obj, and what 200 means the request threw.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				iv_hint.setVisibility(View.GONE);
				String data = (String) msg.obj;
				// This is only a first choice from the raw string; the list check below sets the
				// final visibility of the empty-result text and the icon.
				if (data == null || data.toString().equals("null")
						|| data.toString().equals("")) {
					findViewById(R.id.textView_null).setVisibility(View.GONE);
					imageView_voice
							.setImageResource(R.drawable.button_delete_mini);
				} else {
					findViewById(R.id.textView_null).setVisibility(View.VISIBLE);
					imageView_voice
							.setImageResource(R.drawable.search_voice_status);
				}
				Log.i("0707", "服务器返回的data" + data.toString());
				// The parsed list replaces the current one. A fresh adapter is built for each
				// response and receives requeString, the keyword last sent.
				list = JsonUtils.getSearch(data);
				Log.i("0707", "显示解析出来的用户数据" + list.toString());
				if (list != null && list.size() > 0) {

					findViewById(R.id.textView_null).setVisibility(View.GONE);
					listView_search.setVisibility(View.VISIBLE);
					// With results, the voice icon becomes a delete icon, and onClick then treats
					// a tap as clearing instead of starting voice input.
					imageView_voice
							.setImageResource(R.drawable.button_delete_mini);
					userAdapter = new SearchInformationAdapter(
							SearchSOO8Number.this, list, listView_search,
							TAG_TYPE, requeString);
					listView_search.setAdapter(userAdapter);
				} else {
					findViewById(R.id.textView_null).setVisibility(View.VISIBLE);
					listView_search.setVisibility(View.GONE);
					imageView_voice
							.setImageResource(R.drawable.search_voice_status);
				}
				break;
			case 200:
				ToastUtil.toast(SearchSOO8Number.this, "请检查网络");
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
			// A failed speech engine initialisation is only reported as a toast with its error
			// code.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init reads condition, so it must be fetched before init runs; init also fires the first
		// search.
		this.condition = getIntent().getStringExtra("condition");
		setContentView(R.layout.search);
		init();
		SpeechUtility.createUtility(SearchSOO8Number.this, "appid=" + "YOUR_IFLYTEK_APP_ID");
		iatDialog = new RecognizerDialog(SearchSOO8Number.this, mInitListener);
		// The handler's reply is processed on the main thread only after onCreate returns, so that
		// reply replaces this empty list rather than being overwritten by it.
		list = new ArrayList<SearchInformation>();
		mIat = SpeechRecognizer.createRecognizer(SearchSOO8Number.this,
				mInitListener);

	}

	private void init() {
		header = getLayoutInflater().inflate(
				R.layout.item_activity_search_result, null);
		header.setFocusable(false);
		header.setClickable(false);
		this.result = (TextView) header.findViewById(R.id.tv_search_result);
		this.result.setText(condition);
		// Starts before the views below are looked up; the reply is handled later on the main
		// thread, after init has assigned them.
		searchUser(condition);
		imageView_search = (ImageView) findViewById(R.id.imageView_search);
		iv_hint = (ImageView) findViewById(R.id.iv_hint);
		imageView_search.setOnClickListener(this);
		imageView_voice = (ImageView) findViewById(R.id.imageView_voice);
		imageView_voice.setOnClickListener(this);
		editText_weichatNumber = (EditText) findViewById(R.id.editText_weichatNumber);

		editText_weichatNumber.setText(condition);

		editText_weichatNumber.setOnClickListener(this);
		listView_search = (ListView) findViewById(R.id.listView_search);
		// Added before setAdapter, which older ListView versions require for header views.
		listView_search.addHeaderView(header);
		listView_search.setOnItemClickListener(this);
		editText_weichatNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the header. Non-empty text only updates the header label;
				// searching waits for the send action, Enter or the search icon.
				if (TextUtils.isEmpty(editText_weichatNumber.getText()
						.toString())) {
					header.setVisibility(View.INVISIBLE);
				} else {
					header.setVisibility(View.VISIBLE);
					result.setText(editText_weichatNumber.getText().toString());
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
						// Fires on the keyboard's send action or a hardware Enter key. Returning
						// true consumes the event, and searchUser itself skips an empty keyword.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String key = editText_weichatNumber.getText()
									.toString();
							searchUser(key);
							return true;
						}
						return false;
					}
				});

	}

	@Override
	protected void onRestart() {

		// flagFriendAdd is a static flag shared with MyFriendInformation. When it is set, results
		// are refreshed for the current text and the flag is flipped back to false, so it triggers
		// one refresh only.
		if (MyFriendInformation.flagFriendAdd) {
			searchUser(editText_weichatNumber.getText().toString());
			MyFriendInformation.flagFriendAdd = !MyFriendInformation.flagFriendAdd;
		}
		super.onRestart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_voice:
			// Clearing the text first also hides the header through the text watcher. An empty
			// result list opens voice input; otherwise this tap clears the shown results and
			// restores the voice icon.
			editText_weichatNumber.setText("");
			if (list.size() == 0) {
				voiceSearch();
			} else {
				list.clear();
				userAdapter.notifyDataSetChanged();
				imageView_voice
						.setImageResource(R.drawable.search_voice_status);
			}

			break;
		case R.id.imageView_search:
			searchUser(editText_weichatNumber.getText().toString());
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 根据字符串，请求网络搜索
	 * 
	 * @param keyword
	 */
	public void searchUser(final String keyword) {
		// An empty or null keyword does nothing and leaves requeString unchanged.
		if (TextUtils.isEmpty(keyword)) {
		} else {
			// 网络请求需要从本界面得到的信息
			this.requeString = keyword;
			final Map<String, String> params = new HashMap<String, String>();
			params.put("token", sharedPreferencesUtils.getValue("token"));
			params.put("query", keyword);
			params.put("sorting", "nickname");
			Log.d("data", "query=" + keyword);
			new Thread() {
				public void run() {
					Message message;
					try {
						final String dataByPost = JsonNet.getDataByPost(
								"http://203.0.113.10/m/user/search", params,
								"utf-8", false, conn);
						Log.d("dataByPost搜索--->>>", dataByPost);
						// obtainMessage(100, obj) sets what and obj; any exception, including a
						// network failure, becomes message 200 with no payload.
						message = handler.obtainMessage(100, dataByPost);
					} catch (Exception e1) {
						e1.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				};
			}.start();
		}
	}

	/**
	 * 语音搜索
	 */
	private void voiceSearch() {
		// 设置参数
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// ASR_PTT "0" above asks the engine for results without punctuation; the dialog reports
		// recognized text to recognizerDialogListener.
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		showTip("请开始说话...");
	}

	private void showTip(final String str) {
		// Posts to the UI thread so the toast can be shown from SDK callbacks on any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.toast(SearchSOO8Number.this, str);
			}
		});
	}

	/**
	 * 创建语音识别回调
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is appended, so the edit box builds up the whole utterance, and
			// only the last part triggers a search with the full text. Example: parts "abc" then
			// "123" give "abc123", which is searched once.
			voiceSearchResult = JsonParser.parseIatResult(results
					.getResultString());
			voiceSearchResult = voiceSearchResult.substring(0,
					voiceSearchResult.length());
			editText_weichatNumber.append(voiceSearchResult);
			if (isLast) {
				searchUser(editText_weichatNumber.getText().toString());
			}

		}

		/**
		 * 语音识别回调
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};
}
