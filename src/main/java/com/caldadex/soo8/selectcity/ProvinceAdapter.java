package com.caldadex.soo8.selectcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldadex.soo8.R;

import java.util.List;

/**
 * The province list of SelectProvinceFragment, sorted by first letter; rows look like the city
 * rows of SelectCityFragment.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProvinceBean> mList;

	public ProvinceAdapter(Context context, List<ProvinceBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void updateListView(List<ProvinceBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null. Nothing here guards against it.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_city, null);
		}
		((TextView) convertView.findViewById(R.id.textview)).setText(mList.get(position).getProvincialName());
		return convertView;
	}

	/**
	 * Position of the first province whose sort letter is the given one, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).getSortLetters();
			if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
