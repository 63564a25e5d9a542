/*
 * Feeds a list with circle posts held as TracePatMyCircleInf items and picks one of two row
 * layouts for each. Position 0 uses a "today" row with a post button when the adapter's uid
 * matches the uid stored through SharedPreferencesUtils; every other row uses a dated layout.
 * Callers fill the shared list through addData, which also drops a repeated date header, and
 * getView then binds text, visibility and a one-to-four picture grid for each row. showPicture
 * sends each slot to one of eight loader methods that fetch bitmaps asynchronously through
 * ImageLoader. Each loader draws only when its URL still equals a tag that getView set on the
 * holder beforehand, so setting the tags before loading matters for recycled rows.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleInf;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own item list and six prebuilt layout-param sets that getView reads; the list is also
 * handed out unguarded through getData.
 */
public class TracePatMyCircleAdapter extends BaseAdapter{
	
	/**
	 * Used to inflate rows, to open the trace dialog from the post button and to show the
	 * low-storage toast.
	 */
	private Context context;
	/**
	 * Owner of the shown circle; compared case-insensitively with the logged-in uid from
	 * SharedPreferencesUtils to decide whether row 0 is the today row and whether today-row
	 * branches run, so it must be non-null.
	 */
	private String uid;
	
	/**
	 * Square slots 37 dp per side, pinned to the four corners of the grid container; three or four
	 * pictures use these.
	 */
	private RelativeLayout.LayoutParams params_default_first;
	private RelativeLayout.LayoutParams params_default_second;
	private RelativeLayout.LayoutParams params_default_third;
	private RelativeLayout.LayoutParams params_default_forth;
	/**
	 * 37 dp wide and 76 dp tall, pinned top-left and top-right, so one slot spans the full grid
	 * height; two pictures use both, three pictures use only the second.
	 */
	private RelativeLayout.LayoutParams params_change_first;
	private RelativeLayout.LayoutParams params_change_second;	
	
	/**
	 * Starts empty rather than null, so addData normally takes its append path; every getView call
	 * reads from it.
	 */
	private List<TracePatMyCircleInf> list = new ArrayList<TracePatMyCircleInf>();
	/**
	 * Builds all six param sets once, so getView only reassigns them and never allocates them per
	 * row.
	 */
	public TracePatMyCircleAdapter(Context context, String uid){
		this.context = context;
		this.uid = uid;
		// Both sizes go through dip2px with this context, so they follow that context's display
		// density rather than fixed pixels.
		int dip2px = PublicMethodUtils.dip2px(context, 37);
		int dip2px_change = PublicMethodUtils.dip2px(context, 76);
		
		params_default_first = new RelativeLayout.LayoutParams(dip2px, dip2px);
		params_default_first.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_default_first.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_default_second = new RelativeLayout.LayoutParams(dip2px, dip2px);
		params_default_second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_default_second.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_default_third = new RelativeLayout.LayoutParams(dip2px, dip2px);
		params_default_third.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_default_third.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		
		params_default_forth = new RelativeLayout.LayoutParams(dip2px, dip2px);
		params_default_forth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_default_forth.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		
		// Height takes the taller size while width keeps the square size.
		params_change_first = new RelativeLayout.LayoutParams(dip2px, dip2px_change);
		params_change_first.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_change_first.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_change_second = new RelativeLayout.LayoutParams(dip2px, dip2px_change);
		params_change_second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_change_second.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		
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
		// Position doubles as the id, so ids shift whenever an isInit call to addData clears and
		// refills the list.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts, matching the 0 and 1 from getItemViewType, so the list recycles a row only
		// into rows of the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 of the owner's own circle gets type 0. The stored uid is fetched through
		// getInstance(null) on every call.
		if(position == 0 && uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
			return 0;
		}else{
			return 1;
		}
	}

	/**
	 * With isInit the current items are dropped first; either way the incoming batch is appended
	 * and the view is notified.
	 */
	public void addData(List<TracePatMyCircleInf> listCircle,boolean isInit){
		// The list starts non-null, so this guard fails only if an earlier call took the else
		// branch with a null listCircle.
		if(list != null){
			if(isInit){
				// After clearing, the duplicate-date scan below has nothing to compare, so the new
				// first item keeps its header flag.
				removeData();
			}
			if(null != listCircle&&listCircle.size() > 0){
				// Only the first item of the incoming batch is compared; later items in the batch
				// keep their showTime as given.
				String newTime = listCircle.get(0).getTime();
				if(!TextUtils.isEmpty(newTime)){
					int size = list.size();
					// Scans backwards from the newest existing item and stops at the first item
					// whose showTime is "1" and whose time equals newTime, ignoring case; a
					// flagged item with a different time does not stop the scan. Example: existing
					// items A(time T1, flag 1) and B(time T2, flag 1) with incoming first time T2
					// match at B, clearing the incoming flag.
					for(int i = size - 1;i >= 0;i --){
						String showTime = list.get(i).getShowTime();
						if("1".equals(showTime)){
							String lastTime = list.get(i).getTime();
							if(newTime.equalsIgnoreCase(lastTime)){
								// getView shows a date header only when showTime is "1", so
								// clearing it hides the repeated date for this item.
								listCircle.get(0).setShowTime("");	
								break;
							}
						}
					}					
				}
				// Appends the caller's objects by reference, so the setShowTime change above is
				// also visible in the caller's list.
				list.addAll(listCircle);
			}
			// Runs even for a null or empty batch, so an isInit call with no data still refreshes
			// the emptied list.
			notifyDataSetChanged();
		}else{
			// Adopts the caller's list by reference and does not notify the view.
			list = listCircle;
		}
	}
	
	/**
	 * Clears in place without notifying; addData notifies afterwards, but direct callers must
	 * trigger a refresh themselves.
	 */
	public void removeData(){
		if(list != null){
			list.clear();
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's edits change what getView shows.
	 */
	public List<TracePatMyCircleInf> getData(){
		return list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only one holder is filled per call, chosen by view type; the other stays null, and every
		// later block branches on which one exists.
		ViewHolderMyToday holderMyToday = null;
		ViewHolderOnePicture holderOnePicture = null;		
		switch(getItemViewType(position)){
		case 0:
			// Repeats the uid test from getItemViewType, which always holds for type 0, so the
			// today holder is built or reused here.
			if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.tracepat_mytoday_item, null);
					holderMyToday = new ViewHolderMyToday();
					holderMyToday.iv_picture = (ImageView)convertView.findViewById(R.id.iv_picture);
					holderMyToday.iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
					holderMyToday.rl_picture_more = (RelativeLayout)convertView.findViewById(R.id.rl_picture_more);
					holderMyToday.rl_address = (RelativeLayout)convertView.findViewById(R.id.rl_address);
					holderMyToday.iv_picture_first = (ImageView)convertView.findViewById(R.id.iv_picture_first);
					holderMyToday.iv_picture_second = (ImageView)convertView.findViewById(R.id.iv_picture_second);
					holderMyToday.iv_picture_third = (ImageView)convertView.findViewById(R.id.iv_picture_third);
					holderMyToday.iv_picture_fouth = (ImageView)convertView.findViewById(R.id.iv_picture_fouth);
					holderMyToday.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
					holderMyToday.tv_description = (TextView)convertView.findViewById(R.id.tv_description);
					holderMyToday.tv_sumpicture = (TextView)convertView.findViewById(R.id.tv_sumpicture);
					holderMyToday.iv_picture_to = (ImageView)convertView.findViewById(R.id.iv_picture_to);
					holderMyToday.rl_item_for_me = (RelativeLayout)convertView.findViewById(R.id.rl_item_for_me);
					// The holder travels on the view tag, so a recycled convertView reuses its
					// already looked-up children.
					convertView.setTag(holderMyToday);
				}else{
					holderMyToday = (ViewHolderMyToday)convertView.getTag();					
				}				
			}
			break;
		case 1:
			if(convertView == null){
				// Type-1 rows carry the date header views tv_today, tv_month and tv_day that the
				// today layout lacks.
				convertView = LayoutInflater.from(context).inflate(R.layout.tracepat_onepicture_item, null);
				holderOnePicture = new ViewHolderOnePicture();
				holderOnePicture.iv_picture = (ImageView)convertView.findViewById(R.id.iv_picture);
				holderOnePicture.iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
				holderOnePicture.rl_picture_more = (RelativeLayout)convertView.findViewById(R.id.rl_picture_more);
				holderOnePicture.rl_address = (RelativeLayout)convertView.findViewById(R.id.rl_address);
				holderOnePicture.iv_picture_first = (ImageView)convertView.findViewById(R.id.iv_picture_first);
				holderOnePicture.iv_picture_second = (ImageView)convertView.findViewById(R.id.iv_picture_second);
				holderOnePicture.iv_picture_third = (ImageView)convertView.findViewById(R.id.iv_picture_third);
				holderOnePicture.iv_picture_fouth = (ImageView)convertView.findViewById(R.id.iv_picture_fouth);
				holderOnePicture.tv_address = (TextView)convertView.findViewById(R.id.tv_address);		
				holderOnePicture.tv_description = (TextView)convertView.findViewById(R.id.tv_description);		
				holderOnePicture.tv_sumpicture = (TextView)convertView.findViewById(R.id.tv_sumpicture);		
				holderOnePicture.tv_today = (TextView)convertView.findViewById(R.id.tv_today);
				holderOnePicture.tv_month = (TextView)convertView.findViewById(R.id.tv_month);
				holderOnePicture.tv_day = (TextView)convertView.findViewById(R.id.tv_day);
				convertView.setTag(holderOnePicture);				
			}else{
				holderOnePicture = (ViewHolderOnePicture)convertView.getTag();		
			}
		}
		// An own-circle item with an empty picture count has nothing to show; only a today holder
		// has its content hidden here, and a type-1 row takes no action in this branch.
		if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid()) && TextUtils.isEmpty(list.get(position).getCountpicture())){
			// 自己今天还没有发布内容，隐藏内容区域
			if(holderMyToday != null){
				holderMyToday.iv_picture.setVisibility(View.GONE);
				holderMyToday.iv_video.setVisibility(View.GONE);
				holderMyToday.rl_picture_more.setVisibility(View.GONE);
				holderMyToday.rl_address.setVisibility(View.GONE);
				holderMyToday.tv_description.setVisibility(View.GONE);
				holderMyToday.tv_sumpicture.setVisibility(View.GONE);
				holderMyToday.rl_item_for_me.setVisibility(View.GONE);
			}
		}else{
			//回显内容
			TracePatMyCircleInf patNewInf = list.get(position);
			String type = patNewInf.getGenre(); // 图片或视频
			// The picture count must parse as a decimal integer here, since Integer.valueOf throws
			// NumberFormatException for empty or non-numeric text, and the branch above screens
			// empty counts only for the own circle.
			int sumAll = Integer.valueOf(patNewInf.getCountpicture());
			
			//重新设置item
			if(position == 0 && uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
				//我自己的
				if("1".equals(sumAll)){
					holderMyToday.iv_picture.setTag(patNewInf.getPictureurl());
				}
				if(!"1".equals(sumAll)){
					holderMyToday.iv_picture_first.setTag(patNewInf.getPictureurl());
				}
				// Slot tags record which URL each grid view should hold; the loader callbacks
				// compare against them before drawing, so they must be set before showPicture
				// starts the loads.
				holderMyToday.iv_picture_second.setTag(patNewInf.getPictureurlone());
				holderMyToday.iv_picture_third.setTag(patNewInf.getPictureurltwo());
				holderMyToday.iv_picture_fouth.setTag(patNewInf.getPictureurlthree());
				
				// Rebound on every getView call; the dialog opens only while getAvailableMemory
				// reports more than 10000000, and otherwise a low-storage toast is shown.
				holderMyToday.iv_picture_to.setOnClickListener(new View.OnClickListener() {
		 			@Override
					public void onClick(View v) {
		 				if(PublicMethodUtils.getAvailableMemory()>10000000L){
		 					SoueightActivity.showTraceDialog(context);
		 				}else{
		 					ToastUtil.toast(context, "手机存储空间不足，请清理后再发微视");
		 				}
					}

				});
			}else{
				if("1".equals(sumAll)){
					holderOnePicture.iv_picture.setTag(patNewInf.getPictureurl());
				}
				if(!"1".equals(sumAll)){
					holderOnePicture.iv_picture_first.setTag(patNewInf.getPictureurl());
				}
				// Same tagging as the today row, applied to the type-1 holder.
				holderOnePicture.iv_picture_second.setTag(patNewInf.getPictureurlone());
				holderOnePicture.iv_picture_third.setTag(patNewInf.getPictureurltwo());
				holderOnePicture.iv_picture_fouth.setTag(patNewInf.getPictureurlthree());				
			}
			// 设置item基本信息
			if(sumAll==1){
				// 一张图
				// 视频
				if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
					// Single picture: the grid is hidden and the large image shown, and the play
					// overlay appears for any genre other than "PICTURE" compared ignoring case,
					// so getGenre must be non-null.
					if(holderMyToday != null){						
						holderMyToday.iv_picture.setVisibility(View.VISIBLE);
						holderMyToday.rl_picture_more.setVisibility(View.GONE);
						if (type.equalsIgnoreCase("PICTURE")) {
							holderMyToday.iv_video.setVisibility(View.GONE);
						} else {
							holderMyToday.iv_video.setVisibility(View.VISIBLE);
						}		
					}
				}
				// Not nested under the uid test, so type-1 rows of the own circle are also handled
				// here.
				if(holderOnePicture != null){					
					holderOnePicture.iv_picture.setVisibility(View.VISIBLE);
					holderOnePicture.rl_picture_more.setVisibility(View.GONE);
					if (type.equalsIgnoreCase("PICTURE")) {
						holderOnePicture.iv_video.setVisibility(View.GONE);
					} else {
						holderOnePicture.iv_video.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// 多张图
				if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
					// Counts of zero, below zero and above one all land here and switch to the
					// grid container.
					if(holderMyToday != null){
						holderMyToday.iv_picture.setVisibility(View.GONE);
						holderMyToday.iv_video.setVisibility(View.GONE);
						holderMyToday.rl_picture_more.setVisibility(View.VISIBLE);
					}				
				}
				
				if(holderOnePicture != null){					
					holderOnePicture.iv_picture.setVisibility(View.GONE);
					holderOnePicture.iv_video.setVisibility(View.GONE);
					holderOnePicture.rl_picture_more.setVisibility(View.VISIBLE);
				}
			}
			
			// 地址 和 文字描述
			String description = patNewInf.getDescription();
			String address = patNewInf.getLandmarkBuildings();
			if(holderOnePicture != null){
				// Empty text or the literal string "null" in any case both blank the field, so a
				// recycled row never keeps the previous item's text.
				if(!TextUtils.isEmpty(description)&&!description.equalsIgnoreCase("null")){
					holderOnePicture.tv_description.setText(description);					
				}else{
					holderOnePicture.tv_description.setText("");
				}
				if(!TextUtils.isEmpty(address)&&!address.equalsIgnoreCase("null")){
					holderOnePicture.tv_address.setText(address);
				}else{
					holderOnePicture.tv_address.setText("");
				}
				// The count label is cleared below five pictures; at five or more its text is left
				// as it is.
				if(sumAll < 5){
					holderOnePicture.tv_sumpicture.setText("");
				}				
			}
			// Same text binding for the today row, which exists only at position 0.
			if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())&&position ==0){
					if(holderMyToday != null){
						if(!TextUtils.isEmpty(description)&&!description.equalsIgnoreCase("null")){
							holderMyToday.tv_description.setText(description);					
						}else{
							holderMyToday.tv_description.setText("");
						}
						if(!TextUtils.isEmpty(address)&&!address.equalsIgnoreCase("null")){
							holderMyToday.tv_address.setText(address);
						}else{
							holderMyToday.tv_address.setText("");
						}
						if(sumAll < 5){
							holderMyToday.tv_sumpicture.setText("");
						}				
					}
				
			}
			
			// get time and distance time
			if("1".equals(patNewInf.getShowTime())){
				// time is read at fixed offsets, so it must be at least 10 characters with the
				// month at indexes 5-6 and the day at 8-9, as in a yyyy-MM-dd prefix.
				String time = patNewInf.getTime();
				long currentTime = System.currentTimeMillis();
				long time_l = PublicMethodUtils.stringToLongDay(time);
				// Whole days elapsed, by integer division by 86400000 ms with truncation: 30 hours
				// gives 1 (yesterday) and 23 hours gives 0 (today); a time in the future gives
				// zero or less.
				long difference = (currentTime - time_l) / (60 * 60 * 1000 * 24 );
				if(holderOnePicture != null){		
					// A leading zero in the month is dropped, so characters 5-7 of "03" give "3月"
					// and "11" gives "11月"; tv_day receives the month and tv_month the two day
					// characters.
					if(time.substring(5, 6).equalsIgnoreCase("0")){
						holderOnePicture.tv_day.setText(time.substring(6, 7)+"月");
					}else{
						holderOnePicture.tv_day.setText(time.substring(5, 7) + "月");
					}		
					holderOnePicture.tv_month.setText(time.substring(8, 10));
					// A difference below 1, including any negative value, shows the today label;
					// exactly 1 shows yesterday; 2 or more shows the month and day views instead.
					if (difference < 1) {
						holderOnePicture.tv_month.setVisibility(View.GONE);
						holderOnePicture.tv_day.setVisibility(View.GONE);
						holderOnePicture.tv_today.setVisibility(View.VISIBLE);
						holderOnePicture.tv_today.setText("今天");
					} else if (difference >= 1 && difference < 2) {
						holderOnePicture.tv_month.setVisibility(View.GONE);
						holderOnePicture.tv_day.setVisibility(View.GONE);
						holderOnePicture.tv_today.setVisibility(View.VISIBLE);
						holderOnePicture.tv_today.setText("昨天");
					} else {
						holderOnePicture.tv_month.setVisibility(View.VISIBLE);
						holderOnePicture.tv_day.setVisibility(View.VISIBLE);
						holderOnePicture.tv_today.setVisibility(View.GONE);
					}
				}
			}else if(holderOnePicture != null){
				// Items whose showTime is not "1" hide the whole header; this is how the flag
				// cleared in addData suppresses a repeated date.
				holderOnePicture.tv_month.setVisibility(View.GONE);
				holderOnePicture.tv_day.setVisibility(View.GONE);
				holderOnePicture.tv_today.setVisibility(View.GONE);
			}
			// Final copies handed to showPicture, whose which argument of 0 or 1 chooses between
			// them.
			final ViewHolderMyToday myToday = holderMyToday;
			final ViewHolderOnePicture onePicture = holderOnePicture;
			if(uid.equalsIgnoreCase(SharedPreferencesUtils.getInstance(null).getUid())){
				if(myToday != null){		
					// Loads start before the layout changes below; the callbacks touch only the
					// bitmap, never visibility or params.
					showPicture(patNewInf, sumAll, onePicture, myToday, 0);
					// 更改图片属性
					if(sumAll == 1){
						holderMyToday.iv_picture.setVisibility(View.VISIBLE);
					}
					// Two pictures: first and second become tall 37 x 76 dp columns side by side,
					// while third and fourth are hidden and reset to their corner params.
					if(sumAll == 2){
						holderMyToday.iv_picture_first.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_second.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_third.setVisibility(View.GONE);
						holderMyToday.iv_picture_fouth.setVisibility(View.GONE);
						holderMyToday.iv_picture_first.setLayoutParams(params_change_first);
						holderMyToday.iv_picture_second.setLayoutParams(params_change_second);
						holderMyToday.iv_picture_third.setLayoutParams(params_default_third);
						holderMyToday.iv_picture_fouth.setLayoutParams(params_default_forth);					
					}
					// Three pictures: first and third are squares stacked on the left, second is a
					// tall column on the right, and fourth is hidden.
					if(sumAll == 3){
						holderMyToday.iv_picture_first.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_second.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_third.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_fouth.setVisibility(View.GONE);
						holderMyToday.iv_picture_first.setLayoutParams(params_default_first);
						holderMyToday.iv_picture_second.setLayoutParams(params_change_second);
						holderMyToday.iv_picture_third.setLayoutParams(params_default_third);
						holderMyToday.iv_picture_fouth.setLayoutParams(params_default_forth);					
					}
					// Four or more: a 2 x 2 grid of squares, and pictures past the fourth are not
					// shown.
					if(sumAll >= 4){
						holderMyToday.iv_picture_first.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_second.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_third.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_fouth.setVisibility(View.VISIBLE);
						holderMyToday.iv_picture_first.setLayoutParams(params_default_first);
						holderMyToday.iv_picture_second.setLayoutParams(params_default_second);
						holderMyToday.iv_picture_third.setLayoutParams(params_default_third);
						holderMyToday.iv_picture_fouth.setLayoutParams(params_default_forth);					
					}
				}
			}
			
			if(onePicture != null){			
				// Passing which 1 makes showPicture use only onePicture, so the null myToday of a
				// type-1 row is never touched.
				showPicture(patNewInf, sumAll, onePicture, myToday, 1);
				// 更改图片属性
				if(sumAll == 1){
					holderOnePicture.iv_picture.setVisibility(View.VISIBLE);
				}
				if(sumAll == 2){
					holderOnePicture.iv_picture_first.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_second.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_third.setVisibility(View.GONE);
					holderOnePicture.iv_picture_fouth.setVisibility(View.GONE);
					holderOnePicture.iv_picture_first.setLayoutParams(params_change_first);
					holderOnePicture.iv_picture_second.setLayoutParams(params_change_second);
					holderOnePicture.iv_picture_third.setLayoutParams(params_default_third);
					holderOnePicture.iv_picture_fouth.setLayoutParams(params_default_forth);					
				}
				if(sumAll == 3){
					holderOnePicture.iv_picture_first.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_second.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_third.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_fouth.setVisibility(View.GONE);
					holderOnePicture.iv_picture_first.setLayoutParams(params_default_first);
					holderOnePicture.iv_picture_second.setLayoutParams(params_change_second);
					holderOnePicture.iv_picture_third.setLayoutParams(params_default_third);
					holderOnePicture.iv_picture_fouth.setLayoutParams(params_default_forth);					
				}
				if(sumAll >= 4){
					holderOnePicture.iv_picture_first.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_second.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_third.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_fouth.setVisibility(View.VISIBLE);
					holderOnePicture.iv_picture_first.setLayoutParams(params_default_first);
					holderOnePicture.iv_picture_second.setLayoutParams(params_default_second);
					holderOnePicture.iv_picture_third.setLayoutParams(params_default_third);
					holderOnePicture.iv_picture_fouth.setLayoutParams(params_default_forth);					
				}
			}
		}			
		return convertView;
	}
	
	/**
	 * Picks the holder by which (0 for today, anything else for type 1) and the slots by sumAll: 1
	 * loads into the large iv_picture, 2 or 3 fill that many grid slots in order, and 4 or more
	 * fill all four. A count of zero or less loads nothing, and the chosen holder must be
	 * non-null.
	 */
	private void showPicture(TracePatMyCircleInf patNewInf, int sumAll, ViewHolderOnePicture onePicture,ViewHolderMyToday myToday, int which) {
		if(which == 0){
			if(sumAll == 1){
				myTodayFirst(patNewInf.getPictureurl(), myToday, myToday.iv_picture);
			}
			if(sumAll == 2){
				myTodayFirst(patNewInf.getPictureurl(), myToday, myToday.iv_picture_first);
				myTodaySecond(patNewInf.getPictureurlone(), myToday, myToday.iv_picture_second);
			}
			if(sumAll == 3){
				myTodayFirst(patNewInf.getPictureurl(), myToday, myToday.iv_picture_first);
				myTodaySecond(patNewInf.getPictureurlone(), myToday, myToday.iv_picture_second);
				myTodayThird(patNewInf.getPictureurltwo(), myToday, myToday.iv_picture_third);
			}
			if(sumAll >= 4){
				myTodayFirst(patNewInf.getPictureurl(), myToday, myToday.iv_picture_first);
				myTodaySecond(patNewInf.getPictureurlone(), myToday, myToday.iv_picture_second);
				myTodayThird(patNewInf.getPictureurltwo(), myToday, myToday.iv_picture_third);
				myTodayFouth(patNewInf.getPictureurlthree(), myToday, myToday.iv_picture_fouth);
			}			
		}else{
			if(sumAll == 1){
				onePictureFirst(patNewInf.getPictureurl(), onePicture, onePicture.iv_picture);
			}
			if(sumAll == 2){
				onePictureFirst(patNewInf.getPictureurl(), onePicture, onePicture.iv_picture_first);
				onePictureSecond(patNewInf.getPictureurlone(), onePicture, onePicture.iv_picture_second);
			}
			if(sumAll == 3){
				onePictureFirst(patNewInf.getPictureurl(), onePicture, onePicture.iv_picture_first);
				onePictureSecond(patNewInf.getPictureurlone(), onePicture, onePicture.iv_picture_second);
				onePictureThird(patNewInf.getPictureurltwo(), onePicture, onePicture.iv_picture_third);
			}
			if(sumAll >= 4){
				onePictureFirst(patNewInf.getPictureurl(), onePicture, onePicture.iv_picture_first);
				onePictureSecond(patNewInf.getPictureurlone(), onePicture, onePicture.iv_picture_second);
				onePictureThird(patNewInf.getPictureurltwo(), onePicture, onePicture.iv_picture_third);
				onePictureFouth(patNewInf.getPictureurlthree(), onePicture, onePicture.iv_picture_fouth);
			}	
		}
	}
			
	/**
	 * Fetches url without a target view; the callback draws only when the bitmap is non-null and
	 * url equals the tag on iv_picture_first, so a row since recycled and tagged with another
	 * item's URL is left alone.
	 */
	private void myTodayFirst(final String url, final ViewHolderMyToday myToday, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null && url.equals(myToday.iv_picture_first.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			// The failure goes to SimpleImageListener's own handling, and iv keeps whatever image
			// it had.
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Same guarded load, checked against the tag on iv_picture_second, the slot this method is
	 * always given.
	 */
	private void myTodaySecond(final String url, final ViewHolderMyToday myToday, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null && url.equals(myToday.iv_picture_second.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Same guarded load, checked against the tag on iv_picture_third.
	 */
	private void myTodayThird(final String url, final ViewHolderMyToday myToday, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null && url.equals(myToday.iv_picture_third.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Same guarded load, checked against the tag on iv_picture_fouth.
	 */
	private void myTodayFouth(final String url, final ViewHolderMyToday myToday, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null && url.equals(myToday.iv_picture_fouth.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Type-1 counterpart of myTodayFirst, checking the tag on onePicture.iv_picture_first.
	 */
	private void onePictureFirst(final String url, final ViewHolderOnePicture onePicture, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null&& url.equals(onePicture.iv_picture_first.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Type-1 load for the second slot, guarded by its own tag.
	 */
	private void onePictureSecond(final String url, final ViewHolderOnePicture onePicture, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null&& url.equals(onePicture.iv_picture_second.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Type-1 load for the third slot, guarded by its own tag.
	 */
	private void onePictureThird(final String url, final ViewHolderOnePicture onePicture, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null&& url.equals(onePicture.iv_picture_third.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
	
	/**
	 * Type-1 load for the fourth slot, guarded by its own tag.
	 */
	private void onePictureFouth(final String url, final ViewHolderOnePicture onePicture, final ImageView iv){
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(loadedImage != null&& url.equals(onePicture.iv_picture_fouth.getTag())){
					iv.setImageBitmap(loadedImage);	
				}				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

	/**
	 * Children of the today row, including the post button iv_picture_to and the container
	 * rl_item_for_me that is hidden when nothing has been posted.
	 */
	public class ViewHolderMyToday{
		ImageView iv_picture,iv_video,iv_picture_to,
		iv_picture_first,iv_picture_second,iv_picture_third,iv_picture_fouth;
		RelativeLayout rl_picture_more,rl_address,rl_item_for_me;
		TextView tv_address,tv_description,tv_sumpicture;
		
	}
	
	/**
	 * Children of the dated row; tv_today holds the relative label, while tv_day and tv_month hold
	 * the month and day text.
	 */
	public class ViewHolderOnePicture{
		ImageView iv_picture,iv_video,
		iv_picture_first,iv_picture_second,iv_picture_third,iv_picture_fouth;
		RelativeLayout rl_picture_more,rl_address;
		TextView tv_address,tv_description,tv_sumpicture,tv_today,tv_month,tv_day;
		
	}
	
}
