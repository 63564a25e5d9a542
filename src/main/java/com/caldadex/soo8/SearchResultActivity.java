/*
 * A search screen that mirrors typed or spoken text into a tappable result row and hands that text
 * to SearchSOO8Number. The activity is its own click listener and text watcher. Every text change,
 * whether typed, cleared by the delete icon or appended by speech, runs onTextChanged. That method
 * swaps the voice and delete icons and shows or hides the result row. Voice input goes through an
 * iFlytek RecognizerDialog; each recognized chunk is parsed from JSON and appended to the edit
 * field. The dialog and recognizer are created in onCreate, so voiceSearch relies on onCreate
 * having run.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.caldadex.soo8.actionplus.SearchSOO8Number;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonParser;
import com.caldadex.soo8.utils.ToastUtil;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private View layoutResult;
	private TextView searchReuslt;
	private ImageView voice;
	private EditText searchContent;
	private ImageView delete;
	private String voiceSearchResult;
	private RecognizerDialog iatDialog;// 语音搜索Dialog
	/**
	 * In this class the recognizer is used only to set the "asr_ptt" parameter in voiceSearch;
	 * speech itself is captured through iatDialog.
	 */
	private SpeechRecognizer mIat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
		// The speech utility is set up first, then the dialog and the recognizer are built, and
		// both report through mInitListener.
		SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");
		iatDialog = new RecognizerDialog(this, mInitListener);
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 语音搜索
	}

	/**
	 * 语音识别初始化监听
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A nonzero init code means failure and is shown to the user in a toast; success shows
			// nothing.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	private void initView() {
		findViewById(R.id.imageView_back).setOnClickListener(this);
		searchContent = (EditText) findViewById(R.id.editText_weichatNumber);
		searchContent.addTextChangedListener(this);
		layoutResult = findViewById(R.id.layout_search_result);
		layoutResult.setOnClickListener(this);
		voice = (ImageView) findViewById(R.id.imageView_voice);
		voice.setOnClickListener(this);
		delete = (ImageView) findViewById(R.id.imageView_delete);
		delete.setOnClickListener(this);
		searchReuslt = (TextView) findViewById(R.id.tv_search_result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.layout_search_result:
			// The text is sent as typed, untrimmed. finish() then removes this screen, so going
			// back skips it.
			String condition = searchContent.getText().toString();
			startActivity(new Intent(this, SearchSOO8Number.class).putExtra(
					"condition", condition));
			finish();
			break;
		case R.id.imageView_delete:// 删除搜索文本
			// Setting empty text fires onTextChanged, which hides the result row and the delete
			// icon and brings the voice icon back.
			searchContent.setText("");
			break;
		case R.id.imageView_voice:// 语音搜索
			voiceSearch();
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// This reads the field rather than arg0, which holds the same text. For example, "" hides
		// the row and shows the voice icon, while "abc" shows the row with "abc" and the delete
		// icon.
		if (TextUtils
				.isEmpty(searchContent.getText().toString())) {
			layoutResult.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
		} else {
			voice.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			layoutResult.setVisibility(View.VISIBLE);
			searchReuslt.setText(searchContent.getText().toString());
		}
	}

	private void voiceSearch() {
		mIat.setParameter("asr_ptt", "0");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		showTip("请开始说话...");
	}

	/**
	 * 语音搜索结果
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// isLast is not checked, so every partial result is appended as it arrives. Each append
		// fires onTextChanged and refreshes the result row.
		public void onResult(RecognizerResult results, boolean isLast) {
			voiceSearchResult = JsonParser.parseIatResult(results
					.getResultString());
			voiceSearchResult = voiceSearchResult.substring(0,
					voiceSearchResult.length());
			searchContent.append(voiceSearchResult);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
	};

	/**
	 * 弹出Toast消息
	 * 
	 * @param str
	 */
	private void showTip(final String str) {
		// showTip is called from SDK callbacks as well as from UI code. runOnUiThread makes the
		// toast run on the UI thread, directly if the caller is already there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.toast(SearchResultActivity.this, str);
			}
		});
	}
}
