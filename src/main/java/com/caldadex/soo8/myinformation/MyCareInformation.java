/*
 * Shows one cared-for entry and lets the user edit its nickname, plate, note, portrait, speed
 * limit and voice setting. onCreate reads the launching Intent's extras, init binds views and
 * decides which rows are editable, and initData fills the fields, loads the portrait and calls
 * searchCare, whose background request reaches handler on the main thread with the device id,
 * speed state, sound state and service start time. Nickname, plate, note and photo edits open
 * other activities with startActivityForResult and come back through onActivityResult, while
 * picked photo files arrive in onPickSuccessed and are uploaded. The speed field and voice icon
 * send a command through SocketService and then post both states with the no-argument saveMyPhoto,
 * so they rely on shebeibianma, speedstate and soundstate having been filled by handler first.
 */
package com.caldadex.soo8.myinformation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.soo8.R;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关爱对象信息页面
 */
public class MyCareInformation extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView textView_nickname;
	private TextView textView_phoneNum;
	private TextView textView_opendate;
	private TextView textView_carnum;
	/**
	 * Voice state currently shown by iv_yuyin; set from soundstate in handler and flipped by each
	 * icon click.
	 */
	private boolean is_yuyin;
	/**
	 * Base64 text (NO_WRAP) of the picked image, sent as the "portrait" parameter.
	 */
	private String portrait;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);

	private RelativeLayout relativeLayout_nickname;
	private RelativeLayout relativeLayout_phoneNum;
	private RelativeLayout relativeLayout_beizhu;
	private RelativeLayout relativeLayout_beizhu2;
	private TextView textView_title;
	private ImageView imageView_picture;
	private String portraitUrl;
	private String token;
	/**
	 * Identifies this care entry in every request and is passed on to each edit screen.
	 */
	private String cid;
	private TextView textView_beizhu;
	private String licensePlateNumber;
	private String sid;
	private String note;
	private String type;
	/**
	 * Device id from the detail response; setSpeedSocket and setYuyin send nothing unless it
	 * parses as a long.
	 */
	private String shebeibianma;
	/**
	 * Speed limit in km/h as a bare number string such as "60"; shown as "60公里" and written back
	 * into the field when input is rejected.
	 */
	private String speedstate;
	/**
	 * Voice state sent to the server: the toggle uses "0" for off and "6" for on, and
	 * setSpeedSocket empties it so a speed save posts only the speed.
	 */
	private String soundstate;
	private EditText et_xiansu;
	private ImageView iv_yuyin;
	/**
	 * From the "flagClick" extra; when false, init hides the note and settings rows and attaches
	 * no edit listeners.
	 */
	private boolean flag_click;
	private RelativeLayout rl_xiansu;
	private RelativeLayout rl_setting;
	private String url111;
	private Intent intent;
	/**
	 * Last speed accepted from input typed without the unit.
	 */
	private int parseInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycareinformation);
		intent = getIntent();
		flag_click = intent.getBooleanExtra("flagClick", false);
		sid = intent.getStringExtra("sid");
		token = sharedPreferencesUtils.getData("token", "");
		type = intent.getStringExtra("type");
		note = intent.getStringExtra("note");

		// init must run before initData, because initData writes into the views that init looks
		// up; both read the extras taken above.
		init();

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		licensePlateNumber = intent.getStringExtra("licensePlateNumber");

		textView_nickname.setText(intent.getStringExtra("careName"));

		// Extras may hold the literal text "null", which is treated like a missing value.
		if (licensePlateNumber != null && !licensePlateNumber.equals("null")) {
			textView_phoneNum.setText(licensePlateNumber);
		}
		if (note != null && !note.equals("null")) {
			textView_beizhu.setText(note);
		}
		cid = intent.getStringExtra("cid");
		portraitUrl = intent.getStringExtra("portraitUrl");

		// searchCare runs on its own thread, so the portrait load below starts without waiting for
		// the device details.
		searchCare();// 请求车辆详情获取信息

		// 加载图片
		ImageLoader.getInstance().loadImage(portraitUrl,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SimpleImageListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap leaves whatever image is already shown.
						if (loadedImage != null) {
							imageView_picture.setImageBitmap(loadedImage);
						}
					}

					// A failed load shows the default car picture instead.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						imageView_picture
								.setImageResource(R.drawable.car_default);
					}

				});
	}

	/**
	 * 初始化界面定义及点击事件
	 */

	private void init() {
		textView_nickname = (TextView) findViewById(R.id.textView_nickname);
		textView_phoneNum = (TextView) findViewById(R.id.textView_phoneNum);
		textView_opendate = (TextView) findViewById(R.id.textView_opendate);
		textView_carnum = (TextView) findViewById(R.id.textView_carnum);
		textView_phoneNum = (TextView) findViewById(R.id.textView_phoneNum);
		et_xiansu = (EditText) findViewById(R.id.et_xiansu);
		// The field is made unfocusable below, so a tap has to enable focus first; gaining focus
		// then runs the focus listener, which clears the text and opens the keyboard.
		et_xiansu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_xiansu.setFocusable(true);
				et_xiansu.setFocusableInTouchMode(true);
				et_xiansu.requestFocusFromTouch();
				et_xiansu.requestFocus();
			}
		});
		// Send or Enter moves focus to rl_xiansu; the field losing focus is what runs the speed
		// check in the focus listener.
		et_xiansu.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					rl_xiansu.setFocusable(true);
					rl_xiansu.setFocusableInTouchMode(true);
					rl_xiansu.requestFocus();

					return true;
				}
				return false;
			}
		});
		// Until tapped, the field cannot take focus, so its focus listener runs only after user
		// interaction.
		et_xiansu.setFocusable(false);
		rl_xiansu = (RelativeLayout) findViewById(R.id.rl_xiansu);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);

		final RelativeLayout rl_yuyin = (RelativeLayout) findViewById(R.id.rl_yuyin);
		final RelativeLayout rl_yuyin2 = (RelativeLayout) findViewById(R.id.rl_yuyin2);
		// Touching any of these rows pulls focus onto the row, taking it from et_xiansu and so
		// committing a typed speed; returning false lets the touch go on to normal handling.
		rl_yuyin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				rl_yuyin.setFocusable(true);
				rl_yuyin.setFocusableInTouchMode(true);
				rl_yuyin.requestFocus();
				return false;
			}
		});
		rl_xiansu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				rl_xiansu.setFocusable(true);
				rl_xiansu.setFocusableInTouchMode(true);
				rl_xiansu.requestFocus();
				return false;
			}
		});
		rl_yuyin2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				rl_yuyin2.setFocusable(true);
				rl_yuyin2.setFocusableInTouchMode(true);
				rl_yuyin2.requestFocus();
				return false;
			}
		});
		iv_yuyin = (ImageView) findViewById(R.id.iv_yuyin);
		// Focus moves first, so if the speed field was focused its check and save run before the
		// voice change is sent.
		iv_yuyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_yuyin2.setFocusable(true);
				rl_yuyin2.setFocusableInTouchMode(true);
				rl_yuyin2.requestFocus();
				// On turns off and sends 0, off turns on and sends 6; soundstate is set before
				// setYuyin because setYuyin picks its toast from it.
				if (is_yuyin == true) {
					iv_yuyin.setImageResource(R.drawable.iv_yuyin_close);
					is_yuyin = false;
					soundstate = "0";
					setYuyin(0, token, cid, shebeibianma);
				} else {
					iv_yuyin.setImageResource(R.drawable.iv_yuyin_open);
					soundstate = "6";
					is_yuyin = true;
					setYuyin(6, token, cid, shebeibianma);
				}

			}
		});
		et_xiansu.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					et_xiansu.setText("");
					InputMethodManager inputManager = (InputMethodManager) et_xiansu
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_xiansu, 0);
				} else {
					// Runs when the field loses focus and decides whether the typed text becomes a
					// new limit.
					String xiansu = et_xiansu.getText().toString();
					// Empty input restores the last known speed with its unit.
					if (xiansu.equals("")) {
						ToastUtil.toast(getApplicationContext(),
								"请在1-120公里之间选择限速");
						et_xiansu.setText(speedstate + "公里");
					} else if (xiansu.contains("公里")) {
						String replacestr = xiansu.replaceAll("公里", "");
						int parseInt = Integer.parseInt(replacestr.trim());
						if (parseInt > 120 || parseInt < 1) {
							et_xiansu.setText(speedstate + "公里");
							ToastUtil.toast(getApplicationContext(), "请重新选择限速");
						}
					} else {
						// A bare number from 0 to 120 is saved: typing "80" gives the toast, sets
						// speedstate to "80", sends the command and shows "80公里"; out of range
						// only shows a toast and leaves the text as typed.
						parseInt = Integer.parseInt(xiansu);
						if (parseInt > 120 || parseInt < 0) {
							ToastUtil.toast(getApplicationContext(),
									"请在0-120公里之间选择限速");
						} else {
							ToastUtil.toast(getApplicationContext(), "你设置的限速为"
									+ parseInt + "公里/小时");
							speedstate = parseInt + "";
							setSpeedSocket(parseInt + "", token, cid,
									shebeibianma);
							et_xiansu.setText(parseInt + "公里");
						}
					}

				}
			}
		});
		textView_beizhu = (TextView) findViewById(R.id.textView_beizhu);

		// Uses contains, so any note with "null" anywhere in it is not shown here.
		if (!TextUtils.isEmpty(note) && !note.contains("null")) {
			textView_beizhu.setText(note + "");
		}

		relativeLayout_nickname = (RelativeLayout) findViewById(R.id.relativeLayout_nickname);
		relativeLayout_phoneNum = (RelativeLayout) findViewById(R.id.relativeLayout_phoneNum);
		relativeLayout_beizhu = (RelativeLayout) findViewById(R.id.relativeLayout_beizhu);

		imageView_picture = (ImageView) findViewById(R.id.imageView_picture);
		// Without sid the note row is hidden; the flag_click check below runs afterwards and hides
		// both rows when editing is off, so it overrides this choice.
		if (TextUtils.isEmpty(sid)) {
			relativeLayout_beizhu.setVisibility(View.GONE);
			rl_setting.setVisibility(View.VISIBLE);
		} else {
			relativeLayout_beizhu.setVisibility(View.VISIBLE);
			relativeLayout_beizhu.setOnClickListener(this);
		}
		if (flag_click == false) {
			relativeLayout_beizhu.setVisibility(View.GONE);
			rl_setting.setVisibility(View.GONE);
		} else {
			rl_setting.setVisibility(View.VISIBLE);
			imageView_picture.setOnClickListener(this);
			relativeLayout_nickname.setOnClickListener(this);
			relativeLayout_phoneNum.setOnClickListener(this);
		}
		// Entries with this fixed care name never show the settings row, even when editable.
		if (intent.getStringExtra("careName").equals("搜8爱车")) {
			rl_setting.setVisibility(View.GONE);
		}

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("关爱对象");
		// The back arrow returns the shown nickname, plate and portrait URL in the launching
		// Intent; the hardware back key in onKeyDown also adds the note.
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = getIntent();
						intent.putExtra("nickname", textView_nickname.getText()
								.toString());
						intent.putExtra("licensePlateNumber", textView_phoneNum
								.getText().toString());
						intent.putExtra("portraitUrl", portraitUrl);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stores the result first, then lets the superclass handle Back, which closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 重写返回键的操作
			Intent intent = getIntent();
			intent.putExtra("nickname", textView_nickname.getText().toString());
			intent.putExtra("beizhu", textView_beizhu.getText().toString());
			intent.putExtra("licensePlateNumber", textView_phoneNum.getText()
					.toString());
			intent.putExtra("portraitUrl", portraitUrl);
			setResult(RESULT_OK, intent);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Set on every click, before the view id is checked.
		Constants.ADDRESS_CARE = true;
		switch (v.getId()) {
		case R.id.imageView_picture:// 点击头像修改
			// With an existing portrait the photo screen opens with request 400; otherwise a
			// dialog offers item 0 to take a photo and any other item to pick from the gallery.
			if (!TextUtils.isEmpty(portraitUrl)) {
				Intent photo = new Intent(this,
						MyCareInformationPhotoActivity.class);
				photo.putExtra("portraitUrl", portraitUrl);
				photo.putExtra("cid", cid);
				photo.putExtra("care", "care");
				startActivityForResult(photo, 400);
			} else {
				String[] items = new String[] {
						getString(R.string.pick_photo_camare),
						getString(R.string.pick_photo_gallery) };
				EditSelectDialog dialog = new EditSelectDialog(this);
				dialog.setTitle(R.string.upload_photo);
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
			}
			break;
		// Request codes tell results apart in onActivityResult: 100 nickname, 200 phone, 400
		// photo, 500 note.
		case R.id.relativeLayout_nickname:// 点击修改对象昵称
			Intent photo = new Intent(this,
					MyCareInformationChangeCarNum.class);
			photo.putExtra("cid", cid);
			photo.putExtra("name", "nickname");// 跳转是关爱管理昵称页
			startActivityForResult(photo, 100);
			break;
		case R.id.relativeLayout_beizhu:// 点击修改备注
			Intent beizhu = new Intent(this,
					MyCareInformationChangeCarBeizhu.class);
			beizhu.putExtra("cid", cid);
			if (!TextUtils.isEmpty(sid)) {
				beizhu.putExtra("sid", sid);
			}
			beizhu.putExtra("token", token);
			beizhu.putExtra("type", type);
			beizhu.putExtra("name", "beizhu");// 跳转是关爱管理备注页
			startActivityForResult(beizhu, 500);
			break;
		case R.id.relativeLayout_phoneNum:// 点击修改手机号
			Intent phoneNum = new Intent(this,
					MyCareInformationChangeCarNum.class);
			phoneNum.putExtra("cid", cid);
			phoneNum.putExtra("name", "phoneNum");// 跳转是关爱管理手机号页
			startActivityForResult(phoneNum, 200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A new portrait URL from the photo screen replaces the field and is displayed at
			// once.
			if (requestCode == 400) {
				portraitUrl = data.getStringExtra("portraitUrl");
				ImageLoader.getInstance().displayImage(
						portraitUrl,
						imageView_picture,
						MyActivityManager.getInstance()
								.getDefaultDisplayOptions());
				ToastUtil.toast(getApplicationContext(), "头像修改成功");
			}
			if (requestCode == 100) {
				textView_nickname.setText(data.getStringExtra("portraitUrl"));
				textView_beizhu.setText(data.getStringExtra("note"));
			}
			// For any successful request, a returned note or phone extra replaces the shown value;
			// a literal "null" phone is ignored.
			String newNote = data != null ? data.getStringExtra("note") : null;
			if (newNote != null) {
				textView_beizhu.setText(newNote);
			}
			if (data != null && data.getStringExtra("phoneNum") != null
					&& !data.getStringExtra("phoneNum").equals("null")) {
				textView_phoneNum.setText(data.getStringExtra("phoneNum"));
			}
		}
	}

	@Override
	protected void onPickSuccessed(String file) {
		super.onPickSuccessed(file);
		// The picked file is uploaded right away.
		saveMyPhoto(file);
	}

	/**
	 * 保存图片
	 * 
	 * @param file
	 */
	private void saveMyPhoto(String file) {
		// Decodes the file, converts the bitmap to bytes with BitmapUtils, Base64-encodes them and
		// posts them with token and cid; the progress dialog is closed in every callback path.
		showProgressDialog(null);
		final Bitmap bm = BitmapFactory.decodeFile(file);
		portrait = Base64.encodeToString(
				BitmapUtils.bmpToByteArray(bm, false), Base64.NO_WRAP);

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("portrait", portrait);
		params.put("cid", cid);

		JsonNet.getDataByPost("http://203.0.113.10/m/care/update", params, "utf-8",
				new JsonNet.INetCallback() {

					@Override
					public void onSuccess(JSONObject json) {

						JSONObject msg = json.optJSONObject("message");
						// A response without a new portrait URL only closes the dialog, with no
						// message to the user.
						if (msg == null
								|| TextUtils.isEmpty(msg.optString("portraitUrl"))) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
						}
						if (msg != null) {
							final String portraitUrl = msg
									.optString("portraitUrl");
							if (!TextUtils.isEmpty(portraitUrl)) {
								// Storing the local bitmap in the disk cache under the new URL
								// lets displayImage show it without downloading; a cache error is
								// only logged.
								try {
									ImageLoader.getInstance().getDiskCache()
											.save(portraitUrl, bm);
								} catch (IOException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissProgressDialog();
										ImageLoader.getInstance().displayImage(
												portraitUrl,
												imageView_picture,
												MyActivityManager.getInstance()
														.getDefaultDisplayOptions());
										// Marks success without data; a later Back press replaces
										// this result with one that carries the shown values.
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
								ToastUtil.toast(MyCareInformation.this,
										e.getMessage());
								dismissProgressDialog();
							}
						});

					}
				});
	}

	private void searchCare() {
		// The GET request runs off the main thread; the outcome is always passed to handler as a
		// Message and never touches views here.
		new Thread() {
			@Override
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/show/"+token+"/"+cid, "utf-8", false, conn);
					// Logs the request with the token masked.
					Log.i("0807", "http://203.0.113.10/m/care/show/***/"+cid);
					// Success sends the raw response body as what 103; any exception sends what
					// 200, which shows the network-check toast.
					message = handler.obtainMessage(103, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				Log.i("error200", "MyCareInformation");
				// 弹出Toast,显示提示信息
				ToastUtil.toast(MyCareInformation.this, "请检查网络");
				break;
			case 300:
				String data3 = (String) msg.obj;
				HashMap<String, String> hashMap4 = null;
				hashMap4 = JsonUtils.getSMS(data3);
				if (!hashMap4.get("status").equals("OK")) {
					ToastUtil.toast(MyCareInformation.this,
							hashMap4.get("message"));
				}
				break;
			case 103: // 车辆详情获取设备编码状态开启
				String json = (String) msg.obj;
				HashMap<String, String> hashMap1 = null;
				try {
					// A parse failure leaves hashMap1 null, so the case changes nothing.
					hashMap1 = JsonUtils.parseJSON2Map(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (hashMap1 != null) {
					Log.i("0811", hashMap1.toString());
					if (hashMap1.get("status").equals("OK")) {
						shebeibianma = hashMap1.get("deviceid");
						textView_carnum.setText(shebeibianma);
						speedstate = hashMap1.get("speedstate");
						soundstate = hashMap1.get("soundstate");
						// A speed value containing "null" leaves the field as it is.
						if (!speedstate.contains("null")) {
							et_xiansu.setText(speedstate + "公里");
						}
						// Any value containing "0" or "null" counts as off, so "0" is off and "6"
						// is on.
						if (soundstate.contains("0")
								|| soundstate.contains("null")) {
							iv_yuyin.setImageResource(R.drawable.iv_yuyin_close);
							is_yuyin = false;
						} else {
							iv_yuyin.setImageResource(R.drawable.iv_yuyin_open);
							is_yuyin = true;
						}
						// serviceStart is epoch milliseconds; it is formatted with the same
						// pattern setTime parses, and setTime reformats it for display.
						String opentime = hashMap1.get("serviceStart");
						if (opentime != null && !opentime.equals("null")
								&& !opentime.equals("")) {
							long myLocationTime = Long.parseLong(opentime);
							SimpleDateFormat fmt = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss");
							String sysDatetime = fmt.format(new Date(
									myLocationTime));
							setTime(sysDatetime, textView_opendate);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" text and shows the date with month and day without leading
	 * zeros, then two spaces and the time; text that fails to parse leaves tv_time unchanged.
	 */
	public void setTime(String time, TextView tv_time) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-M-d");
		SimpleDateFormat fmt3 = new SimpleDateFormat("HH:mm:ss");
		Date date;
		Log.i("0807", time + "---" + fmt2);
		try {
			date = fmt.parse(time);
			String sysDatetime = fmt2.format(date.getTime());
			String hour = fmt3.format(date.getTime());
			tv_time.setText(sysDatetime + "  " + hour);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送限速给后台
	 */
	private void setSpeedSocket(String sudu, String sockettoken,
			String socketcid, String shebeibianma) {
		// A device id that is not numeric stops both the command and the save.
		if (isNum(shebeibianma) == false) {
			ToastUtil.toast(getApplicationContext(), "设备编码不正确，请检查");
		} else {
			SocketService.start(MyCareInformation.this,
					"com.caldadex.soo8.action.SET_SPEED", sudu, sockettoken,
					socketcid, shebeibianma.trim());
			// Empties soundstate so the following save posts only the new speed.
			soundstate = "";
			saveMyPhoto();
		}
	}

	/**
	 * 发送音量给后台
	 */
	protected void setYuyin(int yinliang, String sockettoken, String socketcid,
			String shebeibianma) {
		if (isNum(shebeibianma) == false) {
			ToastUtil.toast(getApplicationContext(), "设备编码不正确，请检查");
		} else {
			// Chooses the toast from soundstate as set by the caller before the command is sent.
			if ((soundstate + "").contains("0")) {
				Toast.makeText(getApplicationContext(), "电子狗语音关闭", Toast.LENGTH_LONG).show();	
			} else if ((soundstate + "").contains("6")) {
				Toast.makeText(getApplicationContext(), "电子狗语音开启", Toast.LENGTH_LONG).show();	
			}
			
			SocketService.start(MyCareInformation.this,
					"com.caldadex.soo8.action.SET_YINLIANG", yinliang, sockettoken,
					socketcid, shebeibianma.trim());
			// Empties speedstate so the following save posts only the voice state.
			speedstate = "";
			saveMyPhoto();
		}

	}

	/**
	 * 保存限速和语音状态
	 */
	private void saveMyPhoto() {
		// Posts token, cid and both states; appending "" turns a null state into the text "null".
		showProgressDialog("正在保存");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("cid", cid);
		params.put("speedstate", speedstate + "");
		params.put("soundstate", soundstate + "");
		JsonNet.getDataByPost("http://203.0.113.10/m/care/update", params, "utf-8",
				new JsonNet.INetCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						dismissProgressDialog();
						JSONObject msg = json.optJSONObject("message");
						// The success toast appears only when the response contains a "message"
						// object.
						if (msg != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil
											.toast(getApplicationContext(), "保存成功");
								}
							});

						}
					}

					@Override
					public void onFailed(Exception e) {
						dismissProgressDialog();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil
										.toast(getApplicationContext(), "保存失败");
							}
						});
					}
				});
	}

	/**
	 * True only when the whole string parses as a long; null, empty text, surrounding spaces or
	 * values beyond the long range return false.
	 */
	public boolean isNum(String id) {
		try {
			Long.parseLong(id);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler still runs after the activity is gone, clearing this shared flag 8000 ms
		// later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MyActivityManager.needBusinessSocketForSpeed = false;
			}
		}, 8000);
	}
}
