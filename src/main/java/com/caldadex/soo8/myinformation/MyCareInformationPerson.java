/*
 * Shows one care contact's portrait, name and note, and launches editors for them. Data arrives in
 * intent extras: flag_click decides whether the portrait and name are editable, and an empty sid
 * hides the note row. The name and note editors both use request code 100 and are told apart in
 * onActivityResult by the extra they return, while the photo screen uses 400. A newly picked photo
 * is Base64-encoded and posted by saveMyPhoto, and on success the returned URL is cached and
 * shown. Leaving by the back arrow or the back key returns the current name and portrait URL to
 * the caller.
 */
package com.caldadex.soo8.myinformation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCareInformationPerson extends BaseActivity implements View.OnClickListener {
	private ImageView imageView_picture;
	private TextView textView_nickname, textView_phoneNum, textView_title;
	private RelativeLayout relativeLayout_nickname, relativeLayout_phoneNum;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private Intent intent;
	/**
	 * When false, the portrait and name rows get no click listener and stay read-only.
	 */
	private boolean flag_click;
	private String cid, portraitUrl,sid,token,type,note;
	private String portrait;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycareinformationperson);
		intent = getIntent();
		flag_click = intent.getBooleanExtra("flagClick", false);
		sid = intent.getStringExtra("sid");
		token = intent.getStringExtra("token");
		type = intent.getStringExtra("type");
		note = intent.getStringExtra("note");
		init();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		textView_nickname.setText(intent.getStringExtra("careName"));
		cid = intent.getStringExtra("cid");
		portraitUrl = intent.getStringExtra("portraitUrl");
		// The image loads asynchronously; on failure the bundled default picture is shown instead.
		ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null)
					imageView_picture.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				imageView_picture.setImageResource(R.drawable.mypicture);
			}
		});
	}

	private void init() {
		textView_nickname = (TextView) findViewById(R.id.textView_nickname);
		textView_phoneNum = (TextView) findViewById(R.id.textView_phoneNum);
		textView_title = (TextView)findViewById(R.id.textView_title);
		textView_title.setText("关爱对象");
		// A note that is empty or contains the text "null" (e.g. "null") leaves the label at its
		// layout default.
		if (!TextUtils.isEmpty(note)&&!note.contains("null")) {
			textView_phoneNum.setText(note);
		}
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("nickname", textView_nickname.getText().toString());
				intent.putExtra("portraitUrl", portraitUrl);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		relativeLayout_nickname = (RelativeLayout) findViewById(R.id.relativeLayout_nickname);
		relativeLayout_phoneNum = (RelativeLayout) findViewById(R.id.relativeLayout_phoneNum);
		imageView_picture = (ImageView) findViewById(R.id.imageView_picture);
		// Listeners are registered only when editing is allowed.
		if (flag_click) {
			imageView_picture.setOnClickListener(this);
			relativeLayout_nickname.setOnClickListener(this);
		}
		// The note belongs to a shared entry identified by sid; without a sid the row is hidden
		// and never clickable.
		if (TextUtils.isEmpty(sid)) {
			relativeLayout_phoneNum.setVisibility(View.GONE);
		}else {
			relativeLayout_phoneNum.setOnClickListener(this);
		}
	}

	// 按下键盘上返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the same result as the back arrow, so both exits report the name and portrait;
		// the super call then performs normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("nickname", textView_nickname.getText().toString());
			intent.putExtra("portraitUrl", portraitUrl);
			setResult(RESULT_OK, intent);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	public void onClick(View v) {
		// Set on every click, including the default branch, before the view is examined.
		Constants.ADDRESS_CARE = true;
		switch (v.getId()) {
		case R.id.imageView_picture:
			// With an existing portrait the photo screen opens. Otherwise the user picks camera
			// (item 0) or gallery (item 1), and the chosen file comes back through
			// onPickSuccessed.
			if (!TextUtils.isEmpty(portraitUrl)) {
				Intent intent1 = new Intent(MyCareInformationPerson.this, MyCareInformationPhotoActivity.class);
				intent1.putExtra("portraitUrl", portraitUrl);
				intent1.putExtra("cid", cid);
				intent1.putExtra("care", "care");
				startActivityForResult(intent1, 400);
			} else {
				String[] items = new String[] { getString(R.string.pick_photo_camare), getString(R.string.pick_photo_gallery) };

				EditSelectDialog dialog = new EditSelectDialog(this);
				dialog.setTitle(R.string.upload_photo);
				dialog.setItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							doTakePhoto(true);
						else
							doPickPhotoFromGallery(true);
					}
				});

				dialog.show();
			}
			break;
		case R.id.relativeLayout_nickname:
			Intent intent2 = new Intent(MyCareInformationPerson.this, MyCareInformationChangeCarNum.class);
			intent2.putExtra("cid", cid);
			intent2.putExtra("name", "nickname");
			// Uses the same request code 100 as the note editor; onActivityResult separates the
			// two by the returned extra key.
			startActivityForResult(intent2, 100);
			break;
		case R.id.relativeLayout_phoneNum:
			Intent beizhu = new Intent(MyCareInformationPerson.this, MyCareInformationChangeCarBeizhu.class);
			beizhu.putExtra("cid", cid);
			// sid is non-empty whenever this branch runs, because the row only gets a listener
			// when sid is set.
			if (!TextUtils.isEmpty(sid)) {
				beizhu.putExtra("sid", sid);
			}
			beizhu.putExtra("token", token);
			beizhu.putExtra("type", type);
			beizhu.putExtra("name", "beizhu");
			startActivityForResult(beizhu, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 400) {
				portraitUrl = data.getStringExtra("portraitUrl");
				ImageLoader.getInstance().displayImage(portraitUrl, imageView_picture, MyActivityManager.getInstance().getDefaultDisplayOptions());
				ToastUtil.toast(getApplicationContext(), "头像修改成功");
			}
			if (requestCode == 100) {
				// The name editor returns the new name under "portraitUrl". The note editor's
				// returned intent lacks that key, so only its "note" applies.
				if (!TextUtils.isEmpty(data.getStringExtra("portraitUrl"))) {
					textView_nickname.setText(data.getStringExtra("portraitUrl"));
				}
				if (!TextUtils.isEmpty(data.getStringExtra("note"))) {
					textView_phoneNum.setText(data.getStringExtra("note"));
				}
			}
		}
	}

	@Override
	protected void onPickSuccessed(String file) {
		super.onPickSuccessed(file);
		// The picked file path is uploaded right away.
		saveMyPhoto(file);
	}

	private void saveMyPhoto(String file) {
		// Each callback outcome below dismisses this dialog: a missing URL, a success or a
		// failure.
		showProgressDialog(null);

		final Bitmap bm = BitmapFactory.decodeFile(file);
		// NO_WRAP keeps the Base64 text on one line with no embedded newlines in the form value.
		portrait = Base64.encodeToString(BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("portrait", portrait);
		params.put("cid", cid);

		JsonNet.getDataByPost("http://203.0.113.10/m/care/update", params, "utf-8", new JsonNet.INetCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				JSONObject message = json.optJSONObject("message");
				// Without a message object, or without a portraitUrl in it, only the dialog is
				// dismissed and the old image stays.
				if (message == null || TextUtils.isEmpty(message.optString("portraitUrl"))) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}
				if (message != null) {
					final String portraitUrl = message.optString("portraitUrl");
					if (!TextUtils.isEmpty(portraitUrl)) {
						try {
							// Saving the already-decoded bitmap under the new URL lets
							// displayImage find it in the disk cache. A failed save is only
							// printed, and the display still proceeds.
							ImageLoader.getInstance().getDiskCache().save(portraitUrl, bm);
						} catch (IOException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								ImageLoader.getInstance().displayImage(portraitUrl, imageView_picture, MyActivityManager.getInstance().getDefaultDisplayOptions());
								// Marks success for the caller; a later exit through back replaces
								// this result with the name and portrait extras.
								setResult(RESULT_OK);
							}
						});

					}
				}
			}

			@Override
			public void onFailed(final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The exception's message becomes the toast text.
						ToastUtil.toast(MyCareInformationPerson.this, e.getMessage());
						dismissProgressDialog();
					}
				});
			}
		});
	}

}
