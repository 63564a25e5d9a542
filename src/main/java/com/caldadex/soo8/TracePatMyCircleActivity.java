/*
 * Shows one user's album as a pull-to-refresh list of posts fetched page by page from the server,
 * with that user's name, portrait and album cover in the list header. onCreate binds the views and
 * then calls initData, which loads the header images and starts the list's refresh. onRefresh and
 * onLoadMore set the page number and refresh mode, then call getFriendPicture. getFriendPicture
 * can post a cached first page and then fetches the requested page on a worker thread. Each result
 * reaches the handler on the main thread as message 100 (JSON text) or 200 (failure). The handler
 * shares pageNumber, isRefresh, flag_oldData and flag_saveDate with the fetch code. When the album
 * belongs to the signed-in user, the screen also offers a cover-change popup, a messages button
 * and a leading blank row for posting.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.myinformation.MyInformation;
import com.caldadex.soo8.myinformation.MyInformationPhotoActivity;
import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.XListView;
import com.caldadex.soo8.view.XListView.IXListViewListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TracePatMyCircleActivity extends BaseActivity  implements OnItemClickListener, OnClickListener, IXListViewListener {
    public static boolean flag_getData = false;
    private List<TracePatMyCircleInf> list;
    /**
     * When true at onRestart, the first page is reloaded as a refresh and the flag is flipped back
     * to false, so it acts once per setting.
     */
    public static boolean flag_delete = false;
    private XListView listView;
    private TracePatMyCircleAdapter tracePatSingleDayAdapter;
    public static boolean flag_datachange;
    private ImageView iv_albumCover ;
    private ImageView iv_myPicture ;
    private TextView iv_name;
    private String nickname ;
    /**
     * Public static; cleared in onDestroy together with SoueightActivity.flag_mypat.
     */
    public static boolean flag_tracePat;
    /**
     * Cover image URL built from uid in initData. It is also the disk-cache key evicted in
     * onDestroy and the "portrait_url" extra sent to the cover editor.
     */
    private String path ;
    private String uid;
    private LayoutInflater mLayoutInflater;
    private String portraitUrl;
    private LinearLayout loginoff_layout ;
    private LinearLayout title_name ;
    private View loginoffPopview;
    private PopupWindow LoginOffPopWindow;
    private String friendid;
	private TextView textView_title;
    /**
     * Set only when the cover editor (request 400) returns RESULT_OK; onDestroy then evicts the
     * cached cover.
     */
    private boolean flag_backGroundChange;
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);
    /**
     * Passed to JsonNet.getDataByGet. It is true for page 1 requests and false for later pages.
     */
    private boolean  flag_saveDate;
    /**
     * True until a cached first page has been handled. While it is true, a network reply is
     * treated as page 1 again and does not advance pageNumber.
     */
    private boolean flag_oldData  = true ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracepatdayactivity);
        initView();
        initData();
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The message row built into the list header is hidden on this screen.
        listView.rl_message.setVisibility(View.GONE);
        iv_albumCover = (ImageView) findViewById(R.id.iv_albumCover);
        iv_myPicture = (ImageView)findViewById(R.id.iv_myPicture);
        iv_myPicture.setOnClickListener(this);
        iv_name= (TextView)findViewById(R.id.iv_name);
        textView_title= (TextView)findViewById(R.id.textView_title);
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
    }

    private void initData() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        nickname = intent.getStringExtra("nickname");
        portraitUrl = intent.getStringExtra("portraitUrl");
        friendid = intent.getStringExtra("friendid");
        // It is the user's own album when uid matches the stored uid, ignoring case. In that case
        // the stored nickname replaces the one passed in, and only the owner gets a clickable
        // cover.
        if(uid!=null && uid.equalsIgnoreCase(sharedPreferencesUtils.getUid())){
            listView.iv_name.setText( sharedPreferencesUtils.getData("nickname", nickname));
            nickname = sharedPreferencesUtils.getData("nickname", nickname);
            listView.iv_albumCover.setOnClickListener(this);
        }else{
            listView.iv_name.setText(nickname+"");
        }
        // The portrait is clickable for everyone; onClick decides between the own-profile and
        // friend-profile screens.
        listView.iv_myPicture.setOnClickListener(this);
        // 判断是不是自己的相册，是，显示“我的相册”和设置按钮；否，不显示按钮，并将标题修改为“某某某的相册”。
        if(uid.equalsIgnoreCase(sharedPreferencesUtils.getUid())){
            textView_title.setText("我的相册");
            // Only the owner sees this button, which opens the album's message list.
            ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
            imageView_information.setImageResource(R.drawable.showmessage_status);	
            imageView_information.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TracePatMyCircleActivity.this, TracePatMyCircleMessageActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            findViewById(R.id.imageView_information).setVisibility(View.GONE);
            textView_title.setText(nickname +"的相册");
        }
        // 头像的显示
        ImageLoader.getInstance().loadImage(portraitUrl,
                MyActivityManager.getInstance()
                .getDefaultDisplayOptions(), new SimpleImageListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                // The loader can report completion with a null bitmap; the placeholder is then
                // kept.
                if (loadedImage != null) {
                    listView.iv_myPicture.setImageBitmap(loadedImage);
                    
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

            }
        });

        // Cover URL keyed by the album owner's uid; the failure callback below falls back to the
        // bundled default cover.
        path = "http://203.0.113.10/m/user/getBackgroundByUid/"+ uid;
        // 相册封面的显示
        ImageLoader.getInstance().loadImage(path,
                MyActivityManager.getInstance()
                .getDefaultDisplayOptions(), new SimpleImageListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                if (loadedImage != null) {
                    listView.iv_albumCover.setImageBitmap(loadedImage);
                    
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // 加载封面失败显示默认封面
                listView.iv_albumCover.setImageResource(R.drawable.albumcover);
            }
        });

        // The adapter is created here but only attached to the list when the first page arrives in
        // the handler.
        tracePatSingleDayAdapter = new TracePatMyCircleAdapter(TracePatMyCircleActivity.this, uid);
        // Begins the pull-to-refresh animation for the first load.
        listView.startRefresh();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 删除后重新加载
        if(flag_getData){
            flag_getData=false;
        }
        // Reloads page 1 with isRefresh set, so the adapter gets fresh data rather than an
        // appended page.
        if(flag_delete ){
            isRefresh = true;
            pageNumber =1;
            getFriendPicture();
            flag_delete = !flag_delete;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // conn is the connection object handed to JsonNet.getDataByGet; it is disconnected when
        // the screen is destroyed.
        if(conn != null){
            conn.disconnect();
        }
        // Clears the static flags that mark this screen as open.
        SoueightActivity.flag_mypat = false;
        flag_tracePat = false ;
        // 如果修改了背景  图片
        if(flag_backGroundChange){
            // 清除本地的图片
            ImageLoader.getInstance().getDiskCache().get(path).delete();
            // 清除内存中的图片
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
    /**
     * 点击发微视页面 第一个元素就是发微视
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and the data index is position - 1. For example, tapping position
        // 1 reads getData().get(0).
        if (position != 0) {
            TracePatMyCircleInf patNewInf = tracePatSingleDayAdapter.getData().get(position - 1);
            //判断点击的是否是自己相册所属的日期，是，并且，显示发微视的textview为显示状态，说明是当天的信息
            if (uid.equalsIgnoreCase(sharedPreferencesUtils.getUid())&& position == 1&&TextUtils.isEmpty(patNewInf.getCountpicture())) {
                // Posting only starts when getAvailableMemory reports more than 10000000;
                // otherwise a storage-full toast is shown.
                if (PublicMethodUtils.getAvailableMemory() > 10000000) {
                    SoueightActivity.showTraceDialog(TracePatMyCircleActivity.this);
                } else {
                    ToastUtil.toast(TracePatMyCircleActivity.this, "手机存储空间不足，请清理后再发微视");
                }
            } else {
                // 跳转到微视详情活动
                Intent intent = new Intent(this, TracePatFriendsCircleMyDetailsActivity.class);
                // The details screen gets the attachment id, description and stored token of the
                // tapped post.
                intent.putExtra("attachid", patNewInf.getAttachmentId());
                intent.putExtra("description", patNewInf.getDescription());
                intent.putExtra("token", sharedPreferencesUtils.getValue("token"));
                startActivity(intent);
            }
        }
    }

    /**
     *  从网络获取照片的人信息的方法
     */
    public void getFriendPicture() {
        // Only first-page requests show the progress dialog and may use the cache.
        if (pageNumber==1) {
            showProgressDialog(null);
            if (flag_oldData) {
                // The cache key is the first-page request URL for token and uid, followed by the
                // stored phone value.
                String res = JsonNet.readCache("http://203.0.113.10/m/attachment/getAttachmentByUidAndPage/"+ sharedPreferencesUtils.getValue("token") + "/" + uid + "/1/10" + sharedPreferencesUtils.getValue("phone"));
                if (TextUtils.isEmpty(res)) {
                    flag_oldData = false;// no cached page: the network reply is the first page
                }
                // An empty cached result is still sent; the handler then only dismisses the
                // dialog.
                handler.sendMessage(handler.obtainMessage(100, res));
            }
            // Page 1 replies are passed to getDataByGet with the save flag set; later pages are
            // not.
            flag_saveDate=true;
        }else{
            flag_saveDate= false;
        }
        if (PublicMethodUtils.isNetworkAvalible(this)) {
            // A new single-thread executor is made per call. shutdown lets the queued task finish
            // and then ends the thread.
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    // While the cached page is still being shown, the network request is pinned to
                    // page 1.
                    if (flag_oldData) {
                        pageNumber = 1;
                    }
                    Message message;
                    try {
                        // The request path is token / uid / page / size, for example page 2 with
                        // size 10.
                        String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/attachment/getAttachmentByUidAndPage/"+ sharedPreferencesUtils.getValue("token") + "/" + uid + "/" + pageNumber + "/" + pageSize,"utf-8",flag_saveDate,conn);
                        Log.d("datatrace", dataByPost);
                        message = handler.obtainMessage(100, dataByPost);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during the request becomes message 200, which shows the
                        // network toast.
                        message = handler.obtainMessage(200);
                    }
                    handler.sendMessage(message);
                }
            });
            exec.shutdown();
        } else {
            // Without a network connection the request is not attempted and the failure path runs
            // at once.
            handler.sendMessage(handler.obtainMessage(200));
        }
    }
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pageNumber==1) {
                dismissProgressDialog();
            }
            switch (msg.what) {
                // 成功获取信息
                case 100: {
                    String dataByPost = (String) msg.obj;
                    if(!TextUtils.isEmpty(dataByPost)){
                        // The JSON text is parsed into post entries; a null list skips all list
                        // updates below.
                        list = JsonUtils.getAttachmentByUid(dataByPost);
                        // For the owner's first page, a blank entry is put at index 0 unless the
                        // newest post's time equals today's formatted date. If today is shown and
                        // list.get(0).getTime() holds an earlier date, the blank row is added.
                        if (pageNumber==1&&uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())) {
                            long currentTime = System.currentTimeMillis();
                            String currentT = PublicMethodUtils.longToDate(currentTime+"");
                            if(list!= null){
                                if(currentT == null||list.size() == 0||!currentT.equalsIgnoreCase(list.get(0).getTime())){
                                    list.add(0, new TracePatMyCircleInf());
                                }
                            }
                        }
                        if (list != null) {
                            // isRefresh tells the adapter whether this page is a refresh or an
                            // appended page.
                            tracePatSingleDayAdapter.addData(list, isRefresh);
                            if(pageNumber==1){
                                // The first page attaches the adapter and enables pull-to-load.
                                // Later pages recompute load-more and stop the indicators.
                                listView.setAdapter(tracePatSingleDayAdapter);
                                listView.setPullLoadEnable(true);
                            }else{
                                loadMoreEnable(list.size());
                                completeListData();
                            }
                            // An empty page switches the footer to its no-more state.
                            if (list.size() == 0) {
                                listView.setXListViewFooterState(XListView.FOOTER_NO_MORE);
                            }           
                            // A cached page does not advance the page counter; only network pages
                            // do. For example, cache then network gives pageNumber 1 after the
                            // cache and 2 after the network reply.
                            if (flag_oldData) {
                                flag_oldData =!flag_oldData;
                            }else{
                                pageNumber++;
                            }
                        }
                    }
                    dismissProgressDialog();
                }
                    break;
                // Failure stops both pull indicators so the list can be pulled again.
                case 200: {
                    dismissProgressDialog();
                    completeListData();
                    ToastUtil.toast(TracePatMyCircleActivity.this, "请检查网络");
                }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isRefresh = true;
    /**
     * Next page to request. onRefresh resets it to 1, and the handler advances it after each
     * network page.
     */
    private int pageNumber = 1;
    /**
     * Items per request; loadMoreEnable compares page sizes against it.
     */
    private int pageSize = 10;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only reachable for the owner, since the cover listener is set only in that case in
        // initData.
        case R.id.iv_albumCover:
            openLoginoff();
            break;
        case R.id.iv_myPicture:
            //如果点击自己，进入个人信息页面，否进入他人信息页面
            if (uid.equalsIgnoreCase(sharedPreferencesUtils.getUid())) {
                Intent intent_myinfo = new Intent(this, MyInformation.class);
                // Request code 101 makes onActivityResult refresh the name and portrait on return.
                startActivityForResult(intent_myinfo, 101);
            } else {
                MyFriendInformation.startActivity(this, uid, friendid, null);}
            break;
        default:
            break;
        }
    }

    /**
     * The popup is built once and reused. Its listeners are set again on every call, and the call
     * toggles it between shown and dismissed.
     */
    private void openLoginoff() {
        if (LoginOffPopWindow == null) {
            loginoffPopview = LayoutInflater.from(this).inflate(
                    R.layout.layout_changealbumcover_pop, null);
            // 弹出更换封面选择栏
            LoginOffPopWindow = new PopupWindow(loginoffPopview,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            loginoff_layout = (LinearLayout) loginoffPopview
                    .findViewById(R.id.loginoff_layout);
            title_name = (LinearLayout) loginoffPopview
                    .findViewById(R.id.title_name);
            LoginOffPopWindow.setFocusable(true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
            LoginOffPopWindow.setOutsideTouchable(true);
        }
        // Tapping the popup's backdrop toggles it; because it is showing at that point, this
        // dismisses it.
        loginoff_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginOffPopWindow.isShowing()) {
                    LoginOffPopWindow.dismiss();
                } else {
                    LoginOffPopWindow.showAtLocation(loginoffPopview,
                            Gravity.CENTER, 0, 0);
                }
            }
        });
        // Choosing to change the cover opens the photo screen in background mode, with request
        // code 400.
        title_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭提示框
                if(LoginOffPopWindow.isShowing()){
                    LoginOffPopWindow.dismiss();
                }
                Intent photo = new Intent(TracePatMyCircleActivity.this, MyInformationPhotoActivity.class);
                photo.putExtra("portrait_url", path);
                photo.putExtra("uid", sharedPreferencesUtils.getUid());
                // 用于标记该activity 是相册封面 还是用户的头像
                photo.putExtra("flag_PhotoBackground", true);
                startActivityForResult(photo, 400);
            }
        });
        if (LoginOffPopWindow.isShowing()) {
            LoginOffPopWindow.dismiss();
        } else {
            LoginOffPopWindow.showAtLocation(loginoffPopview,
                    Gravity.CENTER, 0, 0);
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // 拍照上传封面 
            if (requestCode == 400) {
                // 如果更改
                flag_backGroundChange = true;
                // The editor returns the new cover's URL in the "url" extra. It is loaded into the
                // activity's own iv_albumCover view.
                ImageLoader.getInstance().loadImage(data.getStringExtra("url"),
                        MyActivityManager.getInstance().getDefaultDisplayOptions(),
                        new SimpleImageListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view,
                            Bitmap loadedImage) {
                        if (loadedImage != null) {
                            TracePatMyCircleActivity.this.iv_albumCover
                            .setImageBitmap(loadedImage);

                        }
                    }
                    @Override
                    public void onLoadingFailed(String imageUri,
                            View view,
                            FailReason failReason) {
                        super.onLoadingFailed(imageUri, view,
                                failReason);
                    }
                });
            }
            // After the profile screen, the stored nickname and portrait URL replace what the
            // header shows.
            if (requestCode == 101) {
                iv_name.setText(
                        sharedPreferencesUtils
                        .getValue(
                                "nickname"));
                ImageLoader.getInstance().loadImage(
                        sharedPreferencesUtils
                        .getValue(
                                "portraitUrl"),
                                MyActivityManager.getInstance().getDefaultDisplayOptions(),
                                new SimpleImageListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (loadedImage != null) {
                            iv_myPicture
                            .setImageBitmap(loadedImage);

                        }
                    }
                    @Override
                    public void onLoadingFailed(String imageUri,
                            View view,
                            FailReason failReason) {
                        super.onLoadingFailed(imageUri,
                                view,
                                failReason);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // 查找好友备注名
        if (!(uid+"").equalsIgnoreCase(sharedPreferencesUtils.getUid())) {
            if(TextUtils.isEmpty(PublicMethodUtils.queryNotesByUID(uid))){
                textView_title.setText(nickname + "的相册");
                iv_name.setText(nickname+"");
            }else{
                textView_title.setText(PublicMethodUtils.queryNotesByUID(uid) + "的相册");
                iv_name.setText(PublicMethodUtils.queryNotesByUID(uid));
            }
        }else{
            iv_name.setText(
                    sharedPreferencesUtils
                    .getValue(
                            "nickname"));
        }
        super.onResume();
    }


    //下拉刷新获取新的微视
    @Override
    public void onRefresh(boolean keepOnFresh) {
        // A pull-down refresh always restarts at page 1 and replaces the list contents.
        isRefresh = true;
        pageNumber = 1;
        getFriendPicture();
    }

    //上拉加载更多微视
    @Override
    public void onLoadMore() {
        // Load-more keeps pageNumber, which the handler already advanced past the last page
        // received.
        isRefresh = false;
        getFriendPicture();

    }

    @Override
    public void onInitLastTime() {

    }

    //设置是否支持加载更多
    private void loadMoreEnable(int resultSize) {
        // Load-more stays on only when the adapter holds at least pageSize items and the last page
        // was full. With pageSize 10, a page of 10 enables it and a page of 7 disables it.
        if (tracePatSingleDayAdapter.getCount() >= pageSize) {
            if (resultSize == pageSize) {
                if (resultSize != 0) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            } else {
                listView.setPullLoadEnable(false);
            }
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one is running.
     */
    private void completeListData() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
