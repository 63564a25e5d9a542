/*
 * Signs a user in through QQ and then either logs them in or binds the QQ account on the app's
 * server, chosen by the "type" extra. onCreate starts the QQ authorization. BaseUiListener stores
 * the openid and other request fields in the shared params map, then fetches the QQ profile, whose
 * reply reaches mHandler on the activity's thread. mHandler adds the nickname and avatar and
 * starts thirdPartyLogin or bind, which post params from a background thread and hand the reply to
 * handler by message code. Meanwhile the push agent is enabled and its registration id is saved as
 * deviceToken, which thirdPartyLogin requires before sending.
 */
package com.caldadex.soo8.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity{
    /**
     * Passed to each JsonNet post and disconnected in onDestroy when non-null.
     */
    private HttpURLConnection conn=null;
    /**
     * Token extra from the launching intent, sent as the "token" field of params.
     */
    private String token;
    /**
     * Null or containing "login" leads to thirdPartyLogin, containing "bind" leads to bind, and a
     * value containing both runs both.
     */
    private String type;
    private final String APP_ID = "YOUR_QQ_APP_ID";//APP_ID 是APPID的一个的字符串
    /**
     * Static so ready() can check it without an instance; created in onCreate, logged out and
     * cleared in onDestroy.
     */
    public static QQAuth mQQAuth;
    private Tencent mTencent;
    private UserInfo mInfo;
    /**
     * Request body built in steps: BaseUiListener adds account, platform, secret, deviceToken and
     * token, mHandler adds nickName and portrait, then the map is posted.
     */
    Map<String, String> params = null;
    /**
     * Set from APP_ID in onCreate before both SDK instances are created from it.
     */
    public static String mAppid;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private  PushAgent mPushAgent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained first because the deviceToken check below and the login listener both read
        // preferences.
        sharedPreferencesUtils=SharedPreferencesUtils.getInstance(this);
        setContentView(R.layout.activity_qqlogin);
        Intent getIntent = getIntent();
        type = getIntent.getStringExtra("type");
        token = getIntent.getStringExtra("token");
        initViews();
        // The map must exist before onClickLogin, since the login listener writes into it.
        params = new HashMap<String, String>();
        mAppid = APP_ID;
        mQQAuth = QQAuth.createInstance(mAppid, this);
        mTencent = Tencent.createInstance(mAppid, this);
        // initViews sets up nothing, so QQ authorization begins as soon as the activity is
        // created.
        onClickLogin();
        mPushAgent = PushAgent.getInstance(this);
        //SDK提供的enable接口，注册设备
        mPushAgent.enable(mRegisterCallback);

        // enable is called a second time only when the agent reports neither enabled nor
        // registered.
        if(!mPushAgent.isEnabled() && !UmengRegistrar.isRegistered(this)) {
            mPushAgent.enable(mRegisterCallback);
        }
// When the stored device token compares equal to the empty literal, the current registration id is
// saved now rather than only from the register callback.
if(sharedPreferencesUtils.getValue("deviceToken")==""){
    updateStatus();
}
    }
    /**
     * 注册设备的回调
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            // updateStatus is posted to handler_um, so the save runs on the thread that created
            // the activity rather than the callback's thread.
            handler_um.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Saves the agent's current registration id under "deviceToken", the key BaseUiListener sends
     * and thirdPartyLogin checks, and logs the enabled and registered flags.
     */
    private void updateStatus() {
        sharedPreferencesUtils.putData("deviceToken",mPushAgent.getRegistrationId());
        Log.i("QQLoginActivity", "updateStatus:" + String.format("enabled:%s  isRegistered:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered()));
        }
    /**
     * Declared after the callbacks that use it; they only read it when they run, after
     * construction has finished.
     */
    public Handler handler_um=new Handler();

    /**
     * Like mRegisterCallback, re-saves the registration id on the activity's thread.
     */
    public IUmengUnregisterCallback mUnregisterCallback =new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
            handler_um.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(conn!=null) {
            conn.disconnect();
        }
        // logout runs before the static reference is cleared, so ready() returns false afterward.
        if (mQQAuth != null) {
            mQQAuth.logout(this);
        }
        mQQAuth=null;
        mTencent=null;
        mInfo=null;
    }
    private void initViews() {
    }
    /**
     * 获取用户信息
     */
    private void updateUserInfo() {
        // Does nothing when mQQAuth is null; otherwise requests the profile with the token from
        // the completed login. Errors and cancels are ignored, so only a successful reply
        // continues the flow.
        if (mQQAuth != null) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }
                @Override
                public void onComplete(final Object response) {
                    // Forwarded as message 0 so mHandler processes the reply on the activity's
                    // thread.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
    /**
     * Handles the profile reply; a reply without a "nickname" key is ignored and the activity
     * stays open.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==0) {
                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname")) {
                    try {
                        // Removes every two-backslash sequence from the avatar URL before it is
                        // sent as portrait.
                        String url = response.getString("figureurl_qq_2").replace("\\\\","");
                        Log.i("0615","用户头像的url"+url);
                         params.put("nickName", response.getString("nickname"));
                        Log.i("0615","177行的"+response.toString());
                        // portrait is added only on the login path, so a bind-only request carries
                        // nickName but no portrait.
                        if (type==null || type.contains("login")) {
                        params.put("portrait", url);
                            Log.i("0615", params.keySet().toString());
                            thirdPartyLogin(params);
                        }
                        if(type!=null && type.contains("bind")){
                            bind(params);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    };

    /**
     * Returns at once; the post runs on a new thread and its reply reaches handler as code 106, or
     * as code 200 with the exception message if the post throws.
     */
    private void bind(final Map<String, String> params) {
        new Thread(){
            public void run() {
                Message message = null;
                Log.i("0528",params.keySet().toString());
                String dataFromServer;
                try {
                    dataFromServer = JsonNet.getDataByPost("http://203.0.113.10/m/user/bindingOthers", params, "utf-8", false, conn);
                    if (TextUtils.isEmpty(dataFromServer)) {
                        ToastUtil.toast(getApplicationContext(), "" + dataFromServer);
                    }
                    Log.i("0528",dataFromServer);
                    message = handler.obtainMessage(106, dataFromServer);
                } catch (Exception e) {
                    e.printStackTrace();
                    message = handler.obtainMessage(200, e.getMessage());
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Dispatches server replies by message code: 100 and 105 are login results, 106 the bind
     * result, 300 a reply read with JsonUtils.getSMS, 200 a failure; each case dismisses the
     * progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String data=null;
            HashMap<String, String> map;
            switch (msg.what) {
                case 100:
                    data = (String) msg.obj;
                    if (data != null) {
                        try {
                            map = JsonUtils.parseJSON2MapForLogin(data);
                            if (map != null) {
                                // On OK the pending-login flag is cleared and the main screen
                                // replaces this activity; otherwise the server message is shown
                                // and the activity stays.
                                if (map.get("status").equals("OK")) { // 登陆成功

                                        if (Constants.flag_login) {
                                            Constants.flag_login = false;
                                        }

                                    Intent intent_login = new Intent(QQLoginActivity.this, SoueightActivity.class);
                                    startActivity(intent_login);
                                    finish(); // 关闭当前Activity
                                } else { // 登录失败后返回的message

                                    ToastUtil.toast(QQLoginActivity.this, map.get("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dismissProgressDialog(); // 关闭进度条
                    break;




                // Unlike 100, an error message of UNREGISTERED is not shown, and the activity
                // stays open on any failure.
                case 105:
                    // 第三方登录结果
                    data = (String) msg.obj;
                    dismissProgressDialog();
                    try {
                        map = JsonUtils.parseJSON2MapForLogin(data);
                        if (null != map) {

                            // 该数据成功返回
                            if (map.get("status").equals("OK")) {
                                Log.i("0528","4444");

                                Intent intent_login = new Intent(QQLoginActivity.this, SoueightActivity.class);
                                startActivity(intent_login);
                                finish(); // 关闭当前Activity
                            } else {

                                if (!map.get("message").equals("UNREGISTERED"))
                                    ToastUtil.toast(QQLoginActivity.this,map.get("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                /**
                 * QQ绑定结果
                 */
                case 106:
                    // Bind success just closes this activity; a failure other than UNREGISTERED is
                    // shown with a retry hint and also closes it, while UNREGISTERED leaves it
                    // open.
                    data = (String) msg.obj;
                    dismissProgressDialog(); // 关闭进度条
                    try {
                        map = JsonUtils.parseJSON2MapForLogin(data);
                        if (null != map) {

                            if (map.get("status").equals("OK")) {
                                finish();
                            } else {

                                if (!map.get("message").equals("UNREGISTERED")){
                                    ToastUtil.toast(QQLoginActivity.this, map.get("message") + "..请重试");
                            finish(); // 关闭当前Activity
                        }}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Parsed with getSMS instead of parseJSON2MapForLogin; OK opens the main screen,
                // anything else shows the server message.
                case 300:
                    dismissProgressDialog(); // 关闭进度条
                    data = (String) msg.obj;
                    map = JsonUtils.getSMS(data);
                    if (null != map) {
                        if (map.get("status").equals("OK")) {
                            Intent intent_login = new Intent(QQLoginActivity.this, SoueightActivity.class);
                            startActivity(intent_login);
                            finish(); // 关闭当前Activity

                        } else {
                            ToastUtil.toast(QQLoginActivity.this, map.get("message"));
                        }
                    }
                    break;
                // Failure path from either worker thread: shows the exception text when there is
                // one and closes the activity.
                case 200:
                    dismissProgressDialog(); // 关闭进度条
                    if (msg.obj != null)
                        ToastUtil.toast(QQLoginActivity.this, msg.obj.toString());
                    finish();
                    break;

            }
        }
    };
    @SuppressWarnings("unused")
    private void onClickLogin() {
            // Only doComplete is overridden, so BaseUiListener.onComplete fills params first and
            // then triggers the profile fetch.
            IUiListener listener = new BaseUiListener() {

                @Override
                protected void doComplete(JSONObject values) {
                    updateUserInfo();
                }

            };
            // Requests the "all" scope; the result arrives in the listener above.
            mQQAuth.login(this, "all", listener);

    }

    /**
     * Common handling of the QQ login result; subclasses add their next step in doComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The response is round-tripped through Gson into a JSONObject before openid is read
            // from it.
            Gson gson = new Gson();
            String data = gson.toJson(response);
            JSONObject comment = gson.fromJson(data, JSONObject.class);
            Log.i("0615","获取完权限后 256行");
            try {
                String openid = (String) comment.get("openid");
                // Without an openid the method returns before doComplete, so no profile fetch or
                // server request follows and the activity stays open.
                if(TextUtils.isEmpty(openid)) {
                    ToastUtil.toast(getApplicationContext(), "获取用户信息失败！");
                    return ;
                }
                params.put("account", openid);
                params.put("platform", "QQ");
                params.put("secret", "YOUR_QQ_LOGIN_SECRET");
                // params gets the preference value as it is now, while thirdPartyLogin reads the
                // preference again when it runs.
                params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
                params.put("token", token);
                ToastUtil.toast(getApplicationContext(),"获取权限成功");
                Log.i("0528","2222");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Runs even after a JSONException, passing the original response cast to JSONObject.
        doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            QQLoginUtil.toastMessage(QQLoginActivity.this, "登陆异常 " + e.errorDetail);
            QQLoginUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
            // Cancel closes the activity, whereas onError only shows the detail and leaves it
            // open.
            QQLoginUtil.toastMessage(QQLoginActivity.this, "用户取消 ");
            QQLoginUtil.dismissDialog();
           finish();
        }

    }
    /**
     * Returns false with no message when mQQAuth is null; otherwise true only when the token has
     * an openid, showing a toast when it does not.
     */
    public static boolean ready(Context context) {
        if (mQQAuth == null) {
            return false;
        }
        boolean ready = mQQAuth.getQQToken().getOpenId() != null;
        if (!ready)
            Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        return ready;
    }
    private void thirdPartyLogin(final Map<String, String> params) {
        // Sends only when the stored device token is non-null, non-empty and not the text "null";
        // otherwise the user is told to check the network and no request is made.
        if(sharedPreferencesUtils.getValue("deviceToken") != null && !sharedPreferencesUtils.getValue("deviceToken").equals("") && !sharedPreferencesUtils.getValue("deviceToken").equals("null")) {
            new Thread() {
                public void run() {
                    Message message = null;
                    String dataFromServer;
                    try {
                        // Runs on its own thread; the reply goes to handler as 105, or as 200 if
                        // the post throws.
                        dataFromServer = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartyloginNew", params, "utf-8", false, conn);
                        if (TextUtils.isEmpty(dataFromServer)) {
                            ToastUtil.toast(getApplicationContext(), "" + dataFromServer);
                        }
                       Log.i("0528","3333");
                        Log.i("0528","第三方登录时向服务器的请求。"+dataFromServer);
                        message = handler.obtainMessage(105, dataFromServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = handler.obtainMessage(200, e.getMessage());
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }else{ToastUtil.toast(getApplicationContext(),"请检查网络");

        }
    }



}
