/*
 * Shows search results in list rows, highlights each occurrence of the query in the shown name,
 * and picks each row's action-button label from the item's share, friend, care and state fields.
 * Tapping a row opens a detail or location screen, chosen from those same fields. Tapping the
 * button reads its current label and then sends an add-friend POST, sends a share-request GET, or
 * opens a location screen. Requests run on new threads and post their result to a Handler, which
 * closes the progress dialog and shows a toast. The context and dialog are static, so every
 * adapter instance shares them.
 */
package com.caldadex.soo8.actionsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.myinformation.MyCareInformation;
import com.caldadex.soo8.myinformation.MyCareInformationPerson;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.DiaLogUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SouAddFriendLocationAdapter extends BaseAdapter {
	// 上下文
	private static Context context;
	// 搜索到的朋友 list
	private List<SouAddFriendLocationInformation> list;
	private SharedPreferencesUtils sharedPreferencesUtils; // 保存登录信息
	// 转圈
	static ProgressiveDialog dialog;
	/**
	 * Scratch output of SetTextColor, rebuilt on each call and read right after it in getView;
	 * colortext2 plays the same role for SetTextColor2.
	 */
	private SpannableString colortext;
	private SpannableString colortext2;
	/**
	 * Created during field initialisation, so its messages are handled on the Looper of the thread
	 * that builds the adapter, not on the request threads.
	 */
	private MyHandler handler = new MyHandler();
	// 输入的查询条件
	private String requeString;

	public SouAddFriendLocationAdapter(Context context,
			List<SouAddFriendLocationInformation> list, ListView listView_search,
			TextView textView_search, ImageView iv_hint, String queryString) {
		// 使用此前保存的静态上下文
		sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(SouAddFriendLocationAdapter.context);
		// This assignment replaces the context for every adapter instance and for the static
		// dismissProgressDialog.
		SouAddFriendLocationAdapter.context = context;
		this.list = list;
		requeString = queryString;
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null or empty, so getView is never asked for a row in that
		// case.
		int size = 0;
		if (list == null || list.size() <= 0) {
		} else {
			size = list.size();
		}
		return size;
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
	 * Keeps the views found when a row is inflated; stored as the row's tag and read back when
	 * ListView recycles the row.
	 */
	class ViewHolder {
		LinearLayout ll_search;
		RelativeLayout layout_search;
		ImageView header_image;
		LinearLayout ll_nickname;
		TextView textView_phone;
		TextView textView_phone2;
		Button textView_addOr;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(SouAddFriendLocationAdapter.context)
					.inflate(R.layout.searchitem, null);
			holder.ll_search = (LinearLayout) convertView
					.findViewById(R.id.ll_search);
			holder.layout_search = (RelativeLayout) convertView
					.findViewById(R.id.layout_search);
			holder.header_image = (ImageView) convertView
					.findViewById(R.id.header_image);
			holder.ll_nickname = (LinearLayout) convertView
					.findViewById(R.id.ll_nickname);
			holder.textView_phone = (TextView) convertView
					.findViewById(R.id.textView_phone);
			holder.textView_phone2 = (TextView) convertView
					.findViewById(R.id.textView_phone2);
			holder.textView_addOr = (Button) convertView
					.findViewById(R.id.textView_addOr);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind so that it captures the row's current position,
		// not the position the recycled view first had.
		holder.ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Appending "" turns a null field into the text "null", so here a missing friend
				// id does not count as empty, while the button logic below reads the raw values.
				String iShare = list.get(position).getIsshare() + "";
				String ifriend = list.get(position).getFriendid() + "";
				String genre = list.get(position).getGenre() + "";
				boolean genre_b = false;
				if (genre != null
						&& (genre.equals("CAR") || genre.equals("PERSON") || genre
								.equals("MATERIAL"))) {
					genre_b = true;
				}

				// && binds tighter than ||, so this branch runs when isshare is "1", or when the
				// friend id is empty and iscare is "false". Example: isshare "0", friendid "",
				// iscare "false" enters; isshare "0", friendid "7" does not.
				if ((iShare != null && iShare.equals("1"))
						|| TextUtils.isEmpty(ifriend)
						&& "false".equals(list.get(position).getIscare())) {
					// Only when the query equals this fixed marker is the item flagged as cared
					// before a screen opens.
					if (requeString.equals("qphwiogfiowgfuwg"))// 首页
						list.get(position).setIscare("true");
					// CAR opens MyCareInformation. MATERIAL, and PERSON with iscare "true", open
					// MyCareInformationPerson with the same extras. Any other genre goes to
					// MyFriendInformation with the fid, friend id and isfriend.
					if (list.get(position).getGenre().equals("CAR")) {
						Intent intent = new Intent(
								SouAddFriendLocationAdapter.context,
								MyCareInformation.class);
						intent.putExtra("careName", list.get(position)
								.getCareName());
						intent.putExtra("portraitUrl", list.get(position)
								.getPortraitUrl());
						intent.putExtra("licensePlateNumber", list
								.get(position).getLicensePlateNumber());
						intent.putExtra("flagClick", false);
						intent.putExtra("cid", list.get(position).getCid());
						intent.putExtra("token", sharedPreferencesUtils
								.getData("token", ""));
						intent.putExtra("sid", "");
						intent.putExtra("note", list.get(position).getNote());
						SouAddFriendLocationAdapter.context.startActivity(intent);
					} else if (list.get(position).getGenre().equals("MATERIAL")) {
						Intent intent = new Intent(
								SouAddFriendLocationAdapter.context,
								MyCareInformationPerson.class);
						intent.putExtra("careName", list.get(position)
								.getCareName());
						intent.putExtra("portraitUrl", list.get(position)
								.getPortraitUrl());
						intent.putExtra("licensePlateNumber", list
								.get(position).getLicensePlateNumber());
						intent.putExtra("flagClick", false);
						intent.putExtra("cid", list.get(position).getCid());
						intent.putExtra("token", sharedPreferencesUtils
								.getData("token", ""));
						intent.putExtra("sid", "");
						intent.putExtra("note", list.get(position).getNote());
						SouAddFriendLocationAdapter.context.startActivity(intent);
					} else if (list.get(position).getGenre().equals("PERSON")
							&& "true".equals(list.get(position).getIscare())) {// 关注人
						Intent intent = new Intent(
								SouAddFriendLocationAdapter.context,
								MyCareInformationPerson.class);
						intent.putExtra("careName", list.get(position)
								.getCareName());
						intent.putExtra("portraitUrl", list.get(position)
								.getPortraitUrl());
						intent.putExtra("licensePlateNumber", list
								.get(position).getLicensePlateNumber());
						intent.putExtra("flagClick", false);
						intent.putExtra("cid", list.get(position).getCid());
						intent.putExtra("token", sharedPreferencesUtils
								.getData("token", ""));
						intent.putExtra("sid", "");
						intent.putExtra("note", list.get(position).getNote());
						SouAddFriendLocationAdapter.context.startActivity(intent);
					} else {

						SouAddFriendLocationInformation friend = list
								.get(position);

						MyFriendInformation.startActivity(context,
								friend.getFid(), friend.getFriendid(),
								friend.getIsfriend());
					}

				} else if (genre_b) {// 查看关注目标位置
					// Items outside the branch above go to a location screen: the care-target view
					// for the three care genres, and the friend view for all others.
					SoueightActivity.entryCareLocationCare(
							SouAddFriendLocationAdapter.context,
							list.get(position));
				} else {
					SoueightActivity.entryFriendLocationCare(
							SouAddFriendLocationAdapter.context,
							list.get(position));
				}
			}
		});

		// Reloaded on each bind so that a recycled row's image view gets this item's portrait.
		ImageLoader.getInstance().displayImage(
				list.get(position).getPortraitUrl(), holder.header_image,
				MyActivityManager.getInstance().getDefaultDisplayOptions());

		String nickname = list.get(position).getNickName();
		String note = list.get(position).getNote();
		String carenameString = list.get(position).getCareName();
		// There are three layouts. A care name with no note (null, empty or the text "null") shows
		// the care name alone. A care name with a note shows the note on the main line and the
		// care name on the second, visible line. Anything else shows the nickname alone.
		if (carenameString != null && !carenameString.equals("")
				&& !carenameString.equals("")
				&& (note == null || note.equals("") || note.equals("null"))) {// 车辆昵称非空 --------
			SetTextColor(carenameString);
			holder.ll_nickname.setVisibility(View.GONE);
			holder.textView_phone.setText(colortext);
		} else if (carenameString != null && !carenameString.equals("")
				&& !carenameString.equals("") && note != null
				&& !note.equals("") && !note.equals("null")) {// 车辆昵称非空假如有备注
			holder.ll_nickname.setVisibility(View.VISIBLE);
			SetTextColor2(carenameString);
			holder.textView_phone2.setText(colortext2);
			SetTextColor(note);
			holder.textView_phone.setText(colortext);

		} else {// 否则显示昵称
			holder.ll_nickname.setVisibility(View.GONE);
			SetTextColor(nickname);
			holder.textView_phone.setText(colortext);
		}

		String iShare = list.get(position).getIsshare();
		String ifriend = list.get(position).getFriendid();
		String mfstate = list.get(position).getMfstate();
		String isShareState = list.get(position).getState();
		// Made visible again because a recycled row may have been hidden by the last branch below.
		holder.textView_addOr.setVisibility(View.VISIBLE);

		// Shared items: a stranger who is not cared gets "加好友" and isfriend "0", mfstate WAITING
		// gets "等待同意" and isfriend "2", and all others get "请求位置". iscare and mfstate must be
		// non-null here, since equals is called on them directly.
		if (iShare != null && iShare.equals("1")) {

			// 3.1如果为陌生人 显示 加好友
			if (TextUtils.isEmpty(ifriend)
					&& list.get(position).getIscare().equals("false")) {
				holder.textView_addOr.setText("加好友");
				list.get(position).setIsfriend("0");
			} else {// 3.2如果为好友
				if (mfstate.equals("WAITING")) {
					holder.textView_addOr.setText("等待同意");// 如果为等待同意
					list.get(position).setIsfriend("2");
				} else {
					// 显示请求位置
					holder.textView_addOr.setText("请求位置");
				}
			}
		} else if (TextUtils.isEmpty(ifriend)
				&& "false".equals(list.get(position).getIscare())) {
			// Unshared strangers who are not cared get the follow label. Unshared items whose
			// state is WAITING get the waiting label. Every other item has no button.
			holder.textView_addOr.setText("关注");
		} else if (iShare != null && !iShare.equals("1")
				&& !TextUtils.isEmpty(isShareState)
				&& isShareState.equals("WAITING")) {
			holder.textView_addOr.setText("等待同意");
		} else {
			holder.textView_addOr.setVisibility(View.GONE);
		}

		// The button's click handler is bound again with the current position; it acts on whatever
		// label the branches above set.
		addListener(convertView, position);

		return convertView;
	}

	/**
	 * Pattern.quote makes the query match literally, so characters such as "." or "+" match only
	 * themselves. Every non-overlapping match gets the highlight colour. Example: query "13" in
	 * "13813" colours ranges 0–2 and 3–5.
	 */
	private void SetTextColor(String resultString) {
		// 资源可以自定义 res/values/colors.xml
		colortext = new SpannableString(resultString);
		Pattern p = Pattern.compile(Pattern.quote(requeString));
		Matcher m = p.matcher(colortext);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			colortext.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.f_search_friend)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Same as SetTextColor, but it writes to colortext2 so the second line can be highlighted
	 * while colortext holds the main line.
	 */
	private void SetTextColor2(String resultString) {
		// 资源可以自定义 res/values/colors.xml
		colortext2 = new SpannableString(resultString);
		Pattern p = Pattern.compile(Pattern.quote(requeString));
		Matcher m = p.matcher(colortext2);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			colortext2.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.f_search_friend)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The action is chosen from the button's current text, so the label set in getView, or changed
	 * by addFriend, decides what a tap does.
	 */
	public void addListener(final View convertView, final int position) {
		Button button = (Button) convertView
				.findViewById(R.id.textView_addOr);
		button.setOnClickListener(new View.OnClickListener() {

			// Held as a field of this per-bind listener so the request thread can read the id
			// chosen in requestfriend.
			private String param_fid;

			@Override
			public void onClick(View arg0) {
				if (((Button) convertView.findViewById(R.id.textView_addOr))
						.getText().toString().equals("加好友")) {// 加为好友
					// A stored phone that is neither empty nor the text "null" counts as logged
					// in; otherwise a dialog points the user to login.
					String phone = sharedPreferencesUtils.getData("phone", "");// 是否登录
					if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
						addFriend(position, convertView);
					} else {
						DiaLogUtils.ShowDialog(context);// 没登录则提示到登录页
					}
				} else if (((Button) convertView.findViewById(R.id.textView_addOr))
						.getText().toString().equals("等待同意")) {

				} else {
					// 申请分享或者跳转到对象页面
					requestfriend(convertView, position);
				}
			}

			/**
			 * 申请分享或者跳转到对象页面
			 * 
			 * @param convertView
			 * @param position
			 */
			private void requestfriend(final View convertView, int position) {

				// 获取是否为陌生人
				String string = list.get(position).getIsshare();
				// 判断是否为关注相关类型
				String genre = list.get(position).getGenre();
				// Uses the same care-genre test as the row click, and it decides which id is sent
				// and which location screen opens.
				boolean genre_b = false;
				if (genre != null
						&& (genre.equals("CAR") || genre.equals("PERSON") || genre
								.equals("MATERIAL"))) {
					genre_b = true;
				}

				// The share flag is set to "0" before the request is sent, whatever its result, so
				// later binds no longer treat this item as shared.
				if (string != null && string.equals("1")) {
					// 马上更改状态为0
					list.get(position).setIsshare("0");
					// 准备请求数据
					final Map<String, String> params = new HashMap<String, String>();

					params.put("token", sharedPreferencesUtils.getValue("token"));
					// The id placed in the URL is the uid for the care genres and the fid for
					// people.
					if (genre_b) {// 关注类型第三个参数是uid
						param_fid = list.get(position).getUid();
					} else {// 个人第三个参数是fid
						param_fid = list.get(position).getFid();
					}

					showProgressDialog("正在请求");// 提示框

					HttpURLConnection conn = null;
					new Thread() {
						public void run() {

							Message message;
							try {
								String dataByPost = JsonNet
										.getDataByGet(
												"http://203.0.113.10/m/share/requestShareMobile//"
														+ sharedPreferencesUtils
																.getValue("token")
														+ "/" + param_fid,
												"utf-8", false, conn);

								Log.i("dataByPost添加--->>>", "requestfriend---"
										+ dataByPost
										+ "----params:http://203.0.113.10/m/share/requestShareMobile/"
										+ params.keySet());
								// what 100 sends the raw response to the share-request case of
								// MyHandler.
								message = handler.obtainMessage(100, dataByPost);

							} catch (Exception e) {
								e.printStackTrace();
								// Any failure, including a network exception, becomes message 200,
								// which only shows the network toast.
								message = handler.obtainMessage(200);
							}
							// Delivers the message on the handler's thread, where the dialog and
							// toast can be touched.
							handler.sendMessage(message);
						}

					}.start();

				} else if (!((Button) convertView.findViewById(R.id.textView_addOr))
						.getText().toString().equals("请求位置")) {
					// Only reached when the item is not shared. A "请求位置" label does nothing here,
					// and any other label opens a location screen; with the marker query the item
					// is first flagged with isMy "true".
					if (requeString.equals("qphwiogfiowgfuwg"))// 首页
						list.get(position).setIsMy("true");
					// 跳转到关注位置
					if (genre_b) {
						SoueightActivity.entryCareLocationCare(
								SouAddFriendLocationAdapter.context, list.get(position));
					} else {
						SoueightActivity.entryFriendLocationCare(
								SouAddFriendLocationAdapter.context, list.get(position));
					}
				}

			}

			/**
			 * 添加朋友
			 * 
			 * @param position
			 * @param convertView
			 */
			private void addFriend(int position, View convertView) {

				// The label changes to the waiting text before the request, so a second tap falls
				// into the empty waiting branch and sends nothing.
				showProgressDialog(null);
				((Button) convertView.findViewById(R.id.textView_addOr))
						.setText("等待同意");

				// The POST body carries the stored token and the item's fid.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("token", sharedPreferencesUtils.getValue("token"));
				params.put("fid", list.get(position).getFid());
				new Thread() {
					@Override
					public void run() {
						Message message;
						try {
							String dataByPost = JsonNet.getDataByPost(
									"http://203.0.113.10/m/friends/add", params,
									"utf-8", false);
							// what 108 sends the response to the add-friend case of MyHandler.
							message = handler.obtainMessage(108, dataByPost);

						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();

			}

		});
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog closes whatever the outcome.
			dismissProgressDialog();
			switch (msg.what) {
			// status "OK" shows the success toast, and any other status shows the server's
			// message. A null body shows nothing, and a body that is not JSON is only printed.
			case 100:
				String data = (String) msg.obj;
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						Log.i("dataByPost添加--->>>", "message = = ==" + message);

						if (status != null && status.equals("OK")) {
							ToastUtil.toast(SouAddFriendLocationAdapter.context, "请求成功");
						} else {
							ToastUtil.toast(SouAddFriendLocationAdapter.context, " "
									+ message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			// Handles the add-friend response with the same rules as case 100.
			case 108:
				String data2 = (String) msg.obj;
				if (data2 != null) {
					try {
						JSONObject jsonObject = new JSONObject(data2);
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						Log.i("dataByPost添加--->>>", "message = = ==" + message);

						if (status != null && status.equals("OK")) {
							ToastUtil.toast(SouAddFriendLocationAdapter.context, "请求成功");
						} else {
							ToastUtil.toast(SouAddFriendLocationAdapter.context, " "
									+ message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;

			// Reached only from the exception paths of the two request threads.
			case 200:
				// 网络错误
				ToastUtil.toast(SouAddFriendLocationAdapter.context, "请检查网络");
				break;
			}
		}
	}

	/**
	 * 显示一个进度的dialog
	 * 
	 * @param msg
	 *            提示语
	 */
	public void showProgressDialog(String msg) {

		// The shared dialog is created once, and only while the context is an Activity that is not
		// finishing. The cast means the context must be an Activity.
		if (dialog == null && context != null
				&& !((Activity) context).isFinishing()) {
			dialog = new ProgressiveDialog(context);
		}

		try {
			// A null or empty message keeps the text already on the reused dialog. For example,
			// addFriend passes null, so the dialog still shows "正在请求" if that was set earlier.
			if (!TextUtils.isEmpty(msg))
				dialog.setMessage(msg);
			dialog.setCanceledOnTouchOutside(false);
			// Any exception from show, including a null dialog when creation was skipped, is
			// swallowed, and the request still goes ahead.
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 取消dialog
	 */
	public static void dismissProgressDialog() {
		// Static so that MyHandler can close the shared dialog. Errors from dismiss are ignored.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}

		}
	}
}
