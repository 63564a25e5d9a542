/*
 * Shows a user's portrait or profile background full-size and lets the signed-in user replace
 * their own. init reads the image URL, owner uid and a background flag from the intent, displays
 * the image, and hides the change button when the uid differs from the stored one. The button
 * opens a camera/gallery chooser, and the picked file comes back through onPickSuccessed, which
 * routes it to the portrait upload or the background upload according to the flag. Each upload
 * posts the image as Base64 and, on a reply carrying the new URL, caches the local bitmap under
 * it, shows it and sets RESULT_OK.
 */
package com.caldadex.soo8.myinformation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyInformationPhotoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backBtn,imageView;
	private SharedPreferencesUtils mSP;
	public File sdcardTempFile;
	/**
	 * When true, a pick replaces the background; otherwise it replaces the portrait.
	 */
	private boolean flag_PhotoBackground;

	/**
	 * Intent extra keys callers use to pass the viewed user's id and current portrait URL.
	 */
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_PORTAIT_URL = "portrait_url";
	private Button settingBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSP = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.storesetting_logoimage);
		init();
	}
	

	private void init() {
		backBtn = (ImageView)findViewById(R.id.store_setting_logo_backBt);
		imageView = (ImageView) findViewById(R.id.storesetting_logo_image);
		settingBtn = (Button)findViewById(R.id.sk_storesetting_logo_okBt);
		
		flag_PhotoBackground=getIntent().getBooleanExtra("flag_PhotoBackground",false);
		String portraitUrl = getIntent().getStringExtra(EXTRA_PORTAIT_URL);
		String uid = getIntent().getStringExtra(EXTRA_UID);
		ImageLoader.getInstance().displayImage(portraitUrl, imageView,MyActivityManager.getInstance().getDefaultDisplayOptions());
		
		backBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		
		// A missing uid extra never equals the stored uid, so the change button is hidden.
		if(!mSP.getUid().equals(uid)){//他人的不能修改
			settingBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_setting_logo_backBt:
			finish();
			break;
		case R.id.sk_storesetting_logo_okBt:
			String[] items = { getString(R.string.pick_photo_camare),
					getString(R.string.pick_photo_gallery) };
			EditSelectDialog dialog = new EditSelectDialog(this);
			dialog.setTitle(R.string.upload_photo);
			// Item order matters: index 0 is the camera entry, and any other index opens the
			// gallery.
			dialog.setItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						doTakePhoto(true);
					} else {
						doPickPhotoFromGallery(true);
					}
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPickSuccessed(String file) {
		super.onPickSuccessed(file);
				
		if (!flag_PhotoBackground) {
			saveMyPhoto(file);
		}else{
			savePhotoBackground(file);
		}
	}

	/**
	 * Decodes the file into a bitmap that is both encoded for upload and kept for caching, then
	 * sends it with a callback-based POST. All UI work in the callbacks goes through
	 * runOnUiThread.
	 */
	private void saveMyPhoto(final String file) {
		showProgressDialog(null);
		final Bitmap bm = BitmapFactory.decodeFile(file);
		// NO_WRAP keeps the Base64 text on one line with no embedded newlines inside the form
		// field.
		final String headshot = Base64.encodeToString(BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mSP.getValue("token"));
		params.put("portrait", headshot);
		JsonNet.getDataByPost("http://203.0.113.10/m/user/savePersonal", params,
				"utf-8", new JsonNet.INetCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						Log.d("data", data.toString());
						// Success needs a "message" object with a non-empty "portraitUrl", as in
						// {"message":{"portraitUrl":"..."}}. Any other shape falls through to the
						// failure toast.
						JSONObject msg = data.optJSONObject("message");
						if(msg != null){
						final String portraitUrl = msg.optString("portraitUrl");
						if(!TextUtils.isEmpty(portraitUrl)){
							try {
								// The URL is stored before the cache write, so it is kept even if
								// caching throws.
								mSP.putData("portraitUrl",portraitUrl);									
									// The uploaded bitmap is stored in the disk cache under the
									// new URL, so the display call below can find it there.
									ImageLoader.getInstance().getDiskCache().save(portraitUrl, bm);	
								} catch (IOException e) {
									e.printStackTrace();
								}
			    			runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
									ImageLoader.getInstance().displayImage(portraitUrl, imageView,MyActivityManager.getInstance().getDefaultDisplayOptions());
									ToastUtil.toast(getApplicationContext(), "修改成功");
									 // No data intent is attached; the result only tells the
									 // caller that the portrait changed.
									 setResult(Activity.RESULT_OK);
								}
			    			});
			    			// Skips the failure toast below.
			    			return;
						}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								ToastUtil.toast(getApplicationContext(), "修改失败");
							}
						});
					}

					@Override
					public void onFailed(final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.toast(MyInformationPhotoActivity.this, e.getMessage());
								dismissProgressDialog();
							}
						});
					}
				});
	}
	
/**
 * Mirrors saveMyPhoto with a different endpoint, a "backgroundurl" parameter and reply key, no
 * preference write, and the new URL returned to the caller.
 */
private void savePhotoBackground(final String file) {//个人信息背景图
		
		showProgressDialog(null);
		
		final Bitmap bm = BitmapFactory.decodeFile(file);
		final String backgroundurl = Base64.encodeToString(BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mSP.getValue("token"));
		params.put("backgroundurl", backgroundurl);
		// only the keys are logged, the token stays out of the log
		Log.i("data", params.keySet().toString());
		JsonNet.getDataByPost("http://203.0.113.10/m/user/saveBackgroundurl", params,
				"utf-8", new JsonNet.INetCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						Log.d("data", data.toString());
						JSONObject msg = data.optJSONObject("message");
						if(msg != null){
						// Despite the variable name, this holds the background URL from the reply.
						final String portraitUrl = msg.optString("backgroundurl");
						if(!TextUtils.isEmpty(portraitUrl)){
							try {
									ImageLoader.getInstance().getDiskCache().save(portraitUrl, bm);	
								} catch (IOException e) {
									e.printStackTrace();
								}
			    			runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
									ImageLoader.getInstance().displayImage(portraitUrl, imageView,MyActivityManager.getInstance().getDefaultDisplayOptions());
									ToastUtil.toast(getApplicationContext(), "修改成功");
									 // The caller reads the new background URL from the "url"
									 // extra.
									 setResult(Activity.RESULT_OK,
												new Intent().putExtra("url", portraitUrl));
								}
			    			});
			    			return;
						}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								ToastUtil.toast(getApplicationContext(), "修改失败");
							}
						});
					}

					@Override
					public void onFailed(final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.toast(MyInformationPhotoActivity.this, e.getMessage());
								dismissProgressDialog();
							}
						});
					}
				});
		
	}
	public static Bitmap decodeStr(String pwd) {

		return null;

	}

	/**
	 * Encodes the string's bytes in the platform default charset as single-line Base64; for
	 * example, "ab" (0x61 0x62) becomes "YWI=".
	 */
	public static String encodeStr(String pwd) {

		return Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
	}
}
