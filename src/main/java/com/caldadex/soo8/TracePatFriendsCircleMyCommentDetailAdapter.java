/*
 * Supplies the rows of a list of comments: each row shows the commenter's note or nickname, the
 * comment text, a formatted creation time and a portrait loaded in the background. A caller must
 * pass a list through one of the addData overloads before the view asks for rows, because getCount
 * and getView read the list with no null check. getView reuses rows through a view holder kept in
 * the row's tag. showPicture tags each image view with its URL so that a late load cannot fill a
 * recycled row.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.utils.MyActivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TracePatFriendsCircleMyCommentDetailAdapter extends BaseAdapter{
    private List<TracePatFriendsCircleInformation.CommentInformation>  list;
	private Context context;
	public TracePatFriendsCircleMyCommentDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * If a list already exists, isInit clears it first, the new items are appended and the view is
	 * notified. If there is no list yet, the caller's list becomes the backing list and no
	 * notification is sent, so later appends change the caller's list too.
	 */
	public void addData(List<TracePatFriendsCircleInformation.CommentInformation> listCircle,boolean isInit){
		if(list != null){
			if(isInit)
				removeData();

			list.addAll(listCircle);
			notifyDataSetChanged();
		}else{
			list = listCircle;
		}
	}


	/**
	 * Swaps in the caller's list as-is and does not notify the view; the caller must refresh it.
	 */
	public void addData(List<TracePatFriendsCircleInformation.CommentInformation> listCircle){
		list = listCircle;
	}


	/**
	 * Clears in place, so a list that was handed in through addData is emptied for its owner as
	 * well.
	 */
	public void removeData(){
		if(list != null){
			list.clear();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCircleComment holderFriendsCircle;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.tracepat_friendscirclemycomment_item, null);
			holderFriendsCircle = new ViewHolderCircleComment();
			holderFriendsCircle.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
			holderFriendsCircle.tv_comment= (TextView) convertView.findViewById(R.id.tv_comment);
			holderFriendsCircle.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
			holderFriendsCircle.iv_picture= (ImageView) convertView.findViewById(R.id.iv_picture);
    
			holderFriendsCircle.iv_commentlist_praise = (ImageView)convertView.findViewById(R.id.iv_commentlist_praise);
			convertView.setTag(holderFriendsCircle);
		}else{
			holderFriendsCircle = (ViewHolderCircleComment) convertView.getTag();
		}


		// The else branch is needed because a recycled row that was once position 0 would still
		// show the praise icon.
		if(position == 0){
			holderFriendsCircle.iv_commentlist_praise.setVisibility(View.VISIBLE);
		}else{
			holderFriendsCircle.iv_commentlist_praise.setVisibility(View.INVISIBLE);
		}

	    TracePatFriendsCircleInformation.CommentInformation  ci = list.get(position);
		// A note that reads "null" in any letter case counts as missing, the same as null or
		// empty.
		String cnote = ci.getCnote();
		// fall back to the nickname when no note is set
		if(TextUtils.isEmpty(cnote) || "null".equalsIgnoreCase(cnote)){
			cnote = ci.getCnickname();
 
		}
		holderFriendsCircle.tv_name.setText(cnote);
		// Concatenating with an empty string shows a null comment as the text "null" instead of
		// failing in setText.
		holderFriendsCircle.tv_comment.setText(""+ci.getComment());   
		holderFriendsCircle.tv_time.setText(""+ FormatData(ci.getCreationtime()));   
		showPicture(ci.getCportraitUrl(), holderFriendsCircle.iv_picture);
		
		holderFriendsCircle.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
   
		return convertView;
	}

	/**
	 * Uses the note when it is non-empty and the nickname otherwise; String.valueOf turns a null
	 * nickname into "null". The same uid fills both the uid and friendid extras.
	 */
	private void toPatActivity(int position ){
		TracePatFriendsCircleInformation.CommentInformation  fi = list.get(position);
		
		String nickName = "";
		if(!TextUtils.isEmpty(fi.getCnote())){
			nickName = new StringBuilder(String.valueOf(fi.getCnote())).toString() ;
		}else{
			nickName = new StringBuilder(String.valueOf(fi.getNickname())).toString() ;
		}
		
		Intent intent_MyCircle = new Intent();
		// NEW_TASK lets the activity start even when the context is not an Activity.
		intent_MyCircle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_MyCircle.setClass(context , TracePatMyCircleActivity.class);

		intent_MyCircle.putExtra("uid", fi.getUid());
		intent_MyCircle.putExtra("friendid",   fi.getUid());
		intent_MyCircle.putExtra("nickname", nickName);
    
		intent_MyCircle.putExtra("portraitUrl", fi.getPortraitUrl());
		context.startActivity(intent_MyCircle);
	}

 

	private void showPicture(final String url,final  ImageView iv){
		// The tag must be set before loading starts so the callback can tell whether the view
		// still wants this URL.
		iv.setTag(url);
		ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// If the row was rebound to another URL while loading, the bitmap is dropped.
				if(TextUtils.equals(url, (CharSequence) iv.getTag())){
					iv.setImageBitmap(loadedImage);
				}
			}
		});
	}



	/**
	 * Caches the child views once per inflated row, so later binds skip findViewById.
	 */
	public   class ViewHolderCircleComment{
		ImageView iv_picture,iv_commentlist_praise;
		TextView tv_name,tv_time,tv_comment;
		LinearLayout ll_praise_commment;

	}

	/**
	 * Reads the text as epoch milliseconds and formats it as month, day and 24-hour time. A null
	 * or non-numeric value such as "abc" makes parseLong throw NumberFormatException, which is
	 * caught, so the result is an empty string.
	 */
	private String FormatData(String creationTime) {
		String time = "";
		try {
			long date = Long.parseLong(creationTime);
			SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
			Date dated = new Date(date);
			time = sdr.format(dated);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return time;
	}


}
