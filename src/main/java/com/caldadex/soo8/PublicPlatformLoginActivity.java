/*
 * Collects an account and password, sends them with the stored token as path segments of a GET
 * request on a background thread, and handles the reply on the main thread through a Handler.
 * Message 100 carries the response text, which is parsed into a map: a status of "OK", in any
 * case, opens SoueightActivity and closes this screen, and any other status shows the server's
 * message. Message 200 means the request threw, and the user is asked to check the network.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 公众平台的登录页面，两个参数，账号和密码
 */
public class PublicPlatformLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageView_back;
    private Button bt_confirm;
    private HttpURLConnection conn = null;
    /**
     * Static, and set in onCreate before any click can start the request thread that reads it.
     */
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private String token;
    private EditText et_num;
    private EditText et_mima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
        token = sharedPreferencesUtils.getData("token", "");
        setContentView(R.layout.publicplatformloginactivity);
        initView();
    }


    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        et_num = (EditText) findViewById(R.id.et_num);
        et_mima = (EditText) findViewById(R.id.et_mima);
        imageView_back.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.bt_confirm:
                requestLogin();
                break;
            default:
                break;
        }

    }

    private void requestLogin() {

        // Both inputs are trimmed; if either is empty, only a toast is shown and no request is
        // made.
        final String num = et_num.getText().toString().trim();
        final String mima = et_mima.getText().toString().trim();
        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(mima)) {
            ToastUtil.toast(getApplicationContext(), "账号或者密码不能为空");
            return;
        }


        Thread login = new Thread() {

            @Override
            public void run() {
                String url = null;
                Message message = null;
                try {
                    // Encoding keeps each value inside one path segment; for example, "a b/c"
                    // becomes "a+b%2Fc".
                    String numString = URLEncoder.encode(num, "UTF-8");
                    String mimaString = URLEncoder.encode(mima, "UTF-8");
                    url = "http://203.0.113.10/m/care/getLoginAndGetAllAuthorizeCars/" + sharedPreferencesUtils.getValue("token")
                            + "/" + numString + "/" + mimaString;
                    String responsDataStr = JsonNet.getDataByGet(url, "utf-8", false, conn);
                    // What 100 carries the raw response string as obj for handleMessage.
                    message = handler.obtainMessage(100, responsDataStr);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, from encoding or from the request, becomes what 200 with no
                    // payload.
                    message = handler.obtainMessage(200);
                }
                // The handler is built when the activity is constructed on the main thread, so the
                // toasts and startActivity in handleMessage run there rather than on this thread.
                handler.sendMessage(message);
            }
        };
        login.start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String data = (String) msg.obj;

                    try {
                        HashMap<String, String> resultMap = JsonUtils.parseJSON2Map(data);
                        // A null map shows nothing, and a JSONException is only printed, so an
                        // unreadable reply leaves the screen silent.
                        if (resultMap != null) {
                            String status = resultMap.get("status");
                            if ("OK".equalsIgnoreCase(status)) {
                                ToastUtil.toast(getApplicationContext(), "登陆成功");
                                // 转到首页
                                Intent intent_login = new Intent(PublicPlatformLoginActivity.this, SoueightActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is set on the intent before this screen
                                // finishes.
                                intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent_login);
                                finish();
                            } else {

                                ToastUtil.toast(getApplicationContext(),
                                        "登陆失败-" + resultMap.get("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 200:
                    ToastUtil.toast(getApplicationContext(), "请检查网络");
                    break;

            }
        }
    };
}
