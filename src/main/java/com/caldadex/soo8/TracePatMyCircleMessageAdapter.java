/*
 * Renders each notification row: a like shows an icon, a comment shows its text, and the time is
 * shortened relative to now. Rows are recycled through a view holder, and both images load
 * asynchronously by URL. The list passed in is kept by reference, so changes the activity makes to
 * it appear after notifyDataSetChanged.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleMessageInf;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;

import java.util.List;

public class TracePatMyCircleMessageAdapter extends BaseAdapter {


	private Context context;
	private List<TracePatMyCircleMessageInf> list;

	public TracePatMyCircleMessageAdapter(Context context, List<TracePatMyCircleMessageInf> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolderMyToday holder;
		// Views are inflated and looked up only when no recycled row is passed in; otherwise the
		// holder stored as the row's tag supplies them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tracepat_mycirclemessage_item, null);
			holder = new ViewHolderMyToday();
			holder.iv_headPortrait = (ImageView) convertView.findViewById(R.id.iv_headPortrait);
			holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderMyToday) convertView.getTag();
		}
		TracePatMyCircleMessageInf circleMessageInf = list.get(position);
		String ctype = circleMessageInf.getCtype(); //评论类型 0.图钉评论，1图钉点赞

		// Any ctype other than "1", an empty one included, is drawn as a comment; concatenating ""
		// prints a null comment as the text "null".
		if("1".equals(ctype)){
			holder.iv_praise.setVisibility(View.VISIBLE);
			holder.tv_description.setVisibility(View.GONE);
		}else{
			holder.iv_praise.setVisibility(View.GONE);
			holder.tv_description.setVisibility(View.VISIBLE);
			holder.tv_description.setText(circleMessageInf.getComment()+"");
		}
		
		holder.tv_name.setText(circleMessageInf.getNickname()+"");
		String time = circleMessageInf.getTime();
		long curren_time=System.currentTimeMillis();
		long stringToLongDay = PublicMethodUtils.stringToLongDay(time);
		// Integer division gives whole days elapsed, so 36 hours yields 1.
		long date_qu=(curren_time-stringToLongDay)/(24l*3600*1000);
		// 月份去掉前导的0
		String substring = time.substring(5, 6);
		if(substring.equalsIgnoreCase("0")){
			holder.tv_time.setText(time.substring(6, 7)+"月"+time.substring(8, 10)+" "+time.substring(11, 16));
		}else{
			holder.tv_time.setText(time.substring(5, 7)+"月"+time.substring(8, 10)+" "+time.substring(11, 16));
		}
		// These replace the label set above: less than a day, a future time included, shows only
		// HH:mm, and one full day prefixes "昨天"; two days or more keep the month-day form.
		if(date_qu<1.0){
			holder.tv_time.setText(time.substring(11, 16)+"");
		}else if(date_qu>=1.0&&date_qu<2.0){
			holder.tv_time.setText("昨天"+" "+time.substring(11, 16));
		}

		final ImageView iv_headPortrait=holder.iv_headPortrait;
		// Loads by URL and tags the view with it, so a recycled row only accepts the image
		// meant for its current position.
		showPicture(circleMessageInf.getPortraitUrl(),holder,iv_headPortrait);

		final ImageView iv_picture=holder.iv_picture;
		showPicture(circleMessageInf.getPictureurl(),holder,iv_picture);
		return convertView; 
	}
	private void showPicture(String url, final ViewHolderMyToday holder, final ImageView iv) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The tag is set before the request starts so the callback compares against the URL this
		// row wants now; clearing the drawable keeps a recycled row from showing its previous
		// image while loading.
		iv.setTag(url);
		iv.setImageDrawable(null);

		imageLoader.loadImage(url, MyActivityManager.getInstance()
				.getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
				// On failure or a null bitmap the view stays empty; results for an older URL are
				// ignored.
				if(loadedImage!=null&&url!=null&&url.equals(iv.getTag())){
					iv.setImageBitmap(loadedImage);
				}

			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

	/**
	 * Holds the six child views of a row so findViewById runs only once per inflated view.
	 */
	public class ViewHolderMyToday {
		ImageView iv_headPortrait;
		ImageView iv_picture;
		TextView tv_name;
		TextView tv_time;
		TextView tv_description;
		ImageView iv_praise;
	}
}
