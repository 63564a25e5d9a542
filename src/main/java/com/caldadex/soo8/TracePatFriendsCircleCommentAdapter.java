/*
 * Shows a list of comments in which each row reads "name:comment", and tapping the name opens
 * TracePatMyCircleActivity for that commenter. addData sets or extends the backing list, and
 * getView builds each row through addClickablePart. The click handler reads the list again at the
 * row's position, so the list must still hold that item when the user taps.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;

import java.util.List;

public class TracePatFriendsCircleCommentAdapter extends BaseAdapter {
	private List<TracePatFriendsCircleInformation.CommentInformation> list;
	private Context context;

	public TracePatFriendsCircleCommentAdapter(Context context) {
		super();
		this.context = context;
	}
	/**
	 * The first call keeps the caller's list reference without calling notifyDataSetChanged; later
	 * calls append to it, clearing it first when isInit is true, and then refresh the view.
	 */
	public void addData(List<TracePatFriendsCircleInformation.CommentInformation> listCircle, boolean isInit) {
		if (list != null) {
			if (isInit)
				removeData();
			list.addAll(listCircle);
			notifyDataSetChanged();
		} else {
			list = listCircle;
		}
	}

	public void removeData() {
		if (list != null)
			list.clear();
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

	/**
	 * Recycled rows get their TextViews back from the ViewHolderCircleComment stored as the view
	 * tag, so findViewById runs only when a row is inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderCircleComment holderFriendsCircle;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tracepat_friendscirclecomment_item_new, null);
			holderFriendsCircle = new ViewHolderCircleComment();
			holderFriendsCircle.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holderFriendsCircle.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			convertView.setTag(holderFriendsCircle);
		} else {
			holderFriendsCircle = (ViewHolderCircleComment) convertView.getTag();
		}
		TracePatFriendsCircleInformation.CommentInformation commentInformation = list.get(position);
		String cnick = "";
		String cnote = commentInformation.getCnote();
		// A remark (cnote) wins over the nickname unless it is empty or the literal text "null" in
		// any case.
		if (TextUtils.isEmpty(cnote) || "null".equalsIgnoreCase(cnote)) {
			cnick = commentInformation.getCnickname();
		} else {
			cnick = cnote;
		}
		String comment = commentInformation.getComment();
		// Without LinkMovementMethod the ClickableSpan on the name would never get the tap.
		holderFriendsCircle.tv_name
				.setMovementMethod(LinkMovementMethod.getInstance());
		holderFriendsCircle.tv_name.setText(
				addClickablePart(cnick + ":" + comment, cnick, position),
				TextView.BufferType.SPANNABLE);
		// Both name and comment are shown in tv_name, so tv_comment is always hidden.
		holderFriendsCircle.tv_comment.setVisibility(View.GONE);
		
		return convertView;
	}
	private SpannableStringBuilder addClickablePart(String str,
			String cnick, final int position) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		// For cnick "Ann" and the text "Ann:hi", idx1 is 3: characters 0 to 3 are the clickable
		// name, and 3 to 6 (":hi") are drawn black.
		int idx1 = cnick.length();
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				toPatActivity(position);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(
						R.color.praise_name));
				ds.setUnderlineText(false);
			}
		}, 0, idx1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.BLACK), idx1, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;

	}

	private void toPatActivity(int position) {
		TracePatFriendsCircleInformation.CommentInformation circleInformation = list.get(position);
		String cnote = circleInformation.getCnote();
		String nickName = "";
		// Appending "" turns a null nickname or remark into the string "null".
		if (TextUtils.isEmpty(cnote) || "null".equalsIgnoreCase(cnote)) {
			nickName = circleInformation.getCnickname() + "";
		} else {
			nickName = cnote + "";
		}
		Intent intent_MyCircle = new Intent();
		intent_MyCircle.setClass(context,
				TracePatMyCircleActivity.class);
		// Both "uid" and "friendid" carry the commenter's uid.
		intent_MyCircle.putExtra("uid", circleInformation.getUid());
		intent_MyCircle.putExtra("friendid", circleInformation.getUid());
		intent_MyCircle.putExtra("nickname", nickName);
		intent_MyCircle.putExtra("portraitUrl",
				circleInformation.getPortraitUrl());
		context.startActivity(intent_MyCircle);
	}
	public class ViewHolderCircleComment {
		TextView tv_name;
		TextView tv_comment;
	}

}
