/*
 * Shows a paged feed of circle posts (photo and short video) in a pull-to-refresh list, with the
 * viewed user's name, portrait and cover image in the header. Each load goes through
 * getFriendPicture: page 1 may first post a cached reply, then a worker thread fetches the page
 * and posts it to the main-thread handler, which fills the adapter and moves pageNumber on. The
 * comment input bar and the list are handed to the adapter, which calls getData to reload. A
 * registered receiver refreshes the new praise/comment banner; the cover can be changed through a
 * popup and a photo screen whose result updates the header.
 */
package com.caldadex.soo8;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.easemob.chatuidemo.activity.RecorderVideoActivity;
import com.caldadex.easemob.chatuidemo.utils.PasteEditText;
import com.caldadex.soo8.album.MyAlbumActivity;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.myinformation.MyInformationPhotoActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;
import com.caldadex.soo8.view.XListView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 微视圈列表页
 */
public class TracePatFriendsCircleNewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener,
		TracePatFriendsCircleNewAdapter.GetDataListener {
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(null);
	private XListView listView;
	private TextView textView_title;
	private TracePatFriendsCircleNewAdapter patFriendsCircleAdapter;
	/** 标记刷新还是加载 */
	private boolean isRefresh = true;
	/**
	 * Next page to request from the server; set back to 1 on refresh and advanced by the handler
	 * after each network reply.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private List<TracePatFriendsCircleInformation> list;
	/**
	 * True until the first page, cached or fetched, has been handled, so the cached copy doesn't
	 * advance pageNumber. Traced with a cached page present: the cached message flips this to
	 * false and leaves pageNumber at 1; the network reply then moves it to 2.
	 */
	private boolean flag_oldData = true;
	/**
	 * Passed to JsonNet.getDataByGet as true only for page 1 requests, false for load-more pages.
	 */
	private boolean flag_saveDate;
	public static boolean flag_datachange;
	/**
	 * Static so other screens can set it; onRestart then reloads page 1 and clears it.
	 */
	public static boolean flag_getData = false;

	/**
	 * Created on the main thread, so list and adapter updates here run on the UI thread. what 100
	 * carries a JSON string (cached or fetched) and what 200 means a failed or impossible request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// On page 1 the dialog goes away with the first message handled, which can be the
			// cached page before the network reply arrives.
			if (pageNumber == 1) {
				dismissProgressDialog();
			}
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					// An empty string skips this whole block, so an empty cache read changes
					// neither the list nor pageNumber.
					list = JsonUtils.getAllAttachmentByUidAndFid(data);
					if (list != null) {
						patFriendsCircleAdapter
								.addData(list, isRefresh);
						if (pageNumber == 1) {
							listView.setAdapter(patFriendsCircleAdapter);
							listView.setPullLoadEnable(true);
						} else {
							// Load-more path only: decides whether further pages may be pulled,
							// then stops the list's refresh and load-more indicators.
							loadMoreEnable(list.size());
							completeListData();
						}
						if (list.size() == 0) {
							listView.setXListViewFooterState(XListView.FOOTER_NO_MORE);
						}
						// Example: a fresh refresh with no cache cleared flag_oldData earlier, so
						// the network reply moves pageNumber from 1 to 2 and the next load-more
						// asks for page 2.
						if (flag_oldData) {
							flag_oldData = !flag_oldData;
						} else {
							pageNumber++;
						}
					}
				}
				break;
			// Failure or no network: stops the spinners so the list isn't left refreshing, and
			// tells the user to check the network.
			case 200:
				completeListData();
				ToastUtil.toast(TracePatFriendsCircleNewActivity.this,
						"请检查网络");
				break;
			default:
				break;
			}
		};
	};
	private PasteEditText mEditTextContent;
	private View buttonSend;
	private RelativeLayout edittext_layout;
	private LinearLayout rl_bottom;
	private PopupWindow LoginOffPopWindow;
	private LayoutInflater mLayoutInflater;
	private View loginoffPopview;
	private LinearLayout loginoff_layout, title_name;
	private String uid, nickname;
	private String portraitUrl;
	private String path;
	private boolean flag_backGroundChange;
	/**
	 * Static flag cleared in onDestroy together with SoueightActivity.flag_mypat.
	 */
	public static boolean flag_tracePat;
	private String friendid;
	private InputMethodManager manager;
	private CmdMessageReceiver cmdMessageReceiver;
    private int messageNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracepatfriendscircleactivity);
		initView();
		initData();

	}

	private void initView() {

		listView = (XListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// When the adapter has its praise/comment input open (flag_showPraiseCommment false), the
		// first touch on the list closes it: the flag goes back to true, rows are redrawn, the
		// bottom input bar is hidden and the keyboard dismissed.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (TracePatFriendsCircleNewAdapter.flag_showPraiseCommment) {
				} else {
					TracePatFriendsCircleNewAdapter.flag_showPraiseCommment = true;
					if (patFriendsCircleAdapter != null) {
						patFriendsCircleAdapter.notifyDataSetChanged();
					}
					rl_bottom.setVisibility(View.GONE);
					hideKeyboard();
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText("微视圈");

		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = findViewById(R.id.btn_send);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setImageResource(R.drawable.takepicture_status);
		imageView_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting is offered only when the utility reports more than 10,000,000 of free
				// space; the same check runs again before the video recorder opens.
				if (PublicMethodUtils.getAvailableMemory() > 10 * 1000 * 1000) {
					showTraceDialog();
				} else {
					ToastUtil.toast(getApplicationContext(), "手机存储空间不足，请清理后再发微视");
				}
			}
		});
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_layout
						.setBackgroundResource(R.drawable.input_bar_bg_active);
			}
		});
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					buttonSend
							.setBackgroundResource(R.drawable.address_send_status);
				} else {
					buttonSend.setBackgroundColor(getResources().getColor(
							R.color.btn_gray_pressed_status));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("static-access")
	private void initData() {
		// Resets the stored "isanybodysendfriendcircle" counter to 0 whenever this screen opens.
		sharedPreferencesUtils.putIntData("isanybodysendfriendcircle", 0);
		manager = ((InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE));
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		nickname = intent.getStringExtra("nickname");
		portraitUrl = intent.getStringExtra("portraitUrl");
		friendid = intent.getStringExtra("friendid");
		listView.iv_name.setText("" + nickname);
		// The launching intent must carry a "uid" extra, since it is dereferenced here. Only when
		// it matches the logged-in uid (ignoring case) does the cover image become clickable, so
		// only the owner can change the cover.
		if (uid.equalsIgnoreCase(sharedPreferencesUtils.getUid())) {
			listView.iv_albumCover.setOnClickListener(this);
		}
		listView.iv_myPicture.setOnClickListener(this);
		listView.rl_message.setOnClickListener(this);
		// Shows the unread praise/comment count stored in preferences right away; later updates
		// come from the receiver and onRestart.
		messageNumber = sharedPreferencesUtils.getIntValue("showPotAtFriendsCircle");
        showPraiseCommentMessage(messageNumber);
		// 加载头像
		ImageLoader.getInstance().loadImage(portraitUrl,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SimpleImageListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							listView.iv_myPicture
									.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});

		// The same string is the disk-cache key removed in onDestroy once the cover has been
		// changed.
		path = "http://203.0.113.10/m/user/getBackgroundByUid/" + uid;
		ImageLoader.getInstance().loadImage(path,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SimpleImageListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							listView.iv_albumCover
									.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						listView.iv_albumCover
								.setImageResource(R.drawable.albumcover);
					}
				});
		
		// The adapter gets the bottom bar, the edit box and the list so it can show the comment
		// input and send comments itself.
		patFriendsCircleAdapter = new TracePatFriendsCircleNewAdapter(
				TracePatFriendsCircleNewActivity.this, rl_bottom,
				mEditTextContent, listView);
		// Starts the list's refresh, which leads to the first getFriendPicture call.
		listView.startRefresh();
		cmdMessageReceiver = new CmdMessageReceiver();
        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager
                .getInstance().getCmdMessageBroadcastAction());
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        cmdMessageIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
	}
	
	/**
	 * Receives the chat library's command-message broadcasts; it only re-reads the stored count
	 * and redraws the banner, it never changes the count itself.
	 */
	private class CmdMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("datasou", "收到透传消息");
            EMMessage message = intent.getParcelableExtra("message");
            String ctype = message.getStringAttribute("ctype", "");
            // Only ctype "1" or "2" touches the banner; any other value, or a missing attribute
            // (default ""), is ignored.
            if("1".equals(ctype) || "2".equals(ctype)) {
                int messageNumber = sharedPreferencesUtils.getIntValue("showPotAtFriendsCircle");
                showPraiseCommentMessage(messageNumber);
            }

	}
	}
	/**
	 * 提示赞评消息数和缩略图
	 * 
	 * @param messageNumber
	 */
	private void showPraiseCommentMessage(int messageNumber) {
		// Zero or a negative count hides the banner. Example: 3 shows "3条新消息" with the thumbnail
		// stored under "showFirstPortraitUrlAtFriendsCircle".
		if (messageNumber > 0) {
			String messageportraitUrl = sharedPreferencesUtils.getData(
					"showFirstPortraitUrlAtFriendsCircle", null);
			listView.rl_message.setVisibility(View.VISIBLE);
			listView.tv_message.setText(messageNumber + "条新消息");
			ImageLoader.getInstance().loadImage(messageportraitUrl,
					MyActivityManager.getInstance().getDefaultDisplayOptions(),
					new SimpleImageListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								listView.iv_messge_picture
										.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

					});
		} else {
			listView.rl_message.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Another screen asked for a reload: refresh from page 1, then clear the request so later
		// restarts don't reload again.
		if (flag_getData) {
			isRefresh = true;
			pageNumber = 1;
			getFriendPicture();
			flag_getData = false;
		}
		// Hides the banner once the stored count has been reset to 0, for example after the
		// message list was viewed.
		if (sharedPreferencesUtils.getIntValue("showPotAtFriendsCircle") == 0) {
			listView.rl_message.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (conn != null) {
			conn.disconnect();
		}
		SoueightActivity.flag_mypat = false;
		flag_tracePat = false;
		// 仅当通过更换背景按钮的位置改变背景时才执行
		if (flag_backGroundChange) {
			// Drops the cached cover for path from disk and clears the memory cache, so the next
			// visit downloads the new background instead of the old copy.
			ImageLoader.getInstance().getDiskCache().get(path).delete();
			ImageLoader.getInstance().clearMemoryCache();
		}
		unregisterReceiver(cmdMessageReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Called by onRefresh, onLoadMore, onRestart and the adapter's getData; the caller sets
	 * pageNumber and isRefresh first.
	 */
	public void getFriendPicture() {
		if (pageNumber == 1) {
			showProgressDialog(null);
			// Only the first load reads the cache; the reply is posted before the network request
			// so the list can show something at once.
			if (flag_oldData) {
				String res = JsonNet
						.readCache("http://203.0.113.10/m/attachment/getAllAttachments/"
								+ sharedPreferencesUtils.getValue("token")
								+ "/"
								+ "1"
								+ "/"
								+ "10"
								+ sharedPreferencesUtils.getValue(
										"phone"));
				if (TextUtils.isEmpty(res)) {
					flag_oldData = false;// no cached page: the network reply is the first page
				}
				handler.sendMessage(handler.obtainMessage(100,
						res));
			}
			// Page 1 replies are fetched with the save flag set; later pages are not.
			flag_saveDate = true;
		} else {
			flag_saveDate = false;
		}
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			// A new single-thread executor per call; shutdown right after execute lets its thread
			// end once this one task finishes.
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				@Override
				public void run() {
					Message message;
					// While a cached page is still pending, the request is pinned to page 1 so the
					// fetched data replaces it.
					if (flag_oldData) {
						pageNumber = 1;
					}
					try {
						String s = JsonNet.getDataByGet(
								"http://203.0.113.10/m/attachment/getAllAttachments/"
										+ sharedPreferencesUtils.getValue("token")
										+ "/" + pageNumber + "/" + pageSize,
								"utf-8", flag_saveDate, conn);
						Log.d("datatrace", s);
						message = handler.obtainMessage(100, s);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			exec.shutdown();
		} else {
			// Without a network the handler goes straight to the failure path.
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_emoticons_checked:
			hideKeyboard();
			break;
		case R.id.btn_send:// 发表评论
			patFriendsCircleAdapter.sendComment();
			break;
		case R.id.iv_albumCover:
			openLoginoff();
			break;
		case R.id.iv_myPicture:
			SoueightActivity.flag_mypat = true;
			Intent intent_MyCircle = new Intent();
			intent_MyCircle.setClass(this, TracePatMyCircleActivity.class);
			intent_MyCircle.putExtra("uid", uid);
			intent_MyCircle.putExtra("friendid", friendid);
			intent_MyCircle.putExtra("nickname", nickname);
			intent_MyCircle.putExtra("portraitUrl", sharedPreferencesUtils.getValue("portraitUrl"));
			startActivity(intent_MyCircle);
			break;
		case R.id.rl_message:
			Intent intent = new Intent(TracePatFriendsCircleNewActivity.this,
					TracePatMyCircleMessageActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * Builds the cover-change popup on first use and reuses it; each call toggles it between shown
	 * and dismissed.
	 */
	private void openLoginoff() {
		if (LoginOffPopWindow == null) {
			loginoffPopview = LayoutInflater.from(
					TracePatFriendsCircleNewActivity.this).inflate(
					R.layout.layout_changealbumcover_pop, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loginoff_layout = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff_layout);
			title_name = (LinearLayout) loginoffPopview
					.findViewById(R.id.title_name);
			// 设置 弹框触摸
			LoginOffPopWindow.setFocusable(true);
			// A background drawable plus outside-touchable lets a tap outside the popup dismiss
			// it.
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
			LoginOffPopWindow.setOutsideTouchable(true);
		}
		// The click listeners are bound again on every call; each replaces the previous one, so no
		// duplicates build up.
		loginoff_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
			}
		});

		title_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				}
				Intent photo = new Intent(
						TracePatFriendsCircleNewActivity.this,
						MyInformationPhotoActivity.class);
				photo.putExtra("portrait_url", path);
				photo.putExtra("uid", sharedPreferencesUtils.getUid());
				photo.putExtra("flag_PhotoBackground", true);
				// Request code 400 is handled in onActivityResult, which shows the new cover and
				// marks it for cache removal in onDestroy.
				startActivityForResult(photo, 400);
			}
		});
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER,
					0, 0);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Marks the cover as changed so onDestroy clears its cached image, and shows the image
			// from the returned "url" extra at once.
			if (requestCode == 400) {
				flag_backGroundChange = true;
				ImageLoader.getInstance().loadImage(
						data.getStringExtra("url"),
						MyActivityManager.getInstance().getDefaultDisplayOptions(),
						new SimpleImageListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									listView.iv_albumCover
											.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			}
			// Request 101 re-reads the nickname and portrait from preferences and redraws the
			// header with them.
			if (requestCode == 101) {
				listView.iv_name.setText(sharedPreferencesUtils
						.getValue("nickname"));
				ImageLoader.getInstance().loadImage(sharedPreferencesUtils.getValue("portraitUrl"),
						MyActivityManager.getInstance().getDefaultDisplayOptions(),
						new SimpleImageListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									listView.iv_myPicture.setImageBitmap(loadedImage);
								}
							}
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			}
		}
	}

	@Override
	public void onRefresh(boolean isLoadMore) {
		isRefresh = true;
		pageNumber = 1;
		getFriendPicture();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		getFriendPicture();
	}

	@Override
	public void onInitLastTime() {
		
	}

	/**
	 * 更新数据正常显示
	 */
	@SuppressLint("ShowToast")
	private void loadMoreEnable(int resultSize) {
		// Load-more stays on only when a full page came back and the adapter already holds at
		// least one page. Example with pageSize 10: 7 results turn it off; 10 results with 20 rows
		// keep it on.
		if (patFriendsCircleAdapter.getCount() < pageSize
				|| resultSize != pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			if (resultSize == 0) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		}
	}

	private void completeListData() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 微视dialog
	 */
	private void showTraceDialog() {
		String items[] = { "照片", "小视频" };
		EditSelectDialog dialog = new EditSelectDialog(this);
		dialog.hideTitle();
		dialog.setItems(items, 0 - 2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent MyAlbum = new Intent(
							TracePatFriendsCircleNewActivity.this,
							MyAlbumActivity.class);
					startActivity(MyAlbum);
				} else {
					// The free-space check is repeated here because the dialog may stay open while
					// storage changes; the recorder result uses request code 123.
					if (PublicMethodUtils.getAvailableMemory() > 10 * 1000 * 1000) {
						Intent RecorderVideo = new Intent(
								TracePatFriendsCircleNewActivity.this,
								RecorderVideoActivity.class);
						RecorderVideo.putExtra("type", "ffmepg");
						startActivityForResult(RecorderVideo, 123);
					} else {
						ToastUtil.toast(getApplicationContext(), "手机存储空间不足，请清理后再发微视");
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void getData() {
		// Adapter callback: reloads with whatever pageNumber and isRefresh are current.
		getFriendPicture();
	};

	private void hideKeyboard() {
		// Nothing is done when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view
		// has focus, since the keyboard needs a focused window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onResume() {
		// 背景的Nickname显示
		if ((uid + "").equalsIgnoreCase(sharedPreferencesUtils.getUid())
				&& listView != null) {
			listView.iv_name.setText(sharedPreferencesUtils
					.getValue("nickname"));
		}
		super.onResume();
	}
}
