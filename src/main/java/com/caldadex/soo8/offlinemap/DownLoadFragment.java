/*
 * Lists offline map downloads in a fragment. initDate asks the shared
 * MyActivityManager.amapManager for the provinces and cities that are downloading or downloaded,
 * and flattens them into one ViewItem list with a header row before each non-empty group.
 * LoadedAdapter holds that same list object, so rebuilding it in place and calling
 * notifyDataSetChanged refreshes the ListView. Row buttons share one click listener, which pauses,
 * starts or updates a download, toggles a row's action panel, or asks in a dialog before deleting.
 * A delete removes the data through the manager, rebuilds the list and sends a local broadcast
 * with the removed name.
 */
package com.caldadex.soo8.offlinemap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the ListView and registers itself for item clicks, while the real work happens in the row
 * buttons handled by LoadedAdapter.
 */
@SuppressLint("InflateParams")
public class DownLoadFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Rows to show, shared with the adapter as the same object, so it must be cleared and refilled
	 * rather than reassigned for the adapter to see changes.
	 */
	private List<ViewItem> list;
	public LoadedAdapter mLoadedAdapter;
	private View view;
	private ListView loaded_listview;
	
	/**
	 * Downloading provinces and cities, replaced by the manager's current lists on each initDate
	 * call.
	 */
	private List<OfflineMapProvince> loadingprovince = new ArrayList<OfflineMapProvince>();
	private List<OfflineMapCity> loadingList = new ArrayList<OfflineMapCity>();
	
	/**
	 * Downloaded provinces and cities, replaced the same way on each initDate call.
	 */
	private List<OfflineMapProvince> loadedprovince = new ArrayList<OfflineMapProvince>();
	private List<OfflineMapCity> loadedList = new ArrayList<OfflineMapCity>();
	
	/**
	 * Delete confirmation dialog, kept here so the shared click listener can dismiss it when ok or
	 * cancel is pressed.
	 */
	private Dialog myDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, since initDate clears it and the adapter is built around
        // it.
        list = new ArrayList<ViewItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_downloadmap, null);
        // Fills list before the adapter is created, so the first layout already has rows.
        initDate();
        loaded_listview = (ListView) view.findViewById(R.id.loaded_listview);
        mLoadedAdapter = new LoadedAdapter(getActivity(),list);
        loaded_listview.setAdapter(mLoadedAdapter);
        loaded_listview.setOnItemClickListener(this);
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Rebuilds the rows in a fixed order: downloading header, downloading provinces (type 2),
     * downloading cities (type 3), downloaded header, downloaded provinces (type 4), downloaded
     * cities (type 5). Requires MyActivityManager.amapManager to be set, and is called again from
     * delItem after a removal.
     */
    public void initDate(){
    	list.clear();
    	loadingprovince.clear();
		loadingList.clear();
		loadedprovince.clear();
		loadedList.clear();
		
		loadingprovince = MyActivityManager.amapManager.getDownloadingProvinceList(); //当前下载的省
		loadingList = MyActivityManager.amapManager.getDownloadingCityList(); //当前下载的市

    	loadedprovince = MyActivityManager.amapManager.getDownloadOfflineMapProvinceList(); //下载完成的省
    	loadedList = MyActivityManager.amapManager.getDownloadOfflineMapCityList(); //下载完成市
    	
    	// The header reads "downloading". It is added even if the name filter below later skips
    	// every downloading city.
    	if(loadingList.size() > 0 || loadingprovince.size() > 0){
    		ViewItem mViewItem_2 = new ViewItem();
    		mViewItem_2.cityName = "正在下载";
    		mViewItem_2.type = 1;
    		mViewItem_2.isopen = false;
    		list.add(mViewItem_2);
    	}
    	
    	if(loadingprovince.size() > 0){ //正在下载的省
			for (OfflineMapProvince mOfflineMapProvince : loadingprovince) {
				ViewItem mViewItem = new ViewItem();
				mViewItem.type = 2;
				mViewItem.cityName = mOfflineMapProvince.getProvinceName();
				// Bytes are divided by 1048576 (1024 × 1024) and truncated to whole megabytes,
				// e.g. 52,428,800 bytes gives "50M" and 1,000,000 bytes gives "0M".
				mViewItem.citySize = (int)(mOfflineMapProvince.getSize()/1048576F) + "M" ;
				mViewItem.completeCode = mOfflineMapProvince.getcompleteCode() + "%";
				mViewItem.status = mOfflineMapProvince.getState();
				mViewItem.isopen = false;
				list.add(mViewItem);
			}
		}
    	
    	if(loadingList.size() > 0){//正在下载的市
			for (OfflineMapCity mOfflineMapCity : loadingList) {
				ViewItem mViewItem = new ViewItem();
				// Beijing, Shanghai, Tianjin, Chongqing, Hong Kong, Macau and the national
				// overview map are left out of the city rows; delItem checks the same names to
				// pick its broadcast action.
				if(mOfflineMapCity.getCity().equals("北京")
						||mOfflineMapCity.getCity().equals("上海")
						||mOfflineMapCity.getCity().equals("天津")
						||mOfflineMapCity.getCity().equals("重庆") 
						||mOfflineMapCity.getCity().equals("香港") 
						||mOfflineMapCity.getCity().equals("澳门")
						||mOfflineMapCity.getCity().equals("全国概要图")){
					continue;
				}
				mViewItem.type = 3;
				mViewItem.cityName = mOfflineMapCity.getCity();
				mViewItem.citySize = (int)(mOfflineMapCity.getSize()/1048576F) + "M" ;
				mViewItem.completeCode = mOfflineMapCity.getcompleteCode() + "%";
				mViewItem.status = mOfflineMapCity.getState();
				mViewItem.isopen = false;
				list.add(mViewItem);
			}
		}
    	
    	// The header reads "downloaded". It is added when either downloaded list is non-empty.
    	if(loadedList.size() > 0 || loadedprovince.size() > 0){
    		ViewItem mViewItem_2 = new ViewItem();
    		mViewItem_2.type = 1;
    		mViewItem_2.cityName = "已下载";
    		mViewItem_2.isopen = false;
    		list.add(mViewItem_2);
    	}
    	
    	if(loadedprovince.size() > 0){//下载完成的省
			for (OfflineMapProvince mOfflineMapProvince : loadedprovince) {
				ViewItem mViewItem = new ViewItem();
				mViewItem.type = 4;
				mViewItem.cityName = mOfflineMapProvince.getProvinceName();
				mViewItem.citySize = (int)(mOfflineMapProvince.getSize()/1048576F) + "M" ;
				mViewItem.completeCode = mOfflineMapProvince.getcompleteCode() + "%";
				mViewItem.status = mOfflineMapProvince.getState();
				mViewItem.isopen = false;
				list.add(mViewItem);
			}
		}
    	
    	if(loadedList.size() > 0){//下载完成市
			for (OfflineMapCity mOfflineMapCity : loadedList) {
				ViewItem mViewItem = new ViewItem();
				// Same name filter as for downloading cities.
				if(mOfflineMapCity.getCity().equals("北京")
						||mOfflineMapCity.getCity().equals("上海")
						||mOfflineMapCity.getCity().equals("天津")
						||mOfflineMapCity.getCity().equals("重庆") 
						||mOfflineMapCity.getCity().equals("香港") 
						||mOfflineMapCity.getCity().equals("澳门")
						||mOfflineMapCity.getCity().equals("全国概要图")){
					continue;
				}
				mViewItem.type = 5;
				mViewItem.cityName = mOfflineMapCity.getCity();
				mViewItem.citySize = (int)(mOfflineMapCity.getSize()/1048576F) + "M" ;
				mViewItem.completeCode = mOfflineMapCity.getcompleteCode()/1000 + "%";
				mViewItem.status = mOfflineMapCity.getState();
				mViewItem.isopen = false;
				list.add(mViewItem);
			}
		}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}

	/**
	 * 已下载适配器
	 *
	 */
	public class LoadedAdapter extends BaseAdapter{
		
		/**
		 * Same object as the fragment's list, so the refill done by initDate shows here on the
		 * next notifyDataSetChanged.
		 */
		private List<ViewItem> list;
		protected static final String TAG = "LoadedAdapter";

		/**
		 * Builds a non-cancelable confirmation dialog. The item is stored as the ok button's tag
		 * because the shared click field is reassigned on every row bind, so the ok case reads the
		 * item to delete from the tag, not from the listener's captured item.
		 */
		public void showDialog(final ViewItem item){
			myDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
			myDialog.setCancelable(false);
			myDialog.setContentView(R.layout.alert_dialog);
			TextView tv= (TextView) myDialog.findViewById(R.id.dialog_title);
			tv.setText("您确定要删除此离线地图吗?");
			myDialog.findViewById(R.id.btn_cancel).setOnClickListener(click);
			myDialog.findViewById(R.id.ok).setTag(item);
			myDialog.findViewById(R.id.ok).setOnClickListener(click);
			myDialog.show();
		}
		
		public LoadedAdapter(Context mContext, List<ViewItem> list) {
			this.list = list ;
		}
		
		@Override
		public int getItemViewType(int position) {//根据不同的数据源来判断返回不同的布局
			// The row type (1 to 5) set by initDate is used directly as the view type, which fits
			// because getViewTypeCount reports 6 (valid types 0 to 5).
			return this.list != null ? list.get(position).type : - 1 ;
		}
		
		@Override
		public int getViewTypeCount() {//返回布局的种类数
			return 6 ;
		}
		
		@Override
		public int getCount() {
			return this.list != null ? this.list.size() : 0;
		}

		@Override
		public ViewItem getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LoadingViewHolder mLoadingViewHolder;
			int type = getItemViewType(position) ;
			final ViewItem item = getItem(position);
			// Every type inflates the same item layout, so a recycled view may come from a header
			// or a data row; both branches below therefore reset which part is visible.
			if (convertView == null) {//首次创建条目视图时初始化ViewHolder
				mLoadingViewHolder = new LoadingViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_loading_offlinemap, null);
				mLoadingViewHolder.header_text = (TextView) convertView.findViewById(R.id.loaded_text);
				mLoadingViewHolder.loading_open_layout = (RelativeLayout) convertView.findViewById(R.id.loading_open_layout);
				mLoadingViewHolder.loading_city_name = (TextView) convertView.findViewById(R.id.loading_city_name);
				mLoadingViewHolder.loading_city_size_loading = (TextView) convertView.findViewById(R.id.loading_city_size_loading);
				mLoadingViewHolder.image_loading_open = (ImageView) convertView.findViewById(R.id.image_loading_open);
				mLoadingViewHolder.loading_status = (TextView) convertView.findViewById(R.id.loading_status);
				mLoadingViewHolder.loading_completeCode = (TextView) convertView.findViewById(R.id.loading_completeCode);
				mLoadingViewHolder.do_btn_layout = (LinearLayout) convertView.findViewById(R.id.do_btn_layout);
				mLoadingViewHolder.start_stop_btn = (ImageView) convertView.findViewById(R.id.start_stop_btn);
				mLoadingViewHolder.delete_btn_loading = (ImageView) convertView.findViewById(R.id.delete_btn_loading);
				convertView.setTag(mLoadingViewHolder);
			} else {
				mLoadingViewHolder = (LoadingViewHolder) convertView.getTag();
			}
			// Header rows show only the group title; data rows hide it and show the detail layout
			// instead.
			if(1 == type){//分组标题
				mLoadingViewHolder.header_text.setVisibility(View.VISIBLE);
				mLoadingViewHolder.loading_open_layout.setVisibility(View.GONE);
				mLoadingViewHolder.header_text.setText(list.get(position).cityName);
			}else {
				mLoadingViewHolder.header_text.setVisibility(View.GONE);
				mLoadingViewHolder.loading_open_layout.setVisibility(View.VISIBLE);
				mLoadingViewHolder.loading_city_name.setText(item.cityName);
				mLoadingViewHolder.loading_city_size_loading.setText("(" + item.citySize + ")");
				// Status text comes from Utils.getLoadStatus, while the branches below pick the
				// button icon and colors for the same status code.
				mLoadingViewHolder.loading_status.setText(Utils.getLoadStatus(item.status));
				mLoadingViewHolder.loading_completeCode.setText(list.get(position).completeCode);
				
				// 按下载状态设置按钮图标与文字颜色
				if(item.status == 0){
					// Status 0 (downloading) gets the stop icon, set twice with the same drawable,
					// and blue status and percentage.
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.stop_text);//下载中
					mLoadingViewHolder.start_stop_btn.setImageDrawable(getResources().getDrawable(R.drawable.stop_text));//下载中
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.blue));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}else if (3 == item.status) {
					// Statuses 3 and 5 get the start icon, with status text and percentage in red.
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.start_text);
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.red));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.red));
				}else if (5 == item.status) {
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.start_text);
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.red));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.red));
				}else if (4 == item.status) {
					// When complete, the update icon shows, the status is gray and the percentage
					// is hidden; the other listed states set it visible again, which a recycled
					// row needs.
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.upload_text);//完成,此时隐藏进度
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.gray_text));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.GONE);
				}else if (2 == item.status) {
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.blue));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}else if (-1 == item.status) {
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.start_text);
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.blue));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}else if (1 == item.status) {
					mLoadingViewHolder.start_stop_btn.setImageResource(R.drawable.upload_text);
					mLoadingViewHolder.loading_status.setTextColor(getActivity().getResources().getColor(R.color.blue));
					mLoadingViewHolder.loading_completeCode.setVisibility(View.VISIBLE);
					mLoadingViewHolder.loading_completeCode.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}
				
				// The arrow follows item.isopen, which processBtn updates on each toggle.
				if(item.isopen){
					mLoadingViewHolder.image_loading_open.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.up_icon));
				}else{
					mLoadingViewHolder.image_loading_open.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_icon));
				}
				
		        // A new listener is built on each data-row bind and stored in the shared click
		        // field. The row buttons get this instance, which captures this row's item, while
		        // showDialog later attaches whichever instance was stored last to the dialog
		        // buttons.
		        click = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.start_stop_btn:
							downloadItem(item);
							break;
						case R.id.image_loading_open:
							// Relies on layout nesting: the arrow's grandparent must be a
							// LinearLayout that contains do_btn_layout, or the cast throws.
							processBtn(((LinearLayout) v.getParent().getParent()).findViewById(R.id.do_btn_layout),item);
							break;
						case R.id.delete_btn_loading:
							showDialog(item);
							break;
						case R.id.ok:
							ViewItem item_1 = (ViewItem) v.getTag();
							// Deletes only while the dialog is showing, so a second tap after
							// dismissal does nothing.
							if (null != myDialog && myDialog.isShowing()){
								myDialog.dismiss();
								delItem(item_1);
								ToastUtil.show(getActivity(), "删除离线地图数据");
							}
							break;
						case R.id.btn_cancel:
							if (null != myDialog && myDialog.isShowing()){
								myDialog.dismiss();
							}
							break;
						default:
							break;
						} 
					}
				};
				
				mLoadingViewHolder.start_stop_btn.setOnClickListener(click);
				mLoadingViewHolder.delete_btn_loading.setOnClickListener(click);
				mLoadingViewHolder.image_loading_open.setOnClickListener(click);
			}
			return convertView;
		}
		
		/**
		 * 为每个条目进行打开与关闭的操作
		 */
		protected void processBtn(View view, ViewItem item) {
			// Flips the panel between VISIBLE and GONE (an INVISIBLE panel becomes VISIBLE), then
			// copies the result into item.isopen so the arrow icon follows on the refresh.
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (view.getVisibility() == View.VISIBLE) {
				item.isopen = true;
			} else{
				item.isopen = false;
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Picks an action from the row's status: 0 pauses, 5, 2 and 3 start a download, 6 starts
		 * an update, and every other status only shows a toast that the data is already the
		 * latest. Only type 2 rows use the province calls; every other row type goes through the
		 * city-name calls.
		 */
		protected void downloadItem( ViewItem item) {
			if (item.status == 0) {
				// pause() is called with no name, so it is not tied to this row's item.
				MyActivityManager.amapManager.pause();
				notifyDataSetChanged();
			} else if (5 != item.status && 2 != item.status && 3 != item.status) {
				if (3 == item.status) {
					ToastUtil.show(getActivity(), "已经下载");
				}else if (item.status == 6) {
					boolean result;
					try {
						if (item.type == 2) {
							result = MyActivityManager.amapManager.updateOfflineMapProvinceByName(item.cityName);
						}else{
							result = MyActivityManager.amapManager.updateOfflineCityByName(item.cityName);
						}
						
						// A false result is reported as having to wait for the running download
						// task.
						if (!result) {
							ToastUtil.show(getActivity(), "请等待现有下载任务完成");
						}else{
							ToastUtil.show(getActivity(), "开始更新离线地图数据");
						}
					} catch (Exception e) {
						// Any exception from the manager is shown as a failure to start, with a
						// hint to check the network.
						e.printStackTrace();
						ToastUtil.show(getActivity(), "开启下载失败，请检查网络是否开启！");
					}
					notifyDataSetChanged();
				}else{
					ToastUtil.show(getActivity(), "离线地图数据为最新数据");
				}
			}else {
				boolean result;
				try {
					if (item.type == 2) {
						result = MyActivityManager.amapManager.downloadByProvinceName(item.cityName);
					}else{
						result = MyActivityManager.amapManager.downloadByCityName(item.cityName);
					}
					
					if (!result) {
						ToastUtil.show(getActivity(), "请等待现有下载任务完成");
					}else{
						ToastUtil.show(getActivity(), "开始更新离线地图数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "开启下载失败，请检查网络是否开启！");
				}
				// The refresh runs whether or not the start succeeded.
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Shared listener field, overwritten by each getView call for a data row and read by
		 * showDialog.
		 */
		private View.OnClickListener click;
		/**
		 * View references found once per inflated row and kept in the row view's tag for reuse.
		 */
		public class LoadingViewHolder {
			TextView header_text;
			public RelativeLayout loading_open_layout;
			TextView loading_city_name;
			TextView loading_city_size_loading;
			public ImageView image_loading_open;
			public LinearLayout do_btn_layout;
			ImageView start_stop_btn;
			ImageView delete_btn_loading;
			
			TextView loading_status;
			TextView loading_completeCode;
		}
		
		/**
		 * 删除已下载的数据
		 * @param vi
		 */
		public void delItem(ViewItem vi) {
			// Skips items without a name, since the name is both the manager's removal key and the
			// broadcast payload.
			if (vi.cityName != null) {
				String downName = vi.cityName;
				MyActivityManager.amapManager.remove(vi.cityName);
				list.remove(vi);
				ToastUtil.show(getActivity(), "删除离线地图数据");
				// Rebuilds rows from the manager's lists after the removal, so the view shows what
				// the manager still reports.
				initDate();
				notifyDataSetChanged();
				
				Intent intent = new Intent();
				// Extras carry status 10, completeCode 0 and the removed name; the receiving side
				// is chosen by the action.
				intent.putExtra("status", 10);
				intent.putExtra("completeCode", 0);
				intent.putExtra("downName", vi.cityName);
				// Names filtered out of city rows in initDate go to the DOWNLOAD_RESULT_1 action,
				// and all other names go to DOWNLOAD_RESULT_2.
				if(downName.equals("北京")
						||downName.equals("上海")
						||downName.equals("天津")
						||downName.equals("重庆") 
						||downName.equals("香港") 
						||downName.equals("澳门")
						||downName.equals("全国概要图")){
					intent.setAction("com.caldadex.soo8.action.DOWNLOAD_RESULT_1");
				}else {
					intent.setAction("com.caldadex.soo8.action.DOWNLOAD_RESULT_2");
				}
				// Sent through LocalBroadcastManager, so only receivers registered in this app's
				// process get it.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
    	}
	}
}
