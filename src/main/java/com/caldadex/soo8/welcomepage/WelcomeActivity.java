/*
 * Splash screen that waits three seconds and then routes the user by stored state. A first launch
 * with no token triggers an automatic random login, a stored phone with no token opens
 * WXEntryActivity in login mode, and any other case opens SoueightActivity. Network calls run on
 * background threads and report back through the handler with codes 100 (random login reply), 102
 * (login reply) and 200 (request failure), so preference writes and activity launches happen on
 * the main thread. Push registration runs alongside and saves the registration id as deviceToken,
 * which both login requests send with whatever value is stored when they are built.
 */
package com.caldadex.soo8.welcomepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class WelcomeActivity extends BaseActivity  {
    
    /**
     * Splash delay in milliseconds before the routing runnable in onCreate runs.
     */
    private static final int BACKGROUND_TIME_INTERVAL = 3000;//3s
    private Handler    mHandler     = new Handler();
    private static final String TAG="WelcomeActivity";
    private String nativePhoneNumber;
    public Handler handler_um = new Handler();
    private PushAgent mPushAgent;
    /**
     * Push registration callbacks are not assumed to arrive on the main thread, so both post
     * updateStatus through handler_um, which is bound to the main looper because the activity is
     * constructed there.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            handler_um.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();

                }
            });
        }
    };
    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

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
    private  SharedPreferences sp;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private SharedPreferencesUtils sharedPreferencesUtils;
    
    /**
     * Read with a default of true, so a fresh install counts as a first use; it is set to false
     * before the first login attempt, so the random login is tried on at most one launch.
     */
    public static final String APP_FIRST_USE_KEY = "app_first_use";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = SharedPreferencesUtils.getInstance(this).getSp();
        settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        sharedPreferencesUtils=SharedPreferencesUtils.getInstance(WelcomeActivity.this);
        editor = settings.edit();
        setContentView(R.layout.welcome_layout);
        mPushAgent = PushAgent.getInstance(this);
        // Registration is requested only while no deviceToken is saved; once updateStatus has
        // stored one, later launches skip it.
        if (TextUtils.isEmpty(sharedPreferencesUtils.getValue("deviceToken"))) {
            mPushAgent.enable(mRegisterCallback);
        }
        // If the activity stops before the delay elapses, onStop removes this runnable so no
        // screen is launched from the background.
        mHandler.postDelayed(new Runnable() {
            private String phone;
            @Override
            public void run() {
                showProgressDialog(null);
                // On a first use where a token already exists, nothing further is started here and
                // the progress dialog stays up.
                if(sp.getBoolean(APP_FIRST_USE_KEY, true)){
                    sp.edit().putBoolean(APP_FIRST_USE_KEY,false).commit();
                    if(TextUtils.isEmpty(sp.getString("token",null))){
						String nickname = sharedPreferencesUtils.getValue("nickname");
						randomLogin();
                    }                  
                }else{
                    // A saved phone with no token sends the user to WXEntryActivity flagged for
                    // login; every other case, including a saved token, goes straight to
                    // SoueightActivity.
                    if(!TextUtils.isEmpty(sp.getString("phone",null))&&TextUtils.isEmpty(sp.getString("token", null))){
                        phone = settings.getString("phone", "");
                        dismissProgressDialog();
                        Intent intent = new Intent(WelcomeActivity.this, WXEntryActivity.class);
                        editor.putString("type", "login");
                        editor.commit();
                        startActivity(intent);
                    }else{
                        Intent intent_login = new Intent(WelcomeActivity.this, SoueightActivity.class);
                        startActivity(intent_login);
                    }
                }
            }
        }, BACKGROUND_TIME_INTERVAL);
    }
    
    private String username;
    private String password;
    /**
     * Handles replies on the main thread and dismisses the progress dialog first, whatever the
     * result code.
     */
    private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {
        	dismissProgressDialog();
            switch (msg.what) {    
            case 100:
                String json=(String)msg.obj;
            	if(json!=null){
            		try {
						HashMap<String, String> map = JsonUtils.parseJSON2Map(json);
						if(map!=null){
							// Example: a reply with status OK and a non-empty username and
							// password saves them as autologin credentials and chains into login;
							// OK with either value missing, or any other status, falls back to
							// WXEntryActivity in login mode.
							if(map.get("status").equals("OK")){
								username = map.get("username");
								password = map.get("password");
								
								if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
									sharedPreferencesUtils.putData("autologin_username",username);
									sharedPreferencesUtils.putData("autologin_password",password);
									login(username,password);
								}else{
									editor.putString("type", "login");
			             	        editor.commit();
			             	        Intent intent_login = new Intent(WelcomeActivity.this,WXEntryActivity.class);
			             	        startActivity(intent_login);
								}								
							}else{
								editor.putString("type", "login");
		             	        editor.commit();
		             	        Intent intent_login = new Intent(WelcomeActivity.this,WXEntryActivity.class);
		             	        startActivity(intent_login);
							}
						}
					} catch (JSONException e1) {
						// A reply that fails to parse is only logged, leaving the user on this
						// screen with the dialog already dismissed.
						e1.printStackTrace();
					}
	            }
            	
            	break;
            case 102:
            	String json1=(String)msg.obj;
            	if(json1!=null){
            		try {        		
						HashMap<String, String> map = JsonUtils.parseJSON2MapForLogin(json1);
						if(map!=null){
							// Only a successful login leaves the splash screen through finish; a
							// failed one shows the server message and stays here.
							if(map.get("status").equals("OK")){
								if(Constants.flag_login){
									Constants.flag_login=false;
								}
								Intent intent_login = new Intent(WelcomeActivity.this,SoueightActivity.class);
								startActivity(intent_login);
								finish();
							}else{
								ToastUtil.toast(WelcomeActivity.this, map.get("message"));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
            	}
            	dismissProgressDialog();
            	break;
            // Either request throwing ends up here, sending the user to WXEntryActivity in login
            // mode and closing the splash.
            case 200:
            	Intent intent = new Intent(WelcomeActivity.this,WXEntryActivity.class);
 	            editor.putString("type", "login");
 		        editor.commit();
 		        startActivity(intent);
 		        finish();
		        break;
            default: break;
            }  
        }  
    };
    
    /**
     * Requests generated credentials using the device token and an empty nickname; the reply, or
     * null, is handed to handler as code 100.
     */
    private void randomLogin() {
        final Map<String, String> params2 = new HashMap<String, String>();
        params2.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
        params2.put("nickname", "");
        params2.put("sorting","creationtime");
        Log.d("welcome", params2.toString()+"--params2");
        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                try {
                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/randomLogin", params2, "utf-8", false,conn);
                    // the response carries the generated credentials, so only its length is logged
                    Log.d("welcome", (dataByPost != null ? dataByPost.length() : 0)+"--dataByPost");
                    msg = handler.obtainMessage(100, dataByPost);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = handler.obtainMessage(200, e.getMessage());
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Saves the current push registration id as deviceToken for the login requests; the status
     * line it logs leaves the id out.
     */
    private void updateStatus() {
        String pkgName = getApplicationContext().getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
            mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId());
        sharedPreferencesUtils.putData("deviceToken", mPushAgent.getRegistrationId());
        Log.i(TAG, "updateStatus:" + String.format("enabled:%s  isRegistered:%s",
            mPushAgent.isEnabled(), mPushAgent.isRegistered()));
    }
    
    /**
     * Sends phone, password and deviceToken to the login endpoint on a one-shot executor; calling
     * shutdown right after execute lets that single task finish and then ends the thread, and the
     * reply reaches handler as code 102.
     */
    private void login(final String phoneNumber,String password){
        final Map<String, String> params3 = new HashMap<String, String>();
        params3.put("phone", phoneNumber);
        params3.put("password", password);
        params3.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(new Runnable() {
            
            @Override
            public void run() {
                Message msg = null;
                try {
                    String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params3, "utf-8", false,conn);
                    msg = handler.obtainMessage(102, dataByPost);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    msg = handler.obtainMessage(200, e1.getMessage());
                }
                handler.sendMessage(msg);
            }
        });
        exec.shutdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        // Finishing on stop means pressing back from the next screen never returns to the splash,
        // and it also closes this screen if the app is merely sent to the background.
        finish();
    }

    
}
