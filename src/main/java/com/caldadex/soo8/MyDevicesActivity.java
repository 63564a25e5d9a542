/*
 * Shows the signed-in user's care objects (devices) in a list and routes taps on them to detail,
 * location, share and video screens. On creation getAddressCareObject posts any cached reply, then
 * a fresh POST reply when the network is up, as message 101 to the activity handler. The handler
 * parses the reply into listACInfo and refreshes MyDevicesAdapter. The adapter draws row 0 as a
 * header with a scan button and a count, and every later row from the listACInfo entry at the same
 * index. Long-pressing an owned row leads through a popup and a confirm dialog to deleteDevice,
 * which on an "OK" reply removes the matching entry and sets the static flag_deleteCareCar.
 */
package com.caldadex.soo8;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qqzm.ipcui.SplashScreen;
import com.caldadex.soo8.myinformation.MyCareInformation;
import com.caldadex.soo8.myinformation.MyCareInformationPerson;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.activity.CaptureActivity;
import com.caldadex.soo8.zxing.view.DeleteShareDialogForAddress;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的设备。
 */
public class MyDevicesActivity extends BaseActivity {
	/**
	 * Preference store read for "phone", "token" and "uid" by the load, share and delete requests.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	private ListView listView;

	private MyDevicesAdapter addressAdapter;

	/**
	 * Backing data for the adapter; null until the first reply parses, then replaced whole by each
	 * later parse rather than merged. Entry 0 backs the header row, so it is never drawn as an
	 * item.
	 */
	private List<AddressCareInformation> listACInfo;

	/**
	 * Public and static so other screens can read it; set to true after a successful delete and
	 * not reset anywhere in this class.
	 */
	public static boolean flag_deleteCareCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mydevicesactivity);
		// initView must run first, because the load started here ends in the handler calling
		// notifyDataSetChanged on the adapter that initView creates.
		initView();
		initData();
	}

	private void initData() {
		getAddressCareObject();

	}

	private void initView() {
		// Hides the information icon in the shared title bar and titles the screen 我的设备 (my
		// devices).
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView_title.setText("我的设备");
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView = (ListView) findViewById(R.id.listview);

		addressAdapter = new MyDevicesAdapter();
		listView.setAdapter(addressAdapter);

	}

	/**
	 * Created as a field during construction, so it runs on the main thread. Each message first
	 * dismisses the progress dialog, so whichever reply arrives first, cached or network, closes
	 * it. Message 200 (offline or request error) does nothing more, and the list keeps its current
	 * content.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 101: {
				String data1 = (String) msg.obj;
				// A null parse result is ignored, so a bad network reply does not wipe a list
				// already filled from the cache.
				List<AddressCareInformation> parsed = JsonUtils.getAddressCare(data1);
				if (parsed != null) {
					listACInfo = parsed;
					addressAdapter.notifyDataSetChanged();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	private HttpURLConnection conn = null;

	/**
	 * On a worker thread, posts the cached reply stored under the search URL with the phone number
	 * appended. It then either starts a second thread for the POST or, when offline, posts 200.
	 * Both threads only fetch strings; all list changes happen in the handler.
	 */
	private void getAddressCareObject() {
		showProgressDialog(null);
		new Thread() {
			public void run() {
				String res = JsonNet.readCache("http://203.0.113.10/m/care/search"
						+ sharedPreferencesUtils.getValue("phone"));
				// A missing or empty cache sends nothing, so the dialog stays up until the network
				// step replies.
				if (res != null && !res.isEmpty()) {
					handler.sendMessage(handler
							.obtainMessage(101, res));
				}

				// 请求服务器数据
				if (PublicMethodUtils.isNetworkAvalible(MyDevicesActivity.this)) {
					// Request body: the saved token and a fixed window from entry 0 to entry 100.
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token",
							sharedPreferencesUtils.getValue("token"));
					params.put("startNum", "0");
					params.put("endNum", "100");
					// 启动线程获取网络数据
					new Thread() {

						// This thread starts only after the cached message has been sent, so when
						// a cached reply exists the network result always reaches the handler
						// after it and replaces it.
						public void run() {
							Message message;
							try {
								// Any exception during the POST or the log call becomes message
								// 200, which only closes the dialog.
								String dataByPost = JsonNet.getDataByPost(
										"http://203.0.113.10/m/care/search",
										params, "utf-8", true, conn);
								Log.d("dataByPost获取位信关爱对象信息--->>>",
										dataByPost);
								message = handler.obtainMessage(
										101, dataByPost);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler
										.obtainMessage(200);
							}
							handler.sendMessage(message);
						}
					}.start();

				} else {
					handler.sendMessage(handler
							.obtainMessage(200));
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the connection held in conn, if any, when the screen is destroyed.
		if (conn != null) {
			conn.disconnect();
		}
	}

	class MyDevicesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per list entry, with row 0 used as the header. A list of 5 entries gives the
			// header plus 4 items, and a null or empty list gives no rows at all, not even the
			// header.
			int count = 0;
			if (listACInfo != null) {
				count = listACInfo.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position, not the AddressCareInformation entry at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from passing a recycled header view to the item path,
			// or the reverse, since the two layouts differ.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 only for the header at position 0; type 1 for every other position.
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {

					convertView = LayoutInflater.from(MyDevicesActivity.this)
							.inflate(R.layout.mydevicesfirstitem, null);
				}
				final TextView textView_careNumber = (TextView) convertView
						.findViewById(R.id.tv_quantity);
				if (listACInfo != null) {
					// Shows size minus one because entry 0 sits under the header: a list of 5
					// entries shows 4.
					textView_careNumber.setText("" + (listACInfo.size() - 1));
				} else {
					textView_careNumber.setText("0");
				}

				Button bAddressSwitch = (Button) convertView
						.findViewById(R.id.bAddressSwitch);
				// The header button opens the QR code capture screen.
				bAddressSwitch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// zxing扫描二维码
						Intent intent_open = new Intent(MyDevicesActivity.this,
								CaptureActivity.class);
						startActivity(intent_open);

					}
				});

				return convertView;
			case 1:
				return getAddressCareInformationView(position, convertView,
						parent);
			default:
				break;
			}
			return convertView;
		}

		// 得到关爱对象视图
		private View getAddressCareInformationView(final int position,
				View convertView, ViewGroup parent) {
			// On first use, inflates row_care_item and caches its child views in a holder stored
			// as the tag. Recycled rows take the holder back from the tag, and everything below
			// rebinds them for the current position.
			ACInfoViewHolder vh;
			if (convertView == null) {

				vh = new ACInfoViewHolder();
				convertView = LayoutInflater.from(MyDevicesActivity.this)
						.inflate(R.layout.row_care_item, null);
				vh.imageView_picture = (ImageView) convertView
						.findViewById(R.id.avatar);
				if (!listACInfo.get(position).getGenre().equals("CAR")) {
					vh.imageView_picture
							.setImageResource(R.drawable.register_picture);
				}

				vh.unreadLabel = (TextView) convertView
						.findViewById(R.id.unread_msg_number);
				vh.textView_nickname = (TextView) convertView
						.findViewById(R.id.name);
				vh.textView_message = (TextView) convertView
						.findViewById(R.id.message);
				vh.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				vh.bAddressSwitch = (Button) convertView
						.findViewById(R.id.bAddressSwitch);

				vh.tv_time = (TextView) convertView.findViewById(R.id.time);
				// The address line starts hidden; the binding below shows it only when the entry
				// has an address.
				vh.tv_address.setVisibility(View.GONE);
				vh.list_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.list_item_layout);

				convertView.setTag(vh);
			} else {
				vh = (ACInfoViewHolder) convertView.getTag();
			}

			// 隐藏未读消息数量
			vh.unreadLabel.setVisibility(View.GONE);

			// isMy is compared ignoring case here, so "TRUE" also counts as owned.
			final boolean flag_ismy = listACInfo.get(position).getIsMy()
					.equalsIgnoreCase("true");
			final AddressCareInformation bean = listACInfo.get(position);
			// Owned non-MATERIAL entries get a 位置开关 (location switch) button, owned MATERIAL
			// entries get 分享 (share), and entries owned by others hide the button.
			if (!bean.getGenre().equals("MATERIAL") && flag_ismy) {
				vh.bAddressSwitch.setText("位置开关");
				vh.bAddressSwitch.setVisibility(View.VISIBLE);
			} else if (flag_ismy) {
				vh.bAddressSwitch.setText("分享");
				vh.bAddressSwitch.setVisibility(View.VISIBLE);

			} else {// 别人的
				vh.bAddressSwitch.setVisibility(View.GONE);

			}
			// 消息时间
			if (!TextUtils.isEmpty(bean.getTime())
					&& !bean.getTime().contains("null")) {
				// The stored time string is parsed to epoch milliseconds and formatted by
				// DateUtils.getTimestampString. Both branches set the same text, with or without
				// 月. A time that is empty or contains "null" clears the field.
				long time = PublicMethodUtils.stringToLong(bean.getTime());
				String time_string = DateUtils.getTimestampString(new Date(time));
				if (!time_string.contains("月")) {
					vh.tv_time.setText(time_string);
				} else {
					vh.tv_time.setText(time_string);
				}
			} else {
				vh.tv_time.setText("");
			}

			// flag_show_share is true only for MATERIAL entries. The popup receives position + 1
			// and subtracts one again, so row 3 passes 4, reads listACInfo.get(3), its own entry,
			// and takes the per-device branch.
			vh.bAddressSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!listACInfo.get(position).getGenre()
							.equals("MATERIAL")) {
						flag_show_share = false;
					} else {
						flag_show_share = true;
					}
					openselectPop(v, position + 1, flag_show_share);
				}
			});

			if (vh != null) {
				// 显示关爱对象的备注名
				// 优先显示备注，备注为空显示关爱对象名称
				if (!TextUtils.isEmpty(bean.getNote())
						&& !bean.getNote().contains("null")) {
					// The note wins over the care name; a note that is empty or contains the text
					// "null" falls back to the care name.
					vh.textView_nickname.setText(bean.getNote());
				} else {
					vh.textView_nickname.setText(bean.getCareName());
				}
				// 显示关爱对象头像
				vh.imageView_picture.setTag(position);
				final String nickName = bean.getNickname();
				if (!TextUtils.isEmpty(bean.getAddress())
						&& !bean.getAddress().contains("null")) {
					// Only the part before the first full-width comma is shown: an address "A，B"
					// displays as "A".
					String address_splitString = bean.getAddress().split("，")[0];
					if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
						// 显示昵称
						vh.textView_message.setText(nickName + "");
					} else {
						vh.textView_message.setText("");
					}
					// 显示地址
					vh.tv_address.setVisibility(View.VISIBLE);
					vh.tv_address.setText(address_splitString);
				} else {
					vh.tv_address.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
						// 显示昵称
						vh.textView_message.setText(nickName + "");
					} else {
						vh.textView_message.setText("");
					}
					vh.textView_message.setVisibility(View.VISIBLE);
				}
				final ACInfoViewHolder viewHolder = vh;
				// The portrait URL is stored as the tag so the async callback can check that this
				// ImageView, possibly recycled for another row, still expects the same URL before
				// setting the bitmap.
				viewHolder.imageView_picture.setTag(listACInfo.get(position)
						.getPortraitUrl());
				ImageLoader.getInstance().loadImage(
						listACInfo.get(position).getPortraitUrl(),
						MyActivityManager.getInstance()
								.getDefaultDisplayOptions(),
						new SimpleImageListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null
										&& viewHolder.imageView_picture
												.getTag().toString()
												.equals(imageUri)) {
									viewHolder.imageView_picture
											.setImageBitmap(loadedImage);
								}
							}

							// A failed load leaves whatever image the view already shows.
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

						});

				viewHolder.imageView_picture
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// CAR entries open the car detail screen, which also receives the
								// plate number; any other genre opens the person detail screen.
								// Both set flagClick true only when isMy equals "true" exactly,
								// which is case-sensitive, unlike the row binding above.
								if (listACInfo.get(position).getGenre()
										.equals("CAR")) {
									// 我的关爱对象-->车详情
									Intent intent_mycareinformation = new Intent(
											MyDevicesActivity.this,
											MyCareInformation.class);
									intent_mycareinformation.putExtra(
											"careName", listACInfo.get(position)
													.getCareName());
									intent_mycareinformation.putExtra(
											"portraitUrl",
											listACInfo.get(position)
													.getPortraitUrl());
									intent_mycareinformation.putExtra(
											"cid",
											listACInfo.get(position).getCid());
									intent_mycareinformation.putExtra(
											"sid",
											listACInfo.get(position).getSid());
									intent_mycareinformation.putExtra(
											"token",
											listACInfo.get(position).getToken());
									intent_mycareinformation.putExtra("type",
											"car");
									intent_mycareinformation.putExtra(
											"licensePlateNumber",
											listACInfo.get(position)
													.getLicensePlateNumber());
									intent_mycareinformation.putExtra("note",
											listACInfo.get(position).getNote());
									if (listACInfo.get(position).getIsMy()
											.equals("true")) {
										intent_mycareinformation.putExtra(
												"flagClick", true);
									} else {
										intent_mycareinformation.putExtra(
												"flagClick", false);
									}
									startActivity(intent_mycareinformation);
								} else {
									// 我的关爱对象-->人详情
									Intent intent_mycareinformationperson = new Intent(
											MyDevicesActivity.this,
											MyCareInformationPerson.class);
									intent_mycareinformationperson
											.putExtra("careName",
													listACInfo.get(position)
															.getCareName());
									intent_mycareinformationperson
											.putExtra("portraitUrl",
													listACInfo.get(position)
															.getPortraitUrl());
									intent_mycareinformationperson.putExtra(
											"type", "person");
									intent_mycareinformationperson.putExtra(
											"cid",
											listACInfo.get(position).getCid());
									intent_mycareinformationperson.putExtra(
											"sid",
											listACInfo.get(position).getSid());
									intent_mycareinformationperson.putExtra(
											"token",
											listACInfo.get(position).getToken());
									intent_mycareinformationperson.putExtra(
											"note",
											listACInfo.get(position).getNote());
									if (listACInfo.get(position).getIsMy()
											.equals("true")) {
										intent_mycareinformationperson
												.putExtra("flagClick", true);
									} else {
										intent_mycareinformationperson
												.putExtra("flagClick", false);
									}
									startActivity(intent_mycareinformationperson);
								}
							}
						});
				viewHolder.list_item_layout
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								// Only owned entries (isMy "true", any case) open the delete
								// popup; others get a toast saying the item cannot be deleted.
								if (listACInfo.get(position).getIsMy()
										.equalsIgnoreCase("true")) {
									openLoginoff(null, position, true,
											listACInfo.get(position));
								} else {
									ToastUtil.toast(MyDevicesActivity.this, "不是你的关爱对象不能删除哦");
								}

								return true;
							}
						});
				viewHolder.list_item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A MATERIAL entry opens SplashScreen with its coding as "ID", but only
						// when isMy equals "true" exactly. An empty coding shows a toast, and the
						// screen still starts. A tap on a non-owned MATERIAL entry does nothing.
						if (bean.getGenre().equals("MATERIAL")) {
							if (bean.getIsMy().equals("true")) {
								if (TextUtils.isEmpty(bean.getCoding())) {
									ToastUtil.toast(MyDevicesActivity.this, "获取开通信息失败");
								}
								Intent videoIntent = new Intent(MyDevicesActivity.this, SplashScreen.class);
								videoIntent.putExtra("ID", bean.getCoding());
								startActivity(videoIntent);
							}
						} else {
							// 点击跳转到关爱地址可视化界面
							Intent intent_mycarelocationactivity = new Intent(
									MyDevicesActivity.this,
									MyCareLocationSouActivity.class);
							// Every other genre opens the location screen. The genre goes in as
							// "CAR_PERSON", and "fid" carries the same cid as "cid".
							intent_mycarelocationactivity.putExtra("CAR_PERSON",
									listACInfo.get(position).getGenre());
							intent_mycarelocationactivity.putExtra("CareName",
									listACInfo.get(position).getCareName());
							intent_mycarelocationactivity.putExtra("cid",
									listACInfo.get(position).getCid());
							intent_mycarelocationactivity.putExtra("coding",
									listACInfo.get(position).getCoding());
							intent_mycarelocationactivity.putExtra("sid",
									listACInfo.get(position).getSid());
							intent_mycarelocationactivity.putExtra("fid",
									listACInfo.get(position).getCid());
							intent_mycarelocationactivity.putExtra("deviceid",
									listACInfo.get(position).getDeviceid());

							intent_mycarelocationactivity.putExtra(
									"portraitUrl", listACInfo.get(position).getPortraitUrl());
							intent_mycarelocationactivity.putExtra(
									"licensePlateNumber", listACInfo.get(position)
											.getLicensePlateNumber());
							intent_mycarelocationactivity.putExtra("token",
									listACInfo.get(position).getToken());
							intent_mycarelocationactivity.putExtra("note",
									listACInfo.get(position).getNote());
							if (listACInfo.get(position).getIsMy()
									.equals("true")) {
								intent_mycarelocationactivity.putExtra(
										"flagClick", true);
							} else {
								intent_mycarelocationactivity.putExtra(
										"flagClick", false);
							}
							intent_mycarelocationactivity.putExtra("uid",
									listACInfo.get(position).getUid());

							intent_mycarelocationactivity.putExtra("nickName",
									listACInfo.get(position).getNickname());
							intent_mycarelocationactivity.putExtra("phone",
									listACInfo.get(position).getPhone());

							startActivity(intent_mycarelocationactivity);
						}
					}
				});

				return convertView;
			}
			return convertView;
		}

		// 打开位置开关/分享界面
		@SuppressLint("NewApi")
		private void openselectPop(final View view, final int position,
				boolean flag_share) {

			// Position 0 takes the phone-share branch, using the user's saved uid as both cid and
			// deviceid. Any other value reads listACInfo at position - 1, so callers pass the row
			// index plus one.
			Intent intents = new Intent();

			if (position == 0) {// 分享手机

				final String uid = sharedPreferencesUtils.getValue("uid");
				intents.putExtra("type", "MOBILE");
				intents.putExtra("genre", "friends");
				intents.putExtra("flag_share", flag_share);
				intents.putExtra("cid", uid);
				intents.putExtra("deviceid", uid);
			} else {// 点击单个对象产生分享关系

				AddressCareInformation bean = listACInfo.get(position - 1);

				final String cid = bean.getCid();
				final String deviceid = bean.getDeviceid();
				intents.putExtra("type", "EQUIPMENT");
				intents.putExtra("genre", "care");
				intents.putExtra("flag_share", flag_share);
				intents.putExtra("cid", cid);
				intents.putExtra("deviceid", deviceid);
			}
			intents.setClass(MyDevicesActivity.this, SAddressOffActivity.class);

			startActivity(intents);
		}

		// 长按删除设备popupwindow
		private PopupWindow LoginOffPopWindow;
		/**
		 * The popup and its child views are built on the first long-press and then reused by the
		 * adapter for the rest of its life.
		 */
		private View loginoffPopview;
		private LinearLayout loginoff_layout;
		private LinearLayout close_project; // 确定

		private TextView title_name;
		private TextView tv_content;
		/**
		 * Written by the row button listener just before openselectPop, which receives it as its
		 * share flag.
		 */
		private boolean flag_show_share;

		/**
		 * Builds the popup on first use. On every call it rebinds the title and the listeners, so
		 * they refer to the careObject of the current long-press, and then toggles the popup's
		 * visibility.
		 */
		private void openLoginoff(final EMConversation item, final int position,
				boolean flag, final AddressCareInformation careObject) {
			if (LoginOffPopWindow == null) {
				loginoffPopview = LayoutInflater.from(MyDevicesActivity.this)
						.inflate(R.layout.layout_deleteconversation_pop, null);
				LoginOffPopWindow = new PopupWindow(loginoffPopview,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				loginoff_layout = (LinearLayout) loginoffPopview
						.findViewById(R.id.loginoff_layout);
				close_project = (LinearLayout) loginoffPopview
						.findViewById(R.id.close_project);
				title_name = (TextView) loginoffPopview
						.findViewById(R.id.title_name);
				tv_content = (TextView) loginoffPopview
						.findViewById(R.id.tv_content);
				// Focusable, together with a background drawable and outside-touchable, lets the
				// back key or a touch outside the content close the window.
				LoginOffPopWindow.setFocusable(true);
				LoginOffPopWindow
						.setBackgroundDrawable(new BitmapDrawable());
				LoginOffPopWindow.setOutsideTouchable(true);

			}

			tv_content.setText("删除设备");
			title_name.setText(careObject.getCareName());

			// Tapping the full-screen backdrop layout toggles the popup; since it is showing at
			// that moment, the tap closes it.
			loginoff_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LoginOffPopWindow.isShowing()) {
						LoginOffPopWindow.dismiss();
					} else {
						LoginOffPopWindow.showAtLocation(loginoffPopview,
								Gravity.CENTER, 0, 0);
					}
				}
			});
			// Confirm path: closes the popup, then shows a delete dialog that is created once and
			// reused. Its OK starts deleteDevice with this entry's cid, and its cancel dismisses
			// it.
			close_project.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LoginOffPopWindow.isShowing()) {
						LoginOffPopWindow.dismiss();
					}
					if (shareDialog == null) {
						shareDialog = new DeleteShareDialogForAddress(MyDevicesActivity.this);
					}
					shareDialog.setTitle("删除该设备");

					shareDialog
							.setOnClickListener(new DeleteShareDialogForAddress.OnDeleteBtnClickListener() {

								@Override
								public void onDeleteShareOk() {
									 deleteDevice(careObject.getCid());
								}

								@Override
								public void onDeleteShareCancel() {
									if (shareDialog != null) {
										shareDialog.dismiss();
									}
								}
							});
					shareDialog.show();

				}
			});

			if (LoginOffPopWindow.isShowing()) {
				LoginOffPopWindow.dismiss();
			} else {
				LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0,
						0);
			}
		}

		private DeleteShareDialogForAddress shareDialog;

		/**
		 * Sends a GET on a worker thread to deleteCare, with the token and cid as path segments. A
		 * handler created in this click, on the main thread, receives 106 with the reply or 201 on
		 * any exception, and dismisses the progress dialog either way.
		 */
		private void deleteDevice(final String cid) {
			MyDevicesActivity.this.showProgressDialog(null);
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					MyDevicesActivity.this.dismissProgressDialog();
					switch (msg.what) {
					case 201:
						ToastUtil.toast(MyDevicesActivity.this, "请检查网络");
						break;
					case 106:
						String res = (String) msg.obj;
						if (res != null) {
							String status = JsonUtils.getQuickShare(res);
							// Only an "OK" status removes an entry; a null status shows the
							// failure toast, and a null reply only closes the dialog. The loop
							// removes the first entry whose cid matches ignoring case and then
							// stops, so any later duplicates stay.
							if (status != null && status.equals("OK")) {
								flag_deleteCareCar = true;
								ToastUtil.toast(MyDevicesActivity.this, "删除成功");
								int size = listACInfo.size();
								for (int i = 0; i < size; i++) {
									if (cid.equalsIgnoreCase(listACInfo.get(i)
											.getCid())) {
										listACInfo.remove(i);
										break;
									}
								}
								// This calls the adapter's own notifyDataSetChanged, since this
								// handler is declared inside MyDevicesAdapter.
								notifyDataSetChanged();
							} else {
								ToastUtil.toast(MyDevicesActivity.this, "删除失败");
							}
						}
						break;
					default:
						break;
					}
				}
			};
			new Thread() {

				public void run() {
					Message message;
					try {
						String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/deleteCare/"
								+ sharedPreferencesUtils.getValue("token") + "/" + cid, "utf-8", false);
						message = handler.obtainMessage(
								106, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler
								.obtainMessage(201);
					}
					handler.sendMessage(message);
				}
			}.start();
		}

		/**
		 * Caches a row's child views, so rebinding a recycled row skips repeated findViewById
		 * calls.
		 */
		class ACInfoViewHolder {
			ImageView imageView_picture;
			TextView textView_nickname;
			TextView textView_message;
			Button bAddressSwitch;
			TextView tv_address;
			TextView tv_time;
			TextView unreadLabel;
			RelativeLayout list_item_layout;
			ImageView imageView_select;
			ImageView imageView_noselect;

		}
	}
}
