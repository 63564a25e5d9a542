/*
 * Shows one portrait image per AddChatGroupBean and holds the caller's list by reference rather
 * than a copy. A caller either hands over a new list with updateListView(list), or edits the list
 * it gave and calls the no-argument form to redraw.
 */
package com.caldadex.soo8.chatgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.utils.ImageUtil;

import java.util.List;

/**
 * The strip of chosen members' portraits above a group-member picker (AddChatGroup,
 * GroupDetailsMemberEditActivity). The same shape as CareObjectAddAty's private adapter, for
 * AddChatGroupBean.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	/**
	 * Kept only to pass to ImageUtil when loading portraits.
	 */
	private Context mContext;
	private List<AddChatGroupBean> adapterList;
	private LayoutInflater mInflater;

	public HorizontalListViewAdapter(Context context, List<AddChatGroupBean> list) {
		mContext = context;
		adapterList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void updateListView(List<AddChatGroupBean> list) {
		adapterList = list;
		notifyDataSetChanged();
	}

	/** The caller changed the list it gave; show it again. */
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still expect a non-null list.
		return adapterList != null ? adapterList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row, not the member, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list view offers one; otherwise it inflates
		// horizontal_list_item with no parent.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_list_item);
		// The bitmap ImageUtil returns for the member's portrait address is set at once; the
		// ImageView is passed to it along with the address.
		image.setImageBitmap(ImageUtil.getImageFromLocalFirst(adapterList.get(position).getPortraitUrl(), mContext,
				false, image));
		return convertView;
	}
}
