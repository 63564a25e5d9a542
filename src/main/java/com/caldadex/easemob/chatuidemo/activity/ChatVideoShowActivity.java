/*
 * Shows a chat video with its description, time and address, plays it looping in a VideoView, and
 * offers share actions. onCreate registers the WX API, initView wires the views, then initData
 * copies intent extras into a SingleDayTracePatInf that every later share action reuses. When no
 * local video file exists but a remote path is given, downloadVideo fetches it on a background
 * thread through HttpFileManager and starts playback on the UI thread once it finishes;
 * downloadImage fetches a preview the same way. The top-right button opens a popup whose entries
 * send inf's wxurl to a WX chat or timeline, or pass the path and record to VideoShareToFriend.
 * localVideoPath, inf, uri and bitmap are shared between these steps.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.caldadex.easemob.chatuidemo.utils.ImageCache;
import com.caldadex.soo8.R;
import com.caldadex.soo8.VideoShareToFriend;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Util;
import com.caldadex.soo8.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatVideoShowActivity extends BaseActivity {
	private ImageView image;
	private Uri uri;
	private String localVideoPath;
	private boolean isDownloaded;
	private ProgressDialog pd;
	private ProgressBar progressBar;
	private RelativeLayout loadingLayout;
	private ImageView iv_video;
	private VideoView videoView;
	private RelativeLayout video_layout;
	private String videoUrl;
	private IWXAPI iWXApi;
	private Bitmap bitmap;
	private PopupWindow LoginOffPopWindow;
	private View loginoffPopview;
	private LinearLayout askquickshare, loginoff_layout, loginoff,
			share_weixinfriend, ll_send;
	private ImageView right_btn;
	private TextView textView_miaoshu, textView_time, textView_address;
	private SingleDayTracePatInf inf;
	private ImageView imageViewmiaoshu;
	private String address, date, time,longitude,latitude, description;
	private String video_uri, wxurl;
	/**
	 * Placeholder shown when no preview bitmap is available; it is overwritten from the
	 * "default_image" extra, falling back to default_avatar, so this initial value only holds
	 * until initView runs.
	 */
	private int default_res = R.drawable.default_image;
	/**
	 * Turns message codes into toasts: 200 shows a send-failure toast and 101 a success toast.
	 * Every message, including unknown codes, then dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				ToastUtil.toast(ChatVideoShowActivity.this, "发送失败");
				break;
			case 101:
				ToastUtil.toast(ChatVideoShowActivity.this, "发送成功");
				break;
			default:
				break;
			}
			dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imtracevideoshowactivity);
		// The API object is created and registered before any view is wired, so any later share
		// click finds iWXApi set.
		iWXApi = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID");
		iWXApi.registerApp("YOUR_WX_APP_ID");
		// initView must run first, because initData writes into the text views and attaches a
		// listener to right_btn, and those are looked up there.
		initView();
		initData();
	}

	private void initView() {
		right_btn = (ImageView) findViewById(R.id.right_btn);
		textView_miaoshu = (TextView) findViewById(R.id.textView_miaoshu);
		textView_time = (TextView) findViewById(R.id.textView_time);
		textView_address = (TextView) findViewById(R.id.textView_address);
		imageViewmiaoshu = (ImageView) findViewById(R.id.imageViewmiaoshu);
		image = (ImageView) findViewById(R.id.iv_picture);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_video.setVisibility(View.VISIBLE);
		// initData reads this again with the same key and fallback, so both reads give the same
		// value.
		default_res = getIntent().getIntExtra("default_image",
				R.drawable.default_avatar);
		((TextView) findViewById(R.id.textView_title)).setText("微视");
		findViewById(R.id.imageView_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// A tap starts looping playback only once a local path is known, either from the
		// "localpath" extra or as assigned by downloadVideo.
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(localVideoPath)) {
					startPlayV(inf, true, localVideoPath);
				}
			}
		});

		videoView = (VideoView) findViewById(R.id.video);
		video_layout = (RelativeLayout) findViewById(R.id.video_layout);
	}

	private void initData() {
		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		description = intent.getStringExtra("description");
		latitude=intent.getStringExtra("latitude");
		longitude=intent.getStringExtra("longitude");
		video_uri = intent.getStringExtra("videourl");
		wxurl = intent.getStringExtra("wxurl");
		inf = new SingleDayTracePatInf();
		inf.setAddress(address);
		inf.setDate(date);
		inf.setDescription(description);
		inf.setTime(time);
		inf.setLongitude(longitude);
		inf.setLatitude(latitude);
		inf.setUrl(video_uri);
		inf.setWxurl(wxurl);
		// An empty or null description, or the literal text "null", clears the text and hides its
		// icon; any other text is shown with the icon visible.
		if (!TextUtils.isEmpty(description)) {
			if ("null".equals(description)) {
				textView_miaoshu.setText("");
				imageViewmiaoshu.setVisibility(View.INVISIBLE);
			} else {
				textView_miaoshu.setText(description);
				imageViewmiaoshu.setVisibility(View.VISIBLE);
			}
		} else {
			textView_miaoshu.setText("");
			imageViewmiaoshu.setVisibility(View.INVISIBLE);
		}
		// Time and address keep the layout's own text when their extras are empty.
		if (!TextUtils.isEmpty(time)) {
			textView_time.setText(time);
		}
		if (!TextUtils.isEmpty(address)) {
			textView_address.setText(address);
		}
		default_res = getIntent().getIntExtra("default_image",
				R.drawable.default_avatar);
		uri = getIntent().getParcelableExtra("uri");
		localVideoPath = getIntent().getStringExtra("localpath");
		String remotepath = getIntent().getExtras()
				.getString("remotepath");
		Log.d("datachat", "localVideoPath:-remotepath" + localVideoPath + "-"
				+ remotepath + "-" + video_uri);
		String secret = getIntent().getExtras()
				.getString("secret");
		// The path is copied into inf at click time rather than here, so a path assigned later by
		// downloadVideo is still picked up.
		right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				inf.setPath(localVideoPath);
				openLoginoff(localVideoPath);
			}
		});
		// An existing local file is only recorded in inf and plays when tapped. Otherwise a
		// non-empty remote path other than "null" is downloaded, with the secret sent as a
		// "share-secret" header when present. If neither holds, nothing is fetched.
		if (localVideoPath != null && new File(localVideoPath).exists()) {
			inf.setPath(localVideoPath);
		} else if (!TextUtils.isEmpty(remotepath)
				&& !remotepath.equals("null")) {
			System.err.println("download remote video file");
			Map<String, String> maps = new HashMap<String, String>();
			if (!TextUtils.isEmpty(secret)) {
				maps.put("share-secret", secret);
			}
			downloadVideo(remotepath, maps);
		}
		// download the preview image
		if (uri != null && new File(uri.getPath()).exists()) {
			// This branch runs only when the uri's file already exists locally, and its path is
			// then handed to downloadImage as the remote path. Otherwise the placeholder is shown.
			System.err.println("download remote image");
			Map<String, String> maps = new HashMap<String, String>();
			if (!TextUtils.isEmpty(secret)) {
				maps.put("share-secret", secret);
			}
			downloadImage(uri.getPath(), maps);

		} else
			image.setImageResource(default_res);
	}

	/**
	 * With no local path given, one is derived from the remote URL's last segment. If that file
	 * already exists, playback starts at once; otherwise the loading overlay is shown and the file
	 * is fetched on a new thread.
	 */
	private void downloadVideo(final String remoteUrl,
			final Map<String, String> header) {
		if (TextUtils.isEmpty(localVideoPath)) {
			localVideoPath = getLocalVideoFilePath(remoteUrl);
		}

		// Example: remote "a/chat/abc.mp4" with no "localpath" extra maps to "<trace
		// dir>/abc.mp4"; if an earlier session left that file, it plays without a new request.
		if (new File(localVideoPath).exists()) {
			if (!TextUtils.isEmpty(localVideoPath)) {
				startPlayV(inf, true, localVideoPath);
			}
		} else {
			// The target path goes into inf before the download starts, so share actions see it
			// while the file is still being written.
			inf.setPath(localVideoPath);
			loadingLayout.setVisibility(View.VISIBLE);
			final HttpFileManager httpFileMgr = new HttpFileManager(this,
					EMChatConfig.getInstance().getStorageUrl());
			CloudOperationCallback callback = new CloudOperationCallback() {
				public void onSuccess(String result) {
					runOnUiThread(new Runnable() {
						public void run() {
							// On success the overlay is hidden and the bar reset to 0 before
							// looping playback starts.
							loadingLayout.setVisibility(View.GONE);
							progressBar.setProgress(0);
							if (!TextUtils.isEmpty(localVideoPath)) {
								startPlayV(inf, true, localVideoPath);
							}
						}

					});
				}

				public void onProgress(final int progress) {
					Log.d("datachat", "video progress:" + progress);
					runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}

				// The partial file is deleted so that a later call for the same URL does not find
				// it and play it as complete.
				public void onError(String msg) {
					Log.d("datachat", "offline file transfer error:" + msg);
					File file = new File(localVideoPath);
					if (file.exists()) {
						file.delete();
					}
				}
			};
			// downloadFile runs off the UI thread, and the callbacks that touch views post their
			// work back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					httpFileMgr.downloadFile(remoteUrl, localVideoPath, header,
							callback);
				}

			}).start();
			inf.setPath(localVideoPath);
		}
	}

	/**
	 * Keeps only the text after the last "/" and places it under Utility.getTracePatPath. Example:
	 * "h/a/b/v1.mp4" gives "<dir>/v1.mp4", and "v1.mp4" with no slash gives the same. A URL ending
	 * in "/" gives "<dir>/" with an empty name, and a null URL throws NullPointerException on
	 * contains.
	 */
	public String getLocalVideoFilePath(String remoteUrl) {
		String localPath;
		if (remoteUrl.contains("/")) {
			localPath = Utility.getTracePatPath(this)
					+ "/"
					+ remoteUrl
							.substring(remoteUrl.lastIndexOf("/") + 1);
		} else {
			localPath = Utility.getTracePatPath(this) + "/"
					+ remoteUrl;
		}
		return localPath;
	}
	/**
	 * Set by downloadImage and read later by its callbacks, so a second call would change the path
	 * that an earlier download's callbacks decode and delete.
	 */
	String localFileImagePath;

	/**
	 * Same last-segment rule as getLocalVideoFilePath, but rooted at PathUtil's image directory.
	 */
	public String getLocalFilePath(String remoteUrl) {
		String localPath;
		if (remoteUrl.contains("/")) {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath()
					+ "/"
					+ remoteUrl
							.substring(remoteUrl.lastIndexOf("/") + 1);
		} else {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath()
					+ "/" + remoteUrl;
		}
		return localPath;
	}
	/**
	 * Fetches the preview on a new thread. On success the file is decoded scaled to the screen,
	 * shown and stored in ImageCache under its local path, and isDownloaded is set, which
	 * onBackPressed reports as RESULT_OK.
	 */
	private void downloadImage(final String remoteFilePath,
			Map<String, String> headers) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCanceledOnTouchOutside(false);
		localFileImagePath = getLocalFilePath(remoteFilePath);
		final HttpFileManager httpFileMgr = new HttpFileManager(this,
				EMChatConfig.getInstance().getStorageUrl());
		CloudOperationCallback callback = new CloudOperationCallback() {
			public void onSuccess(String resultMsg) {
				runOnUiThread(new Runnable() {
					public void run() {
					
						// Screen metrics are read on the UI thread when the download completes, so
						// the decode target follows the orientation at that moment.
						DisplayMetrics dm = new DisplayMetrics();
			            getWindowManager().getDefaultDisplay().getMetrics(dm);  
			            int screenWidth = dm.widthPixels;  
			            int screenHeight = dm.heightPixels;  
						bitmap = ImageUtils.decodeScaleImage(localFileImagePath,
								screenWidth, screenHeight);
						// A null decode, from a missing or unreadable file, falls back to the
						// placeholder and leaves isDownloaded false.
						if (bitmap == null) {
							image.setImageResource(default_res);
						} else {
							image.setImageBitmap(bitmap);
							ImageCache.getInstance().put(localFileImagePath,
									bitmap);
							isDownloaded = true;
						}
					}

				});
			}

			// The file is deleted only if it exists as a regular file, then the placeholder is
			// shown on the UI thread.
			public void onError(String msg) {
				Log.e("###", "offline file transfer error:" + msg);
				File file = new File(localFileImagePath);
				if (file.exists() && file.isFile())
					file.delete();
				runOnUiThread(new Runnable() {
					public void run() {
						image.setImageResource(default_res);
					}
				});
			}

			public void onProgress(final int progress) {
				Log.d("ease", "Progress: " + progress);
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		};

		new Thread(new Runnable() {
			public void run() {
				httpFileMgr.downloadFile(remoteFilePath, localFileImagePath,
						headers, callback);
			}
		}).start();
	}

	/**
	 * RESULT_OK is set only after a preview bitmap was decoded; otherwise the caller gets the
	 * default result.
	 */
	@Override
	public void onBackPressed() {
		if (isDownloaded)
			setResult(RESULT_OK);
		finish();
	}

	/**
	 * Builds the popup once and reuses it. Listeners are reassigned on every call, replacing
	 * earlier ones, so each uses the uri argument of the latest call. The closing block toggles
	 * the popup: it is shown centred if hidden and dismissed if showing.
	 */
	private void openLoginoff(final String uri) {
		if (LoginOffPopWindow == null) {
			loginoffPopview = LayoutInflater.from(ChatVideoShowActivity.this)
					.inflate(R.layout.layout_photoshare_pop, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LoginOffPopWindow.setFocusable(true);
			// A background drawable is set so that setOutsideTouchable can dismiss the window on
			// touches outside it.
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
			LoginOffPopWindow.setOutsideTouchable(true);

			askquickshare = (LinearLayout) loginoffPopview
					.findViewById(R.id.askquickshare);
			loginoff_layout = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff_layout);
			loginoff = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff);
			share_weixinfriend = (LinearLayout) loginoffPopview
					.findViewById(R.id.share_weixinfriend);
			ll_send = (LinearLayout) loginoffPopview
					.findViewById(R.id.ll_send);
			// The send entry is hidden, and its listener below does nothing.
			ll_send.setVisibility(View.GONE);
		}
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

		ll_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		share_weixinfriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Items are clicked while the popup is showing, so this toggle dismisses it before
				// the share runs.
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				// false selects the WX chat scene; the timeline entry below passes true.
				sendVideoToWX(false, inf);

			}
		});
		loginoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				sendVideoToWX(true, inf);

			}
		});

		askquickshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
				// right_btn stores localVideoPath in inf before opening the popup, so this path is
				// empty only when localVideoPath was null or empty.
				if(!TextUtils.isEmpty(inf.getPath())){
					shareVideoToSoo8(uri, inf);
				}
			}
		});
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview,
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Sends a video link message carrying inf's wxurl, not the local file, with a fixed title and
	 * an empty description. Without the WX app installed it only shows a toast.
	 */
	private void sendVideoToWX(boolean iswx, SingleDayTracePatInf inf) {
		if (!iWXApi.isWXAppInstalled()) {
			ToastUtil.toast(this, R.string.install_weixin);
		} else {
			WXVideoObject video = new WXVideoObject();
			videoUrl = inf.getWxurl();
			video.videoUrl = videoUrl;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = "搜8微视分享";
			msg.description = "";
			// Both branches decode the thumbnail from uri's path at full size (inSampleSize 1). With
			// no uri, no thumbnail is sent.
			if (null != bitmap) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				Bitmap bitmap2 = BitmapFactory
						.decodeFile(uri.getPath(), options);
				msg.thumbData = Util.bmpToByteArray(bitmap2, true);
			} else if (uri != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				Bitmap bitmap2 = BitmapFactory
						.decodeFile(uri.getPath(), options);
				msg.thumbData = Util.bmpToByteArray(bitmap2, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The id is "video" followed by the millisecond clock, so two sends in the same
			// millisecond share an id.
			req.transaction = buildTransaction("video");
			req.message = msg;
			if (true == iswx) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			iWXApi.sendReq(req);
			dismissProgressDialog();
		}

	}

	/**
	 * The path goes under "videopath" and the record under "inf"; putExtra accepts inf only
	 * because SingleDayTracePatInf is Serializable or Parcelable.
	 */
	private void shareVideoToSoo8(String path, SingleDayTracePatInf inf2) {
		Intent intent = new Intent();
		intent.putExtra("videopath", path);
		intent.putExtra("inf", inf2);
		intent.setClass(ChatVideoShowActivity.this, VideoShareToFriend.class);
		startActivity(intent);
	}

	private String buildTransaction(final String type) {

		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the preview and play icon, shows the video layout and plays url. The touch listener
	 * returns false, so touches still reach VideoView's own handling. Looping follows flag_loop,
	 * which is true at every call in this class.
	 */
	private void startPlayV(SingleDayTracePatInf singleDayTracePatInf,
			final boolean flag_loop, String url) {
		iv_video.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		video_layout.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setPadding(1, 0, 1, 0);
		videoView.setVideoPath(url);
		videoView.requestFocus();
		videoView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent arg1) {
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The stream type is set before start, inside onPrepared, once the player is
				// ready.
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.start(); // 开始播放
				mp.setLooping(flag_loop);
			}
		});

	}
}
