/*
 * Builds the home map: one marker for my own position and one for each care that has coordinates
 * and is not deselected, and keeps them current from three broadcast receivers. SocketService
 * supplies my fix through a local broadcast that goes to onMyLocation. getCares fetches the care
 * list on a worker thread and hands it to the main-thread handler, which rebuilds every marker,
 * stores the list in MyActivityManager and refreshes the subscribe ids. The static fields and
 * helpers are used by other screens: the last fix and address, the online flag, age and distance
 * formatting, and the intents that open a friend's or a care's location screen. A marker click
 * toggles my own info window, opens a dialog when several cares sit close on screen, or opens a
 * single location screen.
 */
package com.caldadex.soo8;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.caldadex.easemob.chatuidemo.activity.RecorderVideoActivity;
import com.caldadex.soo8.actionsearch.SouAddFriendLocationInformation;
import com.caldadex.soo8.activities.CareObjectSelectedAty;
import com.caldadex.soo8.album.MyAlbumActivity;
import com.caldadex.soo8.chatgroup.ChatGroupAddressActivity;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.myinformation.MyselfLocationSouActivity;
import com.caldadex.soo8.setting.BindPhoneActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.Utility;
import com.caldadex.soo8.view.EditSelectDialog;
import com.caldadex.soo8.zxing.view.CareObjectForSoueightDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Main screen: the map of me and everything I care about (the same map as ChatGroupAddressActivity,
 * not restricted to a group), the top bar's search and "+" actions, the choice of what the map shows
 * (CareObjectSelectedAty) and the way on to the messages, feed and "me" screens. Its statics are shared by the whole app.
 */
public class SoueightActivity extends BaseActivity implements OnClickListener, OnMarkerClickListener,
		OnMapLoadedListener, OnInfoWindowClickListener, InfoWindowAdapter {

	private static final String ACTION_UPDATE_MYLOCATION = "com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION";
	private static final String ACTION_REQUEST_SUBSCRIBE = "com.caldadex.soo8.action.REQUEST_SUBSCRIBE";
	private static final String ACTION_NOTIFICATION = "com.caldadex.soo8.action.ACTION_NOTIFICATION";
	private static final String URL_CARES = "http://203.0.113.10/m/care/mycaressubscribenew";

	public static AMapLocation aMapLocation;// last own fix, copied from SocketService
	public static String currentAddress;// street (or city) of the last own fix
	public static boolean flag_status_alive = true;// online: SocketService uploads my position
	public static boolean flag_mypat;
	public static boolean flag_deletefriend;
	public static boolean flag_deletefriend2;
	public static boolean flag_addData;// set when the messages screen stops: reload the cares
	public static boolean flag_enclosure;// a fence alarm came in

	private SharedPreferencesUtils sharedPreferencesUtils;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by onMapLoaded; until then showAll does nothing, and onMapLoaded runs it once the map is
	 * ready.
	 */
	private boolean flag_mapLoaded;
	/**
	 * My own entry, filled from preferences in onCreate; it is the object on marker_myself and
	 * what onInfoWindowClick passes to MyselfLocationSouActivity.
	 */
	private MainCareInformation user;
	/**
	 * Kept apart from list_marker, so it never takes part in the nearby check of onMarkerClick; it
	 * is null after each aMap.clear() until showMyself adds it again.
	 */
	private Marker marker_myself;
	/**
	 * Care markers only, each carrying its MainCareInformation as object; the handler rebuilds
	 * this list together with the map, so it never holds markers that aMap.clear() removed.
	 */
	private List<Marker> list_marker = new ArrayList<Marker>();
	/**
	 * The fix from the previous onMyLocation call, compared with the new one to decide whether the
	 * distance text on the care markers must be redrawn.
	 */
	private AMapLocation aMapLocation_previous;
	private TextView unread_address_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_soueight);
		addActionBarAction(this);
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// A missing preference reads as "true", so the first start is online; only the exact
		// string "false" written by the status switch turns it off.
		flag_status_alive = !"false".equals(sharedPreferencesUtils.getData("flag_status_alive", "true"));
		Constants.FLAG_SHOWNOTIFICATION = true;
		// My own entry for the own marker, built from the values saved at login, with the phone as
		// device id.
		user = new MainCareInformation();
		user.setDeviceId(sharedPreferencesUtils.getValue("phone"));
		user.setUid(sharedPreferencesUtils.getValue("uid"));
		user.setPortraitUrl(sharedPreferencesUtils.getValue("portraitUrl"));
		user.setCareName(sharedPreferencesUtils.getValue("nickname"));
		user.setType("MOBILE");

		mapView = (MapView) findViewById(R.id.map);
		// MapView needs its lifecycle calls forwarded: onCreate must come before getMap, and the
		// onResume, onPause, onSaveInstanceState and onDestroy overrides below pass on the rest.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);

		findViewById(R.id.imageView_location).setOnClickListener(this);
		findViewById(R.id.main_address).setOnClickListener(this);
		findViewById(R.id.main_trace).setOnClickListener(this);
		findViewById(R.id.main_me).setOnClickListener(this);
		findViewById(R.id.main_care_objects).setOnClickListener(this);
		unread_address_number = (TextView) findViewById(R.id.unread_address_number);

		IntentFilter filter = new IntentFilter(ACTION_UPDATE_MYLOCATION);
		filter.addAction(ACTION_REQUEST_SUBSCRIBE);
		filter.addAction(ACTION_NOTIFICATION);
		// The service's broadcasts go through LocalBroadcastManager and the chat SDK's through the
		// global context, so onDestroy must unregister each one the same way.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		IntentFilter cmdFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdFilter.setPriority(4);// before the feed's receiver (3) reads the count
		registerReceiver(cmdReceiver, cmdFilter);

		// The service may already hold a fix from an earlier run; showing it at once puts my
		// marker on the map before the next location broadcast arrives.
		SocketService.start(this, null);// the service locates me and sends SOCKET_UPDATE_MYLOCATION
		onMyLocation(SocketService.getAmapLocation());
		// First load of the cares; later reloads come from onRestart and from the share and care
		// broadcasts.
		getCares();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (flag_addData || MyActivityManager.mIsSelMarker) {// back from the messages screen or a new choice of cares shown
			// Both flags are cleared before the reload, so one return to this screen triggers one
			// reload.
			flag_addData = false;
			MyActivityManager.mIsSelMarker = false;
			getCares();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Refreshed on every return, because unread counts can change while another screen is in
		// front.
		updateUnreadLabel(unread_address_number, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		unregisterReceiver(msgReceiver);
		unregisterReceiver(cmdReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_location:
			showAll();
			break;
		case R.id.main_address:
			startActivity(new Intent(this, SAddressMessageActivity.class));
			break;
		case R.id.main_trace:
			Intent intent = new Intent(this, TracePatFriendsCircleNewActivity.class);
			intent.putExtra("uid", sharedPreferencesUtils.getValue("uid"));
			intent.putExtra("nickname", sharedPreferencesUtils.getValue("nickname"));
			intent.putExtra("portraitUrl", sharedPreferencesUtils.getValue("portraitUrl"));
			startActivity(intent);
			break;
		case R.id.main_me:
			startActivity(new Intent(this, SouMeActivity.class));
			break;
		case R.id.main_care_objects:
			startActivity(new Intent(this, CareObjectSelectedAty.class));
			break;
		}
	}

	/** Own position, online/offline, cares reloaded on a share or care push, unread badge. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_UPDATE_MYLOCATION.equals(action)) {
				// The broadcast carries no position; the current fix is read back from the
				// service.
				onMyLocation(SocketService.getAmapLocation());
			} else if (ACTION_REQUEST_SUBSCRIBE.equals(action)) {
				getCares();
			} else if (ACTION_NOTIFICATION.equals(action)) {
				String type = intent.getStringExtra("type");
				if ("weilan".equals(type)) {
					flag_enclosure = true;
				} else if ("CARE".equals(type)) {
					getCares();
				}
				// Every notification type refreshes the badge, whatever else it triggered above.
				updateUnreadLabel(unread_address_number, true);
			}
		}
	};

	/** New chat message: badge and notification. */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel(unread_address_number, true);
			notifyNewMessage(EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid")));
		}
	};

	/** Praise ("1") or comment ("2") on my post: kept for the circle messages screen, counted with its portrait for the feed's badge. */
	private BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = intent.getParcelableExtra("message");
			String ctype = message.getStringAttribute("ctype", "");
			// Only praise and comment commands go further; any other command type returns without
			// touching the cache or the counter.
			if (!"1".equals(ctype) && !"2".equals(ctype)) {
				return;
			}
			Map<String, String> notice = new HashMap<String, String>();
			// The same eight attributes are copied for every notice; any attribute the message
			// lacks is stored as an empty string.
			for (String key : new String[] { "uid", "attachmentid", "comment", "ctype", "nickname", "pictureurl", "portraitUrl", "ctime" }) {
				notice.put(key, message.getStringAttribute(key, ""));
			}
			String phone = sharedPreferencesUtils.getValue("phone");
			String cache = JsonNet.readCache(phone);
			// The notice is appended as JSON plus a comma to the text JsonNet.readCache returns
			// for my phone, and the result is written to the file named by the md5 of that phone,
			// so notices pile up in arrival order; with no cache the text starts empty.
			Utility.saveFile(Utility.getCacheWebDataPath() + ImageUtil.md5(phone), (cache == null ? "" : cache) + new JSONObject(notice) + ",");
			// Each notice adds one to the counter, and the saved portrait is always that of the
			// newest notice.
			sharedPreferencesUtils.putIntData("showPotAtFriendsCircle", sharedPreferencesUtils.getIntValue("showPotAtFriendsCircle") + 1);
			sharedPreferencesUtils.putData("showFirstPortraitUrlAtFriendsCircle", notice.get("portraitUrl"));
		}
	};

	private void onMyLocation(AMapLocation location) {
		// A null fix, as before the service has located me, leaves the last position, address and
		// marker untouched.
		if (location == null) {
			return;
		}
		aMapLocation = location;
		// Falls back to the city when the street is empty.
		currentAddress = TextUtils.isEmpty(location.getStreet()) ? location.getCity() : location.getStreet();
		showMyself();
		// distances on the markers change once I have moved more than 100 m
		if (aMapLocation_previous == null || AMapUtils.calculateLineDistance(latLngOf(location), latLngOf(aMapLocation_previous)) > 100) {
			// markerView reads the static aMapLocation set above, so each redrawn icon shows the
			// distance from the new fix; e.g. moving 150 m between two fixes redraws every care
			// marker, moving 80 m redraws none.
			for (Marker marker : list_marker) {
				marker.setIcon(BitmapDescriptorFactory.fromView(markerView((MainCareInformation) marker.getObject())));
			}
		}
		// Updated on every fix, not only after a redraw, so the 100 m test compares consecutive
		// fixes and several small steps never add up to a redraw.
		aMapLocation_previous = location;
	}

	/** POST mycaressubscribenew (cached under url+phone, read back when offline). */
	private void getCares() {
		// The range 0 to 150 bounds the list the server returns; no later page is requested.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("startNum", "0");
		params.put("endNum", "150");
		// Network work runs on a plain thread; its result reaches the map only through handler,
		// which was created on the main thread and so runs there.
		new Thread() {
			public void run() {
				String result = null;
				try {
					result = JsonNet.getDataByPost(URL_CARES, params, "utf-8", true, conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the request throws or returns nothing, the last cached answer for my phone
				// is used; result can still be null if no cache exists.
				if (result == null) {
					result = JsonNet.readCache(URL_CARES + sharedPreferencesUtils.getValue("phone"));
				}
				// The handler does not check the code 100; obj carries the raw answer text.
				handler.obtainMessage(100, result).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<MainCareInformation> list = JsonUtils.getMainCare((String) msg.obj);
			if (list == null) {
				// "null" in an OK answer: nothing to show any more; no answer leaves the map as it is
				Map<String, String> answer = JsonUtils.getSMS((String) msg.obj);
				if (answer == null || !"OK".equals(answer.get("status"))) {
					return;
				}
				// An empty list then removes every care marker in the loop below.
				list = new ArrayList<MainCareInformation>();
			}
			// Stored before getSubscribeId, which reads this shared list to rebuild the subscribed
			// ids.
			MyActivityManager.list_careInformation = new CopyOnWriteArrayList<MainCareInformation>(list);
			getSubscribeId();
			// clear() also removes my own marker, so marker_myself is reset and showMyself adds it
			// back after the cares.
			aMap.clear();
			marker_myself = null;
			list_marker.clear();
			// Cares without coordinates stay in the shared list but get no marker.
			for (MainCareInformation care : list) {
				if (hasPosition(care) && !"N".equals(care.getSelTag())) {// "N": taken off the map in CareObjectAddAty
					Marker marker = aMap.addMarker(new MarkerOptions().position(latLngOf(care))
							.title(getNote(care.getNote(), nameOf(care)))
							.icon(BitmapDescriptorFactory.fromView(markerView(care))));
					// The object lets onMarkerClick and onMyLocation get the care back from its
					// marker.
					marker.setObject(care);
					list_marker.add(marker);
				}
			}
			showMyself();
			// Fits the camera to the new set; before the map has loaded this returns and
			// onMapLoaded does it later.
			showAll();
		}
	};

	private void showMyself() {
		// Nothing to draw until a first fix has arrived.
		if (aMapLocation == null) {
			return;
		}
		// The icon follows the online switch, so a toggle in the info window shows at once.
		int icon = flag_status_alive ? R.drawable.so_new_myaddress : R.drawable.new_off_line;
		if (marker_myself == null) {
			marker_myself = aMap.addMarker(new MarkerOptions().position(latLngOf(aMapLocation))
					.title(currentAddress).icon(BitmapDescriptorFactory.fromResource(icon)));
			marker_myself.setObject(user);
		} else {
			marker_myself.setPosition(latLngOf(aMapLocation));
			marker_myself.setIcon(BitmapDescriptorFactory.fromResource(icon));
		}
		// Keeps my marker drawn above the care markers after each update.
		marker_myself.setToTop();
	}

	/** Camera on me and all the cares. */
	private void showAll() {
		if (!flag_mapLoaded) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// size counts the points added, so empty bounds are never built; e.g. no cares and no fix
		// leave the camera where it is.
		int size = list_marker.size();
		for (Marker marker : list_marker) {
			builder.include(marker.getPosition());
		}
		if (aMapLocation != null) {
			builder.include(latLngOf(aMapLocation));
			size++;
		}
		if (size > 0) {
			// 150 is the padding kept around the bounds.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
		}
	}

	/** Marker of a care: name, age of its position with stars, distance from me. */
	private View markerView(MainCareInformation care) {
		View view = getLayoutInflater().inflate(R.layout.main_marker, null);
		((TextView) view.findViewById(R.id.tv_name)).setText(getNote(care.getNote(), nameOf(care)));
		showTimeAndStar((TextView) view.findViewById(R.id.tv_time), (RatingBar) view.findViewById(R.id.rb_show), null,
				System.currentTimeMillis() - PublicMethodUtils.stringToLong(care.getTime()));
		// 0 comes back when neither my fix nor a stored upload position is known, so such a marker
		// shows 0 metres.
		float meters = calculateDistance(latLngOf(care), 0, sharedPreferencesUtils);
		((TextView) view.findViewById(R.id.tv_meter)).setText(meters > 1000 ? (int) (meters / 1000) + "公里" : (int) meters + "米");
		return view;
	}

	@Override
	public void onMapLoaded() {
		flag_mapLoaded = true;
		showAll();
	}

	/** Me: toggle my info window. A care: several close together -> dialog, else its location screen. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// My own marker only toggles its info window and never opens the nearby dialog.
		if (marker == marker_myself) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			} else {
				marker.showInfoWindow();
			}
			return true;
		}
		MainCareInformation care = (MainCareInformation) marker.getObject();
		Projection projection = aMap.getProjection();
		// The test works in screen pixels, so it depends on the zoom: the same two cares can be
		// apart when zoomed in and together when zoomed out.
		Point point = projection.toScreenLocation(marker.getPosition());
		List<MainCareInformation> near = new ArrayList<MainCareInformation>();
		for (Marker other : list_marker) {
			Point point_other = projection.toScreenLocation(other.getPosition());
			// A box 300 px wide either side and 200 px high either side of the clicked marker; the
			// clicked marker always falls inside at distance 0, so near holds it plus every other
			// care that close.
			if (Math.abs(point.x - point_other.x) < 300 && Math.abs(point.y - point_other.y) < 200) {
				near.add((MainCareInformation) other.getObject());
			}
		}
		// More than one means at least one other care is close on screen; e.g. a second marker 120
		// px to the side and 50 px down opens the dialog.
		if (near.size() > 1) {
			new CareObjectForSoueightDialog(this, near).show();
		} else if (isCare(care.getGenre())) {
			entryCareLocation(this, care);
		} else {
			entryFriendLocation(this, care, MyFriendLocationSouActivity.class);
		}
		// Returning true consumes the click, so the map does not run its own default click
		// handling.
		return true;
	}

	/** My info window: "我在 ..." and the online/offline switch. */
	@Override
	public View getInfoWindow(Marker marker) {
		// The adapter is used for any info window shown; onMarkerClick opens one only on my own
		// marker.
		View view = getLayoutInflater().inflate(R.layout.main_myself, null);
		((TextView) view.findViewById(R.id.main_my_address)).setText("我在  " + currentAddress + "  ");
		final TextView status = (TextView) view.findViewById(R.id.main_status);
		status.setText(flag_status_alive ? R.string.main_online : R.string.main_offline);
		status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is saved in preferences as "true" or "false", which onCreate reads
				// back on the next start.
				flag_status_alive = !flag_status_alive;
				sharedPreferencesUtils.putData("flag_status_alive", String.valueOf(flag_status_alive));
				status.setText(flag_status_alive ? R.string.main_online : R.string.main_offline);
				// Swaps my marker's icon to the online or offline image.
				showMyself();
			}
		});
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Opens my own location screen whatever marker is passed; onMarkerClick opens an info
		// window only on mine.
		entryFriendLocation(this, user, MyselfLocationSouActivity.class);
	}

	private static LatLng latLngOf(AMapLocation location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	private static LatLng latLngOf(MainCareInformation care) {
		// Double.valueOf throws on text such as "" or "null", so callers check hasPosition first.
		return new LatLng(Double.valueOf(care.getLatitude()), Double.valueOf(care.getLongitude()));
	}

	private static boolean hasPosition(MainCareInformation care) {
		return has(care.getLatitude()) && has(care.getLongitude());
	}

	/** Parsed values can be "" or the literal "null". */
	private static boolean has(String value) {
		return !TextUtils.isEmpty(value) && !"null".equals(value);
	}

	private static String or(String value, String other) {
		// Example: or("null", name) returns name, and so does or("", name).
		return has(value) ? value : other;
	}

	private static String nameOf(MainCareInformation care) {
		// The care name wins over the nickname when both are set.
		return or(care.getCareName(), care.getNickName());
	}

	private static boolean isCare(String genre) {
		// Only these three genres count as cares; any other, null included, is opened as a friend
		// by onMarkerClick.
		return "CAR".equals(genre) || "PERSON".equals(genre) || "MATERIAL".equals(genre);
	}

	/** Note if there is one, else the name. */
	public static String getNote(String note, String name) {
		return has(note) ? note : name;
	}

	/** Age of a position as text, and stars for its freshness (3 within 10 min, 2 within 1 h, 1 within 1 day). */
	public static void showTimeAndStar(TextView tv_time, RatingBar rb_show, ImageView iv_address, long time) {
		// Whole minutes, truncated: 59999 ms counts as 0 minutes.
		long minutes = time / 60000;
		if (rb_show != null) {
			// Example: 90 minutes gives 1 star, a day or more gives 0.
			rb_show.setRating(minutes < 10 ? 3 : minutes < 60 ? 2 : minutes < 24 * 60 ? 1 : 0);
		}
		if (tv_time != null) {
			// Example: 90 minutes shows 1 with the hours suffix, 3000 minutes shows 2 with the
			// days suffix, anything under one minute shows the first text.
			tv_time.setText(minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前"
					: minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前");
		}
	}

	/** Metres from my last fix (or my last uploaded position) to latLng; distance if neither is known. */
	public static float calculateDistance(LatLng latLng, float distance, SharedPreferencesUtils sp) {
		// The live fix wins; the stored socketlat and socketlon pair is used only while no fix is
		// known.
		if (aMapLocation != null) {
			return AMapUtils.calculateLineDistance(latLng, latLngOf(aMapLocation));
		}
		String lat = sp.getData("socketlat", ""), lon = sp.getData("socketlon", "");
		if (has(lat) && has(lon)) {
			return AMapUtils.calculateLineDistance(latLng, new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
		}
		return distance;
	}

	/** Location screen of a friend or of me (cls: MyFriendLocationSouActivity / MyselfLocationSouActivity). */
	public static void entryFriendLocation(Context context, MainCareInformation user, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Each extra falls back to a second field; e.g. with friendid and fid empty and uid set,
		// both Fid and friendid carry the uid.
		intent.putExtra("Nickname", or(user.getNickName(), user.getCareName()));
		intent.putExtra("NoteName", user.getNote());
		intent.putExtra("Fid", or(user.getFid(), user.getUid()));
		intent.putExtra("friendid", or(user.getFriendid(), or(user.getFid(), user.getUid())));
		intent.putExtra("phone", or(user.getPhone(), user.getDeviceId()));
		intent.putExtra("portraitUrl", user.getPortraitUrl());
		context.startActivity(intent);
	}

	/** Location screen of a cared car, person or device. */
	public static void entryCareLocation(Context context, MainCareInformation care) {
		Intent intent = new Intent(context, MyCareLocationSouActivity.class);
		intent.putExtra("CAR_PERSON", care.getGenre());
		intent.putExtra("CareName", care.getCareName());
		intent.putExtra("cid", care.getCid());
		intent.putExtra("fid", care.getFid());
		intent.putExtra("deviceid", care.getDeviceId());
		intent.putExtra("portraitUrl", care.getPortraitUrl());
		intent.putExtra("licensePlateNumber", care.getLicensePlateNumber());
		intent.putExtra("note", care.getNote());
		// flagClick is true only when isMy is exactly "true".
		intent.putExtra("flagClick", "true".equals(care.getIsMy()));
		intent.putExtra("speed", care.getSpeed());
		intent.putExtra("uid", care.getUid());
		intent.putExtra("phone", care.getPhone());
		context.startActivity(intent);
	}

	/** The same two entries from a search result. */
	public static void entryCareLocationCare(Context context, SouAddFriendLocationInformation info) {
		entryCareLocation(context, toCare(info));
	}

	public static void entryFriendLocationCare(Context context, SouAddFriendLocationInformation info) {
		entryFriendLocation(context, toCare(info), MyFriendLocationSouActivity.class);
	}

	private static MainCareInformation toCare(SouAddFriendLocationInformation info) {
		// Copies exactly the fields the two entry methods read; position and time stay unset.
		MainCareInformation care = new MainCareInformation();
		care.setGenre(info.getGenre());
		care.setCareName(info.getCareName());
		care.setNickName(info.getNickName());
		care.setNote(info.getNote());
		care.setCid(info.getCid());
		care.setFid(info.getFid());
		care.setFriendid(info.getFriendid());
		care.setUid(info.getUid());
		care.setPhone(info.getPhone());
		care.setDeviceId(info.getDeviceId());
		care.setPortraitUrl(info.getPortraitUrl());
		care.setLicensePlateNumber(info.getLicensePlateNumber());
		care.setIsMy(info.getIsMy());
		care.setSpeed(info.getSpeed());
		return care;
	}

	/** "Post a 微视": photos from the album or a short video (its result comes back to BaseActivity, request 123). */
	public static void showTraceDialog(final Context context) {
		EditSelectDialog dialog = new EditSelectDialog(context);
		dialog.hideTitle();
		dialog.setItems(new String[] { "照片", "小视频" }, -2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the photo entry; any other index starts the video recorder.
				if (which == 0) {
					context.startActivity(new Intent(context, MyAlbumActivity.class));
				} else {
					// The video branch casts context to Activity for startActivityForResult, so it
					// needs an Activity; the photo branch works with any context.
					Intent intent = new Intent(context, RecorderVideoActivity.class);
					intent.putExtra("type", "ffmepg");
					((Activity) context).startActivityForResult(intent, 123);
				}
			}
		});
		dialog.show();
	}

	/** Binds a phone number to the current account. */
	public static void showBindPhoneActivity(Context context) {
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
		Intent intent = new Intent(context, BindPhoneActivity.class);
		intent.putExtra("type", "bind");
		intent.putExtra("token", sp.getValue("token"));
		intent.putExtra("deviceToken", sp.getValue("deviceToken"));
		context.startActivity(intent);
	}

	/** Unread chat messages on label; withNotices adds the pending friend notice. */
	public static void updateUnreadLabel(TextView label, boolean withNotices) {
		int count = 0;
		// Sums the unread counts over every chat conversation.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		// The pending friend notice adds exactly one when its flag is "1".
		if (withNotices && "1".equals(SharedPreferencesUtils.getInstance(null).getData("friendmessage", "0"))) {
			count++;
		}
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		label.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		label.setText(String.valueOf(count));
	}

	/** Stores the ids SocketService subscribes to (people's phones, devices' ids) from the care list. */
	public static void getSubscribeId() {
		List<MainCareInformation> list = MyActivityManager.list_careInformation;
		// Nothing is written before the first care list has been loaded, so the stored ids keep
		// their old values.
		if (list == null) {
			return;
		}
		StringBuilder people = new StringBuilder(), equipment = new StringBuilder();
		for (MainCareInformation care : list) {
			// Only type EQUIPMENT, in any letter case, goes to the device list; every other type,
			// null included, counts as a person.
			StringBuilder ids = "EQUIPMENT".equalsIgnoreCase(care.getType()) ? equipment : people;
			if (has(care.getDeviceId())) {
				// Comma-joined without a leading comma, and entries with no device id are skipped,
				// so ids A and B give "A,B".
				ids.append(ids.length() > 0 ? "," : "").append(care.getDeviceId());
			}
		}
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(null);
		sp.putData("subscribePeople", people.toString());
		sp.putData("subscribeQquipment", equipment.toString());
	}

	/** Image-loading listener for adapters; the same as ChatGroupAddressActivity's. */
	public static class SimpleImageListener extends ChatGroupAddressActivity.SimpleImageListener {
	}
}
