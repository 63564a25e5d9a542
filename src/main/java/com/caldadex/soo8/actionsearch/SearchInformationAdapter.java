/*
 * Binds a list of search results to rows with an avatar, a nickname in which the search query is
 * highlighted, and one action button whose label and clickability come from each entry's friend
 * and share status. getView fills each row from the entry at its position, then addListener wires
 * the button. A tap updates the entry's status at once, then runs the network request on a worker
 * thread. That thread posts its result as a coded Message to the handler, which shows a toast and,
 * for share requests, dismisses the progress dialog.
 */
package com.caldadex.soo8.actionsearch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.R;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the adapter's list, so later edits to an entry's status are seen by the next getView for
 * that position.
 */
public class SearchInformationAdapter extends BaseAdapter {
	/**
	 * Scratch result of SetTextColor, which getView reads straight after calling it; it is only
	 * valid for the row being bound.
	 */
	private SpannableString colortext;

	private Context context;
	private SharedPreferencesUtils sharedPreferencesUtils;;

	private List<SearchInformation> list;
	private String requeString;
	private ListView listView_search;
	private String tag_type;

	/**
	 * Fixed friend ids; getView labels rows with these ids as already added, whatever their status
	 * fields say.
	 */
	private static final String sou8Team = "1524b4adcfc04667b33e133df05fd4c1";
	private static final String sou8ShuaiShuai = "7c1a5d2a266747a28d82cf23d2c386ab";
	private static final String sou8MeiMei = "cc02fddb157f4f4087356ce4d7d83dfd";

	public SearchInformationAdapter(Context context,
			List<SearchInformation> list, ListView searchList, String type,
			String requeString) {
		// the context field is not assigned yet at this point
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this.context);
		this.context = context;
		this.list = list;
		this.requeString = requeString;
		this.listView_search = searchList;
		this.tag_type = type;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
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
	 * Only acts when a list is already held, and it clears the old list before switching to the
	 * new one, so a caller passing the same list object gets it emptied.
	 */
	public void setData(List<SearchInformation> list) {
		if (this.list != null) {
			this.list.clear();
			this.list = list;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.searchitem, null);
			vh.layout_search = (RelativeLayout) convertView
					.findViewById(R.id.layout_search);
			vh.header_image = (ImageView) convertView
					.findViewById(R.id.header_image);

			vh.header_image = (ImageView) convertView
					.findViewById(R.id.header_image);
			vh.ll_nickname = (LinearLayout) convertView
					.findViewById(R.id.ll_nickname);
			vh.textView_phone = (TextView) convertView
					.findViewById(R.id.textView_phone);
			vh.textView_phone2 = (TextView) convertView
					.findViewById(R.id.textView_phone2);
			vh.textView_addOr = (Button) convertView
					.findViewById(R.id.textView_addOr);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind because a recycled row may now show a different
		// position.
		vh.layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFriendInformation.startActivity(context, list.get(position)
						.getFid(), null, list.get(position).getIsfriend());
			}
		});
		ImageLoader.getInstance()
				.displayImage(list.get(position).getPortrait(),
						vh.header_image,
						MyActivityManager.getInstance().getDefaultDisplayOptions());

		// 有昵称时高亮显示昵称
		String nickname = list.get(position).getNickname();
		// With a nickname, the highlighted nickname goes into textView_phone and ll_nickname is
		// hidden; without one, the text is blanked and ll_nickname shown.
		if (nickname != null && !nickname.equals("") && !nickname.equals("")) {
			SetTextColor(nickname);
			vh.ll_nickname.setVisibility(View.GONE);

			vh.textView_phone.setText(colortext);
		} else {
			vh.ll_nickname.setVisibility(View.VISIBLE);
			vh.textView_phone.setText("");
		}
		// Status "0" and "3" both offer adding. For "1", the share status picks the label: "0"
		// offers a location request and "2" shows it pending. An isfriend value outside 0–3 leaves
		// the recycled button's old label.
		if (list.get(position).getIsfriend().equals("0")) {
			vh.textView_addOr.setText("加好友");
			vh.textView_addOr.setClickable(true);
		} else if (list.get(position).getIsfriend().equals("1")) {
			vh.textView_addOr.setText("已添加");
			String isshareS = list.get(position).getIsshare();
			if ("0".equals(isshareS)) {
				vh.textView_addOr.setText("请求位置");
				vh.textView_addOr.setClickable(true);
			} else if ("2".equals(isshareS)) {
				vh.textView_addOr.setText("等待同意");
				vh.textView_addOr.setClickable(false);
			} else {
				vh.textView_addOr.setClickable(false);
				
			}
		} else if (list.get(position).getIsfriend().equals("2")) {
			vh.textView_addOr.setText("等待同意");
			vh.textView_addOr.setClickable(false);
		} else if (list.get(position).getIsfriend().equals("3")) {
			vh.textView_addOr.setText("加好友");
			vh.textView_addOr.setClickable(true);
		}

		SearchInformation information = list.get(position);

		// 给索八队，索八帅帅，策划妹妹
		if (sou8Team.equals(information.getFid())
				|| sou8ShuaiShuai.equals(information.getFid())
				|| sou8MeiMei.equals(information.getFid())) {

			vh.textView_addOr.setText("已添加");
			vh.textView_addOr.setClickable(false);
		}
		// Runs last so the click handler reads the entry's current status rather than the label
		// set here.
		addListener(convertView, position);

		return convertView;
	}

	// 关键字高亮显示
	private void SetTextColor(String resultString) {
		// Marks every literal occurrence of the query. For example, nickname "abcab" with query
		// "ab" gets spans at [0,2) and [3,5). Pattern.quote keeps characters like "." or "*" in
		// the query from acting as regex syntax.
		colortext = new SpannableString(resultString);
		Pattern p = Pattern.compile(Pattern.quote(requeString));
		Matcher m = p.matcher(colortext);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			colortext.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.f_search_friend)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * worker-thread results are handled there. Code 100 is an add result, 106 a share-request
	 * result, and 200 and 201 their failures. Only 106 and 201 dismiss the dialog, matching the
	 * share path that showed it, and both cast context to BaseActivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String obj = null;
			switch (msg.what) {
			case 100:// 加入好友
				obj = (String) msg.obj;
				HashMap<String, String> map = JsonUtils.getSMS(obj);
				String staus = map.get("status");
				if (staus.equals("OK")) {
				}
				break;
			case 106:// 请求位置
				((BaseActivity) context).dismissProgressDialog();
				obj = (String) msg.obj;
				if (obj != null) {
					String str_seek = JsonUtils.getQuickShare(obj);
					if (str_seek != null && str_seek.contains("OK")) {
						ToastUtil.toast(context, "请求已发出");
					} else {
						ToastUtil.toast(context, "" + str_seek);
					}
				}
				break;

			case 200:
				Log.i("error200", "SearchInformationAdapter");
				ToastUtil.toast(context, "请检查网络");
				break;

			case 201:
				((BaseActivity) context).dismissProgressDialog();
				ToastUtil.toast(context, "请检查网络");
				break;

			default:
				break;
			}
		};
	};

	class ViewHolder {
		RelativeLayout layout_search;
		ImageView header_image;
		LinearLayout ll_nickname;
		TextView textView_phone, textView_phone2;
		Button textView_addOr;

	}

	// 加好友或者接受请求的监听
	public void addListener(final View convertView, final int position) {
		// 根据加好友的状态值设置按钮文字
		// 0,你没加对方|1,你加了对方|2,对方没加你,等待同意|3,对方加了你
		final Button add_button = (Button) convertView
				.findViewById(R.id.textView_addOr);

		// Uses the status codes listed above; the entry is updated before the request is sent.
		add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止多次请求
				String isfriend = list.get(position).getIsfriend();
				// Setting isfriend to "2" before the request means a second tap matches neither
				// branch, so no duplicate add is sent.
				if (isfriend.equals("0") || isfriend.equals("3")) {
					add_button.setText("等待同意");
					list.get(position).setIsfriend("2");
					Map<String, String> map = new HashMap<String, String>();
					map.put("token",sharedPreferencesUtils.getValue("token"));
					map.put("fid", list.get(position).getFid());

					// The map is built on the UI thread and only read by the worker. Any
					// exception, including a failed post, becomes message 200.
					new Thread() {
						public void run() {
							Message message;
							try {
								String obj = JsonNet
										.getDataByPost("http://203.0.113.10/m/friends/add",
												map, "utf-8", false);
								Log.i("dataByPost添加--->>>", obj);
								message = handler.obtainMessage(100, obj);

							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
							}

							handler.sendMessage(message);
						}
					}.start();
				} else if (isfriend.equals("1")) {

					String isshareS = list.get(position).getIsshare();
					// Only a share status of "0" sends a request. Setting it to "2" first blocks
					// repeat taps the same way the add path does, and a progress dialog stays up
					// until message 106 or 201 arrives.
					if ("0".equals(isshareS)) {
						add_button.setText("等待同意");
						list.get(position).setIsshare("2");

						((BaseActivity) context)
						.showProgressDialog(null);
						new Thread() {
							public void run() {
								Message message;
								try {

									// The token and friend id are appended as path segments of a
									// GET request rather than sent as form fields.
									String str_seek = JsonNet
											.getDataByGet(
													"http://203.0.113.10/m/share/requestShareMobile/"
															+ sharedPreferencesUtils
																	.getValue("token")
															+ "/"
															+ list.get(
																	position)
																	.getFid(),
													"utf-8", false);
									Log.d("dataByPost请求分享-->>>", str_seek);
									message = handler.obtainMessage(106,
											str_seek);
								} catch (Exception e) {
									e.printStackTrace();
									message = handler.obtainMessage(201);
								}
								handler.sendMessage(message);

							};
						}.start();
					}
				}
				// Rebinds all rows so labels and clickability are recomputed from the updated
				// entry; it runs for every tap, including ones that send nothing.
				notifyDataSetChanged();

			}

		});
	}

}
