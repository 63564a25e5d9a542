/*
 * Shows a list of care objects fetched from a server and lets the user tick some of them, then
 * posts the chosen set back. onCreate reads the token from shared preferences and the mode
 * ("oper") and passed-in list from the intent, builds the views, then starts the fetch. The fetch
 * runs off the UI thread and hands its reply to handler as message 100, which swaps in the parsed
 * list. Clicks on the main list toggle a bean's selected flag and add it to or remove it from
 * list_Select_CareInformation, which feeds a horizontal portrait strip; clicks on the strip
 * unselect. The OK button serializes the selection into the static JSON string and posts it, and
 * reply 101 toasts and finishes; mode "Plus" versus any other value changes titles, button labels
 * and the seltag sent (Y or N).
 */
package com.caldadex.soo8.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.SelectedCareObjectBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地图关爱对象添加
 *
 */
public class CareObjectAddAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Root layout whose bound changes are watched to hide or show the side bar while the soft
	 * keyboard is up.
	 */
	private View activityRootView;
	private ListView lv_CareObject;
	private ImageView img_Back, img_Search, img_Add;
	private TextView tv_Title;
	private Button btn_OK;
	private CareObjectAllAdapter mCareObjectAllAdapter;
	private HorizontalListViewAdapter mCareObjectSelectAdapter;
	
	private HorizontalListView horizon_listview;
	/**
	 * Full list from the server; handler case 100 replaces the reference, so the adapter must be
	 * handed the new list through updateListView.
	 */
	private List<SelectedCareObjectBean> list_All_CareInformation = new ArrayList<SelectedCareObjectBean>();
	/**
	 * Selected beans, shared by reference with the strip adapter; it holds the same objects as the
	 * full list, so a setSelected on one is seen through the other.
	 */
	private List<SelectedCareObjectBean> list_Select_CareInformation = new ArrayList<SelectedCareObjectBean>();
	/**
	 * Parcelable list passed under "OBData"; it can be null, and here it only supplies the count
	 * shown in the title in "Plus" mode.
	 */
	private List<SelectedCareObjectBean> list_transfer_CareInformation = new ArrayList<SelectedCareObjectBean>();
	private Context mContext;
	private static SharedPreferencesUtils sharedPreferencesUtils;
	private String mToken, mOperType;
	private EditText edt_Search;
	/**
	 * True while the main list shows search results, so onItemClick indexes
	 * list_Search_Information instead of the full list.
	 */
	private boolean mIsFilter;
	private SideBar sideBar;
	/**
	 * Subset of the full list whose names contain the search text; cleared and refilled on each
	 * non-empty search and holds the same bean objects.
	 */
	private List<SelectedCareObjectBean> list_Search_Information = new ArrayList<SelectedCareObjectBean>();

	/**
	 * Pixel width of one portrait in the strip (35dp), the unit setShowResult sizes the strip by.
	 */
	private int widthPx;
	/**
	 * Static request body; postCareObjectData builds it on one thread and the executor task reads
	 * it on another.
	 */
	private static String JSON;
	
	private int screenHeight=0;
	/**
	 * Height change beyond which a layout change counts as the keyboard opening or closing; set to
	 * one third of the screen height.
	 */
	private int keyHeight=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care_object_add);

		mContext = this;
		mIsFilter = false;
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mContext);
		mToken = sharedPreferencesUtils.getValue("token");

		Intent intent = getIntent();
		list_transfer_CareInformation = intent.getParcelableArrayListExtra("OBData");
		// The intent must carry an "oper" string, since mOperType is compared with "Plus" through
		// equals with no null check.
		mOperType = intent.getExtras().getString("oper");
		initView();
		getAllCareObject();
	}
	

	/**
	 * Wires views and listeners; it must run before getAllCareObject, whose reply updates
	 * mCareObjectAllAdapter.
	 */
	private void initView() {
		TextView tvnotuse = (TextView) findViewById(R.id.tv_not_use);
		// Gives initial focus to this view rather than to the search field.
		tvnotuse.requestFocus();
		
		tv_Title = (TextView) getView(R.id.tv_pub_left_title);
		if (mOperType.equals("Plus")) {
			tv_Title.setText("地图显示");
		} else {
			tv_Title.setText("地图关爱对象");
		}
		tv_Title.setVisibility(View.VISIBLE);
		// With 3 objects passed in, the title reads "地图显示(3)"; an empty or null list keeps the
		// plain title.
		if (mOperType.equals("Plus") && list_transfer_CareInformation != null && list_transfer_CareInformation.size() > 0) {
			int icount = list_transfer_CareInformation.size();
			tv_Title.setText("地图显示(" + Integer.toString(icount) + ")");
		}
		
		img_Back = (ImageView) getView(R.id.imageView_back);
		img_Back.setOnClickListener(this);
		
		img_Search = (ImageView) getView(R.id.iv_serach);
		img_Search.setVisibility(View.GONE);
		img_Add = (ImageView) getView(R.id.add);
		img_Add.setVisibility(View.GONE);
		
		btn_OK = (Button) getView(R.id.btn_pub_right_ok);
		if (mOperType.equals("Plus")) {
			btn_OK.setBackground(getResources().getDrawable(R.drawable.shape_select_careobject));
			btn_OK.setText("确定");
		} else {
			btn_OK.setBackground(getResources().getDrawable(R.drawable.care_object_del_button));
			btn_OK.setText("删除");
		}
		btn_OK.setVisibility(View.VISIBLE);
		btn_OK.setOnClickListener(this);

		lv_CareObject = (ListView) getView(R.id.lv_careobject);
		mCareObjectAllAdapter = new CareObjectAllAdapter(mContext, list_All_CareInformation);
		lv_CareObject.setAdapter(mCareObjectAllAdapter);
		lv_CareObject.setOnItemClickListener(this);
		
		horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);   
		mCareObjectSelectAdapter = new HorizontalListViewAdapter(this, list_Select_CareInformation);   
		horizon_listview.setAdapter(mCareObjectSelectAdapter);   
		horizon_listview.setVisibility(View.GONE);
		horizon_listview.setOnItemClickListener(this);
        // Strip click: finds the same uid in the full list, unticks it, clears the search, drops
        // the bean from the strip and resizes it; nothing happens when the uid is not in the full
        // list.
        horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	SelectedCareObjectBean bean = list_Select_CareInformation.get(position);
            	SelectedCareObjectBean tmpbean = getCareObject(list_All_CareInformation, bean.getUId());
            	if (tmpbean != null) {
            		tmpbean.setSelected(false);
            		mIsFilter = false;
            		// Clearing the text fires the TextWatcher, which calls
            		// searchObjectByFilter("") and restores the full list.
            		edt_Search.setText("");
            		mCareObjectAllAdapter.updateListView(list_All_CareInformation);
            		list_Select_CareInformation.remove(bean);
            		mCareObjectSelectAdapter.updateListView(list_Select_CareInformation);
            		setShowResult();
            	}
            }
        });
		
		edt_Search = (EditText) findViewById(R.id.et_search);
		edt_Search.addTextChangedListener(new TextWatcher() {
			// Each change refilters; empty text goes down the branch that shows the full list
			// again.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					searchObjectByFilter(s.toString() + "");
				} else {
					searchObjectByFilter("");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		sideBar = (SideBar) getView(R.id.sidrbar);
		// A touched letter scrolls to the first row whose sort letter starts with it; -1 means no
		// such row, so the list stays put.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mCareObjectAllAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_CareObject.setSelection(position);
				}
			}
		});
		setSideBarAutoAdapt();
		
		widthPx = PublicMethodUtils.dip2px(this, 35);
	}
	
	/**
	 * If the root's bottom shrinks by more than keyHeight the side bar hides, and if it grows back
	 * by more it shows; e.g. screen 1920 gives keyHeight 640, and bottom going 1800 to 1000 (a
	 * drop of 800) hides it.
	 */
	private void setSideBarAutoAdapt() {
		activityRootView = findViewById(R.id.root_layout); 
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		
		activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The zero checks skip the first layout pass, where oldBottom is still 0.
					if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
						sideBar.setVisibility(View.GONE);
					} else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
						sideBar.setVisibility(View.VISIBLE);
					}
			}
		});	
	}

	/**
	 * 筛选对象
	 * 
	 * @param s
	 */
	private void searchObjectByFilter(final String s) {
		if (!TextUtils.isEmpty(s)) {
			if (mCareObjectAllAdapter != null) {
				list_Search_Information.clear();
				String requeString = s.toString();
				// 按字面文本匹配
				Pattern p = Pattern.compile(Pattern.quote(s));
				if (!TextUtils.isEmpty(requeString)) {
					for (int i = 0; i < list_All_CareInformation.size(); i++) {
						SelectedCareObjectBean info = list_All_CareInformation.get(i);
						Matcher matcher = p.matcher(info.getCareName());
						if (matcher.find()){
							list_Search_Information.add(list_All_CareInformation.get(i));
						}
					}
				}

				// From here the adapter indexes list_Search_Information, so row positions refer to
				// it until the search is cleared.
				mCareObjectAllAdapter.updateListView(list_Search_Information);
				mIsFilter = true;
			}
		} else {
			mCareObjectAllAdapter.updateListView(list_All_CareInformation);
			mIsFilter = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_pub_right_ok:
			postCareObjectData();
			break;
		default:
			break;
		}
	}

	/**
	 * 一个适配器(关爱对象)
	 *
	 */
	private class CareObjectAllAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext = null;
		private List<SelectedCareObjectBean> adapterList = null;
		/**
		 * Maps a key to a checked flag; getSelectItems returns the keys whose value is true.
		 */
		private HashMap<String, Boolean> mSelectMap = new HashMap<String, Boolean>();

		public CareObjectAllAdapter(Context context, List<SelectedCareObjectBean> list) {
			this.mContext = context;
			this.adapterList = list;
		}

		/**
		 * Keeps the given list by reference, so later changes to it appear on the next
		 * notifyDataSetChanged.
		 */
		public void updateListView(List<SelectedCareObjectBean> list) {
			this.adapterList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			SelectedCareObjectBean bean = adapterList.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_withcheckbox, null);
				
				viewHolder.thename = (TextView) convertView.findViewById(R.id.tv_item_name);
				viewHolder.theletter = (TextView) convertView.findViewById(R.id.catalog);// 首字母
				viewHolder.theimage = (ImageView) convertView.findViewById(R.id.img_item_picture);
				viewHolder.thestatus = (CheckBox) convertView.findViewById(R.id.chb_select_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的char ascii值
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.theletter.setVisibility(View.VISIBLE);
				viewHolder.theletter.setText(bean.getSortLetters());
			} else {
				viewHolder.theletter.setVisibility(View.GONE);
			}
			
			viewHolder.thename.setText(bean.getCareName());
			viewHolder.theimage.setImageBitmap(ImageUtil.getImageFromLocalSecond(bean.getPortraitUrl(), mContext, false));
			
			// Both states are set because a recycled row keeps the previous row's checkbox state.
			if (bean.getSelected()) {
				viewHolder.thestatus.setChecked(true);
			} else {
				viewHolder.thestatus.setChecked(false);
			}
			
			// In "Plus" mode objects already tagged "Y" always show checked with the item_selected
			// drawable.
			if (mOperType.equals("Plus") && bean.getSelTag().equals("Y")) {
				viewHolder.thestatus.setChecked(true);
				viewHolder.thestatus.setButtonDrawable(getResources().getDrawable(R.drawable.item_selected));
			}
			
			return convertView;
		}

		/**
		 * Collects the keys whose flag is true, in HashMap iteration order.
		 */
		public List<String> getSelectItems() {
			List<String> list = new ArrayList<String>();
			for (Iterator<Map.Entry<String, Boolean>> it = mSelectMap.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry<String, Boolean> entry = it.next();
				if (entry.getValue()) {
					list.add(entry.getKey());
				}
			}
			return list;
		}

		/**
		 * Char code of the first sort letter, e.g. "B" gives 66; the sort letters must be non-null
		 * and non-empty.
		 */
		public int getSectionForPosition(int position) {
			return adapterList.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Linear scan in list order; rows with null sort letters are skipped and -1 means no row
		 * starts with that section.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = adapterList.get(i).getSortLetters();
				if (sortStr != null) {
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * 父窗体点击事件(关爱对象)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectedCareObjectBean bean;
		//为了知道是哪个Item的CheckBox被点击了
		if (view.getId() == R.id.layout_pub_listitem) {
			if (mIsFilter) {
				bean = list_Search_Information.get(position);
			} else {
				bean = list_All_CareInformation.get(position);
			}
			
			if (mOperType.equals("Plus")) {
				// At 50, any click on the main list returns early, including on a ticked row, so
				// rows can then only be removed through the strip.
				if (list_Select_CareInformation != null && list_Select_CareInformation.size() == 50) {
					ToastUtil.toast(this, "只能选50个");
					return;
				}
				if (bean.getSelTag().equals("Y")) {
					return;
				}
			}
			
			CheckBox cb = (CheckBox) view.findViewById(R.id.chb_select_item);
			cb.setChecked(!cb.isChecked());
			// The flag is stored on the bean object itself, and search results hold the same
			// objects as the full list, so the full list sees it either way.
			if (mIsFilter) {
				bean.setSelected(cb.isChecked());
			} else {
				bean.setSelected(cb.isChecked());
				
				SelectedCareObjectBean tmpbean = getCareObject(list_All_CareInformation, bean.getUId());
				tmpbean.setSelected(cb.isChecked());
			}

			updateToSelected(bean);
		}
	}

	/**
	 * Toggles membership by uid: a bean already in the strip is removed, otherwise it is added
	 * only if it is now selected; ticking A then unticking A leaves the strip empty.
	 */
	private void updateToSelected(SelectedCareObjectBean bean) {
		if (bean != null) {
			SelectedCareObjectBean carebean = getCareObject(list_Select_CareInformation, bean.getUId());
			if (carebean != null) {
				list_Select_CareInformation.remove(carebean);
			} else {
				if (bean.getSelected()) {
					list_Select_CareInformation.add(bean);
				}
			}

			// The strip adapter holds this same list, so a notify is enough to redraw it.
			mCareObjectSelectAdapter.notifyDataSetChanged();
			setShowResult();
		}
	}
	
	/**
	 * Strip width is widthPx * count + 20, capped at screen width minus 200; with widthPx 105 and
	 * a 1080 screen, 4 items give 440 and 10 give 1070, capped to 880.
	 */
	private void setShowResult() {
		int icount = list_Select_CareInformation.size();
		int currentWidth = widthPx * icount + 20;
		int screenWidth = PublicMethodUtils.getScreenWidth(CareObjectAddAty.this);

		if ((screenWidth - 200) < currentWidth) {
			currentWidth = screenWidth - 200;
		}
		horizon_listview.setLayoutParams(new RelativeLayout.LayoutParams(currentWidth, RelativeLayout.LayoutParams.FILL_PARENT));

		// The button shows the count, e.g. "确定(3)", and the strip hides when nothing is selected.
		if (icount == 0) {
			if (mOperType.equals("Plus")) {
				btn_OK.setText("确定");
			} else {
				btn_OK.setText("删除");
			}

			horizon_listview.setVisibility(View.GONE);
		} else {
			if (mOperType.equals("Plus")) {
				btn_OK.setText("确定(" + Integer.toString(icount) + ")");
			} else {
				btn_OK.setText("删除(" + Integer.toString(icount) + ")");
			}

			horizon_listview.setVisibility(View.VISIBLE);;
		}
	}

	/**
	 * 一个内部类
	 *
	 */
	private class ViewHolder {
		ImageView theimage;
		TextView theletter;
		TextView thename;
		CheckBox thestatus;
	}

	/**
	 * 一个适配器(已选择)
	 *
	 */
	private class HorizontalListViewAdapter extends BaseAdapter {   
		private Context mContext;   
		private List<SelectedCareObjectBean> adapterList;   
		private LayoutInflater mInflater;   
		public HorizontalListViewAdapter(Context context, List<SelectedCareObjectBean>  list){   
			mContext = context;   
			adapterList = list;   
			mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}

		public void updateListView(List<SelectedCareObjectBean> list) {
			this.adapterList = list;
			notifyDataSetChanged();
		}
		
		@Override  
		public int getCount() {   
			return adapterList != null ? adapterList.size() : 0;   
		}
		
		@Override  
		public Object getItem(int position) {   
			return position;   
		}

		@Override  
		public long getItemId(int position) {  
			return position;   
		}   

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {   
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
				holder.mImage=(ImageView)convertView.findViewById(R.id.img_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.mImage.setImageBitmap(ImageUtil.getImageFromLocalSecond(adapterList.get(position).getPortraitUrl(), mContext, false));
			return convertView;   
		}   

		private  class ViewHolder{
			private ImageView mImage;

		}

	}

	/**
	 * Holds one care object's fields as strings, with plain getters and setters.
	 */
	private class JosonCareObject {

		private String uId;
		private String careName;
		private String portraitUrl;
		private String creationTime;
		private String deviceId;
		private String genre;
		private String id;
		private String selTag;

		public String getUId() {
			return uId;
		}

		public void setUId(String uid) {
			this.uId = uid;
		}

		public String getCareName() {
			return careName;
		}

		public void setCareName(String carename) {
			this.careName = carename;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraiturl) {
			this.portraitUrl = portraiturl;
		}

		public String getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(String creationtime) {
			this.creationTime = creationtime;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceid) {
			this.deviceId = deviceid;
		}

		public String getGenre() {
			return genre;
		}

		public void setGenre(String genre) {
			this.genre = genre;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSelTag() {
			return selTag;
		}

		public void setSelTag(String seltag) {
			this.selTag = seltag;
		}
	}

	/****************************************** 联网请求数据 ************************************************/
	/**
	 * 获取所有关爱对象
	 */
	private void getAllCareObject() {
		showProgressDialog("拼命加载数据...");
		// post请求
		new Thread() {
			@Override
			public void run() {
				if (PublicMethodUtils.isNetworkAvalible(mContext)) {
					final Map<String, String> params = new HashMap<String, String>();
					// 下面通过线程池方式
					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute(new Runnable() {
						@Override
						public void run() {
							Message message;
							try {
								String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/careandshare/positiona/" + mToken, params, "utf-8", true, conn);
								message = handler.obtainMessage(100, dataByPost);
								dismissProgressDialog();
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
								dismissProgressDialog();
							}
							// 用sendMessage的方式来传递具体更改信息
							handler.sendMessage(message);
						}
					});
					// shutdown lets the queued task finish and then ends the executor's thread.
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(201));
					dismissProgressDialog();
				}
			}

		}.start();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views, while worker threads only send messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 所有关爱对象
			case 100:
				String json = (String) msg.obj;
				if (json != null) {
					List<SelectedCareObjectBean> tmplist = JsonUtils.getAllCareObject(json);
					if (tmplist != null) {
						list_All_CareInformation.clear();
						list_All_CareInformation = null;
						list_All_CareInformation = tmplist;
						// The adapter must be pointed at the new list because the old reference
						// was dropped just above.
						mCareObjectAllAdapter.updateListView(list_All_CareInformation);
					}
				}
				break;
			// 保存关爱对象
			case 101:
				String result = (String) msg.obj;
				if (result != null) {
					// The parsed result "OK" means success: it sets MyActivityManager.mIsSelMarker
					// and finishes both this screen and CareObjectSelectedAty.instance.
					result = JsonUtils.updateCareObjectSet(result);
					if (result.equals("OK")) {
						ToastUtil.toast(CareObjectAddAty.this, "保存成功");
						MyActivityManager.mIsSelMarker=true;
						finish();
						
						CareObjectSelectedAty.instance.finish();
					} else {
						ToastUtil.toast(CareObjectAddAty.this, "保存失败");
					}
				} else {
					ToastUtil.toast(CareObjectAddAty.this, "保存失败");
				}
				break;
			case 201:
				ToastUtil.toast(CareObjectAddAty.this, "请检查网络");
				break;
			}
		}
	};

	/**
	 * 转义JSON字符串中的反斜杠和双引号
	 */
	private static String jsonEscape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * 保存关爱对象
	 */
	private void postCareObjectData() {
		if (list_Select_CareInformation.size() == 0) {
			ToastUtil.toast(getApplicationContext(), "请选择关爱对象");
			return;
		} else {
			showProgressDialog("正在保存您的选项...");
			
			// 开启线程执行网络请求
			new Thread() {
				@Override
				public void run() {
					if (PublicMethodUtils.isNetworkAvalible(CareObjectAddAty.this)) {
						try {					
							int size = list_Select_CareInformation.size();
							
							// Body shape: {"id": token, "lcas": [ {uid, careName, portraitUrl,
							// creationtime, deviceid, genre, id, seltag}, ... ]}.
							JSON = "{   \"id\" : \"" + mToken + "\",";
							JSON += "\"lcas\":[";
							for (int i = 0; i < size; i++) {
								final Map<String, String> params = new HashMap<String, String>();
								SelectedCareObjectBean bean = list_Select_CareInformation.get(i);
								String strflag;
								
								// Every entry gets the same seltag: "Y" in "Plus" mode, "N"
								// otherwise.
								if (mOperType.equals("Plus")) {
									strflag = "Y";
								} else {
									strflag = "N";
								}
								
								String tmpstr = "";
								// A comma goes before each entry after the first, so the array
								// stays valid JSON.
								if (i > 0) {
									tmpstr = ",";
								}
								JSON += tmpstr + "{   \"uid\" : \""
										+ jsonEscape(bean.getUId()) + "\",";
								JSON += "   \"careName\" : \""
										+ jsonEscape(bean.getCareName()) + "\",";
								JSON += "   \"portraitUrl\" : \""
										+ bean.getPortraitUrl().replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/") + "\",";
								JSON += "   \"creationtime\" : \""
										+ jsonEscape(bean.getCreationTime()) + "\",";
								JSON += "   \"deviceid\" : \""
										+ jsonEscape(bean.getDeviceId()) + "\",";
								JSON += "   \"genre\" : \""
										+ jsonEscape(bean.getGenre()) + "\",";
								JSON += "   \"id\" : \"" 
										+ jsonEscape(bean.getId()) + "\",";
								JSON += "   \"seltag\" : \"" 
										+ strflag
										+ "\"}";
							}
							JSON += "]}";
						} catch (Exception e) {
						}

						// 下面通过线程池方式
						ExecutorService exec = Executors.newSingleThreadExecutor();
						exec.execute(new Runnable() {
							@Override
							public void run() {
								try {
									// The reply text goes to handler as message 101; on an
									// exception only the progress dialog is closed.
									String dataByPost = JsonNet.getDataByPostCareObject("http://203.0.113.10/m/careandshare/positionado",
											JSON, "utf-8", false);
									Log.d("dataadd", dataByPost + "--");
									dismissProgressDialog();
									handler.sendMessage(handler.obtainMessage(101, dataByPost));
								} catch (Exception e) {
									e.printStackTrace();
									dismissProgressDialog();
								}
							}
						});
						exec.shutdown();
					} else {
						dismissProgressDialog();
						handler.sendMessage(handler.obtainMessage(201));
					}
				}
			}.start();
			
		}
	}
	
	/**
	 * Linear scan returning the first bean whose uid equals key, or null; each bean in the list
	 * needs a non-null uid.
	 */
	private SelectedCareObjectBean getCareObject(List<SelectedCareObjectBean> list,
			String key) {
		SelectedCareObjectBean carebean = null;
		for (int i=0;i<list.size();i++) {
			if (list.get(i).getUId().equals(key)) {
				carebean = list.get(i);
				break;
			}
		}
		
		return carebean;
	}
}
