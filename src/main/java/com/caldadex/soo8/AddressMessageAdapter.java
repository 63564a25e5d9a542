/*
 * Backs a list view of a header row for the signed-in user, a fixed request row, and one row per
 * chat conversation, and also holds a row builder for care objects of type AddressCareInformation.
 * updataEMConversation turns raw SDK conversations into EMConversationDis entries, filling names,
 * avatars and addresses from the static lists MyActivityManager.LIST_IM (friends) and
 * MyActivityManager.list_careInformation (care objects). getView then dispatches on
 * getItemViewType to build each row. Taps open chat, group, location or SAddressOffActivity
 * screens. Long presses open one shared popup whose confirm dialog deletes a conversation locally,
 * or deletes a care object through an HTTP request on a worker thread whose reply is posted back
 * to a Handler.
 */
package com.caldadex.soo8;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.db.InviteMessgeDao;
import com.caldadex.easemob.chatuidemo.utils.SmileUtils;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.chatgroup.ChatGroupAddressActivity;
import com.caldadex.soo8.myinformation.MyCareInformation;
import com.caldadex.soo8.myinformation.MyCareInformationPerson;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;
import com.caldadex.soo8.zxing.view.DeleteShareDialogForAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//消息列表的适配器
@SuppressLint("NewApi")
public class AddressMessageAdapter extends BaseAdapter {
	/**
	 * Stays null until updataACInfo is called. getView and getdeviceid_str check for null, but the
	 * care-row builder and openselectPop index it directly and need it set.
	 */
	private List<AddressCareInformation> listACInfo = null;

	/**
	 * Rebuilt by updataEMConversation with one entry per conversation, in input order.
	 * getConversationView reads it by the row position minus the offset computed in getView.
	 */
	private List<EMConversationDis> list_emc = new ArrayList<EMConversationDis>();

	/**
	 * 是否处于编辑状态            默认为false
	 */
	public boolean isShowCheckBox = false;

	/**
	 * When true, tapping a care row's avatar opens that care object's detail screen. When false,
	 * the tap toggles selection instead. It is set back to true whenever the selection string from
	 * getdeviceid_str becomes empty.
	 */
	private boolean flag_showinformation = true;
	/**
	 * Toggled by tapping the header avatar while in selection mode. When true, getdeviceid_str
	 * puts the user's own uid first.
	 */
	private boolean showMyUID = false;

	private int position_address = 0;
	/**
	 * Reassigned on every getConversationView call, so code that runs later must copy it to a
	 * local first, as the avatar loader does with vh.
	 */
	private ViewHolder holder;
	private Context context;

	/**
	 * The popup and view arguments are not kept. The context must implement UpdateCareListener, or
	 * the cast below throws ClassCastException.
	 */
	public AddressMessageAdapter(Context context, PopupWindow selectPopupWindow, View popView) {
		this.context = context;
		this.updateCareListener = (UpdateCareListener) this.context;
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);
		settings = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		editor = settings.edit(); //获取编辑器
	}
	/**
	 * Flips edit mode and swaps which of the two header arrow icons is visible. Those icons exist
	 * only after getView has bound the header row, hence the null check. The refresh also changes
	 * the offset getView uses for conversation rows.
	 */
	public void clickShowCheckBox() {
		isShowCheckBox = !isShowCheckBox;
		if (isShowCheckBox && iv_close_open_close != null) {
			iv_close_open_close.setVisibility(View.VISIBLE);
			iv_close_open.setVisibility(View.GONE);
		} else if(iv_close_open_close != null){
			iv_close_open_close.setVisibility(View.GONE);
			iv_close_open.setVisibility(View.VISIBLE);
			
		}	
		notifyDataSetChanged();
	}

	public  boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	 
	
	/**
	 * Keeps the given list itself, not a copy. deleteDevice removes items from this same list and
	 * passes it back in.
	 */
	public void updataACInfo(List<AddressCareInformation> list) {
		listACInfo = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns without touching list_emc if either static list is null, so the previous entries
	 * stay shown. For a one-to-one chat, the name and avatar come from the friend list, with the
	 * note name preferred over the nickname. The address comes from the care list, whose nickname
	 * is used only when no friend name was found. For a group, the name and avatar come from
	 * attributes of its latest message.
	 */
	public void updataEMConversation(List<EMConversation> list) {
		if (MyActivityManager.LIST_IM == null || MyActivityManager.list_careInformation == null) {
			return;
		}
		list_emc.clear();
		// Sizes are read once before the loop, so both static lists must not change while it runs.
		int SIZE_LIST_IM = MyActivityManager.LIST_IM.size();
		int SIZE_CAREINFO = MyActivityManager.list_careInformation.size();

		for (int i = 0; i < list.size(); i++) {

			EMConversation item = list.get(i);
			EMConversationDis val = new EMConversationDis();
			String username = item.getUserName();

			if (!item.isGroup()) {
				
				// A conversation with the user's own uid takes the portrait and nickname from
				// preferences. The continue skips the shared add at the end of the loop, so the
				// entry is still added exactly once.
				if (sharedPreferencesUtils.getUid().equals(item.getUserName())) {
					val.setUrl(sharedPreferencesUtils.getData("portraitUrl", ""));
					val.setName(sharedPreferencesUtils.getData("nickname", ""));
					val.setItem(item);
					list_emc.add(val);
					continue;
				}
				
				/**
				 * 主要用于查找好友昵称、头像
				 */
				for (int j = 0; j < SIZE_LIST_IM; j++) {
					String uid = MyActivityManager.LIST_IM.get(j).getFid();
					if (username.equals(uid)) {
						val.setUrl(MyActivityManager.LIST_IM.get(j).getPortraitUrl());

						String noteName = MyActivityManager.LIST_IM.get(j).getNoteName();
						// Example: a friend with note name "" and nickname "Li" shows as "Li";
						// with note name "Dad" it shows as "Dad".
						if (TextUtils.isEmpty(noteName)) {
							val.setName(MyActivityManager.LIST_IM.get(j).getNickname());
						}else {
							val.setName(noteName);
						}
						
						break;
					}
				}
				
				/**
				 * 主要用于查找单聊的关爱地址
				 */
				for (int k = 0; k < SIZE_CAREINFO; k++) {
					
					String uid = MyActivityManager.list_careInformation.get(k).getFid();
						if (username.equals(uid)) {
						val.setAddress(MyActivityManager.list_careInformation.get(k).getAddress());

						
						/**
						 * 好友列表中没有名字时使用关爱对象的昵称
						 */
						if(TextUtils.isEmpty(val.getName())){
							val.setName(MyActivityManager.list_careInformation.get(k).getNickName());
						}
						
						break;
					}
				}
			} else {
				// Both attributes default to an empty string when the latest message lacks them.
				val.setName(item.getLastMessage().getStringAttribute("groupName", ""));
				val.setUrl(item.getLastMessage().getStringAttribute("groupPortraitUrl", ""));
			}

			// Every input conversation reaches exactly one add, so a list_emc index matches the
			// index in the list passed in, which deleteConversation relies on.
			val.setItem(item);
			list_emc.add(val);

		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the header and request rows plus the conversations; listACInfo does not add rows.
		// Example: 3 conversations give 5 rows.
		return 2 + (list_emc == null ? 0 : list_emc.size());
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
	public int getItemViewType(int position) {
		// Position 0 maps to type 0 (header), position 1 to type 2 (request row), and every later
		// position to type 3 (conversation). Example: position 4 gives type 3.
		return position == 0 ? 0 : (position == 1 ? 2 : 3);
	}

	@Override
	public int getViewTypeCount() {
		// Declares four types so the ids used by getView, 0 to 3, are all valid for view
		// recycling.
		return 4;
	}

	

	// 给关爱对象条目赋值，并设置监听事件
	private View getAddressCareInformationView(final int position, View convertView, final ViewGroup parent) {
		// Builds one care-object row. position indexes listACInfo directly, and the click
		// listeners capture it, so they read whatever item sits at that index when they fire.
		final ACInfoViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ACInfoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_care_item, null);
			viewHolder.imageView_picture = (ImageView) convertView.findViewById(R.id.avatar);
			// The default avatar is set only when the view is first inflated and the genre is not
			// "CAR". A recycled view keeps its previous image until the loader replaces it.
			if (!listACInfo.get(position).getGenre().equals("CAR")) {
				viewHolder.imageView_picture.setImageResource(R.drawable.register_picture);
				
			}
			viewHolder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			viewHolder.textView_nickname = (TextView) convertView.findViewById(R.id.name);
			viewHolder.textView_message = (TextView) convertView.findViewById(R.id.message);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.bAddressSwitch = (Button) convertView.findViewById(R.id.bAddressSwitch);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.tv_address.setVisibility(View.GONE);
			viewHolder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ACInfoViewHolder) convertView.getTag();
		}
		// Care rows never show an unread count.
		viewHolder.unreadLabel.setVisibility(View.GONE);
		
		final AddressCareInformation bean = listACInfo.get(position);
		// isMy is a string flag compared here without regard to case.
		boolean flag_ismy = bean.getIsMy().equalsIgnoreCase("true") ? true : false;
		
		/**
		 * 位置开关服务
		 */
		if(!bean.getGenre().equals("MATERIAL")&&flag_ismy){
			viewHolder.bAddressSwitch.setText("位置开关");
			viewHolder.bAddressSwitch.setVisibility(View.VISIBLE);
		}else{
			if(flag_ismy){
				viewHolder.bAddressSwitch.setText("分享");
				viewHolder.bAddressSwitch.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bAddressSwitch.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 关爱地址汇报时间
		 */
		if(!TextUtils.isEmpty(bean.getTime())&&!bean.getTime().contains("null")){
			long time=PublicMethodUtils.stringToLong(bean.getTime());
			String time_string=DateUtils.getTimestampString(new Date(time));
			if (!time_string.contains("月")) {
				viewHolder.tv_time.setText("今天"+time_string);
			}else{
				viewHolder.tv_time.setText(time_string);
			}
		}else{
			viewHolder.tv_time.setText("");
		}
	
		viewHolder.bAddressSwitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share flag is true only for "MATERIAL" objects, matching the button text
				// chosen above.
				if (!listACInfo.get(position).getGenre().equals("MATERIAL")) {
					flag_show_share = false;
				}else{
					flag_show_share = true;
				}
				// Passes position + 1 because openselectPop reserves 0 for the user's own phone
				// and subtracts 1 to index listACInfo. Example: care row 0 is sent as 1, which
				// reads listACInfo.get(0).
				openselectPop(v, position + 1, flag_show_share);
			}
		});

		if (viewHolder != null) {
			if (!TextUtils.isEmpty(bean.getNote())&&!bean.getNote().contains("null")) {
				viewHolder.textView_nickname.setText(bean.getNote());
			}else{
				viewHolder.textView_nickname.setText(bean.getCareName());
			}
			viewHolder.imageView_picture.setTag(position);
			String address_splitString="";
				if (!TextUtils.isEmpty(bean.getAddress())&&!bean.getAddress().contains("null")) {
					// Keeps only the text before the first full-width comma. Example: "A路，B区"
					// shows as "A路".
					address_splitString = bean.getAddress().split("，")[0];
					viewHolder.textView_message.setText(""+bean.getNickname());
					viewHolder.tv_address.setVisibility(View.VISIBLE);
					viewHolder.tv_address.setText(address_splitString);
				}else{
					viewHolder.tv_address.setVisibility(View.GONE);
					if (bean.getNickname().equals("我")) {
						viewHolder.textView_message.setVisibility(View.INVISIBLE);
					}else{
						viewHolder.textView_message.setText(""+bean.getNickname());
					}
					
				}
			

			// Replaces the position tag with the portrait URL. The load callback compares the tag
			// to the loaded URL, so a recycled view that has since been bound to another URL
			// ignores the late bitmap.
			viewHolder.imageView_picture.setTag(listACInfo.get(position).getPortraitUrl());
			ImageLoader.getInstance().loadImage(listACInfo.get(position).getPortraitUrl(), MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						if (viewHolder.imageView_picture.getTag().toString().equals(imageUri)) {
							viewHolder.imageView_picture.setImageBitmap(loadedImage);
						}
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
			});
			viewHolder.imageView_picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In selection mode only the user's own objects toggle. Deselecting the last
					// selected item, with the own uid also off, empties getdeviceid_str and leaves
					// selection mode.
					if (!flag_showinformation) {
						if (listACInfo.get(position).getIsMy().equalsIgnoreCase("true")) {
							if (viewHolder.imageView_select.isShown()) {
								viewHolder.imageView_select.setVisibility(View.GONE);
								listACInfo.get(position).setIsSelect(false);
								listACInfo.get(position).setShown(false);
								if (TextUtils.isEmpty(getdeviceid_str())) {
									flag_showinformation = true;
									notifyDataSetChanged();
								}
							} else {
								viewHolder.imageView_select.setVisibility(View.VISIBLE);
								listACInfo.get(position).setIsSelect(true);
								listACInfo.get(position).setShown(true);
							}

						}
					} else {
						// "CAR" objects open MyCareInformation with car extras such as the plate
						// number; all other genres open MyCareInformationPerson.
						if (listACInfo.get(position).getGenre().equals("CAR")) {
							Intent intent_mycareinformation = new Intent(context,MyCareInformation.class);
							intent_mycareinformation.putExtra("careName", listACInfo.get(position).getCareName());
							intent_mycareinformation.putExtra("portraitUrl", listACInfo.get(position).getPortraitUrl());
							intent_mycareinformation.putExtra("cid", listACInfo.get(position).getCid());
							intent_mycareinformation.putExtra("sid", listACInfo.get(position).getSid());
							intent_mycareinformation.putExtra("token", listACInfo.get(position).getToken());
							intent_mycareinformation.putExtra("type", "car");
							intent_mycareinformation.putExtra("licensePlateNumber", listACInfo.get(position).getLicensePlateNumber());
							intent_mycareinformation.putExtra("note", listACInfo.get(position).getNote());
							
							Log.i("05221611",listACInfo.get(position).getNote()+"-----intent_mycareinformation");
							
							// Unlike the checks above, this comparison is case-sensitive, so
							// "TRUE" passes false for flagClick.
							if (listACInfo.get(position).getIsMy().equals("true")) {
								intent_mycareinformation.putExtra("flagClick", true);
							} else {
								intent_mycareinformation.putExtra("flagClick", false);
							}
							context.startActivity(intent_mycareinformation);
						} else {
							Intent intent_mycareinformationperson = new Intent(context, MyCareInformationPerson.class);
							intent_mycareinformationperson.putExtra("careName", listACInfo.get(position).getCareName());
							intent_mycareinformationperson.putExtra("portraitUrl", listACInfo.get(position).getPortraitUrl());
							intent_mycareinformationperson.putExtra("type", "person");
							intent_mycareinformationperson.putExtra("cid", listACInfo.get(position).getCid());
							intent_mycareinformationperson.putExtra("sid", listACInfo.get(position).getSid());
							intent_mycareinformationperson.putExtra("token", listACInfo.get(position).getToken());
							intent_mycareinformationperson.putExtra("note", listACInfo.get(position).getNote());
							if (listACInfo.get(position).getIsMy().equals("true")) {
								intent_mycareinformationperson.putExtra("flagClick", true);
							} else {
								intent_mycareinformationperson.putExtra("flagClick", false);
							}
							context.startActivity(intent_mycareinformationperson);
						}
					}
				}
			});

			
			viewHolder.list_item_layout.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only the user's own care objects can be deleted. Returning false leaves the
					// long press unconsumed, so a click may still be delivered.
					if (listACInfo.get(position).getIsMy().equalsIgnoreCase("true")) {
						openLoginoff(null, position, true, listACInfo.get(position));
					} else {
						ToastUtil.toast(context, "不是你的关爱对象不能删除哦");
					}
					return false;
				}
			});	
		}
		return convertView;
	}

	/**
	 * Set by the care row's button just before openselectPop reads it.
	 */
	private boolean flag_show_share;

	/**
	 * Joins the own uid (when showMyUID is true) and the device id of every selected care object
	 * with commas. Example: uid "u" shown and devices "d1" and "d2" selected give "u,d1,d2";
	 * nothing selected gives "".
	 */
	private String getdeviceid_str() {
		StringBuffer mStringBuffer = new StringBuffer();
		if (showMyUID) {
			String uid = sharedPreferencesUtils.getValue("uid");
			mStringBuffer.append(uid);
		}

		if (listACInfo != null) {
			for (int i = 0; i < listACInfo.size(); i++) {
				if (listACInfo.get(i).getIsSelect()) {
					// The comma is added only after existing text, so the result never starts with
					// a separator.
					if (mStringBuffer.length() > 0) {
						mStringBuffer.append(",");
					}
					mStringBuffer.append(listACInfo.get(i).getDeviceid());
				}
			}
		}
		return mStringBuffer.toString();
	}

	private ImageView iv_close_open;
	private ImageView iv_close_open_close;
	private SharedPreferences settings;
	private Editor editor;
	private SharedPreferencesUtils sharedPreferencesUtils; // 工具类
	@Override
	public View getView(final int position, View convertView,final  ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.addressbaseexpandableparentitem, null);
			}
			final ImageView imageView_mypicture = (ImageView) convertView.findViewById(R.id.imageView_mypicture);
			// The header's arrow icons are captured into fields each time it is bound, so
			// clickShowCheckBox can change them later.
			iv_close_open_close = (ImageView) convertView.findViewById(R.id.iv_close_open_close);
			iv_close_open = (ImageView) convertView.findViewById(R.id.iv_close_open);
			TextView textView_me = (TextView) convertView.findViewById(R.id.textView_me);
			// Shows the phone number instead of the nickname when the phone is a valid mobile
			// number and the nickname is 11 characters starting with "F".
			if(PublicMethodUtils.isMobileNum(sharedPreferencesUtils.getValue("phone"))&&sharedPreferencesUtils.getValue("nickname").startsWith("F")&&sharedPreferencesUtils.getValue("nickname").length()==11){
				textView_me.setText(sharedPreferencesUtils.getValue("phone"));
			}else{
				textView_me.setText(sharedPreferencesUtils.getValue("nickname"));
			}
			
			
			
			// The URL is null when no portrait was saved. The tag is set before loading so the
			// callback can check it.
			String uri = sharedPreferencesUtils.getData("portraitUrl", null);
			imageView_mypicture.setTag(uri);
			ImageLoader.getInstance().loadImage(uri, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						if (imageView_mypicture.getTag().toString().equals(imageUri)) {
							imageView_mypicture.setImageBitmap(loadedImage);
						}
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
			});

			TextView textView_careNumber = (TextView) convertView.findViewById(R.id.textView_careNumber);
			// Shows how many care objects are loaded, or 0 before updataACInfo has run.
			if (listACInfo != null) {
				textView_careNumber.setText("" + listACInfo.size());
			} else {
				textView_careNumber.setText("0");
			}
			View frameLayout_mypicture = convertView.findViewById(R.id.frameLayout_mypicture);
			Button bAddressSwitch = (Button) convertView.findViewById(R.id.bAddressSwitch);
			
			// Active only in selection mode. It toggles whether the own uid is included and leaves
			// selection mode when that leaves nothing selected.
			frameLayout_mypicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!flag_showinformation) {
						showMyUID = !showMyUID;
						if (!showMyUID && TextUtils.isEmpty(getdeviceid_str())) {
							flag_showinformation = true;
						}
						notifyDataSetChanged();
					}
				}
			});
			 
			bAddressSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Position 0 makes openselectPop target the user's own phone.
					openselectPop(arg0, 0, false);
				}
			});
			break;
		case 1:
			return getAddressCareInformationView(position - 1, convertView, parent);
		case 2:
			if (convertView == null) {
				// The request row is a static layout with no data bound to it.
				convertView = LayoutInflater.from(context).inflate(R.layout.addressrequestitem, null);
			}
			break;
		case 3:
			// Skips the two fixed rows, and in edit mode also the number of care objects. Example:
			// position 5 with 2 care objects gives 3 normally and 1 in edit mode; a negative
			// result is clamped to 0.
			int valposition = position - 2 - (listACInfo == null ? 0 : (isShowCheckBox ? listACInfo.size() : 0));
			if (valposition < 0) {
				valposition = 0;
			}
			return getConversationView(valposition, convertView, parent);
		}
		return convertView;
	}
	//设置通知总开关
	private void showNotice(TextView unread_msg_number) {
		if (sharedPreferencesUtils.getData("notificationmessage", "0").equals("1")) {
			unread_msg_number.setVisibility(View.VISIBLE);
		}else{
			unread_msg_number.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaced on every getConversationView call. A request thread reads the field when it sends,
	 * so the reply goes to the most recently created Handler.
	 */
	private Handler handler;

	/** 消息 */
	private View getConversationView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_history, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.bAddressSwitch = (Button) convertView.findViewById(R.id.bAddressSwitch);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider view1 is hidden in both branches, whatever the position.
		if (position == 0) {
			convertView.findViewById(R.id.view1).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.view1).setVisibility(View.GONE);
		}

		// 获取与此用户/群组的会话
		final EMConversationDis item = list_emc.get(position);

		String username = null;
		String PortraitUrl = null;

		// 获取显示的名字和头像，该账号时取第一条收到的消息里带的昵称和头像
		if (sharedPreferencesUtils.getUid().equalsIgnoreCase("1524b4adcfc04667b33e133df05fd4c1")) {
			List<EMMessage> listMessage;
			try {
				listMessage = item.getItem().getAllMessages();
				for (EMMessage emMessage : listMessage) {
					if (emMessage.direct == EMMessage.Direct.RECEIVE) {
						username = emMessage.getStringAttribute("nickname");
						PortraitUrl = emMessage.getStringAttribute("portraitUrl");
						break;
					}
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		} else {
			username = item.getName();
			PortraitUrl = item.getUrl();
		}
		String bAddressSwitch = item.getbAddressSwitch();
		String address = item.getAddress();
		holder.name.setText(username);
		// The location request button shows only when there is no care address, the name is not
		// "搜8团队", and the chat is not a group. In the waiting state it gets a white background.
		if (TextUtils.isEmpty(address) && !holder.name.getText().toString().equals("搜8团队") && !item.getItem().isGroup()) {
			holder.bAddressSwitch.setVisibility(View.VISIBLE);
			if (bAddressSwitch.equalsIgnoreCase("等待回复")) {
				holder.bAddressSwitch.setBackgroundResource(R.color.white);
			}
			holder.bAddressSwitch.setText(bAddressSwitch);
		} else {
			holder.bAddressSwitch.setVisibility(View.GONE);
		}

		// The conversation id, which for a one-to-one chat is the other user's uid.
		final String username_address = item.getItem().getUserName();
		holder.list_item_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int msgCount = item.getItem().getUnreadMsgCount();
				boolean isGroup = item.getItem().isGroup();
				// Called before routing the click.
				PublicMethodUtils.getFriendsHistoryData();
				onConversationClick(item, username_address, msgCount, isGroup);
			}
			 
			// Looks up the friend by uid; a group or a stranger keeps an empty MyFriendBean.
			// Routing: unread messages open the chat, groups open the group address screen, a
			// non-null care address opens the friend location screen, and anything else opens the
			// chat. Example: a group with 2 unread opens the group chat through showChatActivity.
			private void onConversationClick(EMConversationDis item, String username_address, int msgCount, boolean isGroup) {

				int size = MyActivityManager.LIST_IM.size();
				MyFriendBean friend = new MyFriendBean(); // none for a group or a stranger
				for (int i = 0; i < size; i++) {
					String uid = MyActivityManager.LIST_IM.get(i).getFid();
					if (username_address.equals(uid)) {
						friend = MyActivityManager.LIST_IM.get(i);
						break;
					}
				}
				String nickname = friend.getNickname();
				String notename = friend.getNoteName();
				if (!TextUtils.isEmpty(notename)) {
					nickname = notename;
				}
				String fid = friend.getFid();
				String friendId = friend.getFriendid();
				String portraitUrl = friend.getPortraitUrl();
				if (msgCount > 0) {
					showChatActivity(username_address, fid, friendId, nickname, portraitUrl, isGroup, item.getName(), item.getUrl());
				} else if (isGroup) {
					ChatGroupAddressActivity.startChatGroupAddressActivity(context, username_address, item.getName(), item.getUrl());
				} else if(item.getAddress()!=null){
					Intent intent_mycarelocationactivity = new Intent(context, MyFriendLocationSouActivity.class);
					intent_mycarelocationactivity.putExtra("Nickname", friend.getNickname());
					intent_mycarelocationactivity.putExtra("NoteName", friend.getNoteName());
					intent_mycarelocationactivity.putExtra("careName", friend.getNickname());
					intent_mycarelocationactivity.putExtra("Fid", friend.getFid());
					intent_mycarelocationactivity.putExtra("friendid", friend.getFriendid());
					intent_mycarelocationactivity.putExtra("phone", friend.getPhone());
					intent_mycarelocationactivity.putExtra("portraitUrl", friend.getPortraitUrl());
					context.startActivity(intent_mycarelocationactivity);
				}else{
					showChatActivity(username_address, fid, friendId, nickname, portraitUrl, isGroup, item.getName(), item.getUrl());
				}

			}
		});
		
		holder.list_item_layout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Reads list_emc when the press happens, using the position captured at bind time.
				openLoginoff(list_emc.get(position).getItem(), position, false, null);
				return true;
			}
		});	
		
		holder.bAddressSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The guard plus the label change before the thread starts stop repeated taps from
				// sending duplicate requests. The next bind shows the waiting label.
				if (!item.getbAddressSwitch().equals("等待回复")) {
				showProgressDialog();
					item.setbAddressSwitch("等待回复");

				new Thread() {
					@Override
					public void run() {

						Message message;
						try {
							// A GET request carrying the stored token and the target uid. On any
							// exception the handler gets code 201 instead of a reply.
							String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/share/requestShareMobile/" + sharedPreferencesUtils.getValue("token") + "/" + username_address, "utf-8", false);

							message = handler.obtainMessage(106, dataByPost);

						} catch (Exception e) {
							e.printStackTrace();

							message = handler.obtainMessage(201);
						}
						handler.sendMessage(message);

					}
				}.start();
			}
				
			}
		});
		
		// Every message first dismisses the progress dialog. Code 106 checks whether the parsed
		// reply contains "OK" and otherwise shows the returned text. Code 101 needs an exact "OK".
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {

				case 106:
					/**
					 * 请求分享
					 */
					String data_share = (String) msg.obj;
					if (data_share != null) {
						String boolean_string = JsonUtils.getQuickShare(data_share);
						Log.i("dataByPost请求分享-->>>", "" + boolean_string);
						if (boolean_string != null&&boolean_string.contains("OK")) {
							ToastUtil.toast(context, "请求已发出");
						} else {
							ToastUtil.toast(context, "" + boolean_string);

						}
					}
					// Redraws so the button shows the waiting label set on tap.
					notifyDataSetChanged();
					
					break;
				case 101:
					String datav = (String) msg.obj;
					if (datav != null) {
						String boolean_string = JsonUtils.getQuickShare(datav);
						if (boolean_string != null&&boolean_string.equals("OK")) {
							ToastUtil.toast(context, "分享成功");
						} else {
							ToastUtil.toast(context, "分享失败");

						}
					}
					break;
				case 200:
					ToastUtil.toast(context, "请求位置失败");
					break;
				case 201:
					ToastUtil.toast(context, "请检查网络");
					break;
				}
			}

		};
		 
		// Only rows with a URL start a load. The holder is copied into vh because the holder field
		// will point to another row by the time the callback runs.
		if (PortraitUrl != null) {
			final ViewHolder vh = holder;
			holder.avatar.setTag(PortraitUrl);
			ImageLoader.getInstance().loadImage(PortraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SoueightActivity.SimpleImageListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					if (loadedImage != null) {
						if (vh.avatar.getTag().toString().equals(imageUri)) {
							vh.avatar.setImageBitmap(loadedImage);
						}

					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
			});
		} else {
			holder.avatar.setImageResource(R.drawable.register_picture);
		}

		// The unread count from the SDK comes first. When there are no unread messages, the own
		// conversation shows "1" while SoueightActivity.flag_enclosure is set.
		if (item.getItem().getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadLabel.setText(String.valueOf(item.getItem().getUnreadMsgCount()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else if (SoueightActivity.flag_enclosure == true && sharedPreferencesUtils.getUid().equals(item.getItem().getUserName())) {
			holder.unreadLabel.setText("1");
			holder.unreadLabel.setVisibility(View.VISIBLE);

		} else {
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}
		
		// The user's own conversation never shows the request button.
		if(username_address.equals(SharedPreferencesUtils.getInstance(null).getUid())){
			holder.bAddressSwitch.setVisibility(View.GONE);
		}
		
		// 把最后一条消息的内容作为item的message内容
		EMMessage lastMessage = item.getItem().getLastMessage();
		if (item.getItem().getMsgCount() != 0) {// 通过getMsgCount()来判断是否有最后一条消息
			String address_splitString=null;
			// When a care address exists, its first segment replaces the message digest as the row
			// text.
			if (!TextUtils.isEmpty(address)) {
				address_splitString = address.split("，")[0];
			}
			holder.message.setText(TextUtils.isEmpty(address)?SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)):address_splitString, BufferType.SPANNABLE);

			// The failure marker is shown only for an outgoing last message whose send failed.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		}
		// 把最后一条消息的时间作为item的时间
		try {
			// Any exception here, for example from a missing last message, leaves the time label
			// unchanged.
			long time = lastMessage.getMsgTime();
			String time_string = DateUtils.getTimestampString(new Date(time));
			if (!time_string.contains("月")) {
				holder.time.setText(time_string+"");
			}else{
				holder.time.setText(time_string);
			}
		} catch (Exception e) {
		}

		return convertView;

	}

	/**
	 * Caches a conversation row's child views in the row's tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		/** 和谁的聊天记录 */
		TextView name;
		/** 消息未读数 */
		TextView unreadLabel;
		/** 最后一条消息的内容 */
		TextView message;
		/** 最后一条消息的时间 */
		TextView time;
		/** 用户头像 */
		ImageView avatar;
		/** 最后一条消息的发送状态 */
		View msgState;
		/** 位置开关 */
		Button bAddressSwitch;
		/**
		 * The row's container, which takes the click and long-press listeners.
		 */
		RelativeLayout list_item_layout;

	}

	/**
	 * 获取消息摘要
	 */

	private String getMessageDigest(EMMessage message, Context context) {

		// Each handled type overwrites this; types not listed return "" early.
		String digest = "";

		switch (message.getType()) {

		case LOCATION: // 位置消息

			// A received location names the sender through the format string and returns at once.
			// A sent location gets only the prefix.
			if (message.direct == EMMessage.Direct.RECEIVE) {

				digest = getStrng(context, R.string.location_recv);

				digest = String.format(digest, message.getFrom());

				return digest;

			} else {

				digest = getStrng(context, R.string.location_prefix);

			}

			break;

		case IMAGE: // 图片消息

			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();

			// The image label followed by the file name.
			digest = getStrng(context, R.string.picture) + imageBody.getFileName();

			break;

		case VOICE:// 语音消息

			digest = getStrng(context, R.string.voice);

			break;

		case VIDEO: // 视频消息

			digest = getStrng(context, R.string.video);

			break;

		case TXT: // 文本消息

			// Text flagged as a voice call gets the voice-call label before its text.
			if (!message.getBooleanAttribute("is_voice_call", false)) {

				TextMessageBody txtBody = (TextMessageBody) message.getBody();

				digest = txtBody.getMessage();

			} else {

				TextMessageBody txtBody = (TextMessageBody) message.getBody();

				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();

			}

			break;

		case FILE: // 普通文件消息

			digest = getStrng(context, R.string.file);

			break;

		default:

			// Unknown types log to stderr and show an empty digest.
			System.err.println("error, unknow type");

			return "";

		}

		return digest;

	}

	/**
	 * Resolves a string resource through the given context's resources.
	 */
	String getStrng(Context context, int resId) {

		return context.getResources().getString(resId);

	}

	@SuppressLint("NewApi")
	private void openselectPop(View view, int position, boolean flag_share) {
		String cid;
		String deviceid;

		Intent intents = new Intent();
		if (position == 0) {
			String uid = sharedPreferencesUtils.getValue("uid");
			intents.putExtra("type", "MOBILE");
			intents.putExtra("genre", "friends");
			intents.putExtra("flag_share", flag_share);
			intents.putExtra("cid", uid);
			intents.putExtra("deviceid", uid);
		} else {
			AddressCareInformation bean = listACInfo.get(position - 1);
			cid = bean.getCid();
			deviceid = bean.getDeviceid();
			intents.putExtra("type", "EQUIPMENT");
			intents.putExtra("genre", "care");
			intents.putExtra("flag_share", flag_share);
			intents.putExtra("cid", cid);
			intents.putExtra("deviceid", deviceid);

		}
		intents.setClass(context, SAddressOffActivity.class);
		context.startActivity(intents);
	}

	
	/**
	 * Created on first use and then reused for every request.
	 */
	ProgressiveDialog dialog;

	protected void showProgressDialog() {
		if (dialog == null) {
			dialog = new ProgressiveDialog(context);
		}

		// Any exception from showing, for example when the window can no longer be shown, is
		// ignored.
		try {
			dialog.setMessage("请稍等...");

			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Safe to call before any dialog exists; exceptions from dismissing are ignored.
	 */
	public void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Groups start through ChatActivity.startChatActivity with the group name and avatar.
	 * One-to-one chats pass the friend's details in the intent.
	 */
	private void showChatActivity(String username, String fid, String friendId, String nickname, String portraitUrl, boolean isGroup,String  groupName,String groupPortraitUrl) {

		Intent intent = new Intent(context, ChatActivity.class);
		if (isGroup) {
			ChatActivity.startChatActivity(context, username,groupName,groupPortraitUrl);

		} else {
			intent.putExtra("uid", username);
			intent.putExtra("nickname", nickname);
			intent.putExtra("portraitUrl", portraitUrl);
			intent.putExtra("fid", fid);
			intent.putExtra("friendid", friendId);

			// For the user's own conversation, the nickname, portrait and fid from preferences
			// replace the friend values, which are empty for a uid missing from the friend list.
			if (username.equals(SharedPreferencesUtils.getInstance(null).getUid())) {
				String value = SharedPreferencesUtils.getInstance(null).getValue("nickname");
				String value1 = SharedPreferencesUtils.getInstance(null).getValue("uid");
				String value2 = SharedPreferencesUtils.getInstance(null).getValue("portraitUrl");
				intent.putExtra("nickname", value);
				intent.putExtra("portraitUrl", value2);
				intent.putExtra("fid", value1);
			}
			context.startActivity(intent);
		}

	}

	/**
	 * Built once by openLoginoff and shared by every long press.
	 */
	private PopupWindow LoginOffPopWindow;
	private View loginoffPopview;
	private LinearLayout loginoff_layout;
	private LinearLayout close_project;
	private TextView title_name;
	private TextView tv_content;

	/**
	 * 长按弹出删除设备或聊天记录的确认框
	 */
	private void openLoginoff(final EMConversation item, final int position, final boolean flag, final AddressCareInformation careObject) {
		// Built on the first call only. flag true means deleting a care object, with item null.
		// flag false means deleting a conversation, with careObject null.
		if (LoginOffPopWindow == null) {

			loginoffPopview = LayoutInflater.from(context).inflate(R.layout.layout_deleteconversation_pop, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			loginoff_layout = (LinearLayout) loginoffPopview.findViewById(R.id.loginoff_layout);
			close_project = (LinearLayout) loginoffPopview.findViewById(R.id.close_project);

			title_name = (TextView) loginoffPopview.findViewById(R.id.title_name);
			tv_content = (TextView) loginoffPopview.findViewById(R.id.tv_content);
			LoginOffPopWindow.setFocusable(true);
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());

			LoginOffPopWindow.setOutsideTouchable(true);
		}

		if (flag) {
			tv_content.setText("删除设备");
			title_name.setText(careObject.getCareName());
		} else {
			tv_content.setText("删除该聊天记录");
			String username = item.getUserName();
			// The own conversation is titled with the saved nickname. Other uids take the friend
			// nickname when found. If the result is empty, the previous title is kept.
			if (username.equals(SharedPreferencesUtils.getInstance(null).getUid())) {
				username = SharedPreferencesUtils.getInstance(null).getValue("nickname");
			} else {
				if (MyActivityManager.LIST_IM != null) {
					int size = MyActivityManager.LIST_IM.size();
					for (int i = 0; i < size; i++) {
						String uid = MyActivityManager.LIST_IM.get(i).getFid();

						if (username.equals(uid)) {
							username = MyActivityManager.LIST_IM.get(i).getNickname();
							break;
						}
					}
				}
			}

			if (!TextUtils.isEmpty(username)) {
				title_name.setText(username);

			}
		}

		// Tapping the backdrop layout dismisses the popup while it is showing.
		loginoff_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0, 0);
				}
			}
		});

		// The confirm option closes the popup and then asks again in a dialog. The listener is
		// reset on each call so the dialog acts on the current arguments.
		close_project.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				}

				if (shareDialog == null) {
					shareDialog = new DeleteShareDialogForAddress(context);
				}
				if (flag) {
					shareDialog.setTitle("删除该设备");
				} else {
					shareDialog.setTitle("删除该聊天记录");
				}

				shareDialog.setOnClickListener(new DeleteShareDialogForAddress.OnDeleteBtnClickListener() {

					@Override
					public void onDeleteShareOk() {

						if (flag) {
							deleteDevice(careObject.getCid());
						} else {
							deleteConversation(item, position);
						}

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
		// Shows the popup centered, or closes it if it is already open.
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 删除对话
	 * 
	 */
	private void deleteConversation(EMConversation item, int position) {
		// Deletes the conversation in the chat SDK, removes its invitation record, drops the same
		// index from the activity's list, and rebuilds list_emc from that list. The position must
		// match the list's index, which holds while that list was the last input to
		// updataEMConversation.
		EMConversation tobeDeleteCons = item;
		EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
		inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		SAddressMessageActivity.conversationList.remove(position);
		updataEMConversation(SAddressMessageActivity.conversationList);
	}

	/**
	 * Sends the delete request on a worker thread. A reply containing exactly "OK" removes the
	 * first care object whose cid matches without regard to case, redraws, and tells the listener.
	 */
	private void deleteDevice(final String cid) {
		showProgressDialog();
		// A local Handler, so this reply never reaches the conversation Handler field.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {
				case 106:
					String datav = (String) msg.obj;
					if (datav != null) {
						String boolean_string = JsonUtils.getQuickShare(datav);
						if (boolean_string != null&&boolean_string.equals("OK")) {

							ToastUtil.toast(context, "删除成功");
							int size = listACInfo.size();
							for (int i = 0; i < size; i++) {
								if (cid.equalsIgnoreCase(listACInfo.get(i).getCid())) {
									listACInfo.remove(i);
									break;
								}
							}
							updataACInfo(listACInfo);
							updateCareListener.UpdateCare();
						} else {
							ToastUtil.toast(context, "删除失败");
						}
					}
					break;

				case 201:
					ToastUtil.toast(context, "请检查网络");
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {

				Message message;
				try {
					// A GET request carrying the stored token and the care object id.
					String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/deleteCare/" + sharedPreferencesUtils.getValue("token") + "/" + cid, "utf-8", false);
					Log.d("address", dataByPost + "--dataByPost");
					message = handler.obtainMessage(106, dataByPost);

				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(201);
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Caches a care row's child views in the row's tag.
	 */
	class ACInfoViewHolder {
		ImageView imageView_picture;
		ImageView imageView_noselect;
		ImageView imageView_select;
		TextView unreadLabel;
		TextView textView_nickname;
		TextView textView_message;
		TextView tv_address;
		Button bAddressSwitch;
		TextView tv_time;
		RelativeLayout list_item_layout;
		
	}

	/**
	 * Pairs a conversation with its display name, avatar URL, care address and request-button
	 * label. updataEMConversation creates new instances, so a rebuild resets the label to "请求位置".
	 */
	class EMConversationDis {

		EMConversation item;
		String name;
		String url;
		String address;
		String bAddressSwitch = "请求位置";

		public EMConversation getItem() {
			return item;
		}

		public void setItem(EMConversation item) {
			this.item = item;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getbAddressSwitch() {
			return bAddressSwitch;
		}

		public void setbAddressSwitch(String bAddressSwitch) {
			this.bAddressSwitch = bAddressSwitch;
		}

	}

	private DeleteShareDialogForAddress shareDialog;

	/**
	 * Taken from the context in the constructor and called after a care object is deleted.
	 */
	UpdateCareListener updateCareListener;
	
	/**
	 * Implemented by the hosting context to refresh its care data when a delete succeeds.
	 */
	public interface UpdateCareListener {
		public void UpdateCare();
	}

}
