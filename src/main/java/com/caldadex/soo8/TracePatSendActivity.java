/*
 * Builds and sends a post of photos or one video with a text description and the device location.
 * The activity reads a picture or video path from its Intent, then shows either a photo grid fed
 * by the static imageList or a looping VideoView. The send button starts a background thread: in
 * photo mode it first writes compressed copies of the images, and in both modes it posts a
 * multipart request. Upload outcomes go to the main-thread handler as message codes.
 * clearImageList deletes the compressed copies and resets both lists after a send, on back, and
 * when the handler reports an outcome.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.caldadex.soo8.album.ImageItem;
import com.caldadex.soo8.album.MyAlbumActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TracePatSendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private GridView gridView;
	private ImageAdapter gridAdapter;
	private ImageView imageView_information;
	private EditText et_saysomething;
	/**
	 * Shared by every instance and by other classes because it is public static. Chosen images
	 * come first, and the last entry is an ImageItem with no path that the grid draws as the add
	 * tile.
	 */
	public static List<ImageItem> imageList = new ArrayList<ImageItem>();
	/**
	 * Holds the temporary copies written by compressedPhoto; deleteFile removes their files from
	 * disk.
	 */
	private List<ImageItem> compressedPhotoList = new ArrayList<ImageItem>();
	private String picture_url;
	private String address;
	private String city;
	/**
	 * Filled by getSocketLonLat just before each upload and read only by postFile.
	 */
	private static String socketlon;
	private static String socketlat;
	private static String sockettime;
	/**
	 * True when the Intent carries a video, which switches the screen between the VideoView and
	 * the photo grid.
	 */
	private boolean video_url;
	private VideoView videoView;
	private TextView tv_address;
	private GeocodeSearch geocoderSearch;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracepatsendactivity);
		initView();
		initData();
	}

	/** 初始化控件 */
	private void initView() {
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		mImageView.setOnClickListener(this);
		TextView mTextView = (TextView) findViewById(R.id.textView_title);
		mTextView.setVisibility(View.GONE);
		this.imageView_information = (ImageView) findViewById(R.id.imageView_information);
		this.imageView_information.setOnClickListener(this);
		// Moves the title bar's right-hand icon so it becomes the send button, vertically centred
		// with a 20 pixel right margin.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 20;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.imageView_information.setLayoutParams(lp);
		this.imageView_information.setImageResource(R.drawable.b_sendtracepat);
		this.tv_address = (TextView) findViewById(R.id.tv_address);
		this.et_saysomething = (EditText) findViewById(R.id.et_saysomething);
		this.et_saysomething.setSelection(0);
	}

	/** 获取Intent获得图片 */
	private void initData() {
		Intent intent = getIntent();
		// picture_url may be absent; in photo mode it then just leaves the grid holding the add
		// tile alone.
		picture_url = intent.getStringExtra("picture_url");
		video_url = intent.getBooleanExtra("video_url", false);
		description = intent.getStringExtra("description");
		if (!TextUtils.isEmpty(description)) {
			this.et_saysomething.setText(description);
		}
		if (!TextUtils.isEmpty(picture_url)) {
			ImageItem imageItem = new ImageItem();
			imageItem.setThumbnailPath(picture_url);
			imageList.add(imageItem);
		}

		gridView = (GridView) findViewById(R.id.grid_view);
		videoView = (VideoView) findViewById(R.id.video_view);
		// gridAdapter is created only in this branch, so anything that calls notifyDataSetChanged
		// relies on the screen being in photo mode.
		if (!video_url) {
			imageList.add(new ImageItem());
			gridAdapter = new ImageAdapter();
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(this);
			videoView.setVisibility(View.GONE);
		} else {
			videoView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			Uri uri = Uri.parse(picture_url);
			Log.i("videopath", "-----" + picture_url);
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(uri);
			// Playback starts once the media is prepared and then loops until the screen closes.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mp.setLooping(true);
				}
			});
		}
		// The address comes from the location held by SoueightActivity and is shown only when it
		// is not empty.
		setAddress(SoueightActivity.aMapLocation);
		if (!TextUtils.isEmpty(this.address)) {
			this.tv_address.setText(new StringBuilder(String.valueOf(this.address)).toString());
		}

	}

	/** 重新启动接收新数据 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this instance for a new picture and keeps the placeholder last: the old add tile
		// is removed, the new image is appended and a fresh add tile follows. This assumes
		// imageList is not empty and gridAdapter exists.
		picture_url = intent.getStringExtra("picture_url");
		video_url = intent.getBooleanExtra("video_url", false);// 判断是视频还是图片
		Log.d("datatrac", new StringBuilder(String.valueOf(picture_url)).append("--picture_url").toString());
		Log.i("xxx", "onNewIntent---" + imageList.size());
		if (!TextUtils.isEmpty(picture_url)) {
			ImageItem imageItem = new ImageItem();
			imageItem.setThumbnailPath(picture_url);
			imageList.remove(imageList.size() - 1);
			imageList.add(imageItem);
			imageList.add(new ImageItem());
			gridAdapter.notifyDataSetChanged();
		}
	}

	/** 从本地获取位置 */
	private void setAddress(AMapLocation amapLocation) {
		// With a null location, address and city keep their earlier values. With no extras bundle,
		// a previously set address is kept and still gets its spaces replaced.
		if (amapLocation != null) {
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				this.address = locBundle.getString("desc");
			}
			// 地址中的空格替换为逗号，没有时用当前地址
			if (this.address != null) {
				// For example "A B C" becomes "A,B,C"; when no description is found, the current
				// address from SoueightActivity is used instead.
				this.address = this.address.replace(" ", ",");
			} else {
				this.address = SoueightActivity.currentAddress;
			}
			this.city = amapLocation.getCity();
		}
	}

	/** 逆地理编码获取地址 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Starts an asynchronous reverse-geocode lookup with a search radius of 200. The result is
		// delivered to onRegeocodeSearched on this same listener.
		this.geocoderSearch = new GeocodeSearch(this);
		this.geocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
		this.geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a non-null formatted address updates the label. 27 shows the network
		// error text, 32 shows the key error text, and any other code shows the generic error text
		// followed by the code.
		if (rCode == 0) {
			if ((result != null) && (result.getRegeocodeAddress() != null) && (result.getRegeocodeAddress().getFormatAddress() != null)) {
				this.address = result.getRegeocodeAddress().getFormatAddress();
				this.tv_address.setText(new StringBuilder(String.valueOf(this.address)).toString());
			}
		} else if (rCode == 27) {
			ToastUtil.toast(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.toast(this, R.string.error_key);
		} else {
			ToastUtil.toast(this, new StringBuilder(String.valueOf(getString(R.string.error_other))).append(rCode).toString());
		}

	}

	/**
	 * Starts empty, is replaced by the Intent's description, and then by the edited text when the
	 * user sends; the upload reads this value.
	 */
	private String description = "";

	/**
	 * Runs on the worker thread started by onClick. It refreshes the location fields and builds
	 * the multipart body, then posts it if the network is up and reports the outcome through the
	 * handler. It returns the response body only for an HTTP 200 reply and null otherwise; on
	 * every path except an exception it clears the image lists first.
	 */
	private String postFile(File file, String url, String v_or_p, List<ImageItem> paramList) throws ClientProtocolException, IOException {

		setAddress(SoueightActivity.aMapLocation);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		MultipartEntity reqEntity = new MultipartEntity();
		// A non-null paramList takes priority over file, so in photo mode file is ignored even
		// when it is set.
		if (paramList != null) {
			// 最后一项是添加按钮的占位项，不上传
			for (int i = 0; i < paramList.size() - 1; i++) {
				File file_f = new File(paramList.get(i).getThumbnailPath());
				FileBody bin_f = new FileBody(file_f);
				reqEntity.addPart("data", bin_f);

			}
		} else if (file != null) {
			FileBody bin = new FileBody(file);
			reqEntity.addPart("data", bin);
		}
		// This must run before the StringBody values below are built, because they read the static
		// fields it fills.
		getSocketLonLat();
		StringBody token = new StringBody(this.sharedPreferencesUtils.getToken());

		StringBody genre = new StringBody(v_or_p);

		StringBody lon = new StringBody(socketlon);

		StringBody lat = new StringBody(socketlat);

		StringBody time = new StringBody(sockettime);

		// The description, city and address parts are encoded as UTF-8 and are omitted from the
		// request when their value is null.
		StringBody des = null;
		if (this.description != null) {
			des = new StringBody(this.description, Charset.forName("UTF-8"));
		}
		StringBody city1 = null;
		if (this.city != null) {
			city1 = new StringBody(this.city, Charset.forName("UTF-8"));
		}

		StringBody landmarkBuildings = null;
		if (this.address != null) {
			landmarkBuildings = new StringBody(this.address, Charset.forName("UTF-8"));
		}
		Log.i("datatra",
				new StringBuilder(String.valueOf(this.city)).append("--").append(this.address).append("--").append(v_or_p)
						.append("--").append(this.sharedPreferencesUtils.getData("socketlon", "")).append("--")
						.append(this.sharedPreferencesUtils.getData("socketlat", "")).append("--")
						.append(this.sharedPreferencesUtils.getData("sockettime", "")).toString());

		reqEntity.addPart("token", token);
		reqEntity.addPart("longitude", lon);
		reqEntity.addPart("latitude", lat);
		reqEntity.addPart("shootingTime", time);
		reqEntity.addPart("genre", genre);
		if (des != null) {
			reqEntity.addPart("description", des);
		}
		if (city1 != null) {
			reqEntity.addPart("city", city1);
		}

		if (landmarkBuildings != null) {
			reqEntity.addPart("landmarkBuildings", landmarkBuildings);
		}
		Message message;
		// Message codes: 101 means the reply contains "OK", 200 means a non-200 status or no "OK"
		// in the reply, and 201 means no network was found before sending.
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d("datatra", new StringBuilder("--").append(result).toString());
				if ((result != null) && (result.contains("OK"))) {
					message = this.handler.obtainMessage(101, result);
				} else {
					message = this.handler.obtainMessage(200);
				}
				this.handler.sendMessage(message);
				clearImageList();
				return result;
			}

			// A non-200 status still reads the response body, but only to log it.
			message = this.handler.obtainMessage(200);
			this.handler.sendMessage(message);
			Log.d("datatra", new StringBuilder("--").append(response.getStatusLine().getStatusCode()).toString());
			String result = EntityUtils.toString(response.getEntity());
			Log.d("datatra", new StringBuilder("--").append(result).toString());
		} else {
			message = this.handler.obtainMessage(201);
			this.handler.sendMessage(message);
		}
		clearImageList();
		return null;
	}

	/**
	 * Longitude and latitude come from preferences saved elsewhere under the given keys, with
	 * empty text as the default. The time read from preferences is replaced right away by the
	 * current time formatted as year-month-day hour:minute:second.
	 */
	private void getSocketLonLat() {
		socketlon = this.sharedPreferencesUtils.getData("socketlon", "");
		socketlat = this.sharedPreferencesUtils.getData("socketlat", "");
		sockettime = this.sharedPreferencesUtils.getData("sockettime", "");
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		sockettime = fmt.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			clearImageList();
			finish();
			break;
		case R.id.imageView_information:
			// Only non-empty text replaces description. More than 200 characters shows a toast and
			// stops the send before any thread starts.
			if (!TextUtils.isEmpty(this.et_saysomething.getText())) {
				this.description = this.et_saysomething.getText().toString();
				if (this.description.length() > 200) {

					ToastUtil.toast(this, "亲，字数不能超过200哦");
					return;
				}
			}
			// The upload runs off the main thread because it does file and network I/O. The
			// activity finishes right after starting the thread, so results are shown only through
			// the handler's toasts.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File file2 = null;
					if (!TextUtils.isEmpty(TracePatSendActivity.this.picture_url)) {
						file2 = new File(TracePatSendActivity.this.picture_url);
					}
					try {
						// A video is posted as the single file at picture_url with genre VIDEO.
						// Photos are first compressed into temporary copies, and that list is
						// posted with genre PICTURE.
						if (TracePatSendActivity.this.video_url) {
							TracePatSendActivity.this
									.postFile(file2, "http://203.0.113.10/m/attachment/uploadVideos", "VIDEO", null);
						} else {
							TracePatSendActivity.this.compressedPhotoList = TracePatSendActivity.this
									.compressedPhoto(TracePatSendActivity.imageList);
							TracePatSendActivity.this.postFile(file2, "http://203.0.113.10/m/attachment/uploadVideos", "PICTURE",
									TracePatSendActivity.this.compressedPhotoList);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			finish();
			break;
		default:
			break;
		}
	}

	/** 返回清空图片 */
	public void onBackPressed() {
		// Clears the shared list after the default back handling, so the next instance starts with
		// no leftover images.
		super.onBackPressed();
		clearImageList();
	}

	/** 清空图片 */
	public void clearImageList() {
		Log.i("deleteFile", "clearImageList---");
		// Deletion must run before the lists are reset, because deleteFile finds the files through
		// compressedPhotoList.
		deleteFile();
		if (imageList != null) {
			imageList.clear();
			imageList = new ArrayList<ImageItem>();
		}
		if (this.compressedPhotoList != null) {
			this.compressedPhotoList.clear();
			this.compressedPhotoList = new ArrayList<ImageItem>();
		}
	}

	/**
	 * Reads imageList directly rather than a copy, so changes to the static list show up after
	 * notifyDataSetChanged.
	 */
	class ImageAdapter extends BaseAdapter {
		FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(200);

		/**
		 * Images are cached in memory, fade in over 200 ms, follow EXIF orientation and are
		 * decoded as RGB_565. The default drawable is shown while loading, on failure and for an
		 * empty URI.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.image_default)
				.showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).displayer(this.displayer)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageAdapter() {
		}

		public int getCount() {
			return TracePatSendActivity.imageList.size();
		}

		public Object getItem(int position) {
			return TracePatSendActivity.imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TracePatSendActivity.this).inflate(R.layout.listitem_sendtracepat, null);
				holder = new ViewHolder();
				holder.image = ((ImageView) convertView.findViewById(R.id.image));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			ImageItem imageItem = TracePatSendActivity.imageList.get(position);
			// An entry with no path is the add tile. When it falls at position 4, which means four
			// images come before it, the tile is hidden.
			if (TextUtils.isEmpty(imageItem.getThumbnailPath())) {
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
				}
				holder.image.setImageResource(R.drawable.iv_tracepatadd);
			} else {
				String path = imageItem.thumbnailPath;
				Log.d("tracepat", new StringBuilder(String.valueOf(path)).append("--path").toString());
				displayImage(holder.image, path, position);

			}

			return convertView;
		}

		private void displayImage(final ImageView iv, String path, int position) {
			// The path is turned into a file URI and loaded at a 200 by 200 target size. The
			// bitmap is set on the captured ImageView only when loading completes with a non-null
			// result.
			ImageLoader.getInstance().loadImage("file://" + path, new ImageSize(200, 200), this.options,
					new BaseActivity.SimpleImageListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								iv.setImageBitmap(loadedImage);
							}
						}

						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});
		}

		/**
		 * Fades the given view from transparent to opaque over durationMillis with a decelerating
		 * curve, and does nothing for null.
		 */
		void animate(View imageView, int durationMillis) {
			if (imageView != null) {
				AlphaAnimation fadeImage = new AlphaAnimation(0.0F, 1.0F);
				fadeImage.setDuration(durationMillis);
				fadeImage.setInterpolator(new DecelerateInterpolator());
				imageView.startAnimation(fadeImage);
			}
		}
	}

	class ViewHolder {
		ImageView image;
		int position;

		ViewHolder() {
		}
	}

	/** 点击九宫格跳入相册 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the add tile, which has no path, opens the album; tapping an existing image does
		// nothing. Request code 100 ties the reply to onActivityResult.
		ImageItem item = imageList.get(position);
		if (TextUtils.isEmpty(item.getThumbnailPath())) {
			Intent MyAlbum = new Intent(this, MyAlbumActivity.class);
			MyAlbum.putExtra("for_result", true);
			startActivityForResult(MyAlbum, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == RESULT_OK) && (requestCode == 100)) {
			// On a successful album reply, entries with empty paths are removed and one add tile
			// is appended at the end. The grid is then redrawn from the shared list.
			for (int i = 0; i < imageList.size(); i++) {
				if (TextUtils.isEmpty(imageList.get(i).getThumbnailPath())) {
					imageList.remove(i);
				}
			}
			imageList.add(new ImageItem());
			gridAdapter.notifyDataSetChanged();
		} else {
			return;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/** 图片压缩之前经过判断选择 */
	private List<ImageItem> compressedPhoto(List<ImageItem> list1) {
		// For each item, it records the EXIF rotation and writes a compressed or copied file
		// through scal. The item's path is then changed in place to point at that new file. The
		// items are the same objects held in imageList, so imageList sees the new paths too. A
		// fresh add tile is appended so the result keeps the same shape as imageList.
		List<ImageItem> list = new ArrayList<ImageItem>() {
		};
		for (int i = 0; i < list1.size(); i++) {
			try {
				ImageItem imageItem = list1.get(i);
				File file = new File(imageItem.getThumbnailPath());
				// bitmapDegree is static and scal reads it, so it has to be set for this item
				// right before scal runs.
				bitmapDegree = getBitmapDegree(imageItem.getThumbnailPath());
				Uri fileUri = Uri.fromFile(file);
				File file11 = scal(fileUri);
				String compressedPhtoPath = file11.getAbsolutePath();
				imageItem.setThumbnailPath(compressedPhtoPath);
				list.add(imageItem);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		Log.i("0113", "list的长度===" + list.size());
		list.add(new ImageItem());
		return list;
	}

	/**
	 * Carries the EXIF rotation of the image being processed from compressedPhoto into the static
	 * scal method.
	 */
	private static int bitmapDegree = 0;

	/** 压缩图片 */
	public static File scal(Uri fileUri) {
		// Files under 204800 bytes are copied unchanged into a new temporary file. Larger files
		// are decoded at a reduced sample size and saved as JPEG at quality 60 when rotated or 75
		// when not. The returned file is always a new file, so the original is never modified.
		String path = fileUri.getPath();
		File outputFile = new File(path);
		long fileSize = outputFile.length();
		long fileMaxSize = 204800L;
		if (fileSize >= fileMaxSize) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int height = options.outHeight;
			int width = options.outWidth;
			// Example: an 819200 byte file gives a ratio of 4 and a scale of 2. Adding 0.5 and
			// truncating gives an inSampleSize of 2, which halves each side and roughly quarters
			// the pixel count.
			double scale = Math.sqrt(fileSize / 204800.0F);
			options.outHeight = ((int) (height / scale));
			options.outWidth = ((int) (width / scale));
			options.inSampleSize = ((int) (0.5D + scale));
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			outputFile = new File(createImageFile().getPath());
			try {
				FileOutputStream fos = new FileOutputStream(outputFile);
				// A non-zero degree rotates the decoded bitmap first; the rotated result is
				// encoded at the lower quality.
				if (bitmapDegree != 0) {
					Bitmap rotatedBitmap = rotateBitmapByDegree(bitmap, bitmapDegree);
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				}
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			// Even small files are copied, so that deleteFile can later delete every upload file
			// without touching the user's originals.
			File temp = outputFile;
			outputFile = new File(createImageFile().getPath());
			copyFileUsingFileChannels(temp, outputFile);
		}
		return outputFile;
	}

	/**
	 * Creates an empty .jpg file in the image directory from PathUtil. Its name is "JPEG_" plus a
	 * year_monthday_hourminutesecond stamp, and createTempFile adds a unique suffix so two calls
	 * in the same second do not collide.
	 */
	public static Uri createImageFile() {
		String timeStamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(PathUtil.getInstance().getImagePath().getAbsolutePath());
		File image = null;
		try {
			image = File.createTempFile(imageFileName, ".jpg", storageDir);
		} catch (IOException e) {
			Log.d("datatracepat", new StringBuilder(String.valueOf(e.getMessage())).append("--").toString());
		}
		return Uri.fromFile(image);
	}

	/** 复制图片 */
	public static void copyFileUsingFileChannels(File source, File dest) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(dest).getChannel();
			outputChannel.transferFrom(inputChannel, 0L, inputChannel.size());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, or a file whose EXIF
	 * data cannot be read, gives 0, which means no rotation.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a rotated copy and recycles the input. When the allocation fails with
	 * OutOfMemoryError, the original bitmap is returned unrotated and is not recycled.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Deletes only the files listed in compressedPhotoList and skips entries with no path, such as
	 * the trailing add tile.
	 */
	private void deleteFile() {
		for (int i = 0; i < this.compressedPhotoList.size(); i++) {
			ImageItem item = this.compressedPhotoList.get(i);
			String filePath = item.getThumbnailPath();
			Log.i("deleteFile", "filePath---" + filePath);
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();

					Log.i("deleteFile", "deleteFile---");
				}
			}
		}
	}

	/**
	 * Created on the main thread in the field initializer, so these messages are handled on the UI
	 * thread where toasts can be shown. Codes 101 and 200 clear the lists, while 201 only shows
	 * the network toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				TracePatSendActivity.this.clearImageList();
				break;
			case 101:
				ToastUtil.toast(TracePatSendActivity.this, "发送成功");
				TracePatSendActivity.this.clearImageList();
				break;
			case 201:
				ToastUtil.toast(TracePatSendActivity.this, "请检查网络");
				break;
			default:
				break;
			}
		}
	};
}
