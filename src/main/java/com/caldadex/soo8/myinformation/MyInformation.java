/*
 * Shows and edits the signed-in user's profile. getMyInformation posts cached JSON at once, then
 * fetches fresh JSON on a worker thread. The main-thread Handler routes replies by code: 100 fills
 * the views and copies the fields into SharedPreferences, 300 reports a failed save, 150 copies
 * the phone into the nickname, and 200 closes the progress dialog. Row taps open editor activities
 * for a result or a choice dialog, and edits are refused while the phone label reads "未绑定". Gender
 * changes post the whole profile back; picked photos are uploaded as Base64 and MYTask downloads
 * the stored image for display.
 */
package com.caldadex.soo8.myinformation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.soo8.MyCodeActivity;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.selectcity.SortListViewAvtivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformation extends BaseActivity implements View.OnClickListener {

	private TextView textView_nickname;// 显示全名
	private TextView textView_phoneNum;// 显示手机号码
	private TextView textView_gender, textView_name, textView_address,textView_signature;// 显示性别/名字/地址/签名
	private RelativeLayout relativeLayout_gender, relativeLayout_name,relativeLayout_signature,// 分别代表点击修改性别/名字/签名/地址布局
	relativeLayout_address;

	private TextView textView_title;

	String string_gender;// 性别

	private TextView tv_phoneNumber_redPoint;
	private TextView tv_nickname_redPoint;// 红点

	
	private RelativeLayout rl_phoneNumber;// 绑定手机
	private RelativeLayout rl_qrCode;// 二维码

	private String phone; // 绑定的手机号
	
	private ImageView imageView_picture;// 头像
	private TextView tv_sou8Number;// 搜柚号
	
	private SharedPreferencesUtils mSP ;
	

	/**
	 * Built during activity construction on the main thread, so this Handler uses the main Looper
	 * and every case below may touch views directly.
	 */
	private Handler handler = new Handler() {

		// Kept on the Handler rather than as a local, so the last parsed region persists between
		// messages.
		private String region;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100: // 获取我的信息返回
				String data = (String) msg.obj;

				// 解析my_information json数据
				try {
					HashMap<String, String> hashMap = JsonUtils.parseJSON2Map(data);
					if ("OK".equals(hashMap.get("status"))) {
						Log.i("1228", "我的信息返回-----"+hashMap.toString());
						String nickname = hashMap.get("nickname");
						phone = hashMap.get("phone");
						String gender = hashMap.get("gender");
						// A region containing the text "null" is shown and stored as an empty
						// string; any other value is used as received.
						if(hashMap.get("region").contains("null")){
							region="";
						}else{
							region = hashMap.get("region");
						}
						String signature = hashMap.get("signature");
						String portraitUrl = hashMap.get("portraitUrl");
						String interest = hashMap.get("interest");
						String username = hashMap.get("username"); 
						tv_sou8Number.setText(username);
						
						// Picks the header name. For example, username "abc123" (6 chars) is shown
						// as is, and a 20-char username falls back to nickname. With no username,
						// the phone is shown when nickname is empty and phone is not "null";
						// otherwise the nickname is shown.
						if(username.equals("null")||username.equals("")){
							if(TextUtils.isEmpty(nickname)&&!"null".equals(phone)){
								textView_nickname.setText(phone);
							}else{
								textView_nickname.setText(nickname);
							}
						}else{
							if(username.length()>15){
								textView_nickname.setText(nickname);
							}else{
								textView_nickname.setText(username);
							}
						}
						
						textView_name.setText(nickname);
						
						// A phone containing "null" counts as unbound. "未绑定" is the exact text
						// onClick compares against to block edits, and both red points are
						// revealed as prompts.
						if (!phone.contains("null")) {
							textView_phoneNum.setText(phone);
						}else {
							textView_phoneNum.setText("未绑定");
							tv_phoneNumber_redPoint.setVisibility(View.VISIBLE);
							tv_nickname_redPoint.setVisibility(View.VISIBLE);// 红点赋值显示
						}
						
						// Maps the server codes MAN/GIRL to 男/女. The local is also overwritten, so
						// preferences store the display form that saveMyInformation2 maps back;
						// other values are stored unchanged.
						if (gender.equals("MAN")) {
							textView_gender.setText("男");
							gender = "男";
						} else if (gender.equals("GIRL")) {
							textView_gender.setText("女");
							gender = "女";
						}
						
						textView_address.setText(region);
						textView_signature.setText(signature);
						
						// 修改本地数据
						mSP.putData("nickname", nickname);
						mSP.putData("phone", phone);
						mSP.putData("gender", gender);
						mSP.putData("region", region);
						mSP.putData("signature", signature);
						mSP.putData("portraitUrl", portraitUrl);
						mSP.putData("interest", interest);
						setImage(portraitUrl, imageView_picture);
						Log.i("data___>", hashMap.get("account"));
						// The "account" field decides the stored "weixinbind" flag, kept as the
						// strings "true"/"false".
						if(hashMap.get("account").equals("null")){
							mSP.putData("weixinbind", "false");
						}else{
							mSP.putData("weixinbind", "true");
						}

					} else {
						ToastUtil.toast(MyInformation.this, hashMap.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 300: // 保存我的信息返回
				String region_json_data = (String) msg.obj;

				// Only a failed save is reported; a successful save leaves the screen as the user
				// already edited it.
				HashMap<String, String> hashMap_region = JsonUtils.getSMS(region_json_data);
				// 判断消息是否存储成功
				if (!hashMap_region.get("status").equals("OK")) {
					ToastUtil.toast(MyInformation.this, hashMap_region.get("message"));
				}
				break;
			case 150:
				String data2 = (String) msg.obj;

				// Only an "OK" result replaces the nickname, both stored and shown, with the
				// stored phone number.
				String data3 = JsonUtils.SaveMyMessage(data2);
				if ("OK".equals(data3)) {
					// 赋值昵称
					mSP.putData("nickname", mSP.getValue("phone"));
					textView_nickname.setText(mSP.getValue("phone"));// 昵称
				}
				break;
			case 200:
				// Code 200 is sent on fetch failure, when there is no network, and after a photo
				// upload succeeds.
				MyInformation.this.dismissProgressDialog();
				break;
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences come first because getMyInformation and the cached-field fill below both
		// read them.
		mSP = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.myinformation);
		init();
		
		
		String soo8name = mSP.getData("phone", "");
		// Here an unbound phone shows as blank; the "未绑定" label only appears once message 100 is
		// handled.
		if(!soo8name.contains("null")){
			textView_phoneNum.setText(soo8name);
		}else{
			textView_phoneNum.setText("");
		}
		
		

		String url = mSP.getData("portraitUrl", "");// 头像
		
		setImage(url,imageView_picture);
		
		
		// Messages are handled on the main Looper after onCreate returns, so the cached gender,
		// region and signature set just below appear first and are then overwritten by message
		// 100.
		getMyInformation();
		
		textView_gender.setText(mSP.getData("gender", ""));
		textView_address.setText(mSP.getData("region", ""));
		textView_signature.setText(mSP.getData("signature", ""));

	}

	private void init() {
		textView_nickname = (TextView) findViewById(R.id.tv_nickName);
		textView_phoneNum = (TextView) findViewById(R.id.tv_phoneNumber);
		textView_gender = (TextView) findViewById(R.id.textView_gender);
		// Uses the same id as textView_nickname, so both fields refer to one TextView and the last
		// setText on either wins.
		textView_name = (TextView) findViewById(R.id.tv_nickName);
		textView_address = (TextView) findViewById(R.id.textView_address);
		textView_signature = (TextView) findViewById(R.id.textView_signature);
		tv_sou8Number = (TextView) findViewById(R.id.tv_sou8Number);

		tv_phoneNumber_redPoint = (TextView) findViewById(R.id.tv_phoneNumber_redPoint);
		tv_nickname_redPoint = (TextView) findViewById(R.id.tv_nickname_redPoint);

		relativeLayout_signature = (RelativeLayout) findViewById(R.id.relativeLayout_signature);
		relativeLayout_signature.setOnClickListener(this);
		relativeLayout_gender = (RelativeLayout) findViewById(R.id.relativeLayout_gender);
		relativeLayout_gender.setOnClickListener(this);
		relativeLayout_name = (RelativeLayout) findViewById(R.id.rl_nickname);
		relativeLayout_name.setOnClickListener(this);
		relativeLayout_address = (RelativeLayout) findViewById(R.id.relativeLayout_address);
		relativeLayout_address.setOnClickListener(this);
		
		rl_phoneNumber = (RelativeLayout) findViewById(R.id.rl_phoneNumber);
		rl_phoneNumber.setOnClickListener(this);
		rl_qrCode = (RelativeLayout) findViewById(R.id.rl_qrCode);
		rl_qrCode.setOnClickListener(this);
		
		// 点击进入到大头像展示界面
		imageView_picture = (ImageView) findViewById(R.id.imageView_picture);
		imageView_picture.setOnClickListener(this);
		
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("我的信息");
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The back arrow returns the current name as the "nickname" extra before closing.
				MyInformation.this.setResult(RESULT_OK, getIntent().putExtra("nickname", textView_name.getText().toString()));
				
				MyInformation.this.finish();
			}
		});

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// The result is set before super handles the key, so the default back handling
			// finishes with it in place.
			setResult(RESULT_OK, getIntent().putExtra("nickname", textView_name.getText().toString()));
			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}


	// 获取我的信息 返回

	private void getMyInformation() {

		// Cached JSON is handled like a network reply (code 100), so the screen fills before the
		// request ends; the progress dialog is shown only when no cache exists.
		String httpPath = "http://203.0.113.10/m/user/showPersonal/" + mSP.getValue("token") + "/" + mSP.getValue("uid") + mSP.getValue("phone");
		String res = JsonNet.readCache(httpPath);
		if(res != null && !res.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100,res));
		} else {
					showProgressDialog(null);
		}
		
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			// A new single-thread executor is made per call. shutdown() lets the queued task
			// finish and then frees the thread.
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				
				@Override
				public void run() {
					// Ends up as either code 100 with the response body or code 200 on any
					// exception, and is sent once after the try.
					Message msg=null;
					try {
						String res=JsonNet.getDataByGet("http://203.0.113.10/m/user/showPersonal/"+mSP.getValue("token")+"/"+mSP.getValue("uid"), "utf-8", true,conn);
						msg=handler.obtainMessage(100,res);
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						msg=handler.obtainMessage(200);
						dismissProgressDialog();
					}
					handler.sendMessage(msg);
				}
			});
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made in the child screens show on return; a fresh
		// start fetches in both onCreate and here.
		getMyInformation();
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageView_picture:
			// Editing the portrait needs a bound phone, judged by the label text set in message
			// 100.
			if(textView_phoneNum.getText().equals("未绑定")){
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能修改哦");
			}else{
				String url = mSP.getData("portraitUrl", "");// 头像
				
				// With a stored portrait, the viewer opens with request code 400. Without one, the
				// user chooses a source: item 0 is the camera and any other item is the gallery,
				// and the picked file arrives in onPickSuccessed.
				if(!TextUtils.isEmpty(url)){
					Intent intent2 = new Intent(this, MyInformationPhotoActivity.class);
					intent2.putExtra("portrait_url", url);
					intent2.putExtra("uid", mSP.getUid());
					startActivityForResult(intent2, 400);
				}else{
					final String[] sexItems = new String[] { getString(com.caldadex.soo8.R.string.pick_photo_camare), getString(com.caldadex.soo8.R.string.pick_photo_gallery) };
					
					EditSelectDialog sexDialog = new EditSelectDialog(this);
					sexDialog.setTitle(com.caldadex.soo8.R.string.upload_photo);
					sexDialog.setItems(sexItems, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								doTakePhoto(true);
							}else{
								doPickPhotoFromGallery(true);
							}
						}
					});
					sexDialog.show();
				}
			}
			break;

		case R.id.rl_nickname:// 名字
			if(textView_phoneNum.getText().equals("未绑定")){
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能修改哦");
			}else{
				Intent intent_name = new Intent(this, MyInformationChangeName.class);
				intent_name.putExtra("textView_name_", "名字");
				intent_name.putExtra("textView_name", textView_name.getText().toString());
				intent_name.putExtra("textView_address", textView_address.getText().toString());
				intent_name.putExtra("textView_signature", textView_signature.getText().toString());
				intent_name.putExtra("textView_gender", textView_gender.getText().toString());
				startActivityForResult(intent_name, 100);
			}
			break;
		case R.id.rl_qrCode:// 二维码
			if (textView_phoneNum.getText().equals("未绑定")) {
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能添加哦");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, MyCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_phoneNumber:
			// The binding screen opens only while the phone is unbound; a bound number makes this
			// row do nothing.
			if(phone != null && phone.contains("null")){
				SoueightActivity.showBindPhoneActivity(this);
			}
		
			break;
			
		case R.id.relativeLayout_gender:// 性别
			if(textView_phoneNum.getText().equals("未绑定")){
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能修改哦");
			}else{
				final String[] sexItems = getResources().getStringArray(com.caldadex.soo8.R.array.select_dialog_gender);
				
				// Preselects item 0 when the label is 男 and item 1 otherwise, including when it is
				// empty.
				int i = 0;
				if (!textView_gender.getText().equals("男")) {
					i = 1;
				}
				
				EditSelectDialog sexDialog = new EditSelectDialog(this);

				sexDialog.setTitle("选择性别");
				sexDialog.setItems(sexItems, i, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is changed first because saveMyInformation2 builds its request
						// from the labels.
						textView_gender.setText(sexItems[which]);

						saveMyInformation2();

					}
				});
				sexDialog.show();
				
				
			}

			break;

		case R.id.relativeLayout_address:// 地址
			if(textView_phoneNum.getText().equals("未绑定")){
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能修改哦");
			}else{
			Intent intent_address = new Intent(this, SortListViewAvtivity.class);
			intent_address.putExtra("textView_name_", "地区");
			intent_address.putExtra("textView_name", textView_name.getText().toString());
			intent_address.putExtra("textView_address", textView_address.getText().toString());
			intent_address.putExtra("textView_signature", textView_signature.getText().toString());
			intent_address.putExtra("textView_gender", textView_gender.getText().toString());
			// The address picker reports back with result code 1002, not RESULT_OK; see
			// onActivityResult.
			startActivityForResult(intent_address, 300);
			}
			break;
		case R.id.relativeLayout_signature:// 签名
			if(textView_phoneNum.getText().equals("未绑定")){
				ToastUtil.toast(getApplicationContext(), "绑定手机号才能修改哦");
			}else{
				Intent intent_signature = new Intent(this, MyInformationChangeSignature.class);
				intent_signature.putExtra("textView_name_", "个性签名");
				intent_signature.putExtra("textView_name", textView_name.getText().toString());
				intent_signature.putExtra("textView_address", textView_address.getText().toString());
				intent_signature.putExtra("textView_signature", textView_signature.getText().toString());
				intent_signature.putExtra("textView_gender", textView_gender.getText().toString());
				startActivityForResult(intent_signature, 200);
			}
			break;

		default:

			break;
		}
	}
	
	@Override
	protected void onPickSuccessed(String file) {
		super.onPickSuccessed(file);
		saveMyPhoto(file);
	}

	// 重写startActivityForResult回调函数（参1：requestCode 跳转activity的时传的值。参2：resultCode
	// 被跳转的activity中回传的值。参3：data 具体数据）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 name, 200 signature, 400 portrait viewer. These are separate from the
		// Handler's message codes of the same value.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {// 点击修改昵称返回
				String string = data.getStringExtra("intent");
				if (textView_phoneNum.getText().equals("")) {
					textView_nickname.setText(string);
					textView_name.setText(string);
				} else {
					textView_name.setText(string);
				}
				// A returned name counts as the nickname being set, so its red point is hidden.
				tv_nickname_redPoint.setVisibility(View.INVISIBLE);// 红点隐藏
			}
			if (requestCode == 200) {// 点击修改个性签名返回
				String string = data.getStringExtra("intent");
				textView_signature.setText(string);
			}
			if(requestCode == 400){//返回新头像
				// The viewer may have changed the stored portraitUrl, so the image is reloaded
				// from preferences.
				String url = mSP.getData("portraitUrl", "");// 头像
				new MYTask().execute(new String[]{url});
			}
			
		}

		// Checked outside the RESULT_OK block because this screen answers with 1002.
		if (resultCode == 1002 && requestCode == 300) {// 点击修改地址返回
			String string = data.getStringExtra("intent");
			textView_address.setText(string);
		}
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Prefixing "" keeps the extra a String whatever the label holds.
		it.putExtra("nickname", "" + textView_name.getText().toString());

		setResult(RESULT_OK, it);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Sends the whole profile as shown in the labels, not only the changed field: 男 becomes MAN, 女
	 * becomes GIRL, and any other text becomes an empty gender. The reply goes to code 300 and an
	 * exception to code 200.
	 */
	private void saveMyInformation2() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mSP.getValue("token"));
		params.put("nickname", textView_name.getText().toString());
		params.put("region", textView_address.getText().toString());
		params.put("signature", textView_signature.getText().toString());
		string_gender = textView_gender.getText().toString();
		if (string_gender.equals("男")) {
			params.put("gender", "MAN");
		} else if (string_gender.equals("女")) {
			params.put("gender", "GIRL");
		} else {
			params.put("gender", "");
		}


		// A plain thread runs the blocking POST; all view updates return through the Handler.
		new Thread() {

			public void run() {
				try {

					String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/user/savePersonal", params, "utf-8",false,conn);

					Log.i("dataByPost修改后存储我的信息--->>>", dataByPost);

					Message msg = handler.obtainMessage(300, dataByPost);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(200));
				}
			};
		}.start();
	}
	
	/**
	 * Decodes the file into a Bitmap and converts it to bytes with BitmapUtils. Base64 NO_WRAP
	 * keeps the string free of line breaks for use as a form value. The progress dialog opened
	 * here is closed by code 200 on success or by onFailed.
	 */
	private void saveMyPhoto(String file){
		showProgressDialog(null);
		Bitmap bm = BitmapFactory.decodeFile(file);
		String portrait =  Base64.encodeToString(BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mSP.getValue("token"));
		params.put("portrait", portrait);
		
		JsonNet.getDataByPost("http://203.0.113.10/m/user/savePersonal", params, "utf-8", new JsonNet.INetCallback() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// Sent through the Handler so the dialog is dismissed on the main thread whatever
				// thread runs this callback.
				handler.sendEmptyMessage(200);
				// The new image URL comes back inside the "message" object; it is stored, then
				// downloaded for display only when non-empty.
				JSONObject msgJson = json.optJSONObject("message");
				if(msgJson != null){
					String portraitUrl = msgJson.optString("portraitUrl");
					if(!TextUtils.isEmpty(portraitUrl)){
						mSP.putData("portraitUrl", portraitUrl);
						new MYTask().execute(new String[]{portraitUrl});   //设置图片
					}
				}
			}
			
			@Override
			public void onFailed(final Exception e) {
				// Failures are moved to the UI thread because they show a toast and close the
				// dialog.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.toast(MyInformation.this, e.getMessage());
						dismissProgressDialog();
					}
				});
				
			}

			
		});
	}
	
	/**
	 * Downloads the image at params[0] off the main thread and shows it in imageView_picture when
	 * done.
	 */
	public class MYTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HttpResponse httpResponse = null;

			Bitmap bitmap = null;

			try {
				httpResponse = httpClient.execute(httpGet);
				// Only an HTTP 200 body is decoded. Any other status, or any exception, leaves the
				// result null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] data = EntityUtils.toByteArray(httpEntity);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				}
			} catch (Exception e) {
			}

			return bitmap;
		}
		
		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			
			// A null bitmap from a failed download clears the shown portrait.
			imageView_picture.setImageBitmap(result);
		}
	}

}
