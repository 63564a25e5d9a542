/*
 * Shows a scanned code and its captured image, lets the user pick one device type, and sends an
 * activation request to a server. onCreate reads a "bitmap" byte array and a "result" string from
 * the launching intent, scales the image by 1.5 and fills the views. The three type icons work as
 * a toggle group that writes genre, and the activate button submits only when genre holds PERSON,
 * MATERIAL or CAR. The POST runs on a new thread and posts its outcome to handler_upload as what
 * 100 (response text) or 200 (exception). The handler then shows a toast, and on success sets a
 * shared flag and closes the screen.
 */
package com.caldadex.soo8.zxing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CatureActivityNew extends BaseActivity implements View.OnClickListener{
	private Button bt_jihuo;
	private TextView et_num;
	private ImageView iv_car;
	private ImageView iv_smart;
	private ImageView iv_chuandai;

	private String coding_text;
	private ImageView imageView_tupian;
	private String result;
	private Bitmap bitmap;
	private Bitmap bitmap2;

	private String token;

	/**
	 * Obtained at construction with the activity as context; OpenObject reads the login token from
	 * it on each submit.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	/**
	 * Selected device type: "" means nothing is selected. The icon toggles write it and the
	 * activate button reads it back.
	 */
	private String genre = "";
	private TextView textView_title;
	private ImageView imageView_back;
	
	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread and can show toasts and call finish.
	 */
	private Handler handler_upload = new Handler() {

		private String status;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// msg.obj carries the raw response text; a null response produces no toast at all.
				String data = (String) msg.obj;
				if (data != null) {
					HashMap<String, String> hashMap = JsonUtils
							.getOpenObject(data);

					Log.i("20141209", "hashMap.get(status) = "
							+ hashMap.get("status"));
					// Success requires the parsed JSON to carry status "OK"; any other status
					// falls through to the message-based failure toast.
					if (TextUtils.isEmpty(status)
							&& hashMap.get("status").equals("OK")) {
						ToastUtil.toast(CatureActivityNew.this, "开通成功");
						// A static flag other screens can read to learn that an activation just
						// succeeded.
						Constants.flag_openActivity = true;
						finish();
					} else {
						// 开通失败
						if (hashMap.get("message").equals("系统未知异常")) {
							ToastUtil.toast(CatureActivityNew.this,"请正确获取开通信息");
						} else {
							ToastUtil.toast(CatureActivityNew.this, hashMap.get("message")) ;
						}

					}
				}

				break;

			// Sent by the worker thread when the POST threw, so only a generic network hint is
			// shown.
			case 200:
				ToastUtil.toast(CatureActivityNew.this, "请检查网络");
				break;
			}
		};

	};
	/**
	 * Which icon is pressed. Selecting one clears the other two, so at most one is true at a time.
	 */
	private boolean is_car = false;
	private boolean is_chuandai = false;
	private boolean is_smart = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);

		// The intent must carry the "bitmap" extra; without it, bitmap_byte.length throws.
		byte[] bitmap_byte = getIntent().getByteArrayExtra("bitmap");
		bitmap = BitmapFactory.decodeByteArray(bitmap_byte, 0,
				bitmap_byte.length);
		Matrix matrix = new Matrix();
		// A 200x100 capture becomes 300x150; the filter flag passed to createBitmap smooths the
		// enlarged pixels.
		matrix.postScale(1.5f, 1.5f); 
		bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		
		result = getIntent().getStringExtra("result");
		initView();
		initData();
	}

	private void initView() {

		imageView_tupian = (ImageView) findViewById(R.id.imageView_tupian);
		iv_car = (ImageView) findViewById(R.id.iv_car);
		iv_smart = (ImageView) findViewById(R.id.iv_smart);
		iv_chuandai = (ImageView) findViewById(R.id.iv_chuandai);

		textView_title = (TextView) findViewById(R.id.textView_title);
		et_num = (TextView) findViewById(R.id.et_num);
		bt_jihuo = (Button) findViewById(R.id.bt_jihuo);
		bt_jihuo.setOnClickListener(this);
		textView_title.setText("添加智能终端");
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		iv_car.setOnClickListener(this);
		iv_smart.setOnClickListener(this);
		iv_chuandai.setOnClickListener(this);
	}

	private void initData() {
		et_num.setText(result);
		
		// Displays the enlarged copy, not the decoded original.
		imageView_tupian.setImageBitmap(bitmap2);

	}

	/** 提交开通请求 */
	private void OpenObject(String type_str, final String coding) {

		// onClick passes result as coding as well, so this limit applies to the terminal number
		// sent. With more than 50 characters only a toast appears and no request is made.
		if (result.length() > 50) {
			ToastUtil.toast(getApplicationContext(), "长度不能超过50哦");
		} else {

			// Shown before the thread starts; both the success and the exception branch dismiss
			// it.
			showProgressDialog(null);

			final Map<String, String> params = new HashMap<String, String>();

			token = sharedPreferencesUtils.getValue("token");
			genre = type_str;
			params.put("token", token);
			params.put("careName", "");
			// The same scanned value is sent under both terminalNumber and coding.
			params.put("terminalNumber", coding);
			params.put("coding", coding);
			params.put("serviceStart", "");
			params.put("serviceStop", "");
			params.put("genre", genre);
			params.put("barCode", coding_text);

			// Network I/O runs off the main thread; the result comes back only through
			// handler_upload.
			new Thread() {
				public void run() {
					String dataByPost;
					Message message;
					try {
						dataByPost = JsonNet
								.getDataByPost(
										"http://203.0.113.10/m/care/add/",
										params, "utf-8", false, conn);
						Log.i("wk", "dataByPost = " + dataByPost);
						// The response string becomes msg.obj for case 100.
						message = handler_upload.obtainMessage(100, dataByPost);
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						message = handler_upload.obtainMessage(200);
						dismissProgressDialog();
					}
					// Exactly one message is sent per request, whichever branch set it.
					handler_upload.sendMessage(message);

				};
			}.start();

			
		}

	}

	/** 监听返回事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is intercepted to ask for confirmation. Returning true consumes it, so the
		// screen closes only through the positive button.
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CatureActivityNew.this.finish();
				}
			});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_jihuo:

			
			// Any other genre value, including the empty default, only shows a toast asking the
			// user to choose a type.
			if("PERSON".equals(genre)||"MATERIAL".equals(genre)||"CAR".equals(genre))
			{
				OpenObject(genre, result);

			}else{
			
				ToastUtil.toast(this, "请选择要开通的类型");
			
			}

			break;
		case R.id.iv_car://车辆
			
		// Tapping the pressed icon again deselects it and clears genre. Otherwise it becomes
		// pressed and the others reset: for example, with car pressed, tapping smart leaves genre
		// as "MATERIAL" and restores the car image.
		if(is_car){
			
			iv_car.setImageResource(R.drawable.iv_car);
			
			is_car = false;
			genre = "";
			
		}else{
			iv_car.setImageResource(R.drawable.iv_car_press);
			iv_smart.setImageResource(R.drawable.iv_smart);
			iv_chuandai.setImageResource(R.drawable.iv_chuandai);
				
				is_car = true;
 				is_smart = false;
				is_chuandai = false;

			genre = "CAR";
			
		}		
			
			break;
		case R.id.iv_smart://灵犀
			
			if(is_smart){
				
				iv_smart.setImageResource(R.drawable.iv_smart);
				
				is_smart = false;
				genre = "";
				
			}else{
				iv_smart.setImageResource(R.drawable.iv_smart_press);
				iv_car.setImageResource(R.drawable.iv_car);
				iv_chuandai.setImageResource(R.drawable.iv_chuandai);
				
				is_smart = true;
				is_chuandai = false;
				is_car = false;
				
				// The smart icon maps to MATERIAL and the wearable icon maps to PERSON.
				genre = "MATERIAL";
			}
			
			
			break;
		case R.id.iv_chuandai://穿戴
			if(is_chuandai){
				
				iv_chuandai.setImageResource(R.drawable.iv_chuandai);
				
				is_chuandai = false;
				genre = "";
				
			}else{
				iv_chuandai.setImageResource(R.drawable.iv_chuandai_press);
				iv_smart.setImageResource(R.drawable.iv_smart);
				iv_car.setImageResource(R.drawable.iv_car);
				
					is_chuandai = true;
					is_smart = false;
					is_car = false;
				
				genre = "PERSON";
			}
			break;

		default:
			
			break;
		}

	}
}
