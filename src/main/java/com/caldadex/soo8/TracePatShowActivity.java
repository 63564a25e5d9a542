/*
 * Shows one day's photos and videos in a swipeable pager and lets the user share or delete the
 * current item. The items come from one of two sources. When the friendscircle extra is true they
 * come from the friends-circle adapter's static list. Otherwise a background GET fetches them, and
 * its JSON reply reaches the handler as message 100 and is parsed into list. The page-change
 * listener keeps position, the counter text and singleDayTracePatInf in step with the visible
 * page, and the share popup acts on singleDayTracePatInf. Deleting runs another background GET,
 * and an OK status in reply 1000 reloads the list through getFriendPicture.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.easemob.chatuidemo.activity.ShowVideoActivity;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Util;
import com.caldadex.soo8.view.ProgressiveDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the SurfaceHolder callbacks below do any work; the MediaPlayer listener methods are empty.
 */
public class TracePatShowActivity extends FragmentActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	/**
	 * Backing data of the pager; case 100 replaces it whole and initData fills it from the
	 * friends-circle list, and getCount reads it on every call.
	 */
	private List<SingleDayTracePatInf> list = new ArrayList<SingleDayTracePatInf>();
	/**
	 * Supplies the token used in every request URL and the logged-in uid that initData compares
	 * with the viewed uid.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(null);
	private ImageView imageview, imageView_information;
	private ViewPager mViewPager;
	private PictureOrVideoShowPagerAdapter adapter;
	private TextView textView_count;
	/**
	 * Static, so its value outlives this instance; it is set from the intent extra and then on
	 * each page selection.
	 */
	public static int position;
	/**
	 * Handed to every JsonNet call and disconnected in onDestroy if it is set.
	 */
	private HttpURLConnection conn = null;
	private String date, shortdate, uid;
	private TextView textView_title;
	/**
	 * Reassigned in every instantiateItem, so it holds the most recently built page's icon, which
	 * need not be the visible page's.
	 */
	private ImageView iv_video;// 播放按钮
	private VideoView videoView;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Created on the first openLoginoff call and reused; its child views are looked up only at
	 * creation.
	 */
	private PopupWindow LoginOffPopWindow;
	private View loginoffPopview;
	private LinearLayout loginoff_layout;
	private LinearLayout share_weixinfriend;
	private LinearLayout loginoff;
	private LinearLayout askquickshare;
	private LinearLayout ll_send;
	private LinearLayout ll_view;

	/**
	 * Index of the tapped item in the friends-circle list; it defaults to 1 when the extra is
	 * absent.
	 */
	private int whichClick;
	private boolean friendscircle;

	private IWXAPI iWXApi;
	// 缩略图的大小
	private static final int THUMB_SIZE = 60;
	/**
	 * Rebuilt on each openLoginoff call; sendVideoToWX sends this value, not its videoPath
	 * argument, as the link.
	 */
	private String video_url;
	private SingleDayTracePatInf singleDayTracePatInf;
	/**
	 * True for the timeline scene and false for a chat; case 101 reads it again.
	 */
	private boolean is_time;
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracepatshowactivity);
		// The API object must be registered under the app id before sendReq is used.
		iWXApi = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID");
		iWXApi.registerApp("YOUR_WX_APP_ID");

		// initView runs before initData, which changes the visibility of the share button that
		// initView finds.
		initView();

		// The pager must be found before initData, because the friends-circle branch sets the
		// adapter on it at once.
		mViewPager = (ViewPager) findViewById(R.id.pager);// 实例化viewpager

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so page 0 of a five-item list shows 1/5.
				textView_count
						.setText((arg0 + 1) + "/" + list.size());
                // Keeps the share and delete target in step with the visible page.
                singleDayTracePatInf = list.get(arg0);
                position=arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});// 翻页监听
		initData();
	}

	private void initView() {
		imageview = (ImageView) findViewById(R.id.imageView_back);
		imageView_information = (ImageView) findViewById(R.id.imageView_information);

		imageView_information
				.setImageResource(R.drawable.tracepat_action_share);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		boolean flag_mypat = SoueightActivity.flag_mypat;
		imageView_information.setPadding(0, 0, 15, 10);
		imageView_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup for whichever item the page listener or a data load last
				// selected.
				openLoginoff(singleDayTracePatInf);
			}
		});

		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

		date = intent.getStringExtra("date");
		uid = intent.getStringExtra("uid");
		whichClick = intent.getIntExtra("whichClick", 1);
		textView_count = (TextView) findViewById(R.id.textView_count);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_count.setText("");
		textView_title.setText("");
		friendscircle = intent.getBooleanExtra("friendscircle", false);
		// Outside the friends circle the items are fetched from the server, and the pager is built
		// later in handler case 100.
		if (!friendscircle) {
			getFriendPicture();
		} else {
			// Share and delete are offered only when the viewed uid is the logged-in user's.
			if (sharedPreferencesUtils.getUid().equals(uid)) {

				imageView_information.setVisibility(View.VISIBLE);
			} else {

				imageView_information.setVisibility(View.GONE);
			}

			// Adds the static list's current contents, so later changes to that list do not alter
			// this pager.
			list.addAll(TracePatFriendsCircleNewAdapter.listDayTracePatInfs);
			// For example, whichClick 2 in a five-item list shows 3/5.
			textView_count.setText((whichClick + 1) + "/" + list.size());
			singleDayTracePatInf = list.get(whichClick);
			adapter = new PictureOrVideoShowPagerAdapter();
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(whichClick);
		}
		// Cleared here and set to true again only after case 100 loads a non-empty list.
		TracePatMyCircleActivity.flag_getData = false;
	}

	/**
	 * Rebuilds the link from the attachment id on every call, then rebinds every popup listener so
	 * each one captures this call's type and link.
	 */
	private void openLoginoff(SingleDayTracePatInf singleDayTracePatInf) {
		video_url = "http://203.0.113.10" + "/m/attachment/shareVideo/"
				+ singleDayTracePatInf.getAttachmentId();
		final String videoPath = video_url;
		Log.d("datavideoPath", videoPath + "");
		final String flag_genre = singleDayTracePatInf.getType();
		if (LoginOffPopWindow == null) {
			loginoffPopview = LayoutInflater.from(this).inflate(
					R.layout.layout_photoshare_pop, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LoginOffPopWindow.setFocusable(true);
			// Giving the popup a background drawable is what lets it react to outside touches.
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
			LoginOffPopWindow.setOutsideTouchable(true);

			askquickshare = (LinearLayout) loginoffPopview
					.findViewById(R.id.askquickshare);
			loginoff_layout = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff_layout);
			ll_send = (LinearLayout) loginoffPopview.findViewById(R.id.ll_send);
			loginoff = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff);
			share_weixinfriend = (LinearLayout) loginoffPopview
					.findViewById(R.id.share_weixinfriend);
		}
		// Tapping the backdrop toggles the popup; since it is showing when tapped, this closes it.
		loginoff_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
			}
		});

		// Chat share: the popup closes first, then any type other than PICTURE goes out as a video
		// link and PICTURE goes out as a snapshot of ll_view.
		share_weixinfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_time = false;
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				if (!flag_genre.equalsIgnoreCase("PICTURE")) {
					sendVideoToWX(false, videoPath, singleDayTracePatInf);
				} else {
					shareToWeiXin(false, videoPath);
				}
			}
		});
		// Same branching as the chat share, but sent to the timeline scene.
		loginoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_time = true;
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				if (!flag_genre.equalsIgnoreCase("PICTURE")) {
					sendVideoToWX(true, videoPath, singleDayTracePatInf);
				} else {
					shareToWeiXin(true, videoPath);
				}

			}
		});
		// In-app share: videos and pictures open different share screens, each carrying the item.
		askquickshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				if (!flag_genre.equalsIgnoreCase("PICTURE")) {
					shareVideoToSoo8(singleDayTracePatInf);
				} else {
					shareToSoo8(singleDayTracePatInf);
				}
			}
		});
		// Deletes the item currently selected, not the one that was current when the popup was
		// built.
		ll_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				deleteFriendPicture();
			}
		});
		// Each call toggles the popup, so a second tap of the share button while it is showing
		// closes it.
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0,
					0);
		}
	}

	/**
	 * Builds one page per list item on demand; each page is added at index 0 and removed again in
	 * destroyItem.
	 */
	private class PictureOrVideoShowPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		PictureOrVideoShowPagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.chatpictureorvideoshowactivity, view, false);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.iv_picture);
			TextView textView_miaoshu = (TextView) imageLayout
					.findViewById(R.id.textView_miaoshu);
			TextView textView_time = (TextView) imageLayout
					.findViewById(R.id.textView_time);
			ImageView imageViewmiaoshu = (ImageView) imageLayout
					.findViewById(R.id.imageViewmiaoshu);
			iv_video = (ImageView) imageLayout.findViewById(R.id.iv_video);
			videoView = (VideoView) imageLayout.findViewById(R.id.video);
			TextView textView_address = (TextView) imageLayout
					.findViewById(R.id.textView_address);
			final SingleDayTracePatInf inf = list.get(position);
			String address = inf.getAddress();
			String time = inf.getTime();

			String description = inf.getDescription();
			// The text "null" from the server is treated like an empty value; an empty description
			// hides the icon but keeps its space because the icon is set INVISIBLE.
			if (!TextUtils.isEmpty(description)
					&& !description.equalsIgnoreCase("null")) {
				textView_miaoshu.setText(description);
				imageViewmiaoshu.setVisibility(View.VISIBLE);
			} else {
				textView_miaoshu.setText("");
				imageViewmiaoshu.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(time) && !time.equalsIgnoreCase("null")) {
				textView_time.setText(PublicMethodUtils.stringToDate(time));
			}

			if (!TextUtils.isEmpty(address)
					&& !address.equalsIgnoreCase("null")) {
				textView_address.setText(address);
			}
			String url = "";
			// Videos load getPath as the displayed image and show the play icon, while other types
			// load getUrl; the VideoView stays hidden in both cases.
			if ("video".equalsIgnoreCase(inf.getType())) {
				url = inf.getPath();
				iv_video.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
			} else {
				url = inf.getUrl();
				iv_video.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
			}

			// Building any page pauses and releases the player, so swiping to a new page ends any
			// playback.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				iv_video.setVisibility(View.VISIBLE);
			}
			releaseMediaPlayer();
			// Tapping a video page opens the player screen with the item's url; tapping a picture
			// does nothing.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inf.getType().equalsIgnoreCase("video")) {
						Intent intent = new Intent(TracePatShowActivity.this,
								ShowVideoActivity.class);
						intent.putExtra("remotepath", inf.getUrl());
						startActivity(intent);
					}
				}
			});
			ImageLoader.getInstance()
					.displayImage(url, imageView, MyActivityManager
							.getInstance().getDefaultDisplayOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// A progress dialog covers each image load, and every outcome
									// dismisses it.
									showProgressDialog(null);

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									dismissProgressDialog();
									// 横图完整显示，竖图居中裁剪
									int height = loadedImage.getHeight();
									int width = loadedImage.getWidth();
									// A square image, for example 600x600, takes the crop branch;
									// an 800x600 image is fitted whole.
									if (width > height) {
										imageView
												.setScaleType(ImageView.ScaleType.FIT_CENTER);
									} else {
										imageView
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
									imageView.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									dismissProgressDialog();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									dismissProgressDialog();
								}

							});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	/**
	 * The thumbnail is the file the image loader cached on disk for inf.getPath(), so it is
	 * available once that page's image has been loaded.
	 */
	private void sendVideoToWX(boolean is_time, String videoPath,
			SingleDayTracePatInf inf) {
		if (!iWXApi.isWXAppInstalled()) {
			ToastUtil.toast(this, R.string.install_weixin);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// The decoder rounds a sample size of 10 down to the nearest power of two, so an 800x480
		// file decodes to 100x60.
		options.inSampleSize = 10;
		ImageLoader loader = ImageLoader.getInstance();
		String bmpUrl = loader.getDiskCache().get(inf.getPath()).getPath();

		Bitmap bmp = BitmapFactory.decodeFile(bmpUrl, options);

		WXVideoObject video = new WXVideoObject();
		video.videoUrl = video_url;
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = "搜8微视分享";
		msg.description = "";

		msg.thumbData = Util.bmpToByteArray(bmp, true);// 用来做微信右下角（视频）的缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// is_time selects the timeline scene; otherwise the message goes to a single chat.
		req.scene = is_time ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		iWXApi.sendReq(req);
	}

	/**
	 * Sends a snapshot of ll_view as it is on screen, plus a 60x60 thumbnail; videoPath is not
	 * read.
	 */
	private void shareToWeiXin(boolean is_time, String videoPath) {
		Bitmap bitmap = getViewBitmap(ll_view);
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
				THUMB_SIZE, true);
		// The full bitmap is recycled only after the thumbnail has been scaled from it.
		bitmap.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = is_time ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		iWXApi.sendReq(req);
	}

	private void shareVideoToSoo8(SingleDayTracePatInf inf) {
		Intent intent = new Intent();
		intent.putExtra("inf", inf);
		intent.setClass(this, VideoShareToFriend.class);
		startActivity(intent);
	}

	/**
	 * Returns the type followed by the millisecond clock, for example "img" plus the current
	 * millis; a null type gives the clock alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareToSoo8(SingleDayTracePatInf inf) {
		Intent intent = new Intent();
		intent.putExtra("inf", inf);
		intent.setClass(this, PhotoShareToFriend.class);
		startActivity(intent);
	}

	/**
	 * Copies the view's drawing cache and then restores its caching flag; it returns null when no
	 * cache could be built.
	 */
	private Bitmap getViewBitmap(View v) {
		// Clears focus and pressed highlights so they do not appear in the snapshot.
		v.clearFocus();
		v.setPressed(false);
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}
		// The copy is needed because destroyDrawingCache on the next line frees the cached bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		return bitmap;
	}

	/**
	 * 显示加载框
	 */
	public void showProgressDialog(String message) {

		// The dialog is created once and reused; a null or empty message keeps its current text.
		if (dialog == null && this != null && !this.isFinishing()) {
			dialog = new ProgressiveDialog(this);
		}
		// Any exception from setting up or showing the dialog is swallowed.
		try {
			if (!TextUtils.isEmpty(message)) {
				dialog.setMessage(message);
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 取消加载框
	 */
	public void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shared by image loads and requests; because showing an open dialog has no extra effect, a
	 * single dismiss closes it.
	 */
	ProgressiveDialog dialog;

	/**
	 * 获取照片
	 */
	private void getFriendPicture() {
		showProgressDialog(null);
		// With no network the handler gets 300 at once, which also dismisses the dialog.
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			ExecutorService exec;
			// Each call gets a new single-thread executor; shutdown right after execute lets the
			// queued task finish and then ends the thread.
			exec = Executors.newSingleThreadExecutor();
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					Message message;
					String data = "";
					try {
						// The path carries the token, then the viewed uid, then the date from the
						// intent.
						data = JsonNet.getDataByGet(
								"http://203.0.113.10"
										+ "/m/attachment/getAllAttachmentByUidAndDate/"
										+ sharedPreferencesUtils
												.getValue("token") + "/"
										+ uid + "/" + date, "utf-8", false,
								conn);
						Log.d("data", data);
						// The raw reply goes to the handler as 100, and any exception becomes 300
						// instead.
						message = handler.obtainMessage(100, data);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(300);
					}
					handler.sendMessage(message);
				}
			};
			exec.execute(task);
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(300));
		}
	}

	/**
	 * Deletes the current item by attachment id; the reply arrives as 1000, and a failed request
	 * arrives as 300.
	 */
	private void deleteFriendPicture() {
		showProgressDialog(null);
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			ExecutorService exec;
			exec = Executors.newSingleThreadExecutor();
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					Message message;
					String data = "";
					try {
						data = JsonNet.getDataByGet("http://203.0.113.10"
								+ "/m/attachment/delete/"
								+ sharedPreferencesUtils
										.getValue("token") + "/"
								+ singleDayTracePatInf.getAttachmentId(),
								"utf-8", false, conn);

						Log.d("data", data);
						message = handler.obtainMessage(1000, data);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(300);
					}
					handler.sendMessage(message);
				}
			};
			exec.execute(task);
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(300));
		}
	}

	/**
	 * 消息handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, whatever its code.
			dismissProgressDialog();
			switch (msg.what) {
			case 100: {
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					// A new adapter is set below, so the pager picks up the new item count.
					list = JsonUtils.getAllAttachmentByUidAndDate(data);
					if (list != null) {
						if (position == 0) {
							textView_count.setText(1 + "/" + list.size());
						}
						// An empty day shows a toast and closes the screen.
						if (list.size() == 0) {
							ToastUtil.toast(getApplicationContext(), "没有任何内容");
							finish();
							break;
						}
						singleDayTracePatInf = list.get(0);
						String date = list.get(0).getDate();
						// substring(5) drops the first five characters, so a year-first date with
						// dashes keeps only the month and day.
						shortdate = date.substring(5);
						textView_title.setText(shortdate);
						adapter = new PictureOrVideoShowPagerAdapter();
						mViewPager.setAdapter(adapter);
						// Always starts at the first item, whatever the position extra held.
						mViewPager.setCurrentItem(0);
						textView_count.setText(1 + "/" + list.size());

						TracePatMyCircleActivity.flag_getData = true;
					}
				}
			}
				break;
			case 200:
				ToastUtil.toast(TracePatShowActivity.this, "发送失败");
				break;
			case 300:
				ToastUtil.toast(TracePatShowActivity.this, "请检查网络");
				break;
			case 101:
				ToastUtil.toast(TracePatShowActivity.this, "发送成功");
				// Repeats the video share to the same scene only when flag is set.
				if (flag) {
					sendVideoToWX(is_time, null, singleDayTracePatInf);
				}
				break;
			case 1000: {
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						// Only the status OK counts as deleted; a successful delete reloads the
						// whole day from the server, and an empty reply shows no toast.
						if (jsonObject.optString("status").equals("OK")) {
							adapter = null;
							getFriendPicture();
							ToastUtil.toast(TracePatShowActivity.this, "删除成功");

						} else {
							ToastUtil.toast(TracePatShowActivity.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.toast(TracePatShowActivity.this, "删除失败");
					}
				}
			}
				break;
			default:
				break;

			}
		};
	};


	/**
	 * The player callbacks are left empty, so no playback state is tracked through them.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {


	}

	/**
	 * Nulls the field after release, so later calls and the null checks elsewhere see that no
	 * player exists.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen pauses playback and shows the play icon again.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				iv_video.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		// Closes the connection that the JsonNet calls were handed, if one was set.
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Looks up the VideoView's holder once and registers this activity for its callbacks before
	 * the display is attached.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mSurfaceHolder == null) {
			mSurfaceHolder = videoView.getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mMediaPlayer.setDisplay(mSurfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Keeps the latest holder passed in by the surface.
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
