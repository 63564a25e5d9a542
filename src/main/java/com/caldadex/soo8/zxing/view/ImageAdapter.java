/*
 * Adapter for the care-object Gallery. Each item shows the object's note or name, an optional
 * rating bar driven by the time elapsed since the object's recorded time, and a portrait. The
 * portrait is fetched asynchronously with Universal Image Loader, cropped to a circle and scaled.
 * careShow routes a chosen object by genre: objects with a MATERIAL genre that are the user's own
 * open SplashScreen with their coding, and every genre other than MATERIAL opens a location
 * screen.
 */
package com.caldadex.soo8.zxing.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qqzm.ipcui.SplashScreen;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
    /**
     * True enables bold white labels and the rating bar; false hides the bar entirely.
     */
    private boolean flag;
    /**
     * The most recent scaled portrait; each completed load overwrites it.
     */
    private Bitmap mPostionBitmap;
private List<MainCareInformation> care_car ;
	public ImageAdapter(Context c,List<MainCareInformation> care_car,boolean flag) {
		mContext = c;
		this.care_car = care_car;
		this.flag = flag;
	}
	public void setData(List<MainCareInformation> care_car) {
		this.care_car = care_car;
	}
	public List<MainCareInformation> getData() {
		return this.care_car ;
	}

	public int getCount() {
		return care_car.size();
	}

	/**
	 * Returns the position index, not the object; callers needing the object go through getData().
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		final ViewHolder vh;
		
		// Reuses recycled item views through a holder stored in the view tag, so the findViewById
		// lookups run only once per created view.
		if(convertView==null){
			vh = new ViewHolder() ;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.careobjectdialogitem, null);
			vh.imageView_mypicture = (ImageView) convertView.findViewById(R.id.imageView_mypicture);
			vh.textView_me = (TextView) convertView.findViewById(R.id.textView_message);
			vh.rl_iv_mypicture = (RelativeLayout) convertView.findViewById(R.id.rl_iv_mypicture);
			vh.rb_show = (RatingBar) convertView.findViewById(R.id.rb_show);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag() ;
		}  

    	MainCareInformation care = care_car.get(position);
		care.getDeviceId();
    	vh.textView_me.setText(SoueightActivity.getNote(care.getNote(),care.getCareName()));
    	if(flag){
    		vh.textView_me.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		vh.textView_me.setTextColor(Color.WHITE);
    		vh.rb_show.setVisibility(View.VISIBLE);
    		// EQUIPMENT objects hide the bar with INVISIBLE, which keeps its space so the item
    		// layout does not shift.
    		if(care.getType().equalsIgnoreCase("EQUIPMENT")){
    			vh.rb_show.setVisibility(View.INVISIBLE);
    		}
    	
    		// Elapsed milliseconds since the object's recorded time; for example, a time one hour
    		// ago yields 3600000 for showTimeAndStar.
    		long long_time = System.currentTimeMillis()-PublicMethodUtils.stringToLong(care.getTime());
    		SoueightActivity.showTimeAndStar(null,vh.rb_show,null,long_time);
    	}else{
    		vh.rb_show.setVisibility(View.GONE);
    	}
    	final ViewHolder holder = vh;
    	// loadImage only delivers a bitmap, so the listener must set it on the captured holder
    	// itself.
    	ImageLoader.getInstance().loadImage(care_car.get(position).getPortraitUrl(), MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				/** 设置当前位置图标 */
				if(loadedImage != null){
					// Crops to a circle, then scales to a square of the my_position_size dimension
					// in pixels.
					Bitmap circleBitmap = BitmapUtils.getCircleBitmap(loadedImage);
					int size = mContext.getResources().getDimensionPixelSize(R.dimen.my_position_size);
					mPostionBitmap = Bitmap.createScaledBitmap(circleBitmap, size, size, true);
					holder.imageView_mypicture.setImageBitmap(mPostionBitmap);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure the base listener handles it, and the image view keeps whatever it
				// showed before.
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
		return convertView;
	}
	/***
	 * 移动到该图标
	 * @param user
	 * @param deviceId
	 */
	private void moveToCare(MainCareInformation user, String deviceId) {
		// EQUIPMENT opens the care location screen; any other type opens the friend location
		// screen.
		if(user.getType().equals("EQUIPMENT")){
			SoueightActivity.entryCareLocation(mContext,user);
		}else{
			SoueightActivity.entryFriendLocation(mContext, user,MyFriendLocationSouActivity.class);
		}
	}
	public void careShow(MainCareInformation care,String deviceId) {
		/** 根据父对象的类型指定不同的处理 */
		String genre = care.getGenre();
		// Every genre other than MATERIAL, null included, ends in moveToCare.
		if(genre == null || genre == ""){
			moveToCare(care, deviceId);
		}else if(genre.equals("MATERIAL")){ //物品
			// A MATERIAL object opens SplashScreen only when isMy is the string "true"; otherwise
			// the tap does nothing.
			if (care.getIsMy().equals("true")) { //是我的
				Intent videoIntent = new Intent(mContext,SplashScreen.class);  
				// The target screen receives the object's coding under the "ID" extra.
				videoIntent.putExtra("ID", care.getCoding());  
				mContext.startActivity(videoIntent);  
			}
		}else{ //人员和车辆
			moveToCare(care, deviceId);
		}
	}




}
