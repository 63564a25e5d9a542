/*
 * Lists the friends a track can be shared with: each row shows a letter header when it is the
 * first of its letter group, then the note name or else the nickname, then the portrait. Every
 * occurrence of the search text in the name is coloured. updateListView replaces the list and the
 * text together and redraws.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.MyActivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The friends a track can be shared with (TrackShareActivity): letter group, portrait and name,
 * with the searched text marked in the name.
 */
public class TrackShareAdapter extends BaseAdapter {
	private Context context;
	private List<MyFriendBean> list;
	/**
	 * Text to colour in the names; empty or null colours nothing.
	 */
	private String text;

	public TrackShareAdapter(Context context, List<MyFriendBean> list, String text) {
		this.context = context;
		this.list = list;
		this.text = text;
	}

	public void updateListView(List<MyFriendBean> list, String text) {
		this.list = list;
		this.text = text;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller has to trigger the
	 * redraw.
	 */
	public void adddate(List<MyFriendBean> list) {
		this.list = list;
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
		MyFriendBean bean = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_myfriend, null);
			// The selection box is hidden once, when a row is inflated; recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.check_select).setVisibility(View.GONE);
		}
		TextView letter = (TextView) convertView.findViewById(R.id.catalog);
		// The header shows only on the first row of a letter group, which relies on the list being
		// sorted by sort letter; e.g. rows Anna, Alex, Ben show A above Anna and B above Ben.
		if (position == getPositionForSection(bean.getSortLetters().charAt(0))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(bean.getSortLetters());
		} else {
			letter.setVisibility(View.GONE);
		}
		String name = TextUtils.isEmpty(bean.getNoteName()) ? bean.getNickname() : bean.getNoteName();
		SpannableString colortext = new SpannableString(name);
		if (!TextUtils.isEmpty(text)) {
			// Pattern.quote makes the text match literally, so characters such as '.' in a search
			// are not read as regex.
			Matcher m = Pattern.compile(Pattern.quote(text)).matcher(colortext);
			while (m.find()) {
				colortext.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.f_search_friend)),
						m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		((TextView) convertView.findViewById(R.id.name)).setText(colortext);
		ImageLoader.getInstance().displayImage(bean.getPortraitUrl(),
				(ImageView) convertView.findViewById(R.id.friendpicture),
				MyActivityManager.getInstance().getDefaultDisplayOptions());
		return convertView;
	}

	/**
	 * Position of the first friend whose sort letter is the given one, or -1.
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top; rows with a null sort letter are skipped.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Only the first letter, upper-cased, is compared with the section character.
			if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
