/*
 * Backs the contact list with sort-letter sections, live search and per-row lookups against a
 * friends web service. Rows arrive already sorted by sort letter, and getView shows a letter
 * header only on the first row of each letter, which it finds through the SectionIndexer methods.
 * Tapping a row fetches that number's friend flag on a background thread, and the main-thread
 * handler then opens a friend detail screen or an invitation screen depending on the flag.
 * addListener sends invite or add-friend requests the same way. PersonFilter keeps the full list
 * and swaps the adapter's list for the matching subset, switching between the list and the
 * empty-result view.
 */
package com.caldadex.soo8.actionplus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.myinformation.InvitePhoneFriend;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AddPhoneFriendAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	private Context mContext;
	private SharedPreferencesUtils sharedPreferencesUtils=SharedPreferencesUtils.getInstance(mContext);
	/**
	 * The list currently shown; PersonFilter replaces it with filtered results, while the filter's
	 * own reference keeps the full list.
	 */
	private List<AddPhoneFriendInfomation> list;
	private ListView mListView=null;
	private TextView textView_null;
	/**
	 * Position of the last tapped row; the request thread writes it and message 301 reads it to
	 * fill the invitation screen.
	 */
	private int positionClick;
    
    public AddPhoneFriendAdapter(Context context, List<AddPhoneFriendInfomation> list,ListView mListView,TextView textView_null){
		this.mContext=context;
		this.list=list;
		this.mListView=mListView;
		this.textView_null=textView_null;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
	    return false;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; the entries are read from list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addphonefrienditem, null);
			vh.title = (TextView)convertView.findViewById(R.id.textView_displayName);
			vh.text = (Button)convertView.findViewById(R.id.textView_status);
			vh.tvLetter = (TextView)convertView.findViewById(R.id.catalog);
			vh.nikeName=(TextView)convertView.findViewById(R.id.textView_nikeName);
			vh.avatar=(ImageView)convertView.findViewById(R.id.iv_avatar);
            vh.rl_phoneitem=(RelativeLayout)convertView.findViewById(R.id.rl_phoneitem);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The section is the char code of the row's sort letter. For rows lettered A, A, B, row 2
		// has section 66, whose first row is row 2, so it gets a header; row 1 maps to the first A
		// row, row 0, so its header is hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			vh.tvLetter.setVisibility(View.VISIBLE);
			vh.tvLetter.setText(list.get(position).getSortLetters());
		} else {
			vh.tvLetter.setVisibility(View.GONE);
		}
		// 设置显示标题
		vh.title.setText(list.get(position).getNickname());
		// A new listener is attached on every bind, so a recycled view targets the position it now
		// shows.
		vh.rl_phoneitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Thread() {
					public void run() {
						try {
							// Set before the request so that message 301 knows which row's name
							// and phone to pass on; a second tap before the reply arrives
							// overwrites it.
							positionClick=position;
							// The network call runs off the main thread. The response string goes
							// to the handler as message 301, and any exception becomes message
							// 200.
							String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/friends/getFlagByPhone/"+sharedPreferencesUtils.getValue("token")+"/"+list.get(position).getPhone(), "utf-8", false);
							Log.d("dataByPost获取手机联系人状态-->>>", dataByPost);
							Message message = handler.obtainMessage(301, dataByPost);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							Message message = handler.obtainMessage(200);
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		return convertView;
	}

	/**
	 * Constructed while the activity's main-thread handler builds this adapter, so it handles its
	 * messages on the main thread, where it can start activities and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					String data2 = (String) msg.obj;
					HashMap<String, String> map2 = JsonUtils.getSMS(data2);
					if (map2.get("status").equals("OK")) {
					} else {
					}
					break;
				case 100:
					String data1 = (String) msg.obj;
					HashMap<String, String> map1 = JsonUtils.getSMS(data1);
					if (map1.get("status").equals("OK")) {
					} else {
					}
					break;
				case 200:
					ToastUtil.toast(mContext, "请检查网络");
					break;
				case 301:
					String data = (String) msg.obj;
					HashMap<String, String> map = JsonUtils.getSMS(data);
					// A reply whose status is not OK leaves the screen unchanged.
					if (map.get("status").equals("OK")) {
						String message = map.get("message");
						try {
							// The message field is itself a JSON string carrying flag and fid.
							// optString returns an empty string for a missing key, so an absent or
							// unknown flag opens nothing.
							JSONObject jsonObject=new JSONObject(message);
							String status=jsonObject.optString("flag");
							String fid=jsonObject.optString("fid");
							// The fourth argument to MyFriendInformation.startActivity separates
							// the cases: null for flag 2, "0" for flag 1 and "2" for flag 3, while
							// flag 0 opens the invitation screen instead.
							if("2".equals(status)){//同意
								MyFriendInformation.startActivity(mContext,fid,null,null);
							}
							else if("1".equals(status)){//对方删除
								MyFriendInformation.startActivity(mContext,fid,null,"0");
							}
							else if("0".equals(status)){//邀请
								Intent intent_myfriendinformation=new Intent(mContext,InvitePhoneFriend.class);
								intent_myfriendinformation.putExtra("nickName",list.get(positionClick).getNickname());
								intent_myfriendinformation.putExtra("phone",list.get(positionClick).getPhone());
								mContext.startActivity(intent_myfriendinformation);
							}
							else if("3".equals(status)){//已邀请
								MyFriendInformation.startActivity(mContext,fid,null,"2");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
					}
					break;
			}
		}
	};

	public void addListener(final View convertView, final int position) {
		((Button) convertView.findViewById(R.id.textView_status)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flag "0" sends an invitation by cid, flags "2" and "3" do nothing, and any other
                // flag sends an add-friend request by fid. The button text and the local flag
                // change at once, before the server replies.
                if (list.get(position).getFlag().equals("0")) {
                    ((Button) convertView.findViewById(R.id.textView_status)).setText("已邀请");
                    list.get(position).setFlag("3");
                    new Thread() {
                        public void run() {
                            try {
                                String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/friends/invitation/"+sharedPreferencesUtils.getValue("token")+"/"+list.get(position).getCid(), "utf-8", false);
                                Log.i("dataByPost邀请--->>>", dataByPost);
                                Message message = handler.obtainMessage(101, dataByPost);
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = handler.obtainMessage(200);
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                } else if (list.get(position).getFlag().equals("2")|| list.get(position).getFlag().equals("3")) {
                } else {
                    ((Button) convertView.findViewById(R.id.textView_status)).setText("等待同意");
                    list.get(position).setFlag("2");
                    // The parameters are built on the calling thread and captured by the request
                    // thread, which needs the variable to be final.
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("token", sharedPreferencesUtils.getValue("token"));
                    params.put("fid", list.get(position).getFid());
                    Log.d("data---params", "fid=" + params.get("fid"));
                    new Thread() {
                        public void run() {
                            try {
                                String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/friends/add", params, "utf-8", false);
                                Log.i("dataByPost添加--->>>", dataByPost);
                                Message message = handler.obtainMessage(100, dataByPost);
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = handler.obtainMessage(200);
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                }
                // Redraws the rows after the local flag change.
                notifyDataSetChanged();
            }
        });
	}

	static class ViewHolder {
		TextView title;
		Button text;
		ImageView avatar;
		TextView nikeName;
		TextView tvLetter;
		RelativeLayout rl_phoneitem;
    }
	
	/**
	 * Created once; it keeps the list it was first given.
	 */
	private PersonFilter filter;  //自定义过滤器

	@Override
    public Filter getFilter() {
        if(filter == null){
            // Only this filter ever replaces list, so when it is first created, list is still the
            // full list handed to the constructor; later calls return the same filter.
            filter = new PersonFilter(list);
        }
        return filter;
    }

	@Override
	public int getPositionForSection(int section) {
		// Scans linearly for the first row whose sort letter starts with section, which is
		// compared as a char code; returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char of the sort letter as its code, for example 66 for "B", which is
		// the form getPositionForSection compares against.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * For example, " bob" gives "B" and "7up" gives "#"; the string needs at least one non-space
	 * character.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	
	private class PersonFilter extends Filter {
		private List<AddPhoneFriendInfomation> original;  //存放原数据
		public PersonFilter(List<AddPhoneFriendInfomation> list){
	        original = list;
	    }
		/**
		 * Runs on the Filter's worker thread; an empty or null query returns the original list
		 * unchanged.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint == null || constraint.length() == 0) {// 避免空指针
				results.values = original;
				results.count = original.size();
			} else {
				List<AddPhoneFriendInfomation> mList = new ArrayList<AddPhoneFriendInfomation>();// 存放过滤后的数据
				// Keyword and fields are both uppercased, so matching ignores case. A nickname
				// matches anywhere in it, a phone number only by prefix: "13" matches 13812345678,
				// and "li" matches the nickname "Ali".
				String keyword = constraint.toString().toUpperCase(); // 记录关键字时大写
				for (AddPhoneFriendInfomation p : original) {
					if(p.getNickname().toUpperCase().startsWith(keyword)||p.getPhone().toUpperCase().startsWith(keyword)||p.getNickname().toUpperCase().contains(keyword)){   //判断关键字是否在昵称或号码中
						mList.add(p);   // 符合要求的添加到列表中
					}
				}
				results.values = mList;
				results.count = mList.size();
			}
			return results;
		}
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread; the adapter's list now points at the result, and original
			// stays intact for the next query.
			list=(List<AddPhoneFriendInfomation>)results.values;   //更新数据 
			// No matches hides the list and shows textView_null; otherwise the list is shown again
			// and redrawn.
			if(list==null||list.size()==0){
				mListView.setVisibility(View.GONE);
				textView_null.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				textView_null.setVisibility(View.GONE);
				notifyDataSetChanged();  // 通知数据发生了改变
			}
		}
	}
}
