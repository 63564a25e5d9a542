/*
 * Shows a contact's phone number and nickname taken from the launching intent, and offers three
 * actions on that number: opening an SMS composer, opening the dialer, and sending an invitation
 * request to the server. The invite runs a blocking GET on a background thread and posts its
 * result to a Handler owned by the activity, which updates the invite button on the main thread.
 * s_phone is filled once in initData and is read by every action afterwards.
 */
package com.caldadex.soo8.myinformation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.Map;

public class InvitePhoneFriend extends BaseActivity implements View.OnClickListener {

    private TextView tv_phone, tv_nikename;
    private Button tv_sendMessage, tv_dialPhone, tv_invite;
    private String s_phone, s_nikename;
    /**
     * Preferences singleton that supplies the token used in the invite request path.
     */
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitephonefriend);
        // initView must run before initData, because initData writes into the text views that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.textView_title)).setText("详细资料");
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_nikename = (TextView) findViewById(R.id.tv_nikename);
        tv_sendMessage = (Button) findViewById(R.id.tv_sendMessage);
        tv_dialPhone = (Button) findViewById(R.id.tv_dialPhone);
        tv_invite = (Button) findViewById(R.id.tv_invite);
        tv_sendMessage.setOnClickListener(this);
        tv_dialPhone.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        s_phone = intent.getStringExtra("phone");
        s_nikename = intent.getStringExtra("nickName");
        // Appending an empty string turns a missing extra into the literal text null instead of
        // passing null to setText.
        tv_phone.setText(s_phone + "");
        tv_nikename.setText(s_nikename + "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sendMessage:
                // Both the SMS and the dial actions do nothing when no number was supplied.
                if (!TextUtils.isEmpty(s_phone)) {
                    Uri smsToUri = Uri.parse("smsto:" + s_phone);
                    Intent intent_sms = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    startActivity(intent_sms);
                }
                break;
            case R.id.tv_dialPhone:
                if (!TextUtils.isEmpty(s_phone)) {
                    Intent mIntent = new Intent();
                    // DIAL only opens the dialer with the number filled in, so the user still has
                    // to place the call.
                    mIntent.setAction("android.intent.action.DIAL");
                    mIntent.setData(Uri.parse("tel:" + s_phone));
                    startActivity(mIntent);
                }
                break;
            case R.id.tv_invite:
                inviteFriend();
                break;
        }
    }

    /**
     * 邀请好友
     */
    private void inviteFriend() {
        new Thread() {
            @Override
            public void run() {
                Message message = null;
                try {
                    // The token and the phone number are appended as path segments. The call
                    // blocks, so it must stay off the main thread.
                    String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/friends/invitationNew/" + sharedPreferencesUtils.getValue("token") + "/" + s_phone, "utf-8", false);
                    Log.i("dataByPost邀请--->>>", dataByPost);
                    message = handler.obtainMessage(101, dataByPost);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a network error, becomes message 200 so that the
                    // handler shows a connectivity toast.
                    message = handler.obtainMessage(200);
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101: {
                    String data = (String) msg.obj;
                    Map<?, ?> map = JsonUtils.getSMS(data);
                    // Only a status of OK marks the friend as invited. The button is relabelled
                    // and made non-clickable, which stops further taps from starting another
                    // request.
                    if (map.get("status").equals("OK")) {
                        tv_invite.setText("已邀请");
                        tv_invite.setClickable(false);
                    }
                    break;
                }
                case 200: {
                    ToastUtil.toast(InvitePhoneFriend.this, "请检查网络");
                    break;
                }
            }
        }
    };
}
