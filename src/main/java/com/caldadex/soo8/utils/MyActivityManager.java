/*
 * Boots the app-wide services when the process starts and holds most of the app's shared state in
 * static fields. onCreate initializes the chat SDK helper first, then the offline-map storage and
 * manager, the crash handler, the image loader and the push agent with custom message and click
 * handlers, and finally reloads the saved friend-location list and trims it to the ten newest
 * entries. Push messages are sorted by a value in their extra map and re-sent as local broadcasts.
 * Socket alarm broadcasts are decoded into timestamped fence events, which raise a system
 * notification and a chat message once per state change of each device. destoryData clears the
 * static lists and sets them to null on logout or termination, so any later reader must check for
 * null.
 */
package com.caldadex.soo8.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.caldadex.easemob.applib.controller.DemoHXSDKHelper;
import com.caldadex.easemob.chatuidemo.domain.User;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.TraceVideoInformation;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.bean.MyFriendLocationBean;
import com.caldadex.soo8.chatgroup.AddChatGroup;
import com.caldadex.soo8.offlinemap.DownLooadActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.socket.bean.AlarmDataPack;
import com.caldadex.soo8.socketutils.ByteUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the process Application. It is also the download listener passed to OfflineMapManager in
 * onCreate, so onDownload receives offline-map progress.
 */
public class MyActivityManager extends Application implements
        OfflineMapManager.OfflineMapDownloadListener {

    /**
     * Assigned in onCreate; getInst and getInstance both return it, and both give null if called
     * before onCreate has run.
     */
    public static MyActivityManager instance;

    public static MyActivityManager getInst() {
        return instance;
    }

    /**
     * Filled by addActivity and drained only by exit, so every registered activity stays
     * referenced here until exit runs.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * A second, independent stack with the same add-and-drain pattern, served by
     * addActivity_changeAccount and exit_changeAccount.
     */
    private List<Activity> activityList_changeAccount = new LinkedList<Activity>();
    /**
     * Points at this Application once onCreate runs, so static code without its own Context can
     * still reach one.
     */
    public static Context applicationContext;
    /**
     * Created in onCreate with this object as its listener, after MapsInitializer.sdcardDir has
     * been set.
     */
    public static OfflineMapManager amapManager;
    public static int timerCount = 0;
    public static int timerCount2 = 0;
    /**
     * Both start at -1, which is outside any valid list index.
     */
    public static int groupPosition = -1, childPosition = -1;
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so these lists can be walked while
     * another thread changes them. destoryData sets both to null.
     */
    public static List<MyFriendBean> LIST_IM = new CopyOnWriteArrayList<MyFriendBean>();
    public static List<MyFriendBean> LIST_IM_GROUP = new CopyOnWriteArrayList<MyFriendBean>();
    public static List<TraceVideoInformation> LIST_VIDEO = new ArrayList<TraceVideoInformation>();
    public static List<String> LIST_VIDEO_ALL = new ArrayList<String>();
    public static boolean flag_parse;
    /**
     * Set to true after the LOGOUT push opens the quit dialog, and also by logout. Once true, the
     * LOGOUT branches in both push handlers are skipped. Nothing in this class sets it back to
     * false.
     */
    public static boolean flag_logout;
    public static boolean flag_checkupdate = true;// 设置界面更新判断

    /**
     * Built in initImageLoader and returned by getDefaultDisplayOptions.
     */
    private DisplayImageOptions displayOpts;
    private PushAgent mPushAgent;
    /**
     * sp, mSound_status and mVibration_status are rewritten on each showAppNotification call.
     * getNotificationDefaults reuses sp but keeps its sound and vibration flags in locals.
     */
    private SharedPreferences sp;
    private boolean mSound_status;
    private boolean mVibration_status;
    private SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * Restored from the "myFriendBeanlist" preference in onCreate and sorted newest first.
     * myFriendBeanlist2 is the scratch list that receives the ten newest entries during trimming.
     */
    public static ArrayList<MyFriendLocationBean> myFriendBeanlist = new ArrayList<MyFriendLocationBean>();
    public static ArrayList<MyFriendLocationBean> myFriendBeanlist2 = new ArrayList<MyFriendLocationBean>();

    // 是否软件运行在前台的标记
    public static boolean isActive = false;
    public static boolean isAppOnForeground = true;

    // 是否连接监控服务器为订阅状态
    public static boolean isSubscribe = true;
    // 是否连接业务服务器
    public static boolean needBusinessSocket = false;
    // 是否连接最快服务器
    public static boolean needBusinessSocketForSpeed = false;
    // 是否节能模式
    public static boolean isPowerSaveMode = true;
    public static int headerPostion;
    /**
     * The alarm receiver searches this list by device id to get a name, coordinates, type and
     * portrait for a fence event.
     */
    public static List<MainCareInformation> list_careInformation = new CopyOnWriteArrayList<MainCareInformation>();
    public static List<AddChatGroupBean> listAddChatGroup = new ArrayList<AddChatGroupBean>();
    // 判断操作的是否是标记(点击标记时解决bug)
    public static boolean mIsSelMarker = false;
    private SharedPreferencesUtils sharedP;
    public final String PREF_USERNAME = "username";
    public static String currentUserNick = "";
    /**
     * Created when the class loads. Its onInit must run before any other chat SDK call, which is
     * why onCreate calls it first.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    /**
     * Written by getNotification's loop over msg.extra, so after the loop they hold the last entry
     * visited.
     */
    private String customKey;
    private String customValue;

    /**
     * Each list is cleared and then set to null, including lists owned by AddChatGroup and
     * Constants. The null checks let the method run twice without failing. After it runs, these
     * fields stay null until some other code assigns them again, so readers such as the alarm
     * receiver must check for null first.
     */
    public static void destoryData() {
        if (LIST_IM != null) {
            LIST_IM.clear();
            LIST_IM = null;
        }
        if (LIST_IM_GROUP != null) {
            LIST_IM_GROUP.clear();
            LIST_IM_GROUP = null;
        }
        if (LIST_VIDEO != null) {
            LIST_VIDEO.clear();
            LIST_VIDEO = null;
        }
        if (LIST_VIDEO_ALL != null) {
            LIST_VIDEO_ALL.clear();
            LIST_VIDEO_ALL = null;
        }
        if (myFriendBeanlist != null) {
            myFriendBeanlist.clear();
            myFriendBeanlist = null;
        }
        if (myFriendBeanlist2 != null) {
            myFriendBeanlist2.clear();
            myFriendBeanlist2 = null;
        }
        if (list_careInformation != null) {
            list_careInformation.clear();
            list_careInformation = null;
        }
        if (listAddChatGroup != null) {
            listAddChatGroup.clear();
            listAddChatGroup = null;
        }
        if (AddChatGroup.groupMemberLists != null) {
            AddChatGroup.groupMemberLists.clear();
            AddChatGroup.groupMemberLists = null;
        }
        if (Constants.list_addressFriendInformation != null) {
            Constants.list_addressFriendInformation.clear();
            Constants.list_addressFriendInformation = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isActive = true;
        applicationContext = this;
        // 初始化环信SDK,一定要先调用init()
        hxSDKHelper.onInit(applicationContext);
        // Must be set before OfflineMapManager is constructed. getSdCacheDir returns an empty
        // string when external storage is not mounted.
        MapsInitializer.sdcardDir = getSdCacheDir(this);
        amapManager = new OfflineMapManager(this, this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(instance);
        // Stored in nm for showAppNotification. getNotificationManager lazily fills a separate
        // field.
        nm = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
        sharedP = SharedPreferencesUtils.getInstance(getInstance());
        initImageLoader();
        // An absent or "0" value means power-save mode is on, and any other stored value turns it
        // off. logout writes "0" back, so the mode is on again after logging out.
        isPowerSaveMode = sharedP.getData("saveenergy", "0").equalsIgnoreCase(
                "0");

        mPushAgent = PushAgent.getInstance(this);
        // The register callback posts updateStatus, which stores the push registration id under
        // "deviceToken".
        mPushAgent.enable(mRegisterCallback);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context,
                    final UMessage msg) {
                // Posting to the main looper makes the click tracking and the Toast run on the
                // main thread, whatever thread delivers the callback.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(getInstance()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 通知提醒方式的回调方法
             * */
            @Override
            public int getNotificationDefaults(Context context, UMessage msg) {
                // Both preferences default to true. Both on gives DEFAULT_ALL, vibration alone
                // gives DEFAULT_VIBRATE, sound alone gives DEFAULT_SOUND, and both off gives 0,
                // meaning no default sound or vibration.
                sp = MyActivityManager.this.getSharedPreferences(
                        "message_status", Context.MODE_PRIVATE);
                // 获取声音状态
                boolean mSound_status = sp.getBoolean("sound_status", true);
                // 获取震动状态
                boolean mVibration_status = sp
                        .getBoolean("vibration_status", true);

                if (mSound_status && mVibration_status) { // 声音,震动均打开
                    return Notification.DEFAULT_ALL;
                }
                if (!mSound_status && mVibration_status) {
                    return Notification.DEFAULT_VIBRATE;
                }
                if (mSound_status && !mVibration_status) {
                    return Notification.DEFAULT_SOUND;
                }
                return 0;
            }

            /**
             * 使用自定义的NotificationHandler，来结合友盟分析处理通知的接收
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // The cast assumes that msg.extra is a HashMap; the result is only logged.
                HashMap<String, String> hashMap = (HashMap<String, String>) msg.extra;
                Log.i("data_msg--->>", "" + hashMap);
                String title = msg.title;
                String text = msg.text;
                // customValue is reset for each message. The loop then leaves it holding the value
                // of the last entry iterated, so with several extras the winner depends on map
                // order. For example, extra {type=FRIENDS} gives "FRIENDS".
                customValue = "";
                if (msg.extra != null) {
                    for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                        customKey = entry.getKey();
                        customValue = entry.getValue();
                        Log.d("customKey", customKey);
                        Log.d("customValue", customValue);
                    }
                }
                // SHARE and CANCELSHARE first send a REQUEST_SUBSCRIBE local broadcast. These two
                // values also match the next block, so they then send a typed notification
                // broadcast as well.
                if (customValue.equals("SHARE")
                        || customValue.equals("CANCELSHARE")) {
                    Log.i("20141212", "收到分享或者取消分享消息");
                    Intent intent = new Intent();

                    Intent intent1 = new Intent();

                    intent.setAction("com.caldadex.soo8.action.REQUEST_SUBSCRIBE");
                    LocalBroadcastManager.getInstance(instance).sendBroadcast(
                            intent);
                    LocalBroadcastManager.getInstance(instance).sendBroadcast(
                            intent1);
                }
                // Each matched value clears its own "Message..." flag and tags the broadcast with
                // a type. For example, "FRIENDS" writes MessageFriend=false and friendmessage="1"
                // and sends type "friends". "FENCE" matches the outer test but has no branch, so
                // its broadcast has no type extra. CARE and SHARETRA are compared ignoring case.
                if (customValue.equals("SYSTEM")
                        || customValue.equals("FRIENDS")
                        || customValue.equals("FENCE")
                        || customValue.equals("SHARE")
                        || customValue.equals("CANCELSHARE")
                        || customValue.equalsIgnoreCase("CARE")
                        || customValue.equalsIgnoreCase("SHARETRA")) {
                    Intent intent = new Intent();

                    if (customValue.equals("SYSTEM")) {
                        sharedP.putData_bol("MessageSystem", false);
                        intent.putExtra("type", "system");
                    } else if (customValue.equals("FRIENDS")) {
                        sharedP.putData_bol("MessageFriend", false);
                        intent.putExtra("type", "friends");
                        sharedP.putData("friendmessage", "1");
                    } else if (customValue.equals("SHARE")) {
                        sharedP.putData_bol("MessageShare", false);
                        intent.putExtra("type", "share");
                    } else if (customValue.equals("CANCELSHARE")) {
                        sharedP.putData_bol("MessageCancelShare", false);
                        intent.putExtra("type", "cancelshare");
                    } else if (customValue.equalsIgnoreCase("CARE")) {
                        intent.putExtra("type", "CARE");
                    } else if (customValue.equalsIgnoreCase("SHARETRA")) {
                        intent.putExtra("type", "SHARETRA");
                        sharedP.putData("friendmessage", "1");
                    }
                    intent.setAction("com.caldadex.soo8.action.ACTION_NOTIFICATION");
                    LocalBroadcastManager.getInstance(instance).sendBroadcast(
                            intent);
                }

                // When notifications are turned off, builder_id is forced to 1, and the switch
                // below then returns null.
                if (!Constants.FLAG_SHOWNOTIFICATION) {
                    msg.builder_id = 1;
                }

                Notification notification = null;
                // builder_id 0 builds a custom RemoteViews notification, 1 returns null, and any
                // other id uses the parent handler's default.
                switch (msg.builder_id) {
                    case 0:
                        // The message text is kept in Constants.quit_message on every builder-0
                        // message, before the LOGOUT check below.
                        Constants.quit_message = text;
                        Log.i("customValue——text", title + text);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        RemoteViews myNotificationView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(
                                R.id.notification_title, title);
                        myNotificationView.setTextViewText(
                                R.id.notification_text, text);

                        builder.setContent(myNotificationView);
                        notification = builder.getNotification();
                        // Clears the defaults so this notification sets no sound or vibration of
                        // its own. FLAG_AUTO_CANCEL removes it when the user taps it.
                        notification.defaults = 0;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;

                        notification.contentView = myNotificationView;
                        // Opens the quit dialog at most once, because flag_logout is set right
                        // after. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                        // from a non-activity context.
                        if (customValue.equals("LOGOUT") && !flag_logout) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ComponentName cn = new ComponentName("com.caldadex.soo8",
                                    "com.caldadex.soo8.setting.PushqQuitDialogActivity");
                            intent.putExtra("message", "message");
                            intent.setComponent(cn);
                            startActivity(intent);
                            flag_logout = true;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        // 默认为0，若填写的builder_id并不存在，也使用默认。
                        Log.i("20141203", "default super");
                        notification = super.getNotification(context, msg);
                        break;
                }

                return notification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 自定义行为的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            // customValue becomes the last value in msg.extra. Of the five values listed below,
            // only FRIENDS starts an activity: FriendAgreeActivity with select=1. The other four
            // match the test but start nothing.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                String customValue = "";
                if (msg.extra != null) {
                    for (String value : msg.extra.values()) {
                        customValue = value;
                    }
                }
                if (customValue.equals("SYSTEM")
                        || customValue.equals("FRIENDS")
                        || customValue.equals("FENCE")
                        || customValue.equals("SHARE")
                        || customValue.equals("CANCELSHARE")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    if (customValue.equals("FRIENDS")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName cn = new ComponentName("com.caldadex.soo8",
                                "com.caldadex.soo8.FriendAgreeActivity");
                        intent.putExtra("select", 1);
                        intent.putExtra("message", "message");
                        intent.setComponent(cn);
                        startActivity(intent);
                    }
                }

                // Unlike the same branch in getNotification, this one adds
                // FLAG_ACTIVITY_CLEAR_TASK, so the existing task is cleared before the quit dialog
                // opens.
                if (customValue.equals("LOGOUT") && !flag_logout) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ComponentName cn = new ComponentName("com.caldadex.soo8",
                            "com.caldadex.soo8.setting.PushqQuitDialogActivity");
                    intent.putExtra("message", "message");
                    intent.setComponent(cn);
                    startActivity(intent);
                    flag_logout = true;
                }
            }

            // Overridden with an empty body, so these two click actions do nothing.
            @Override
            public void launchApp(Context context, UMessage msg) {
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_ALARM");
        // Unregistered in onTerminate. Alarms reach the receiver only after this line runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);

        String selectbean = sharedPreferencesUtils.getData("myFriendBeanlist",
                "");
        // Restores the list only when the static list exists and is still empty and a non-empty
        // JSON string was saved. This keeps entries already in memory from being overwritten.
        if (myFriendBeanlist != null && myFriendBeanlist.size() == 0
                && !TextUtils.isEmpty(selectbean)) {
            myFriendBeanlist = MyActivityManager.json2Arraylist(selectbean);
        }

        // 自定义比较器
        Comparator<MyFriendLocationBean> comparator = new Comparator<MyFriendLocationBean>() {

            @Override
            public int compare(MyFriendLocationBean s1, MyFriendLocationBean s2) {
                // The arguments are reversed (s2 before s1), so the sort is descending by
                // getTime(), with the newest first.
                return s2.getTime().compareTo(s1.getTime());
            }

        };
        Collections.sort(myFriendBeanlist, comparator);

        // With more than ten entries, the first ten after sorting are kept. For example, 13
        // entries become the 10 newest. The trimmed list is saved with toString() under the same
        // key, and myFriendBeanlist2 keeps its copy of the ten.
        if (myFriendBeanlist.size() > 10) {
            for (int i = 0; i < 10; i++) {
                myFriendBeanlist2.add(myFriendBeanlist.get(i));
            }
            myFriendBeanlist.clear();
            myFriendBeanlist.addAll(myFriendBeanlist2);
            sharedPreferencesUtils.putData("myFriendBeanlist",
                    myFriendBeanlist.toString());
        }

    }

    /**
     * Assigned in onCreate. showAppNotification depends on it.
     */
    private NotificationManager nm;

    /**
     * First sends a "weilan" typed notification broadcast and clears the MessageEnclosure flag.
     * Then it posts one fence notification and sends a second broadcast with no type. address_str
     * is not read.
     */
    public void showAppNotification(String careName, String alarmstate,
            String address_str) {
        Intent intent_ = new Intent();
        intent_.setAction("com.caldadex.soo8.action.ACTION_NOTIFICATION");
        intent_.putExtra("type", "weilan");
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent_);

        sp = MyActivityManager.this.getSharedPreferences("message_status", Context.MODE_PRIVATE);
        MyActivityManager.this.sharedP.putData_bol("MessageEnclosure", false);
        // 获取声音状态
        mSound_status = sp.getBoolean("sound_status", true);
        // 获取震动状态
        mVibration_status = sp.getBoolean("vibration_status", true);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // tapping the notification opens SoueightActivity with this new intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SoueightActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notif = new Notification(R.drawable.ic_launcher1, "围栏消息",
                System.currentTimeMillis());
        RemoteViews myNotificationView = new RemoteViews(getPackageName(),
                R.layout.notification_view);
        myNotificationView.setTextViewText(R.id.notification_title, careName);
        myNotificationView.setTextViewText(R.id.notification_text, alarmstate);
        notif.contentView = myNotificationView;
        notif.contentIntent = contentIntent;
        // 设置通知默认为系统声音
        if (mSound_status) {
            // The flags are OR'ed, so with both settings on, both sound and vibration bits are
            // set.
            notif.defaults |= Notification.DEFAULT_SOUND;
        }
        // 设置通知默认为系统震动
        if (mVibration_status) {
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        // Every fence alert uses id 12, so a new alert replaces the one already shown instead of
        // stacking.
        nm.notify(12, notif);

        Intent intent2 = new Intent();
        intent2.setAction("com.caldadex.soo8.action.ACTION_NOTIFICATION");
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent2);
    }

    /**
     * Decodes each alarm pack into strings and chooses who to notify: first the user's own device,
     * then a matching entry in list_careInformation.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.caldadex.soo8.action.SOCKET_RESP_ALARM".equals(action)) {
                ArrayList<AlarmDataPack> list = (ArrayList<AlarmDataPack>) intent
                        .getSerializableExtra("com.caldadex.soo8.extra.DATA");
                for (AlarmDataPack pack : list) {
                    // The time bytes are read in this order: year, month, day, hour, minute,
                    // second. Each is one byte, and the year is written after a "20" prefix.
                    byte[] time = pack.mPositionGeneralPack1.Time;
                    byte[] year = ByteUtil.subBytes(time, 0, 1);
                    byte[] mMonth = ByteUtil.subBytes(time, 1, 1);
                    byte[] mday = ByteUtil.subBytes(time, 2, 1);
                    byte[] hour = ByteUtil.subBytes(time, 3, 1);
                    byte[] minute = ByteUtil.subBytes(time, 4, 1);
                    byte[] second = ByteUtil.subBytes(time, 5, 1);
                    String yue_str = null;
                    String day_str = null;
                    String shi_str = null;
                    String fen_str = null;
                    String miao_str = null;
                    String time_str;
                    // Values below 10 get a leading zero. For example, hour 9, minute 5 and second
                    // 0 become "09:05:00".
                    if (mMonth[0] < 10) {
                        yue_str = "0" + mMonth[0];
                    } else {
                        yue_str = String.valueOf(mMonth[0]);
                    }
                    if (mday[0] < 10) {
                        day_str = "0" + mday[0];
                    } else {
                        day_str = String.valueOf(mday[0]);
                    }
                    if (hour[0] < 10) {
                        shi_str = "0" + hour[0];
                    } else {
                        shi_str = String.valueOf(hour[0]);
                    }
                    if (minute[0] < 10) {
                        fen_str = "0" + minute[0];
                    } else {
                        fen_str = String.valueOf(minute[0]);
                    }
                    if (second[0] < 10) {
                        miao_str = "0" + second[0];
                    } else {
                        miao_str = String.valueOf(second[0]);
                    }
                    time_str = "20" + year[0] + "/" + yue_str + "/" + day_str
                            + " " + shi_str + ":" + fen_str + ":" + miao_str;
                    byte[] DeviceId = pack.mPositionGeneralPack1.DeviceId;
                    // The device id bytes are trimmed by cutToByte and decoded with the platform's
                    // default charset. The address below is decoded as GBK, and address_str stays
                    // null if that charset is unsupported.
                    String deviceId = new String(ByteUtil.cutToByte(DeviceId));
                    byte AlarmCategory = pack.mPositionExtensionPack1.AlarmCategory;
                    String alarmCategory = String.valueOf(AlarmCategory);
                    byte AlarmState = pack.mPositionExtensionPack1.AlarmState;
                    String alarmState = String.valueOf(AlarmState);
                    String careName = null;
                    String latitude = null;
                    String longitude = null;
                    String type;
                    String portraitUrl = null;
                    String address_str = null;
                    byte[] address = pack.mPositionExtensionPack1.Address;
                    try {
                        address_str = new String(ByteUtil.cutToByte(address),
                                "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Category "2" is the only one logged. State "4" is logged as leaving the
                    // fence and "14" as entering it.
                    if (alarmCategory.equals("2")) {
                        if (alarmState.equals("4")) {
                            Log.d("data_Alarm", time_str + ",用户 :" + deviceId
                                    + "," + "出围栏 " + ",地址为:" + address_str);
                        } else if (alarmState.equals("14")) {
                            Log.d("data_Alarm", time_str + ",用户 :" + deviceId
                                    + "," + "进围栏 " + ",地址为 :" + address_str);
                        }
                    }

                    String phone_self = sharedP.getValue("phone");

                    // If the alarm's device is the user's own phone, the stored nickname and the
                    // current location from SoueightActivity.aMapLocation are used with type
                    // PERSON. If that location is null, no notification is raised for this branch.
                    if (phone_self.equals(deviceId)) {
                        careName = sharedP.getValue("nickname");
                        if (SoueightActivity.aMapLocation != null) {
                            latitude = String
                                    .valueOf(SoueightActivity.aMapLocation
                                            .getLatitude());
                            longitude = String
                                    .valueOf(SoueightActivity.aMapLocation
                                            .getLongitude());
                            type = "PERSON";
                            portraitUrl = sharedP.getValue("portraitUrl");
                            setEnclosureNotification(time_str, deviceId,
                                    alarmCategory, alarmState, careName,
                                    latitude, longitude, type, portraitUrl,
                                    address_str);
                        }
                    }

                    // The first device-id match raises the notification and stops the search. If
                    // the user's own device is also in this list, this second call finds the
                    // stored state already equal and only logs.
                    if (MyActivityManager.list_careInformation != null) {
                        int careNum = MyActivityManager.list_careInformation
                                .size();
                        for (int i = 0; i < careNum; i++) {
                            Log.d("databy--->longitude--->latitude", "socket获得："
                                    + deviceId
                                    + "服务器获得："
                                    + list_careInformation.get(i).getDeviceId());
                            if (list_careInformation.get(i).getDeviceId()
                                    .equals(deviceId)) {
                                careName = list_careInformation.get(i)
                                        .getCareName();
                                latitude = list_careInformation.get(i)
                                        .getLatitude();
                                longitude = list_careInformation.get(i)
                                        .getLongitude();
                                type = list_careInformation.get(i).getType();
                                portraitUrl = list_careInformation.get(i)
                                        .getPortraitUrl();
                                setEnclosureNotification(time_str, deviceId,
                                        alarmCategory, alarmState, careName,
                                        latitude, longitude, type, portraitUrl,
                                        address_str);
                                break;
                            }
                        }
                    }
                }
                return;
            }
        }

        // Reports a fence change only when it differs from the last state stored under the device
        // id. For example, with 4 stored, another 4 is only logged, while a 14 notifies and stores
        // 14. It never writes "EnclosureMessageNumberOld", so every alert it sends writes that
        // value plus one to "EnclosureMessageNumberNow".
        private void setEnclosureNotification(String time_str,
                String deviceId, String alarmCategory, String alarmState,
                String careName, String latitude, String longitude,
                String type, String portraitUrl, String address_str) {
            int enco = MyActivityManager.this.sharedP
                    .getIntValue("EnclosureMessageNumberOld");
            if (alarmCategory.equals("2")) {
                if (alarmState.equals("4")) {
                    if (MyActivityManager.this.sharedP.getIntValue(deviceId) == 4) {
                        Log.i("data_Alarm", time_str + ",用户 :" + deviceId
                                + careName + "," + "围栏没有变化，不再通知出围栏");
                    } else {
                        showAppNotification(careName, "出围栏", address_str);

                        // ContentValues is used here just as a map to pass fields to sendText,
                        // which reads name, state and time.
                        ContentValues contentValues = new ContentValues();

                        contentValues.put("name", careName);
                        contentValues.put("state", "出围栏");
                        contentValues.put("time", time_str);
                        contentValues.put("deviceId", deviceId);
                        contentValues.put("latitude", latitude);
                        contentValues.put("longitude", longitude);
                        contentValues.put("type", type);
                        contentValues.put("portraitUrl", portraitUrl);

                        Log.i("data_Alarm", time_str + ",用户 :" + deviceId + careName
                                + "," + "出围栏 " + ",进行通知");
                        sharedP.putIntData("EnclosureMessageNumberNow",
                                enco + 1);
                        MyActivityManager.this.sharedP.putIntData(deviceId, 4);
                        sendText(contentValues, address_str);
                    }
                } else if (alarmState.equals("14")) {
                    if (MyActivityManager.this.sharedP.getIntValue(deviceId) == 14) {
                        Log.i("data_Alarm", time_str + ",用户 :" + deviceId
                                + careName + "," + "围栏没有变化，不再通知进围栏");
                    } else {
                        showAppNotification(careName, "进围栏", address_str);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", careName);
                        contentValues.put("state", "进围栏");
                        contentValues.put("time", time_str);
                        contentValues.put("deviceId", deviceId);
                        contentValues.put("latitude", latitude);
                        contentValues.put("longitude", longitude);
                        contentValues.put("type", type);
                        contentValues.put("portraitUrl", portraitUrl);

                        Log.i("data_Alarm", time_str + ",用户 :" + deviceId + careName
                                + "," + "进围栏 " + ",进行通知");
                        sharedP.putIntData("EnclosureMessageNumberNow",
                                enco + 1);
                        MyActivityManager.this.sharedP.putIntData(deviceId, 14);
                        sendText(contentValues, address_str);
                    }
                }
            }
        }
    };

    @Override
    public void onTerminate() {
        // Unregisters the alarm receiver and then clears the static lists, leaving them null.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        MyActivityManager.destoryData();
    }

    private void initImageLoader() {
         // The disk cache directory is the "image" folder under this package's path, from
         // StorageUtils.getOwnCacheDirectory.
         File cacheDir =StorageUtils.getOwnCacheDirectory(this,"Android/data/"+ this.getPackageName()+"/image");

        // One sixth of the maximum heap; for example, a 96 MB heap gives a 16 MB memory cache. On
        // API 9 and above LruMemoryCache is used, otherwise LRULimitedMemoryCache.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 6);
        MemoryCache memoryCache;
        if (Build.VERSION.SDK_INT >= 9) {
            memoryCache = new LruMemoryCache(
                    memoryCacheSize);
        } else {
            memoryCache = new LRULimitedMemoryCache(
                    memoryCacheSize);
        }

        // The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
        // uses 2 bytes per pixel instead of ARGB_8888's 4.
        displayOpts = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)

                .showImageOnFail(R.drawable.register_picture)
                .showImageForEmptyUri(R.drawable.register_picture)
                .showImageOnLoading(R.drawable.register_picture)
                .considerExifParams(true)

                .resetViewBeforeLoading(true)

                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // 13 loader threads at priority NORM_PRIORITY - 2 = 3. The disk cache is 35 MB =
        // 36,700,160 bytes. LIFO order loads the newest requests first, and both the connect and
        // read timeouts are 30 seconds.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(13)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(memoryCache)
                .diskCacheSize(35 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                // 将保存的时候的URI名称用MD5加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                // 自定义缓存路径
                .defaultDisplayImageOptions(displayOpts)
                .imageDownloader(
                        new BaseImageDownloader(this, 30 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // ImageLoader must be initialized before any image is displayed elsewhere, so this runs
        // during onCreate.
        ImageLoader.getInstance().init(config);
    }

    public DisplayImageOptions getDefaultDisplayOptions() {
        return displayOpts;
    }

    public static MyActivityManager getInstance() {
        return instance;
    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        // Activities are only appended here; exit removes them.
        activityList.add(activity);
    }

    // 删除所存放的Activity
    public void exit() {
        // Always removes the head element, finishing it first unless it is null or already
        // finishing. The loop ends when the list is empty.
        if (activityList != null) {
            while (activityList.size() > 0) {
                Activity activity = activityList.get(0);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                activityList.remove(0);

            }
        }
    }

    // 添加Activity到容器中
    public void addActivity_changeAccount(Activity activity) {
        activityList_changeAccount.add(activity);
    }

    // 删除所存放的Activity
    public void exit_changeAccount() {
        if (activityList_changeAccount != null) {
            while (activityList_changeAccount.size() > 0) {
                Activity activity = activityList_changeAccount.get(0);
                // Same draining rule as exit, applied to the account-switch stack.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                activityList_changeAccount.remove(0);

            }
        }
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, User> getContactList() {
        // The contact map and the login credentials below are all delegated to hxSDKHelper; this
        // class stores none of them.
        return hxSDKHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录,清空数据
     */
    public void logout(final EMCallBack emCallBack) {

        // The order is: chat logout, stop the socket service, disable push, set flag_logout, clear
        // the saved friend list, reset power-save to "0", drop Constants.builder, then clear the
        // static lists. The lists are null afterwards.
        hxSDKHelper.logout(emCallBack);
        SocketService.stop(this, true);
        PushAgent.getInstance(this).disable();
        flag_logout = true;
        sharedPreferencesUtils.putData("myFriendBeanlist", "");
        sharedPreferencesUtils.putData("saveenergy", "0");
        Constants.builder = null;
        destoryData();

    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Every callback refreshes DownLooadActivity right away. Status 4 also schedules a second
        // refresh one second later on handler_um.
        switch (status) {
            case 4:
                handler_um.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownLooadActivity.refresh();
                    }
                }, 1000);
                break;
            default:
                break;
        }
        DownLooadActivity.refresh();
    }

    /**
     * 获取NotificationManager
     *
     * @return
     */
    public NotificationManager getNotificationManager() {
        // Fetched from the system on first use and cached in mNotificationManager.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_DOWN_ID = 1394959714;

    /**
     * 隐藏通知栏
     */
    public void hideNotification() {
        mNotificationManager = getNotificationManager();
        // Cancels the notification posted with the R.string.app_name resource id as its
        // notification id.
        mNotificationManager.cancel(R.string.app_name);
    }

    public void hideDownNotification() {
        mNotificationManager = getNotificationManager();
        mNotificationManager.cancel(NOTIFICATION_DOWN_ID);
    }

    /**
     * 2 MiB = 2,097,152 bytes and 1 MiB = 1,048,576 bytes.
     */
    public static final int BUFF_LEN1 = 2 * 1024 * 1024;
    public static final int BUFF_LEN2 = 1 * 1024 * 1024;

    /**
     * Allocates nine direct buffers: two of BUFF_LEN1 and seven of BUFF_LEN2, 11 MiB in all. Each
     * call replaces all nine with new buffers. Until it is called, every GetBuffer method returns
     * null.
     */
    public void SetBuffer() {
        yDirectBuffer = ByteBuffer.allocateDirect(BUFF_LEN1);
        uDirectBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        vDirectBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        audioDirectBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        talkDirectBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        yPlayBuffer = ByteBuffer.allocateDirect(BUFF_LEN1);
        uPlayBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        vPlayBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
        audioPlayBuffer = ByteBuffer.allocateDirect(BUFF_LEN2);
    }

    public ByteBuffer yDirectBuffer = null;
    public ByteBuffer uDirectBuffer = null;
    public ByteBuffer vDirectBuffer = null;
    public ByteBuffer audioDirectBuffer = null;
    public ByteBuffer talkDirectBuffer = null;

    public ByteBuffer yPlayBuffer = null;
    public ByteBuffer uPlayBuffer = null;
    public ByteBuffer vPlayBuffer = null;
    public ByteBuffer audioPlayBuffer = null;

    /**
     * GetBuffer1 to GetBuffer5 return the Direct buffers in declaration order, and GetBuffer6 to
     * GetBuffer9 return the Play buffers.
     */
    public ByteBuffer GetBuffer1() {
        return yDirectBuffer;
    }

    public ByteBuffer GetBuffer2() {
        return uDirectBuffer;
    }

    public ByteBuffer GetBuffer3() {
        return vDirectBuffer;
    }

    public ByteBuffer GetBuffer4() {
        return audioDirectBuffer;
    }

    public ByteBuffer GetBuffer5() {
        return talkDirectBuffer;
    }

    public ByteBuffer GetBuffer6() {
        return yPlayBuffer;
    }

    public ByteBuffer GetBuffer7() {
        return uPlayBuffer;
    }

    public ByteBuffer GetBuffer8() {
        return vPlayBuffer;
    }

    public ByteBuffer GetBuffer9() {
        return audioPlayBuffer;
    }

    /**
     * Builds the text "name  [state]", then lines for the time and address, and sends it to the
     * user's own stored "uid". It attaches the nickname, the portrait and an "enclosure" marker
     * attribute. A send failure is only printed.
     */
    private void sendText(ContentValues contentValues, String address_str) {
        String careName_chat = contentValues.get("name").toString();
        String time_str = contentValues.get("time").toString();
        String state = contentValues.get("state").toString();

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

        TextMessageBody txtBody = new TextMessageBody(careName_chat + "  ["
                + state + "] " + "\n" + "时间：" + time_str + "\n" + "位于："
                + address_str + " ");
        // 设置消息body
        message.addBody(txtBody);
        message.setReceipt(sharedP.getValue("uid"));
        message.setAttribute("nickname", sharedP.getValue("nickname"));
        message.setAttribute("portraitUrl", sharedP.getValue("portraitUrl"));
        message.setAttribute("enclosure", "enclosure");
        try {
            EMChatManager.getInstance().sendMessage(message);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the offlineMap folder path ending in "/", creating the base folder and its
     * "offlineMap" child if needed, or returns an empty string if external storage is not mounted.
     */
    public static String getSdCacheDir(Context context) {
        String offlineMapFilePath = "";
        // 获取SDCard状态
        String state = Environment.getExternalStorageState();

        // 判断SDCard可用，存取SD卡中路径
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File file = new File(Utility.getMapDownLoadPath(context));
            if (!file.exists()) {
                file.mkdir();
            }
            File file2 = new File(file, "offlineMap");
            if (!file2.exists()) {
                file2.mkdir();
            }

            offlineMapFilePath = file2.toString() + "/";
        }

        return offlineMapFilePath;
    }

    /**
     * Parses a JSON array into MyFriendLocationBean objects; the TypeToken carries the generic
     * type through to Gson.
     */
    public static ArrayList<MyFriendLocationBean> json2Arraylist(String json) {

        Gson gson = new Gson();

        return gson.fromJson(
                json,
                new TypeToken<ArrayList<MyFriendLocationBean>>() {
                }.getType());
    }

    private void updateStatus() {
        // Saves the current push registration id under "deviceToken".
        sharedPreferencesUtils.putData("deviceToken",
                mPushAgent.getRegistrationId());
    }

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            // Posts to handler_um so that updateStatus runs on the thread that created the
            // handler.
            handler_um.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();
                }
            });
        }

    };

    /**
     * Created during field initialization with no looper argument, so it is bound to the thread
     * that constructs the Application.
     */
    public Handler handler_um = new Handler();

    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
        @Override
        public void onUnregistered(String registrationId) {
            // Does the same as the register callback; it is not passed to the push agent in this
            // class.
            handler_um.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    private void enableHttpResponseCache() {
        try {
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            File httpCacheDir = new File(getCacheDir(), "http");
            Log.d("datamya", httpCacheDir.getAbsolutePath().toString());
            // Reflection installs the 10 MiB HTTP response cache under the "http" folder in
            // getCacheDir(). If the class or method is missing, the exception is caught and logged
            // instead of being thrown.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {

            Log.e("datamya===>", httpResponseCacheNotAvailable.getMessage(),
                    httpResponseCacheNotAvailable);
        }
    }

}
