/*
 * Shows another user's profile and lets the viewer act on it: send a friend request, edit a note
 * for them, ask them to share their location, chat, dial, text or start a voice call. The static
 * startActivity helper supplies fid, friendid and isfriend as Intent extras. onCreate binds the
 * views, then getMyInformation posts any cached profile JSON and fetches fresh JSON on a worker
 * thread. Every network result returns as a Message to one main-thread handler, keyed by what: 100
 * profile, 105 add-friend reply, 106 share reply, 200 failure. The handler fills fields such as
 * phone, uid, portraitUrl and friendsNote that several click handlers check before acting.
 */
package com.caldadex.soo8.myinformation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.activity.VoiceCallActivity;
import com.caldadex.soo8.ChangeFriendNote;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SouFriendActivity;
import com.caldadex.soo8.TracePatMyCircleActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 好友信息详情界面
 */
public class MyFriendInformation extends BaseActivity implements View.OnClickListener {
    /**
     * Values taken from the profile reply; friendsNote holds either the server note or the
     * placeholder text "点击添加昵称", and onClick and the back handling read these fields.
     */
    private String friendsNote, nickname, phone;
    /**
     * Icons whose visibility encodes gender, friend status (add or waiting) and location-share
     * status (request or waiting); iv_one to iv_three show up to three pictures from the profile.
     */
    private ImageView headerImage, iv_gener_men, iv_gener_women, iv_add_friend, iv_wait_friend, iv_rquest_address, iv_wait_address, iv_one, iv_two, iv_three;
    /**
     * Group shown only when the relationship code is "1" (friends).
     */
    private View ll_myinfo;
    private RelativeLayout relativeLayout2, relativeLayout55;
    /**
     * fid identifies the viewed user in every request; friendid starts from the Intent and is
     * replaced by the server value on each profile reply; uid is used for chat and the share
     * request.
     */
    private String fid, friendid, uid, portraitUrl, isfriend;
    private TextView textView_nickname_, textView_comment, textView_gender, textView_address, textView_signature,
            textView_phone, textView_IMphone, textView_message, textView_video, textView_title, tv_friendphone;

    /**
     * Source of the stored "token" sent with every request and the "phone" appended to the cache
     * key.
     */
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

    /**
     * Set true after a friend request or share request succeeds; being public and static, the
     * value stays after this screen finishes.
     */
    public static boolean flagFriendAdd = false;

    /**
     * Starts this screen with the three extras that onCreate reads back under the same keys.
     */
    public static void startActivity(Context context, String fid1, String friendid1, String isfriend) {
        Intent intent_myfriendinformation = new Intent(context, MyFriendInformation.class);
        intent_myfriendinformation.putExtra("fid", fid1);
        intent_myfriendinformation.putExtra("friendid", friendid1);
        intent_myfriendinformation.putExtra("isfriend", isfriend);
        context.startActivity(intent_myfriendinformation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up views, or each findViewById returns null.
        setContentView(R.layout.myfriendinformation);
        Intent intent = getIntent();
        fid = intent.getStringExtra("fid");
        friendid = intent.getStringExtra("friendid");
        isfriend = intent.getStringExtra("isfriend");

        // Views are bound first because initData may post a cached profile whose handling touches
        // them.
        init();
        initData();
    }

    private void initData() {
        // Loading the profile is the only startup data step.
        getMyInformation();
    }

    private void init() {

        // Container that the friend-relationship branch shows or hides as a whole.
        ll_myinfo = findViewById(R.id.include_add);

        headerImage = (ImageView) findViewById(R.id.imageView_picture);
        iv_gener_men = (ImageView) findViewById(R.id.iv_gener_men);
        iv_gener_women = (ImageView) findViewById(R.id.iv_gener_women);
        iv_add_friend = (ImageView) findViewById(R.id.iv_add_friend);
        iv_wait_friend = (ImageView) findViewById(R.id.iv_wait_friend);

        iv_rquest_address = (ImageView) findViewById(R.id.iv_rquest_address);
        iv_rquest_address.setOnClickListener(this);
        iv_wait_address = (ImageView) findViewById(R.id.iv_wait_address);
        // Sends the friend request off the main thread; the reply arrives as message 105, or 200
        // when the post throws.
        iv_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Map<String, String> params = new HashMap<String, String>();
                // The server identifies the requester by token and the target by fid.
                params.put("token", sharedPreferencesUtils.getValue("token"));
                params.put("fid", fid);
                new Thread() {
                    public void run() {
                        String dataByPost;
                        Message message;
                        try {
                            dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/friends/add", params, "utf-8", false);
                            // Carries the raw response string as obj so the handler can parse it
                            // on the main thread.
                            message = handler.obtainMessage(105, dataByPost);
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = handler.obtainMessage(200);
                        }
                        handler.sendMessage(message);
                    }
                }.start();
            }
        });
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);

        headerImage.setOnClickListener(this);
        // relativeLayout55 opens the circle screen; the profile handler later makes it clickable
        // only for friends.
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        relativeLayout2.setOnClickListener(this);
        relativeLayout55 = (RelativeLayout) findViewById(R.id.relativeLayout55);
        relativeLayout55.setOnClickListener(this);
        textView_nickname_ = (TextView) findViewById(R.id.textView_nickname_);
        textView_comment = (TextView) findViewById(R.id.textView_comment);
        textView_comment.setOnClickListener(this);
        textView_gender = (TextView) findViewById(R.id.textView_gender);
        textView_address = (TextView) findViewById(R.id.textView_address);
        textView_signature = (TextView) findViewById(R.id.textView_signature);
        textView_phone = (TextView) findViewById(R.id.textView_phone);
        tv_friendphone = (TextView) findViewById(R.id.tv_friendphone);
        textView_phone.setOnClickListener(this);
        textView_IMphone = (TextView) findViewById(R.id.textView_IMphone);
        textView_IMphone.setOnClickListener(this);
        textView_message = (TextView) findViewById(R.id.textView_message);
        textView_message.setOnClickListener(this);
        textView_video = (TextView) findViewById(R.id.textView_video);
        textView_video.setOnClickListener(this);
        textView_title = (TextView) findViewById(R.id.textView_title);
        // Sets the screen title to the text for "details".
        textView_title.setText("详细资料");
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the nickname to the caller so it can refresh its own display; nickname
                // is null if no profile message has been handled yet.
                setResult(RESULT_OK, getIntent().putExtra("nickname", nickname));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the on-screen back arrow, then the
        // default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, getIntent().putExtra("nickname", nickname));
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Paints cached data right away when present, otherwise shows a progress dialog; then, if a
     * network is available, a single-thread executor fetches the profile and posts it as message
     * 100, or 200 on any exception. Both paths end at the same handler case, so a fresh reply
     * simply redraws over the cached one.
     */
    private void getMyInformation() {
        // 先显示缓存数据，再从网络刷新
        String cache = JsonNet.readCache("http://203.0.113.10/m/"
                + "user/showPersonal/" + sharedPreferencesUtils.getValue("token") + "/"
                + fid + sharedPreferencesUtils.getValue("phone"));
        // Null and empty both count as no cache, so the user sees a progress dialog instead of a
        // blank screen.
        if (cache != null && !cache.isEmpty()) {
            handler.sendMessage(handler.obtainMessage(100, cache));
        } else {
            showProgressDialog(null);
        }
        if(PublicMethodUtils.isNetworkAvalible(this)){
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    Message message;
                    try {
                        String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/"
                                + "user/showPersonal/" + sharedPreferencesUtils.getValue("token") + "/"
                                + fid, "utf-8", true,conn);
                        message = handler.obtainMessage(100, dataByPost);
                        // The dialog is dismissed on the worker thread before the message is
                        // queued.
                        dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = handler.obtainMessage(200);
                        dismissProgressDialog();
                    }
                    handler.sendMessage(message);
                }
            });
            // Shutdown lets the queued task run to the end and stops the executor taking new work,
            // so its thread exits afterwards.
            exec.shutdown();

        }else{
            // With no network, message 200 only dismisses the progress dialog, so any cached
            // profile stays on screen.
            handler.sendMessage(handler.obtainMessage(200));
        }
    }

    /**
     * Created during field initialization and so bound to the main looper; every view update for
     * network replies runs here.
     */
    private Handler handler = new Handler() {
        // Picture URLs from the latest profile reply; each value is used only to decide whether
        // its ImageView loads or is hidden.
        private String videoptopictureone ;
        private String videoptopicturetwo ;
        private String videoptopicturethree ;

        private String remoteFriendId;

        // Parses each reply and updates views in place; message 100 can arrive twice per load
        // (cache, then network), so every branch must overwrite what the earlier pass set.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Failure path from any request: only the dialog is closed and the views keep
                // their current state.
                case 200:
                    dismissProgressDialog();
                    break;
                case 100:
                    String data = (String) msg.obj;
                    try {
                        HashMap<String, String> hashMap = JsonUtils.parseJSON2Map(data);
                        // Any status other than "OK" shows the server's message text as a toast,
                        // and "null" is shown if that key is absent.
                        if ("OK".equals(hashMap.get("status"))) {
                            nickname = hashMap.get("nickname");
                            // An empty string replaces a missing nickname so later setText and the
                            // back result get a non-null value.
                            if (nickname == null) {
                                Log.i("20141229", "nickname = null");
                                nickname = "";
                            }
                            phone = hashMap.get("phone");
                            String gender = hashMap.get("gender");
                            String region = hashMap.get("region");
                            String signature = hashMap.get("signature");
                            String interest = hashMap.get("interest");
                            String isshare = hashMap.get("isshare");
                            // isshare "0" shows the request button, "1" shows neither icon, and
                            // any other value, null included, shows a non-clickable waiting icon.
                            if ("0".equals(isshare)) {
                                //未申请分享地址
                                iv_rquest_address.setVisibility(View.VISIBLE);
                                iv_wait_address.setVisibility(View.GONE);
                            } else if ("1".equals(isshare)) {
                                //已分享地址
                                iv_rquest_address.setVisibility(View.GONE);
                                iv_wait_address.setVisibility(View.GONE);
                            } else {
                                //等待对方分享地址
                                iv_rquest_address.setVisibility(View.GONE);
                                iv_wait_address.setVisibility(View.VISIBLE);
                                iv_wait_address.setClickable(false);
                            }
                            // For these three fixed phone numbers both share icons are hidden,
                            // overriding the isshare result just applied.
                            if ("13000000001".equals(phone) || "13000000002".equals(phone) ||
                                    "13000000003".equals(phone)) {
                                //特殊账号不显示分享
                                iv_rquest_address.setVisibility(View.GONE);
                                iv_wait_address.setVisibility(View.GONE);
                            }
                            remoteFriendId = hashMap.get("friendid");
                            friendid = remoteFriendId;
                            // Only when the caller passed no isfriend is it derived from the
                            // server friendid: empty or "null" (any case) gives "0", anything else
                            // gives "1". For example, friendid "null" gives "0" and the add-friend
                            // button appears.
                            if (TextUtils.isEmpty(getIntent().getStringExtra("isfriend"))) {
                                isfriend = TextUtils.isEmpty(friendid) || "null".equalsIgnoreCase(friendid) ? "0" : "1";
                            }

                            // Codes "0" and "3" mean not friends, "1" friends and "2" request
                            // pending; any other non-empty code leaves the views as they were.
                            if (!TextUtils.isEmpty(isfriend)) {
                                if ("0".equals(isfriend) || "3".equals(isfriend)) {//不是朋友关系
                                    ll_myinfo.setVisibility(View.GONE);
                                    iv_add_friend.setVisibility(View.VISIBLE);
                                    iv_wait_friend.setVisibility(View.GONE);
                                    // Outside a friendship the note label and the circle row are
                                    // made unclickable, so their onClick branches are not reached.
                                    textView_comment.setClickable(false);
                                    relativeLayout55.setClickable(false);
                                } else if ("1".equals(isfriend)) {//是朋友关系
                                    ll_myinfo.setVisibility(View.VISIBLE);
                                    iv_add_friend.setVisibility(View.GONE);
                                    iv_wait_friend.setVisibility(View.GONE);
                                    textView_comment.setClickable(true);
                                    relativeLayout55.setClickable(true);
                                } else if ("2".equals(isfriend)) {//朋友关系正在请求
                                    ll_myinfo.setVisibility(View.GONE);
                                    iv_add_friend.setVisibility(View.GONE);
                                    iv_wait_friend.setVisibility(View.VISIBLE);
                                    textView_comment.setClickable(false);
                                    relativeLayout55.setClickable(false);
                                }
                            }
                            videoptopictureone = hashMap.get("videoptopictureone");
                            videoptopicturetwo = hashMap.get("videoptopicturetwo");
                            videoptopicturethree = hashMap.get("videoptopicturethree");
                            // The server may send the literal text "null", so it is treated like a
                            // missing key and the picture view is hidden.
                            if (videoptopictureone != null && !videoptopictureone.equals("null")) {
                                setImageViewPhoto(videoptopictureone, iv_one);
                            } else {
                                iv_one.setVisibility(View.GONE);
                            }
                            if (videoptopicturetwo != null && !videoptopicturetwo.equals("null")) {
                                setImageViewPhoto(videoptopicturetwo, iv_two);
                            } else {
                                iv_two.setVisibility(View.GONE);
                            }
                            if (videoptopicturethree != null && !videoptopicturethree.equals("null")) {
                                setImageViewPhoto(videoptopicturethree, iv_three);
                            } else {
                                iv_three.setVisibility(View.GONE);
                            }
                            if (interest != null) {
                                interest.contains("null");
                            }
                            portraitUrl = hashMap.get("portraitUrl");
                            uid = hashMap.get("uid");
                            textView_nickname_.setText(nickname);
                            String fNote = hashMap.get("friendsNote");
                            if (fNote != null) {
                                // An empty, "null" or already-placeholder note becomes the
                                // placeholder text, which onClick later treats as having no note.
                                if (fNote.equals("") || fNote.equals("null") || fNote.equals("点击添加昵称")) {
                                    friendsNote = "点击添加昵称";
                                    textView_nickname_.setText(nickname);
                                } else {
                                    friendsNote = hashMap.get("friendsNote");
                                }
                            }
                            // The phone is shown with its label only when it is non-empty and not
                            // the literal "null".
                            if (!TextUtils.isEmpty(phone) && !phone.equals("null")) {
                                tv_friendphone.setText("搜8号： " + phone);
                            }
                            // "MAN" shows the male icon and "GIRL" the female one; any other value
                            // leaves both icons as the layout set them.
                            if (gender.equals("MAN")) {
                                iv_gener_men.setVisibility(View.VISIBLE);
                                iv_gener_women.setVisibility(View.GONE);
                            } else if (gender.equals("GIRL")) {
                                iv_gener_men.setVisibility(View.GONE);
                                iv_gener_women.setVisibility(View.VISIBLE);
                            }
                            // The avatar loads only when a URL is present, so an empty URL keeps
                            // the layout's default image.
                            if (!TextUtils.isEmpty(portraitUrl)) {
                                ImageLoader.getInstance().displayImage(portraitUrl, headerImage
                                        , MyActivityManager.getInstance().getDefaultDisplayOptions());
                            }
                            textView_gender.setText(gender);
                            // A literal "null" region leaves the address text unchanged.
                            if (!region.equals("null")) {
                                textView_address.setText(region);
                            }
                            textView_signature.setText(signature);
                            // The note line always carries the label prefix, followed by either
                            // the placeholder or the note.
                            if (friendsNote.equals("点击添加昵称")) {
                                textView_comment.setText("昵称： " + "点击添加昵称");
                            } else {
                                textView_comment.setText("昵称： " + friendsNote);
                            }
                            Log.i("data___>", hashMap.get("account"));
                            hashMap.get("account").equals("null");
                        } else {
                            ToastUtil.toast(MyFriendInformation.this, hashMap.get("message") + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the add-friend post; the screen is closed after the toast whether the
                // request succeeded or not.
                case 105:
                    String data1 = (String) msg.obj;
                    HashMap<String, String> map = JsonUtils.getSMS(data1);
                    String status = map.get("status");
                    // "OK" marks the request as sent and sets flagFriendAdd.
                    if (status.equals("OK")) {
                        flagFriendAdd = true;
                        ToastUtil.toast(getApplicationContext(), "请求已发出");
                        iv_add_friend.setVisibility(View.VISIBLE);
                        iv_wait_friend.setVisibility(View.GONE);
                    } else {
                        ToastUtil.toast(getApplicationContext(), "添加失败");
                    }
                    finish();
                    break;
                // Reply to the share-location request; a null body only closes the dialog.
                case 106:
                    dismissProgressDialog();
                    String data2 = (String) msg.obj;
                    if (data2 != null) {
                        String quickShare = JsonUtils.getQuickShare(data2);
                        // Success is any parsed status containing "OK"; the waiting icon then
                        // replaces the request button and cannot be tapped again.
                        if (quickShare != null && quickShare.contains("OK")) {
                            ToastUtil.toast(MyFriendInformation.this, "请求已发出");
                            iv_wait_address.setVisibility(View.VISIBLE);
                            iv_rquest_address.setVisibility(View.GONE);
                            iv_wait_address.setClickable(false);
                            flagFriendAdd = true;
                        } else {
                            // On failure the parsed status is shown as-is, or "null" if parsing
                            // returned nothing.
                            ToastUtil.toast(MyFriendInformation.this, quickShare + "");
                        }
                    }
                    break;

            }

        }

        // Loads the bitmap through the shared loader instead of displayImage, so the ImageView
        // receives the bitmap itself on success and a fixed background drawable on failure.
        private void setImageViewPhoto(String uri, final ImageView iv) {
            ImageLoader.getInstance().loadImage(uri
                    , MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // A completed load with no bitmap leaves the view unchanged.
                    if (loadedImage != null)
                        iv.setImageBitmap(loadedImage);
                }


                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    iv.setImageResource(R.drawable.myfriendpatbackground);
                }
            });
        }
    };

    /**
     * Passed to the profile GET and disconnected in onDestroy if it is non-null.
     */
    private HttpURLConnection conn = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection held in conn, if any, when the screen goes away.
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Dispatches taps by view id; several branches use fields that only the profile handler fills,
     * and do nothing while those are still empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_picture:
                if (!TextUtils.isEmpty(portraitUrl)) {
                    Intent image = new Intent(this, MyInformationPhotoActivity.class);
                    // The photo screen receives fid under the key "uid".
                    image.putExtra("uid", fid);
                    image.putExtra("portrait_url", portraitUrl);
                    startActivity(image);

                }
                break;
            case R.id.textView_comment:
                // Sets the shared ADDRESS_FRIEND flag before opening the note editor.
                Constants.ADDRESS_FRIEND = true;
                Intent intent = new Intent();
                // The editor opens only after a profile reply has set friendsNote; a literal
                // "null" or the placeholder is sent as isnote "false" with placeholder note text.
                if (friendsNote != null) {
                    if (friendsNote.equals("null") || friendsNote.equals("点击添加昵称")) {
                        intent.putExtra("isnote", "false");
                        intent.putExtra("note", "没有昵称名称");
                    } else {
                        intent.putExtra("isnote", "true");
                        intent.putExtra("note", friendsNote);
                    }
                    intent.putExtra("fid", fid);
                    intent.putExtra("friendid", friendid);
                    intent.setClass(this, ChangeFriendNote.class);
                    // Request code 100 is what onActivityResult checks before reloading the
                    // profile.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.textView_message:
                if (!TextUtils.isEmpty(uid)) {
                    Intent intent_chat = new Intent();
                    intent_chat.setClass(this, ChatActivity.class);
                    intent_chat.putExtra("uid", uid);
                    intent_chat.putExtra("fid", fid);
                    intent_chat.putExtra("friendid", friendid);
                    // A locally saved note for this uid takes precedence over the server nickname
                    // as the chat title.
                    if (TextUtils.isEmpty(PublicMethodUtils.queryNotesByUID(uid))) {
                        intent_chat.putExtra("nickname", nickname);
                    } else {
                        intent_chat.putExtra("nickname", PublicMethodUtils.queryNotesByUID(uid));
                    }
                    intent_chat.putExtra("portraitUrl", portraitUrl);
                    // chatType 1 is passed to ChatActivity unchanged.
                    intent_chat.putExtra("chatType", 1);
                    startActivity(intent_chat);
                }
                break;
            case R.id.relativeLayout55:
                Intent intent_RecorderVideo = new Intent();
                intent_RecorderVideo.setClass(this, TracePatMyCircleActivity.class);
                // The circle screen receives fid under the key "uid", as the photo screen does.
                intent_RecorderVideo.putExtra("uid", fid);
                intent_RecorderVideo.putExtra("friendid", friendid);
                intent_RecorderVideo.putExtra("nickname", nickname);
                intent_RecorderVideo.putExtra("portraitUrl", portraitUrl);
                startActivity(intent_RecorderVideo);
                break;
            case R.id.textView_phone:
                // 拨打电话
                if (!TextUtils.isEmpty(phone)) {
                    Intent mIntent = new Intent();
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    mIntent.setAction("android.intent.action.DIAL");
                    mIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(mIntent);
                }
                break;
            case R.id.textView_IMphone:
                //短信
                if (!TextUtils.isEmpty(phone)) {
                    // The smsto: URI opens a messaging app addressed to the friend's phone.
                    Uri smsToUri = Uri.parse("smsto:" + phone);
                    Intent intent_sms = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    startActivity(intent_sms);
                }
                break;
            case R.id.textView_video:
                // 进入语音通话页面
                if (!EMChatManager.getInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), "尚未连接至服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(getApplicationContext(), VoiceCallActivity.class);
                    // The callee is identified to the call screen by fid.
                    intent2.putExtra("username", fid);
                    intent2.putExtra("isComingCall", false);
                    startActivity(intent2);
                }
                break;
            case R.id.iv_rquest_address:
                // The dialog stays up until message 106 or 200 dismisses it.
                showProgressDialog(null);
                new Thread() {
                    public void run() {
                        String dataByPost;
                        Message message;
                        try {
                            // The share request goes out with the stored token and the profile
                            // uid, so it requires a profile reply to have set uid.
                            dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/"
                                    + "share/requestShareMobile/" + sharedPreferencesUtils.getValue("token") + "/"
                                    + uid, "utf-8", false);
                            Log.d("dataByPost请求分享-->>>", dataByPost);
                            message = handler.obtainMessage(106, dataByPost);
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = handler.obtainMessage(200);
                        }
                        handler.sendMessage(message);
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the note editor saves, the search screen's refresh flag is set and the profile
        // reloads so the new note is shown; other codes or cancellations change nothing.
        if (resultCode == RESULT_OK && requestCode == 100) {
            SouFriendActivity.flag_refreshData = true;
            getMyInformation();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
