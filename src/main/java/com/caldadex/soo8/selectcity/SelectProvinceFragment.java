/*
 * Shows the province list in the left pane of SortListViewAvtivity, with a letter side bar for
 * jumping through it. The list is filled first from a cached response and then by a background
 * GET, and the handler parses each message 100 into mList. Clicks go to a listener that the host
 * registers, which can arrive before or after the ListView exists; without one, the fragment's own
 * empty click handler stays in place. The sliding callbacks are accepted but do nothing.
 */
package com.caldadex.soo8.selectcity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.AnimationSlidingLayout;
import com.caldadex.soo8.utils.CharacterParser;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PinyinComparator;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceFragment extends Fragment implements
        AnimationSlidingLayout.OnSlidingListener, AdapterView.OnItemClickListener {
    /**
     * Holds the host's listener so that onCreateView can apply it when it was set before the view
     * existed.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private View view;
    /**
     * Public because SortListViewAvtivity reads it by click position, so it has to be the same
     * list the adapter shows.
     */
    public List<ProvinceBean> mList;
    private ProvinceAdapter mProvinceAdapter;
    private SortListViewAvtivity mActivity;
    private ListView mListView;
    // 汉字转换成拼音的类
    private CharacterParser characterParser;
    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    // 字母索引栏
    private SideBar sideBar;
    private int mProCode;
    private String CarsTypeValue;
    private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getActivity());
    ProgressiveDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<ProvinceBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_province, null);
        // initData only queues messages, so the adapter that initView creates exists when the
        // messages are handled.
        initData();
        initView();
        // Runs after initView has made this fragment the listener, so a host listener registered
        // earlier takes over here.
        if (itemClickListener != null) {
            mListView.setOnItemClickListener(itemClickListener);
        }else
        {
        	mListView.setOnItemClickListener(this);
        }
        return view;
    }

    private void initData() {
    	
    	showProgressDialog(null);
		Log.i("20141127", "initData");
		String  jsonStr = null;
			jsonStr = JsonNet.readCache("http://203.0.113.10/m/other/getProvincial/"+sharedPreferencesUtils.getValue("token")+sharedPreferencesUtils.getValue("phone"));
		// The cached copy is shown first, and the network result replaces it when it arrives.
		if (jsonStr!=null&&!jsonStr.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, jsonStr));
		}
		if (PublicMethodUtils.isNetworkAvalible(getActivity())) {
			new Thread()
			{
				@Override
				public void run() {
					//子线程处理相关数据
					try {
						String uri = "http://203.0.113.10/m/other/getProvincial/"+sharedPreferencesUtils.getValue("token");
						String result = JsonNet.getDataByGet(uri,"utf-8",true);
						Log.i("20141127", result);
						Message msg = handler.obtainMessage(100,result);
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
		else {
			handler.sendMessage(handler.obtainMessage(200));
		}
        
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast ties this fragment to SortListViewAvtivity; attaching it to any other activity
        // throws ClassCastException.
        mActivity = (SortListViewAvtivity) activity;
        super.onAttach(activity);
    }

    /**
     * 初始化View
     */
    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        mListView = (ListView) view.findViewById(R.id.province_list);
        mListView.setSelector(new ColorDrawable(0));
        mProvinceAdapter = new ProvinceAdapter(getActivity(), mList);
        mListView.setAdapter(mProvinceAdapter);
        mListView.setOnItemClickListener(this);
        
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mProvinceAdapter.getPositionForSection(s.charAt(0));
				// A result of -1 leaves the scroll position unchanged.
				if(position != -1){
					mListView.setSelection(position);
				}
				
			}
		});

    }

    /**
     * 处理消息发送过来的结果
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String str = (String) msg.obj;
				if (str != null) {
					if (mList != null) {
						// Clearing also empties the adapter's list, because both refer to the same
						// object until updateListView swaps it.
						mList.clear();
					}
					// Reassigned rather than refilled, so after a good parse the host reads
					// exactly the list passed to the adapter.
					mList = JsonUtils.getProvince(str);
					if (mList != null && mList.size() > 0) {
						mProvinceAdapter.updateListView(mList);
					} else {
						ToastUtil.toast(getActivity(), "查询省份列表失败");
					}
				}
				else {
					ToastUtil.toast(getActivity(), "查询省份列表失败");
				}
				break;
			case 200:
				// A failed or offline request only closes the dialog here and shows no toast.
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

    @Override
    public void onSildingCanceled() {
    }

    @Override
    public void onSildingInStart() {
    }

    @Override
    public void onSildingInEnd() {
    }

    @Override
    public void onSildingOutStart() {
    }

    @Override
    public void onSildingOutEnd() {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // If the list already exists the listener takes effect now; otherwise onCreateView applies
        // the stored one.
        if (null != mListView) {
            mListView.setOnItemClickListener(listener);
        }
    }

    public ListView getListView() {
        // Returns null until onCreateView has run.
        return (null == mListView) ? null : mListView;
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
	}
	public void showProgressDialog(String msg) {
		// Creates the dialog on first use; an empty msg keeps its text, and errors from show are
		// ignored.
		if (dialog == null) {
			dialog = new ProgressiveDialog(getActivity());
		}
			
			try {
				if (!TextUtils.isEmpty(msg)){
					dialog.setMessage(msg);
			}
			
			dialog.show();
			} catch (Exception e) {}
	}
	
	/**
	 * Hide the progress dialog view
	 */
	public void dismissProgressDialog() {
		// Does nothing if no dialog was created, and errors from dismiss are ignored.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}}

}
