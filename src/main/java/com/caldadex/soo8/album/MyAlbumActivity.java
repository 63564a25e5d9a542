/*
 * Shows the device's photos in a grid, lets the user tick a limited number of them or take a new
 * one with the camera, and hands the chosen paths to TracePatSendActivity through its static
 * imageList. ImageLoadTask fills gridViewImageList with a fixed camera tile in front of the album
 * items. ImageAdapter draws the tiles and keeps selectedList and imageList_select in step through
 * the checkbox listener. onClick and onActivityResult then either start TracePatSendActivity or
 * return a result, depending on the for_result extra. A separate path shares one picked image to
 * WeChat, through a popup or through WXShareDialog.
 */
package com.caldadex.soo8.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldadex.easemob.chatuidemo.utils.CommonUtils;
import com.caldadex.soo8.AlbumShareToFriend;
import com.caldadex.soo8.R;
import com.caldadex.soo8.TracePatSendActivity;
import com.caldadex.soo8.album.WXShareDialog.OnBtnClickListener;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.FetchImageUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	public static final int REQUEST_CODE_CROP_PICTURE = 1002;
	public static final String TAG = "MyAlbumActivity";
	IWXAPI iWXApi;

	List<ImageItem> gridViewImageList = new ArrayList<ImageItem>();
	GridView gridView;
	/**
	 * Grid positions of the ticked tiles, boxed as Integer so List.remove(Object) can drop a value
	 * rather than an index.
	 */
	List<Integer> selectedList = new ArrayList<Integer>();
	WXShareDialog shareDialog;
	String mCurrentPath;
	AlbumHelper albumHelper;
	private PopupWindow popWindowShare;
	private View popWindowShareView;
	/**
	 * Set by onPickSuccessed so that the next getView of the tile whose path equals mCurrentPath
	 * ticks it and opens the share dialog, once only.
	 */
	boolean selectCurrent;
	private ImageView for_pengyouquan;
	private ImageView for_soo8;
	MediaScannerConnection connection;
	FetchImageUtils mFetchImageUtil;
	private static final int IMAGE_SIZE = 720;
	/**
	 * A single instance reused across reloads, because the camera tile is recognised by identity
	 * (==) in onItemClick and getView.
	 */
	ImageItem addImageItem;
	private ImageView imageView_information;
	/**
	 * The ImageItems ticked so far, kept parallel to selectedList; these are what get sent on to
	 * TracePatSendActivity.
	 */
	private List<ImageItem> imageList_select = new ArrayList<ImageItem>();
	/**
	 * Upper bound on how many tiles may be ticked; set in initData from how many images
	 * TracePatSendActivity already holds.
	 */
	private int picture_number;
	private File cameraFile;
 
	public static final int TAKE_PICTURE = 4113;

	/**
	 * True when the caller wants a result back instead of having this activity start
	 * TracePatSendActivity itself.
	 */
	private boolean for_result;

	private int imageListSize=0;

	@Override
	protected void onCreate(Bundle bunlde) {
		super.onCreate(bunlde);
		iWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
		iWXApi.registerApp("YOUR_WECHAT_APP_ID");
		albumHelper = AlbumHelper.getHelper();
		// Safe to start before setContentView, since onPostExecute runs on the main thread only
		// after onCreate has returned and gridView has been assigned.
		new ImageLoadTask().execute(true);
		if (mFetchImageUtil == null)
			mFetchImageUtil = new FetchImageUtils(MyAlbumActivity.this, Constants.CACHE_UPLOAD_PATH);
		mFetchImageUtil.onRestoreInstanceState(bunlde);
		setContentView(R.layout.activity_albm);
		initView();
		initData();
	}

	private void initData() {
		for_result=getIntent().getBooleanExtra("for_result", false);
		// A null or empty shared list allows 4 picks; otherwise the limit is 5 minus its size,
		// e.g. 2 existing images leave 3 and 5 existing leave 0.
		if(TracePatSendActivity.imageList==null){
			picture_number=4;
		}else{
			imageListSize=TracePatSendActivity.imageList.size();
			if (imageListSize==0) {
				picture_number=4;
			}else{
				picture_number=5-imageListSize;
			}
		}
	}

	private void initView() {
		ImageView mImageView=(ImageView) findViewById(R.id.imageView_back);
		TextView mTextView=(TextView) findViewById(R.id.textView_title);
		mTextView.setText(R.string.my_album);
		mImageView.setOnClickListener(this);
		imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		LayoutParams lp= new LayoutParams(LayoutParams.WRAP_CONTENT,  
	                LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 20;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// -1 is RelativeLayout.TRUE, which turns the vertical-centre rule on.
		lp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		imageView_information.setLayoutParams(lp);
		imageView_information.setImageResource(R.drawable.b_sendtracepat);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(this);
		// This loads without refresh, while the call in onCreate asks for one; whichever finishes
		// last decides the grid contents.
		new ImageLoadTask().execute(false);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_information:
			Intent RecorderVideo = new Intent(MyAlbumActivity.this, TracePatSendActivity.class);
			int size = imageList_select.size();
			// With nothing ticked, a toast is shown and the activity stays open.
			if (size > 0) {
				if (TracePatSendActivity.imageList != null) {
					// When the shared list has more than one entry, its last entry is dropped
					// before the selected paths are appended.
					if (TracePatSendActivity.imageList.size() > 1) {
						TracePatSendActivity.imageList.remove(TracePatSendActivity.imageList.size() - 1);
					}
				}
				for (int i = 0; i < size; i++) {
					ImageItem item =new ImageItem();
					// The full image path is stored as the thumbnail path of the new item.
					item.setThumbnailPath(imageList_select.get(i).imagePath);
					TracePatSendActivity.imageList.add(item);
				}

				if (for_result) {
					setResult(RESULT_OK, RecorderVideo);
				} else {
					startActivity(RecorderVideo);
				}
				finish();
			} else {
				ToastUtil.toast(this, "请选择要发送的图片");
			}

			break;
		case R.id.right_btn:
			if (selectedList.size() == 0) {
				ToastUtil.toast(this, R.string.select_photo);
				return;
			}
			// Only the first ticked tile is shared, even when several are selected.
			ImageItem item = gridViewImageList.get(selectedList.get(0));
			openSharePop(item.imagePath);
			break;
		}
	}

	private void openSharePop(final String filePath) {
		// The popup is built once, but its listeners are rebound on every call so that they
		// capture the current filePath.
		if (popWindowShare == null) {
			popWindowShareView = LayoutInflater.from(this).inflate(R.layout.layout_share_pop, null);
			popWindowShare = new PopupWindow(popWindowShareView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popWindowShare.setFocusable(true);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// close it.
			popWindowShare.setBackgroundDrawable(new BitmapDrawable());
			popWindowShare.setOutsideTouchable(true);
		}

		for_soo8 = (ImageView) popWindowShareView.findViewById(R.id.for_soo8);
		for_soo8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToSoo8(filePath);
				finish();
			}
		});
		for_pengyouquan = (ImageView) popWindowShareView.findViewById(R.id.for_pengyouquan);
		for_pengyouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWeiXin(true, filePath);
			}
		});
		// Calling this while the popup is showing closes it instead of reopening it.
		if (popWindowShare.isShowing()) {
			popWindowShare.dismiss();
		} else {
			popWindowShare.showAtLocation(popWindowShareView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void shareToSoo8(String filePath) {
		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		intent.setClass(this, AlbumShareToFriend.class);
		startActivity(intent);
	}

	public void showShareDialog(final String path) {
		if (shareDialog == null)
			shareDialog = new WXShareDialog(this);
		shareDialog.setOnClickListener(new OnBtnClickListener() {

			@Override
			public void onShareWeibo() {

			}

			@Override
			public void onShareTimeline() {
				shareToWeiXin(true, path);

			}

			@Override
			public void onShareQQ() {

			}

			@Override
			public void onShareFriend() {
				shareToWeiXin(false, path);
			}
		});
		shareDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		ImageItem item = gridViewImageList.get(position);
		// Only the camera tile reacts to a tap; photo tiles are toggled through their checkboxes.
		if (addImageItem == item) {
			// The camera opens only when getAvailableMemory reports more than 10,000,000 and the
			// pick limit has not yet been used up.
			if (PublicMethodUtils.getAvailableMemory() > 10000000) {
				if (picture_number<=0) {
					ToastUtil.toast(getApplicationContext(), "请等待当前任务发送完成");
				}else{
					selectPicFromCamera();
				}
			} else {
				ToastUtil.toast(getApplicationContext(), "手机存储空间不足，请清理后再发微视");
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	@Override
	protected void onPickSuccessed(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Reloads the album with refresh so the new image shows up; getView then auto-ticks it
			// through selectCurrent.
			mCurrentPath = path;

			selectCurrent = true;
			new ImageLoadTask().execute(true);
		} 
	}

	@Override
	protected void onPickFailed() {
	}

	private void shareToWeiXin(boolean isTimeline, String imagePath) {
		File f = new File(imagePath);
		// A missing file or a missing WeChat app stops the share with a toast, before any request
		// is sent.
		if (!f.exists()) {
			String string = getString(R.string.send_img_file_not_exist);
			Log.d(TAG, "imagePath == " + string);
			ToastUtil.toast(this, R.string.send_img_file_not_exist);
			return;
		}

		if (!iWXApi.isWXAppInstalled()) {
			ToastUtil.toast(this, R.string.install_weixin);
			return;
		}

		WXImageObject mWeiboImageObject = new WXImageObject();
		mWeiboImageObject.setImagePath(imagePath);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mWeiboImageObject;

		Req req = new Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// The timeline flag picks the WeChat Moments scene; otherwise the image goes to a single
		// chat session.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		iWXApi.sendReq(req);
		// This progress dialog is closed again in onPause, which runs once another app comes to
		// the front.
		showProgressDialog(null);
	}

	private String buildTransaction(String Type) {
		// Yields the type followed by the current millisecond count, e.g. "img" followed by that
		// number; a null type gives the bare millisecond count.
		return (Type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(Type).append(System.currentTimeMillis()).toString();
	}

	class ImageAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView image;
			CheckBox checkBox;
			int position;
		}

		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			// The tile's position is read back from the tag that getView stored on the checkbox.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final Integer position = (Integer) buttonView.getTag();
				if (isChecked) {
					// At the limit, e.g. picture_number 3 with 3 already ticked, the box is
					// unticked again. That re-enters this listener with isChecked false, where
					// removing a value that is absent changes nothing.
					if (selectedList.size() >= picture_number) {
						buttonView.setChecked(false);
						ToastUtil.toast(MyAlbumActivity.this, "最多只能选" + picture_number + "张");
					} else {
						selectedList.add(position);
						imageList_select.add(gridViewImageList.get(position));
					}
				} else {
					// position is an Integer, so this removes that value rather than the element
					// at that index.
					selectedList.remove(position);
					imageList_select.remove(gridViewImageList.get(position));
				}
			}
		};

		FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(200);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.image_default)
				.showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).displayer(displayer)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return gridViewImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return gridViewImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyAlbumActivity.this).inflate(R.layout.listitem_album, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Records which position this recycled holder now shows, so late image callbacks can
			// tell whether they are stale.
			holder.position = position;
			ImageItem item = gridViewImageList.get(position);
			holder.checkBox.setTag(position);
			// detach the listener so restoring a recycled view's state does not alter the selection
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedList.contains(position));
			holder.checkBox.setOnCheckedChangeListener(checkListener);

			// The camera tile shows a fixed icon and hides its checkbox, so it can never enter the
			// selection.
			if (item == addImageItem) {
				holder.image.setImageResource(R.drawable.icon_album_camare);
				holder.image.setScaleType(ScaleType.CENTER_INSIDE);
				holder.checkBox.setVisibility(View.INVISIBLE);

			} else {
				if (selectCurrent && item.imagePath.equals(mCurrentPath)) {
					selectCurrent = false;
					// The listener is attached again by this point, so this tick goes through the
					// same limit check and list updates as a user tap.
					holder.checkBox.setChecked(true);
					showShareDialog(item.imagePath);
				}
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.image.setScaleType(ScaleType.CENTER_CROP);
				// A thumbnail path is preferred when present; otherwise the full image is decoded.
				displayImage(holder, TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath, position);
			}

			return convertView;
		}

		private void displayImage(final ViewHolder holder, String path, final int pos) {
			ImageLoader.getInstance().loadImage("file://" + path, new ImageSize(200, 200), options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.image.setImageResource(R.drawable.image_default);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.image.setImageResource(R.drawable.image_default);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// A holder that has since been recycled for another position ignores this
						// bitmap, so a slow load cannot land on the wrong tile.
						if (holder.position == pos) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inSampleSize = 10;
							holder.image.setImageBitmap(loadedImage);
							animate(holder.image, 200);
						}
					} else
						holder.image.setImageResource(R.drawable.image_default);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holder.image.setImageResource(R.drawable.image_default);
				}
			});
		}

		void animate(View imageView, int durationMillis) {
			if (imageView != null) {
				AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
				fadeImage.setDuration(durationMillis);
				fadeImage.setInterpolator(new DecelerateInterpolator());
				imageView.startAnimation(fadeImage);
			}
		}
	}

	class ImageLoadTask extends AsyncTask<Boolean, Void, List<ImageItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ImageItem> doInBackground(Boolean... args) {
			boolean refresh = false;
			if (args != null && args.length > 0)
				refresh = args[0];
			return albumHelper.getImagesItemList(refresh);
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			Log.d(TAG, "images size ==" + result.size());
			gridViewImageList.clear();
			if (addImageItem == null)
				addImageItem = new ImageItem();
			// The camera tile is always placed at index 0, ahead of every album image.
			gridViewImageList.add(addImageItem);
			gridViewImageList.addAll(result);
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}
	//拍照选择照片
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name is the current user name plus a millisecond count, under the helper's
		// image directory, whose parent folders are created if missing.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), MyActivityManager.getInstance().getUserName() + System.currentTimeMillis() + ".jpg");
		
		if (!cameraFile.getParentFile().exists()) {
			cameraFile.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture into cameraFile, which
		// onActivityResult reads back under TAKE_PICTURE.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Checks that the file exists, because an OK result alone does not show that the
				// camera actually wrote to the file.
				if (cameraFile != null && cameraFile.exists()){
					ImageItem item =new ImageItem();
					item.setThumbnailPath(cameraFile.getAbsolutePath());
					TracePatSendActivity.imageList.add(item);
					if (!for_result) {
						Intent RecorderVideo = new Intent(MyAlbumActivity.this, TracePatSendActivity.class);
						startActivity(RecorderVideo);
					}else{
						setResult(RESULT_OK);
					}
					finish();
				}
				break;
			default:
				break;

			}
		}
	}

}
