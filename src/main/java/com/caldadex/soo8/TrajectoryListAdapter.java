/*
 * Builds list rows for trajectory share entries, each row showing a date header, an item count and
 * an hour range taken from the entry's first item. The date header and its divider line appear
 * only on the first row of a run of equal start dates, so entries with the same date must sit next
 * to each other in the list. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.soo8.bean.ShareTrajectoryBean;

import java.util.List;

public class TrajectoryListAdapter extends BaseAdapter{
	
	private List<ShareTrajectoryBean> mListData;
	private LayoutInflater mInflater;
	
	public TrajectoryListAdapter(Context context,List<ShareTrajectoryBean> pData){
		mListData=pData;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListData!=null?mListData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListData!=null&&position<getCount()?mListData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_trajectory_header, null);
			viewHolder=new ViewHolder();
			viewHolder.llHeader=(LinearLayout)convertView.findViewById(R.id.ll_header);
			viewHolder.line=convertView.findViewById(R.id.v_header);
			viewHolder.category=(TextView)convertView.findViewById(R.id.tv_category);
			viewHolder.count=(TextView)convertView.findViewById(R.id.tv_category_count);
			viewHolder.startTime=(TextView)convertView.findViewById(R.id.tv_start_time);
			viewHolder.endTime=(TextView)convertView.findViewById(R.id.tv_end_time);
			viewHolder.play=(ImageView)convertView.findViewById(R.id.iv_play);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Compares with the previous entry's start date, so with dates A, A, B only rows 0 and 2
		// show the header.
		if(position==0 || !mListData.get(position).getStartdate().equals(mListData.get(position-1).getStartdate())){
			viewHolder.llHeader.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.llHeader.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}
		viewHolder.category.setText(mListData.get(position).getStartdate());
		viewHolder.count.setText(String.valueOf(mListData.get(position).getCount()));
		// Only the first item of the entry is read, so getItems() must not be empty and each time
		// must start with two hour digits.
		String sTime = mListData.get(position).getItems().get(0).getStartTime();
		String hour1 = sTime.substring(0,1);
		String hour2 = sTime.substring(1,2);
		// A leading zero is dropped, so 08:30 gives 8点— while 14:00 gives 14点—.
		if(hour1.equalsIgnoreCase("0")){
			viewHolder.startTime.setText(hour2+"点"+"—");
		}else {
			viewHolder.startTime.setText(hour1+hour2+"点"+"—");
		}
		String eTime = mListData.get(position).getItems().get(0).getEndTime();
		String endhour1 = eTime.substring(0,1);
		String endhour2 = eTime.substring(1,2);
		// End hour 00 is shown as 1点, and other hours with a leading zero lose it, so 07:45 gives
		// 7点.
		if(endhour1.equalsIgnoreCase("0")){
			if(endhour2.equalsIgnoreCase("0")){
				viewHolder.endTime.setText("1"+"点");
			}else {
				viewHolder.endTime.setText(endhour2+"点");
			}
		}
		else {
			// With hour 23 only the first minute digit decides: 23:30 shows 24点 and 23:05 stays
			// 23点.
			if(eTime.substring(0,2).equals("23")&&!eTime.substring(3,4).equals("0")){
				viewHolder.endTime.setText("24点");
			}else {
				viewHolder.endTime.setText(endhour1+endhour2+"点");
			}
		}
		return convertView;
	}
	private class ViewHolder{
		LinearLayout llHeader;
		View line;
		ImageView play;
		TextView category;
		TextView count;
		TextView startTime;
		TextView endTime;
	}

}
