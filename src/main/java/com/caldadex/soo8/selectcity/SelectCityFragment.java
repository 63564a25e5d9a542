/*
 * Lists the cities of one province and records the city the user picks. The province ID and name
 * arrive as fragment arguments. The list is filled first from a cached response and then by a GET
 * on a background thread, and each result reaches the handler as a message: 100 for list JSON, 101
 * for the save reply and 200 for failure. A click either saves the region to the server and, on an
 * OK reply, finishes the activity with result 1002, or, when the waybill flag is set, returns the
 * choice at once.
 */
package com.caldadex.soo8.selectcity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.myinformation.ElectronicWayBillActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View view;
	private List<ProvinceBean> mList;
	private CityAdapter mCityAdapter;
	private ListView mListView;
	private String province_value;
	private String city_value;
	private String province_name;
	/**
	 * Set by onItemClick and read later by handler message 101, so it must be set before the save
	 * request starts.
	 */
	private String city_name;
	private static final String CARS = "cars";
	private static final String CARSTYPE = "carstype";
	private static final String CITY = "city";
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(getActivity());
	/**
	 * Created on first show and reused, so show and dismiss act on the same dialog.
	 */
	ProgressiveDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList<ProvinceBean>();
		// 获取从省份列表传过来的省ID和省名称
		Bundle bundle = getArguments();
		// getArguments must not be null here; SortListViewAvtivity puts both keys in the bundle
		// when it creates this fragment.
		province_value = bundle.getString("mProvincialID");
		province_name=bundle.getString("mProvincialName");
		Log.i("20141127", "province_value = " + province_value);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_select_city, null);
		// initData runs before init creates the adapter, but sendMessage only queues messages, so
		// mCityAdapter exists by the time the handler runs.
		initData();
		init();
		return view;
	}

	private void initData() {
		showProgressDialog(null);
		String jsonStr = null;
		jsonStr = JsonNet.readCache("http://203.0.113.10/m/other/getCity/"
				+ sharedPreferencesUtils.getValue("token") + "/"
				+ province_value + sharedPreferencesUtils.getValue("phone"));
		// The cached copy fills the list without waiting for the network, and the fresh response
		// replaces it later.
		if (jsonStr != null && !jsonStr.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, jsonStr));
		}
		if (PublicMethodUtils.isNetworkAvalible(getActivity())) {
			new Thread() {
				@Override
				public void run() {
					// 子线程处理相关数据
					try {
						String uri = "http://203.0.113.10/m/other/getCity/"
								+ sharedPreferencesUtils.getValue("token")
								+ "/" + province_value;
						String result = JsonNet.getDataByGet(uri, "utf-8",true);
						Log.i("20141127", result);
						Message msg = handler.obtainMessage(100, result);
						dismissProgressDialog();
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the request is reported with the same message 200
						// that is used when there is no network.
						Message msg = handler.obtainMessage(200);
						dismissProgressDialog();
						handler.sendMessage(msg);
					}
				}
			}.start();
		} 
		else {
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * 初始化View
	 */
	private void init() {
		mListView = (ListView) view.findViewById(R.id.city_list);

		mListView.setSelector(new ColorDrawable(0));

		mCityAdapter = new CityAdapter(getActivity(), mList);
		mListView.setAdapter(mCityAdapter);
		mListView.setOnItemClickListener(this);

	}

	/**
	 * 处理消息发送过来的结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the fragment; each branch turns a background result
			// into UI updates.
			switch (msg.what) {

			case 100:

				String str = (String) msg.obj;
				if (str != null) {
					if (mList != null) {
						// Clearing the old list also empties the adapter's list, because both
						// refer to the same object until updateListView swaps it.
						mList.clear();
					}
					// mList is reassigned rather than refilled, so onItemClick indexes the same
					// list that the adapter is given next.
					mList = JsonUtils.getCity(str);
					if (mList != null && mList.size() > 0) {
						mCityAdapter.updateListView(mList);

					} else {
						ToastUtil.toast(getActivity(), "查询省份列表失败");
					}
				} else {
					ToastUtil.toast(getActivity(), "查询省份列表失败");
				}
				break;

			case 200:
				Log.i("error200", "SelectCityFragment");
				ToastUtil.toast(getActivity(), "请检查网络");
				dismissProgressDialog();
				break;
			case 101:
				String jString=(String) msg.obj;
					// A status of OK stores "province city" under region and returns the same text
					// with result code 1002; any other status shows the server's message.
					HashMap<String, String> hashMap=JsonUtils.getSMS(jString);
					if(hashMap.get("status").equals("OK"))
					{ ToastUtil.toast(getActivity(),"保存城市信息成功");
					sharedPreferencesUtils.putData("region", province_name+" "+city_name);
							Intent resultIntent = new Intent();
							resultIntent.putExtra("intent", province_name+" "+city_name);
							getActivity().setResult(1002, resultIntent);
							getActivity().finish();
					}
					else {
						ToastUtil.toast(getActivity(),hashMap.get("message"));
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ListView列表点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int postion,
			long id) {

		// 获取城市的ID和城市的名称
		city_value = mList.get(postion).getCityID();
		city_name=mList.get(postion).getCityName();
		// 非电子运单入口时保存到个人信息
		if(!ElectronicWayBillActivity.flag_ElectronicWayBill)
		{
			// The activity only finishes after message 101 reports OK, so on failure the picker
			// stays open.
			saveMyInformation(province_name, city_name);
		}
		else {
			// The static flag is cleared so that later picks save to the profile again; the choice
			// is returned with code 1002 and no server call.
			ElectronicWayBillActivity.flag_ElectronicWayBill=false;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("intent", province_name+" "+city_name);
			getActivity().setResult(1002, resultIntent);
			getActivity().finish();
		}
		
		
	
	}

	/**
	 *保存修改内容 
	 */
	private void saveMyInformation(String plate_region,String plate_region_city) {
		showProgressDialog(null);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));// 用户标识
		// Province and city are joined by one space: province A with city B gives "A B".
		params.put("region", plate_region+" "+plate_region_city);// 省(自治区)+" "+市(区域)
		new Thread() {
			@Override
			public void run() {
				try {
					String uri = "http://203.0.113.10/m/user/savePersonal";
					String result = JsonNet.getDataByPost(uri, params, "utf-8", false);
					Log.i("20141127", result);
					Message msg = handler.obtainMessage(101, result);
					dismissProgressDialog();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(200);
					dismissProgressDialog();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	

	/**
	 * Keeps its own reference to the list; updateListView swaps that reference and redraws the
	 * rows.
	 */
	class CityAdapter extends BaseAdapter {
		private List<ProvinceBean> mList;

		public CityAdapter(FragmentActivity activity, List<ProvinceBean> mList) {
			this.mList = mList;
		}

		public void updateListView(List<ProvinceBean> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return this.mList.size();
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
			ViewHolder holder;
			// A recycled row keeps its TextView in the tag, so a layout is only inflated when
			// there is no view to reuse.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_select_city,
						null);

				holder.mTextView = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mTextView.setText(mList.get(position).getCityName());
			return convertView;
		}

		private class ViewHolder {
			private TextView mTextView;

		}
	}

	/**
	 * A null or empty msg keeps the dialog's current text, and any error from show is ignored.
	 */
	public void showProgressDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressiveDialog(getActivity());
		}
		try {
			if (!TextUtils.isEmpty(msg)) {
				dialog.setMessage(msg);
			}

			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Hide the progress dialog view
	 */
	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created, and any error from dismiss is ignored.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
