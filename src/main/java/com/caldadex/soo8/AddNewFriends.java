/*
 * Shows the add-friend screen: the user's nickname from shared preferences, a title, and rows that
 * each open another screen or share an invitation. onCreate sets up the WeChat API object and a
 * Tencent instance before inflating the layout, and onClick later relies on both. Clicks are
 * routed by view id. The search, code, phone and scan rows start activities, while the WeChat and
 * QQ rows share invite text through those SDK objects.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.actionplus.AddPhoneFriend;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.activity.CaptureActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class AddNewFriends extends BaseActivity implements View.OnClickListener {
	private TextView myCode, title;
	/**
	 * Registered once in onCreate; shareToWeiXin uses it to check that the app is installed and to
	 * send the request.
	 */
	private IWXAPI iWXApi;
	private Tencent tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		iWXApi = WXAPIFactory.createWXAPI(this.getApplicationContext(),
				"YOUR_WECHAT_APP_ID");
		iWXApi.registerApp("YOUR_WECHAT_APP_ID");

		// Created before setContentView, so it exists before any row can be clicked.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		setContentView(R.layout.activity_add_new_friends);
		initView();

	}

	private void initView() {
		myCode = (TextView) findViewById(R.id.tv_code);
		SharedPreferencesUtils share = SharedPreferencesUtils
				.getInstance(AddNewFriends.this);
		// Both values are read from shared preferences under the keys nickname and phone, and the
		// nickname is what ends up displayed.
		String nikeName = share.getValue("nickname");
		String PhoneNo = share.getValue("phone");
		if (nikeName.equals(PhoneNo)) {
			myCode.setText(nikeName);
		} else {
			myCode.setText(nikeName);
		}

		title = (TextView) findViewById(R.id.textView_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setText("添加好友");
		findViewById(R.id.imageView_back).setOnClickListener(this);
		// The information icon of the title bar is hidden on this screen, and each row below sends
		// its clicks to onClick.
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		findViewById(R.id.rl_search).setOnClickListener(this);
		findViewById(R.id.rl_code).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
		findViewById(R.id.rl_qq).setOnClickListener(this);
		findViewById(R.id.rl_public).setOnClickListener(this);
		findViewById(R.id.rl_scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_search:
			intent.setClass(AddNewFriends.this, SearchResultActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_code:
			intent.setClass(AddNewFriends.this, MyCodeActivity.class);
			startActivity(intent);

			break;
		case R.id.rl_phone:
			intent.setClass(AddNewFriends.this, AddPhoneFriend.class);
			startActivity(intent);
			break;

		case R.id.rl_scan:
			intent.setClass(AddNewFriends.this, CaptureActivity.class);
			// Marks the scan request with the boolean extra isFriends set to true.
			intent.putExtra("isFriends", true);
			startActivity(intent);
			break;
		case R.id.rl_weixin:
			// Passing false selects the one-to-one chat scene rather than the timeline.
			shareToWeiXin(false);
			break;
		case R.id.rl_qq:
			onClickShare();
			// The activity finishes as soon as shareToQQ returns, because no listener is passed to
			// wait for a result.
			finish();
			break;
		case R.id.imageView_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Makes a request id by appending the current milliseconds to type, or uses the milliseconds
	 * alone when type is null. For example, type text gives text followed by the millisecond
	 * count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareToWeiXin(boolean timeline) {

		// When the WeChat app is missing, only a toast is shown and no request is built.
		if (iWXApi.isWXAppInstalled()) {

			// 1.初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = getString(R.string.shareapp_text);

			// 2.用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;

			// 3.标题字段
			msg.title = this.getString(R.string.shareapp_text);

			// 4.描述字段
			msg.description = this.getString(R.string.shareapp_text);

			// 5.构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// A true timeline flag picks the timeline scene, otherwise the chat session scene; the
			// only caller here passes false.
			req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 6.调用api接口发送数据到微信
			iWXApi.sendReq(req);
		} else {
			ToastUtil.toast(this, R.string.install_weixin);
		}

	}

	private void onClickShare() {
		// Builds the QQ share bundle with a title, a summary, a target link and an image address,
		// plus req_type 1.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);

		params.putString("title", "亲，快加我为好友，看我现在在哪儿？");
		params.putString("summary",
				"一起搜8吧！wap.share.example<全球位置互动移动平台>");
		params.putString("targetUrl", "http://wap.share.example/");
		params.putString("imageUrl",
				"http://203.0.113.10:8081/resources/images/app/applogo.png");

		// With a null listener, the share result is not reported back to this activity.
		tencent.shareToQQ(this, params, null);
	}
}
