/*
 * Shows the current user's care objects in a grid, followed by two command cells that open
 * CareObjectAddAty to add or remove entries. onCreate records the activity in a static field,
 * reads the token, builds the grid, then starts loading. A background thread first posts any
 * cached response, then, if the network is available, posts the server response from a
 * single-thread executor. Both results reach the main-thread handler as message 100, which parses
 * them, replaces the list, updates the title count and appends the Plus and Mins cells. The
 * adapter picks one of three cell types from each bean's genre.
 */
package com.caldadex.soo8.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.SelectedCareObjectBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CareObjectSelectedAty extends BaseActivity implements
		OnClickListener {

	private Context mContext;
	private ImageView img_Back, img_Search, img_Add;
	private TextView tv_Title;
	private List<SelectedCareObjectBean> list_CareInformation = new ArrayList<SelectedCareObjectBean>();
	private List<SelectedCareObjectBean> list_Exch_CareInformation = new ArrayList<SelectedCareObjectBean>();
	private CareObjectAdapter mCareObjectAdapter;
	private String mToken;
	private GridView gv_CareObject;
	/**
	 * OPER_FLAG and DATA_KEY are the Intent extra keys read by CareObjectAddAty. ADD_FLAG and
	 * DEL_FLAG serve both as the genre that marks the command cells and as the operation value
	 * sent under OPER_FLAG.
	 */
	public static final String OPER_FLAG = "oper";
	public static final String ADD_FLAG = "Plus";
	public static final String DEL_FLAG = "Mins";
	public static final int REQUSET = 1;
	public static final String DATA_KEY = "OBData";

	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created instance,
	 * or null before the first onCreate.
	 */
	public static CareObjectSelectedAty instance;
	private static SharedPreferencesUtils sharedPreferencesUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_care_object_selected);


		mContext = this;
		instance = this;
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mContext);
		mToken = sharedPreferencesUtils.getValue("token");

		initView();

		// Called after initView because the handler writes to tv_Title and mCareObjectAdapter, and
		// initView is what creates them.
		getCareObject();

	}

	private void initView() {
		img_Back = (ImageView) getView(R.id.imageView_back);
		img_Back.setOnClickListener(this);

		img_Search = (ImageView) getView(R.id.iv_serach);
		img_Search.setVisibility(View.GONE);

		img_Add = (ImageView) getView(R.id.add);
		img_Add.setVisibility(View.GONE);

		tv_Title = (TextView) getView(R.id.tv_pub_left_title);
		tv_Title.setText("地图显示");
		tv_Title.setVisibility(View.VISIBLE);

		gv_CareObject = (GridView) getView(R.id.gv_careobject_selected);
		mCareObjectAdapter = new CareObjectAdapter(mContext,
				list_CareInformation);
		gv_CareObject.setAdapter(mCareObjectAdapter);

	}

	public static CareObjectSelectedAty getInstance() {
        return instance;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Appends Plus and then Mins, so after a load the two command cells are always the last two
	 * grid positions.
	 */
	private void addCommandButtonToList() {
		SelectedCareObjectBean mcobj = new SelectedCareObjectBean();
		mcobj.setGenre(ADD_FLAG);
		list_CareInformation.add(mcobj);

		SelectedCareObjectBean mcobj1 = new SelectedCareObjectBean();
		mcobj1.setGenre(DEL_FLAG);
		list_CareInformation.add(mcobj1);
	}

	private void getCareObject() {
		showProgressDialog("拼命加载数据...");

		new Thread() {
			@Override
			public void run() {

				String Res = JsonNet
						.readCache("http://203.0.113.225/m/careandshare/positiona/"
								+ sharedPreferencesUtils.getValue("phone"));
				// An absent or empty cache posts nothing, so the grid keeps its current content
				// until the network result arrives.
				if (Res != null && !Res.isEmpty()) {
					handler.sendMessage(handler.obtainMessage(100, Res));
				}
				//获取网络先发送缓存数据

				boolean isAvalibleNet = PublicMethodUtils
						.isNetworkAvalible(mContext);
				if (isAvalibleNet) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", mToken);
					params.put("startNum", "0");
					// The POST sends the token with startNum 0 and endNum 150 as form fields.
					params.put("endNum", "150");

					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute(new Runnable() {
						@Override
						public void run() {

							Message message;
							// Any exception from the POST is caught and turned into message 200
							// instead of a result; the dialog is dismissed on both paths.
							try {

								String dataByPost = JsonNet.getDataByPost(
										"http://203.0.113.225/m/care/mycaressubscribenew", params,
										"utf-8", false);
								message = handler.obtainMessage(100,dataByPost);
								dismissProgressDialog();
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
								dismissProgressDialog();
							}
							handler.sendMessage(message);

						}
					});
					// shutdown lets the already submitted task run to completion and then ends the
					// executor's thread; it does not wait for the task.
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(201));
					dismissProgressDialog();
				}
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the thread that constructs the activity, so handleMessage
	 * runs on that thread's looper and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				if (data != null) {
					List<SelectedCareObjectBean> tmplist = JsonUtils
							.getAllCareObjectByBefore(data);
					if (tmplist != null) {
						list_CareInformation.clear();
						list_CareInformation = null;
						list_CareInformation = tmplist;
						// The size is taken before addCommandButtonToList runs, so the title
						// counts only real entries: three parsed beans give a title ending in (3)
						// and five grid cells.
						int icount = list_CareInformation.size();
						tv_Title.setText("地图显示"+"("+Integer.toString(icount)+")");
						
					}
					addCommandButtonToList();
					// addData gives the adapter the same list object, so later removals by
					// removeOperBean also change list_CareInformation.
					mCareObjectAdapter.addData(list_CareInformation);
					mCareObjectAdapter.notifyDataSetChanged();
				}
				break;
			case 201:
				ToastUtil.toast(CareObjectSelectedAty.this, "请检查网络");
				break;
			}
		}
	};

	private class CareObjectAdapter extends BaseAdapter {

		private List<SelectedCareObjectBean> adapterList;
		private Context context;

		public CareObjectAdapter(Context context,
				List<SelectedCareObjectBean> list) {
			this.context = context;
			this.adapterList = list;
		}

		public void addData(List<SelectedCareObjectBean> list) {
			this.adapterList = list;
		}

		@Override
		public int getCount() {
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * With three view types, the grid recycles a cell only into a position of the same type. A
		 * Plus or Mins cell is therefore never reused for a person, and the holder fields always
		 * match the layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			String genre = adapterList.get(position).getGenre();
			if (ADD_FLAG.equals(genre)) {
				return 0;
			} else if (DEL_FLAG.equals(genre)) {
				return 1;
			}
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SelectedCareObjectBean bean = adapterList.get(position);
			// A cell is inflated only when no recycled one is available; the holder is stored as
			// the view's tag so later calls skip findViewById.
			if (convertView == null) {
				// genre must be non-null here because compareTo is called on it, unlike
				// getItemViewType, which calls equals on the constant.
				if (bean.getGenre().compareTo(ADD_FLAG) == 0) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.care_object_item, null);
					holder.theimage = (ImageView) convertView
							.findViewById(R.id.img_CareObject_Head);
					holder.theimage.setImageDrawable(getResources().getDrawable(R.drawable.group_plus));
					convertView.setTag(holder);
					holder.theimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent_AddCareObject = new Intent(context,
									CareObjectAddAty.class);

							// Both command beans are removed before the list is parceled, so the
							// next screen receives only real care objects.
							// putParcelableArrayListExtra takes an ArrayList, so the cast succeeds
							// only when adapterList is one.
							removeOperBean(adapterList, ADD_FLAG);
							removeOperBean(adapterList, DEL_FLAG);
							intent_AddCareObject.putExtra(OPER_FLAG, ADD_FLAG);
							intent_AddCareObject.putParcelableArrayListExtra(
									DATA_KEY, (ArrayList<SelectedCareObjectBean>)adapterList);
							startActivity(intent_AddCareObject);
						}
					});

				} else if (bean.getGenre().compareTo(DEL_FLAG) == 0) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.care_object_item, null);
					holder.theimage = (ImageView) convertView
							.findViewById(R.id.img_CareObject_Head);
					holder.theimage.setImageDrawable(getResources().getDrawable(R.drawable.group_minus));
					convertView.setTag(holder);
					holder.theimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent_AddCareObject = new Intent(context,
									CareObjectAddAty.class);

							removeOperBean(adapterList, ADD_FLAG);
							removeOperBean(adapterList, DEL_FLAG);
							intent_AddCareObject.putExtra(OPER_FLAG, DEL_FLAG);
							intent_AddCareObject.putParcelableArrayListExtra(
									DATA_KEY, (ArrayList<SelectedCareObjectBean>)adapterList);
							startActivity(intent_AddCareObject);
						}
					});
				}

				else {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.care_object_item, null);
					holder.thename = (TextView) convertView
							.findViewById(R.id.tv_CareObject_Name);
					holder.theimage = (ImageView) convertView
							.findViewById(R.id.img_CareObject_Head);
					convertView.setTag(holder);
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Command cells keep the icon set when they were inflated; only person cells are
			// rebound with a name and portrait.
			if (bean.getGenre().compareTo(ADD_FLAG) == 0) {

			} else if (bean.getGenre().compareTo(DEL_FLAG) == 0) {

			} else {
				// The name is written only when careName is non-empty, while the portrait is
				// reloaded from the bean's portrait URL on every call.
				if (!TextUtils.isEmpty(bean.getCareName())) {
					holder.thename.setText(bean.getCareName());
				}

				holder.theimage
						.setImageBitmap(ImageUtil.getImageFromLocalSecond(
								bean.getPortraitUrl(), CareObjectSelectedAty.this,
								false));

			}

			return convertView;
		}

		private class ViewHolder {
			ImageView theimage;
			TextView thename;
		}
	}

	/**
	 * Removes only the first bean whose genre equals key, then returns. A null list does nothing,
	 * and key must be non-null because equals is called on it.
	 */
	private void removeOperBean(List<SelectedCareObjectBean> list, String key) {

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (key.equals(list.get(i).getGenre())) {
					list.remove(i);
					return;
				}
			}
		}
	}
}
