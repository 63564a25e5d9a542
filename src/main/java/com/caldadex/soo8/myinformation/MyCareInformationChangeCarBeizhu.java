/*
 * Edits the note of a shared care entry. The save button checks the typed text, and
 * saveMyInformation posts token, sid and note to the share-note endpoint on a background thread.
 * The handler then receives the reply on the main thread, where message 100 carries the raw
 * response and 200 signals an exception. On an OK result the activity returns its own launching
 * intent with a "note" extra and finishes, which is how the caller learns the new text.
 */
package com.caldadex.soo8.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MyCareInformationChangeCarBeizhu extends BaseActivity implements View.OnClickListener{
	private EditText editText_change;
	private TextView textView_title;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private Intent intent;
	/**
	 * url111 holds the path that saveMyInformation appends to the server base.
	 */
	private String cid,name,note,sid,token,type,url111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformationchangename);
		intent = getIntent();
		cid=intent.getStringExtra("cid");
		name = intent.getStringExtra("name");
		sid=intent.getStringExtra("sid");
		token=intent.getStringExtra("token");
		type=intent.getStringExtra("type");
		url111="/share/updateShareNote";
		init();
	}
	private void init() {
		editText_change = (EditText)findViewById(R.id.editText_change);
		editText_change.setOnClickListener(this);
		ImageView mImageView = (ImageView)findViewById(R.id.imageView_back);
		TextView mTextView = (TextView)findViewById(R.id.textView_title);
		mTextView.setText("备注");
		mImageView.setOnClickListener(this);

		Button rightBtn = (Button)findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		// Resource 0 clears the button's background so only its text shows.
		rightBtn.setBackgroundResource(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId() ) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.right_btn:
			String string =	editText_change.getText().toString();
			// More than six characters is refused here before any request is built; e.g. a
			// seven-character note shows a toast and nothing is sent.
			if (string.length()>6) {
				ToastUtil.toast(MyCareInformationChangeCarBeizhu.this, "备注不能超过六位");
			}else {
				saveMyInformation();
			}
			break;
		default:
			break;
		}		
	}
	
	  private void saveMyInformation() {
		  
		    Map<String, String> params = new HashMap<String, String>();
		    // The token comes from shared preferences, not from the "token" extra read in
		    // onCreate.
		    params.put("token", sharedPreferencesUtils.getValue("token"));
		    params.put("sid", sid);
		    // Empty input stops here: the params map is dropped and no thread starts.
		    if(TextUtils.isEmpty(editText_change.getText().toString())){
			
		    	ToastUtil.toast(MyCareInformationChangeCarBeizhu.this, "请输入备注不能为空");
			}else if((editText_change.getText().toString()!=null)&&(editText_change.getText().toString().length()>6)){
				ToastUtil.toast(MyCareInformationChangeCarBeizhu.this, "请输入备注不能超过6位");
				
			}else{
			    params.put("note", editText_change.getText().toString());
			    // Network I/O runs off the main thread, and its outcome reaches the UI only
			    // through handler.
			    new Thread() {
			      public void run() {
			        Message msg = null;
			        try {
			          String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m"+url111, params, "utf-8",
			              false, conn);
			          Log.i("0522", String.valueOf(dataByPost));
			          // What 100 carries the response string as obj; what 200 carries nothing.
			          msg = handler.obtainMessage(100, dataByPost);
			        } catch (Exception e) {
			          e.printStackTrace();
			          msg = handler.obtainMessage(200);
			        }
			        handler.sendMessage(msg);
			      };
			    }.start();
			}
		  }
	  /**
	   * Built with the activity on the main thread, so handleMessage runs there and may touch
	   * views.
	   */
	  private Handler handler = new Handler() {
		    public void handleMessage(android.os.Message msg) {
		      switch (msg.what) {
		      case 100:
		        String s = (String) msg.obj;
		        // SaveMyMessage reduces the response to a status string, and only "OK" counts as
		        // success.
		        String result = JsonUtils.SaveMyMessage(s);
		        if (result.equals("OK")) {
		          // Reusing getIntent() hands back the caller's original extras plus "note", which
		          // MyCareInformationPerson reads in onActivityResult.
		          setResult(RESULT_OK,getIntent().putExtra("note", editText_change.getText().toString()));
		          ToastUtil.toast(getApplicationContext(), "修改备注成功");
		          finish();
		        
		        } else {
		          ToastUtil.toast(MyCareInformationChangeCarBeizhu.this, "修改备注失败");
		        }
		        break;
		      case 200:
		        Log.i("error200", "MyCareInformationChangeCarBeizhu");
		        ToastUtil.toast(MyCareInformationChangeCarBeizhu.this, "请检查网络");
		        break;
		      }
		    };
		  };
}
