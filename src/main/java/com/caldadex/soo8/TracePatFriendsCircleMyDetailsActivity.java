/*
 * Shows one friends-circle post in detail and lets the user praise it, comment on it or delete it.
 * initData reads the attachment id and getMyCommentDetails fetches the post on a background
 * executor. Results come back to the main thread through handler as message codes. There the post
 * is parsed into info, and the header, up to four pictures, the praise avatar grid and the comment
 * list are laid out. Praise and comment taps change info, praiseInformationsList and the comment
 * adapter locally at once, then post the change to the server without waiting. info stays null
 * until a fetch succeeds, so the send, popup and delete clicks check it first.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.utils.PasteEditText;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation.CommentInformation;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation.PraiseInformation;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch on view id serves the pictures, the
 * praise/comment popup, the send button and the delete label.
 */
public class TracePatFriendsCircleMyDetailsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Attachment id taken from the launching intent; the detail request uses it as the last path
	 * segment.
	 */
	private String attachid;
	private ImageView iv_headPortrait;
	private TextView tv_name;
	private TextView tv_description;
	private RelativeLayout rl_picture_more;
	private RelativeLayout rl_commentlist;
	private RelativeLayout rl_praise;
	private LinearLayout ll_praise_commment;
	private LinearLayout ll_praise;
	private LinearLayout ll_comment;
	private ImageView iv_picture_first;
	private ImageView iv_picture_second;
	private ImageView iv_picture_third;
	private ImageView iv_picture_fouth;
	private ImageView iv_show_praise_comment;
	private ImageView iv_tv_address;
	private ImageView iv_praise;
	private GridView gridview_iv_myfriend;
	private TextView tv_address;
	private TextView tv_time;
	private TextView tv_praise;
	private TextView tv_delete;
	private ListView lv_comment;
	/**
	 * Session token sent in the detail request path; initData ends up taking it from the stored
	 * "token" preference.
	 */
	private String token;
	/**
	 * Parsed post; null until message 100 yields a result, and later clicks read and change its
	 * praise state in place.
	 */
	private TracePatFriendsCircleInformation info;
	/**
	 * Comment list of the post as parsed; sendComment appends the first local comment to it when
	 * it was empty.
	 */
	private List<CommentInformation> listComment;
	private TracePatFriendsCircleMyCommentDetailAdapter commentAdapter;
	/**
	 * Number of pictures parsed from the post's countpicture; it drives both the layout branches
	 * in the handler and how many entries showPicture builds.
	 */
	private int count;

	/**
	 * Pixel sizes from dip2px of 99 and 200; a single picture gets big by big, and two pictures
	 * get small by big each.
	 */
	private int small;
	private int big;
	private View view_trace;
	private ImageView iv_picture;
	private PasteEditText mEditTextContent;
	private RelativeLayout edittext_layout;
	private InputMethodManager inputManager;
	private View buttonSend;
	private RelativeLayout rl_bg_praise_comment;
	/**
	 * Backs the praise avatar grid; mBaseAdapter reads it live, so adding or removing entries plus
	 * notifyDataSetChanged redraws the grid.
	 */
	private List<PraiseInformation> praiseInformationsList;
	private LinearLayout rl_bottom;

	/**
	 * Shared store for the current user's token, uid, nickname and portrait, read by the requests
	 * and by the locally built praise and comment entries.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracepatfriendsmydetails);
		initView();
		initData();

	}

	/**
	 * Binds the views and listeners; the praise/comment background starts GONE and the picture
	 * group INVISIBLE until the handler knows what the post holds.
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText("详情");
		ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setVisibility(View.GONE);
		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_headPortrait = (ImageView) findViewById(R.id.iv_headPortrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_description = (TextView) findViewById(R.id.tv_description);
		rl_picture_more = (RelativeLayout) findViewById(R.id.rl_picture_more);
		rl_picture_more.setVisibility(View.INVISIBLE);
		rl_commentlist = (RelativeLayout) findViewById(R.id.rl_commentlist);
		rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);
		ll_praise_commment = (LinearLayout) findViewById(R.id.ll_praise_commment);
		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
		ll_praise.setOnClickListener(this);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		iv_picture_first = (ImageView) findViewById(R.id.iv_picture_first);
		iv_picture_first.setOnClickListener(this);
		iv_picture_second = (ImageView) findViewById(R.id.iv_picture_second);
		iv_picture_second.setOnClickListener(this);
		iv_picture_third = (ImageView) findViewById(R.id.iv_picture_third);
		iv_picture_third.setOnClickListener(this);
		iv_picture_fouth = (ImageView) findViewById(R.id.iv_picture_fouth);
		iv_picture_fouth.setOnClickListener(this);
		iv_show_praise_comment = (ImageView) findViewById(R.id.iv_show_praise_comment);
		iv_show_praise_comment.setOnClickListener(this);
		iv_tv_address = (ImageView) findViewById(R.id.iv_tv_address);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		gridview_iv_myfriend = (GridView) findViewById(R.id.gridview_iv_myfriend);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		tv_delete.setOnClickListener(this);
		view_trace = findViewById(R.id.view_trace);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window is asked to keep the soft keyboard hidden on entry; the keyboard only opens
		// when the comment action calls showSoftInput.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		buttonSend.setOnClickListener(this);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		rl_bg_praise_comment = (RelativeLayout) findViewById(R.id.rl_bg_praise_comment);
		rl_bg_praise_comment.setVisibility(View.GONE);
		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);

		// 监听文字框
		edittext_layout.requestFocus();
		// Switches the input bar background between active and normal as the text field gains or
		// loses focus; a click also forces the active look.
		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
			}
		});
		// Gives the send button its active background while the field holds any text and a flat
		// gray color when it is empty.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					buttonSend.setBackgroundResource(R.drawable.address_send_status);
				} else {
					buttonSend.setBackgroundColor(getResources().getColor(R.color.btn_gray_pressed_status));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Must run after initView, because the request it starts ends in the handler, which writes
	 * into the bound views.
	 */
	private void initData() {
		showProgressDialog(null);
		attachid = getIntent().getStringExtra("attachid");
		token = getIntent().getStringExtra("token");
		// The intent's token is read first, then replaced by the stored "token" preference,
		// defaulting to an empty string.
		token = sharedPreferencesUtils.getData("token", "");
		commentAdapter = new TracePatFriendsCircleMyCommentDetailAdapter(this);
		small = PublicMethodUtils.dip2px(this, 99);
		big = PublicMethodUtils.dip2px(this, 200);
		getMyCommentDetails();
	}

	/**
	 * Runs on the main thread and receives the worker results. The codes are 100 for fetched post
	 * text, 199 to hide the popup, 200 for a network problem and 1000 for a delete response. Every
	 * message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				if (data != null) {
					info = JsonUtils.getMyCommentAttachmentByUidAndFid(data);
					if (info != null) {
						// The delete label is shown only when the stored uid equals the post's
						// uid, that is, on the user's own post.
						if (sharedPreferencesUtils.getData("uid", "").equals(info.getUid())) {
							tv_delete.setVisibility(View.VISIBLE);
						} else {
							tv_delete.setVisibility(View.GONE);
						}
						// countpicture must be a numeric string; for example "2" gives count 2,
						// which hides the single iv_picture and shows the multi-picture group.
						String countpicture = info.getCountpicture();
						count = Integer.parseInt(countpicture);
						if (count == 0) {
							rl_picture_more.setVisibility(View.GONE);
						} else {
							iv_picture.setVisibility(View.GONE);
							rl_picture_more.setVisibility(View.VISIBLE);
						}
						// One picture fills a big-by-big square at the top-left, and the other
						// three slots are hidden.
						if (count == 1) {
							String picture1 = info.getPictureurl();
							iv_picture_third.setVisibility(View.GONE);
							iv_picture_second.setVisibility(View.GONE);
							iv_picture_fouth.setVisibility(View.GONE);
							RelativeLayout.LayoutParams params_one_picture = new RelativeLayout.LayoutParams(big, big);
							params_one_picture.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
							params_one_picture.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
							iv_picture_first.setLayoutParams(params_one_picture);
							setImage(iv_picture_first, picture1);
						}
						// Two pictures sit side by side as small-wide, big-tall columns aligned
						// left and right; slots three and four are hidden.
						if (count == 2) {
							String picture1 = info.getPictureurl();
							String picture2 = info.getPictureurlone();
							iv_picture_third.setVisibility(View.GONE);
							iv_picture_fouth.setVisibility(View.GONE);
							RelativeLayout.LayoutParams params_one_picture = new RelativeLayout.LayoutParams(small,
									big);
							params_one_picture.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
							params_one_picture.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
							iv_picture_first.setLayoutParams(params_one_picture);
							RelativeLayout.LayoutParams params_two_picture = new RelativeLayout.LayoutParams(small,
									big);
							params_two_picture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
							params_two_picture.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
							iv_picture_second.setLayoutParams(params_two_picture);
							setImage(iv_picture_first, picture1);
							setImage(iv_picture_second, picture2);
						}
						// Three or four pictures keep the layout params from the XML; only unused
						// slot four is hidden for three.
						if (count == 3) {
							String picture1 = info.getPictureurl();
							String picture2 = info.getPictureurlone();
							String picture3 = info.getPictureurltwo();
							iv_picture_fouth.setVisibility(View.GONE);
							setImage(iv_picture_first, picture1);
							setImage(iv_picture_second, picture2);
							setImage(iv_picture_third, picture3);
						}
						if (count == 4) {
							String picture1 = info.getPictureurl();
							String picture2 = info.getPictureurlone();
							String picture3 = info.getPictureurltwo();
							String picture4 = info.getPictureurlthree();
							setImage(iv_picture_first, picture1);
							setImage(iv_picture_second, picture2);
							setImage(iv_picture_third, picture3);
							setImage(iv_picture_fouth, picture4);
						}

						praiseInformationsList = info.getListPraise();
						listComment = info.getListComment();

						// The shared praise/comment background appears if either list has at least
						// one entry; the checks below then hide whichever section is empty.
						if (praiseInformationsList.size() >= 1 || listComment.size() >= 1) {
							rl_bg_praise_comment.setVisibility(View.VISIBLE);
						}

						// With no praises, the praise row, its icon and grid are hidden, along
						// with view_trace, the divider between praises and comments.
						if (praiseInformationsList.size() < 1) {
							rl_praise.setVisibility(View.GONE);
							iv_praise.setVisibility(View.GONE);
							gridview_iv_myfriend.setVisibility(View.GONE);
							view_trace.setVisibility(View.GONE);
						}

						if (listComment.size() < 1) {
							rl_commentlist.setVisibility(View.GONE);
							lv_comment.setVisibility(View.GONE);
							view_trace.setVisibility(View.GONE);
						}

						tv_address.setText(info.getLandmarkBuildings());
						// Empty text and the literal string "null" both count as no landmark, so
						// the address text and its icon are hidden.
						if (TextUtils.isEmpty(info.getLandmarkBuildings())
								|| "null".equals(info.getLandmarkBuildings())) {
							tv_address.setVisibility(View.GONE);
							iv_tv_address.setVisibility(View.GONE);
						}

						tv_time.setText(FormatData(info.getCreationtime()) + "");

						// A non-empty note that is not "null" in any letter case is shown in place
						// of the nickname.
						String cnote = info.getNote();
						String name;
						if (TextUtils.isEmpty(cnote) || "null".equalsIgnoreCase(cnote)) {
							name = info.getNickname();
						} else {
							name = cnote;
						}
						tv_name.setText(name + "");
						String description = info.getDescription();
						// A missing or "null" description leaves the text view with its layout
						// default.
						if (TextUtils.isEmpty(description) || "null".equals(description)) {

						} else {
							tv_description.setText(description + "");
						}
						setImage(iv_headPortrait, info.getPortraitUrl());
						// Adapters are attached only when their list is non-empty; the praise and
						// comment paths attach them later when the first entry is added locally.
						if (listComment.size() > 0) {
							commentAdapter.addData(listComment);
							lv_comment.setAdapter(commentAdapter);
						}
						if (praiseInformationsList.size() >= 1) {
							gridview_iv_myfriend.setAdapter(mBaseAdapter);
						}
					}

				}
				break;
			// 199 hides the praise/comment popup but keeps its space, since it is set INVISIBLE
			// rather than GONE.
			case 199:
				ll_praise_commment.setVisibility(View.INVISIBLE);
				break;
			case 200:
				ToastUtil.toast(TracePatFriendsCircleMyDetailsActivity.this, "请检查网络");
				break;
			// 1000 carries the delete response; a JSON status of "OK" toasts success and closes
			// the screen. Any other status or unparsable JSON toasts failure, and empty text shows
			// nothing.
			case 1000:
				String dataDelete = (String) msg.obj;
				if (!TextUtils.isEmpty(dataDelete)) {
					try {
						JSONObject jsonObject = new JSONObject(dataDelete);
						if (jsonObject.optString("status").equals("OK")) {
							ToastUtil.toast(TracePatFriendsCircleMyDetailsActivity.this, "删除成功");
							finish();
						} else {
							ToastUtil.toast(TracePatFriendsCircleMyDetailsActivity.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.toast(TracePatFriendsCircleMyDetailsActivity.this, "删除失败");
					}

				}
				break;
			}
		};
	};
	/**
	 * Grid adapter for praiser avatars, sized from praiseInformationsList at each call.
	 */
	BaseAdapter mBaseAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are 30-dip square image views cropped to the center; recycled cells are
			// reused as they are, and only their image is replaced.
			if (convertView == null) {
				imageView = new ImageView(getApplicationContext());
				int wh = PublicMethodUtils.dip2px(TracePatFriendsCircleMyDetailsActivity.this, 30);
				imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
				imageView.setScaleType(ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			setImage(imageView, praiseInformationsList.get(position).getPortraitUrl());
			return imageView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int arg0) {
			return praiseInformationsList.get(arg0);
		}

		@Override
		public int getCount() {
			return praiseInformationsList.size();
		}
	};

	/**
	 * Fetches the post on a fresh single-thread executor. The response text is posted as message
	 * 100, and any exception as 200. With no network, 200 is sent at once, so the progress dialog
	 * is dismissed either way.
	 */
	private void getMyCommentDetails() {
		showProgressDialog(null);
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				@Override
				public void run() {
					Message message;
					try {
						String dataByPost = JsonNet.getDataByGet(
								"http://203.0.113.10/m/attachment/getAttachmentByAttid/" + token + "/" + attachid,
								"utf-8", false, conn);
						// obtainMessage keeps the raw response string in msg.obj; parsing happens
						// on the main thread in the handler.
						message = handler.obtainMessage(100, dataByPost);
						Log.d("datatracepat", dataByPost + "---dataByPost");
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			// shutdown only stops new tasks; the queued request still runs to the end and the
			// thread then exits.
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * Clicks that depend on the loaded post run only after a successful fetch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (info != null) {
				sendComment();
			}
			break;
		case R.id.iv_picture_first:
			showPicture(0);
			break;
		case R.id.iv_picture_second:
			showPicture(1);
			break;
		case R.id.iv_picture_third:
			showPicture(2);
			break;
		case R.id.iv_picture_fouth:
			showPicture(3);
			break;
		// Sets the popup label from the praise state, "0" showing the praise label and anything
		// else the cancel label, then toggles the popup.
		case R.id.iv_show_praise_comment:
			if (info != null) {
				if ("0".equals(info.getPraiseType())) {
					tv_praise.setText("赞");
				} else {
					tv_praise.setText("取消");
				}
				// isShown also needs every ancestor visible, so the popup is toggled from its real
				// on-screen state.
				boolean isShown = ll_praise_commment.isShown();
				if (isShown) {
					ll_praise_commment.setVisibility(View.INVISIBLE);
				} else {
					ll_praise_commment.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Toggles the current user's praise. The local list and label change first, and the server
		// request follows without waiting. praiseType "0" means the user has not praised yet, so
		// this adds a praise; any other value removes it.
		case R.id.ll_praise:
			// 点击赞
			Map<String, String> params = new HashMap<String, String>();
			boolean flagPraiseType = "0".equalsIgnoreCase(info.getPraiseType());
			if (flagPraiseType) {
				params.put("uid", info.getUid());
				params.put("nickname", info.getNickname());
				params.put("portraitUrl", info.getPortraitUrl());
				params.put("praiseType", "1");
				tv_praise.setText("取消");

				// The local entry uses the current user's uid as both uid and fid; removal below
				// matches on fid, which is how the same entry is found again.
				PraiseInformation information = info.new PraiseInformation();
				information.setNickname(sharedPreferencesUtils.getValue("nickname"));
				information.setUid(sharedPreferencesUtils.getUid());
				information.setFid(sharedPreferencesUtils.getUid());
				information.setPortraitUrl(sharedPreferencesUtils.getValue("portraitUrl"));
				information.setAttachmentid(info.getAttachmentId());
				info.setPraiseType("1");
				praiseInformationsList.add(information);
				// The grid adapter is attached only once the list gets its first entry, because
				// the handler skips it for an empty list.
				if (praiseInformationsList.size() == 1) {
					gridview_iv_myfriend.setAdapter(mBaseAdapter);
				}
			} else {
				info.setPraiseType("0");
				params.put("praiseType", "0");
				tv_praise.setText("赞");
				int size = praiseInformationsList.size();
				String uid;
				if (size > 0) {
					uid = sharedPreferencesUtils.getUid();
					// Removes only the first entry whose fid equals the current uid, ignoring
					// case; the break means the loop never runs past a shifted index.
					for (int i = 0; i < size; i++) {
						PraiseInformation information = praiseInformationsList.get(i);
						if (uid.equalsIgnoreCase(information.getFid())) {
							praiseInformationsList.remove(i);
							break;
						}
					}
				}
			}
			// These fields go with both praise and unpraise, next to the post owner's uid,
			// nickname and portrait added in the praise branch.
			params.put("attachmentid", info.getAttachmentId());
			params.put("token", sharedPreferencesUtils.getValue("token"));
			params.put("pictureurl", info.getPictureurl());
			JsonNet.getDataByPost("http://203.0.113.10/m/praise/modifyPraise", params, "utf-8",
					new JsonNet.INetCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							Log.d("datatrace", json.toString());
							json.optString("status").equals("OK");
						}

						@Override
						public void onFailed(Exception e) {

						}
					});
			// After the toggle, the popup closes and the section visibility is recomputed from the
			// new list size.
			ll_praise_commment.setVisibility(View.INVISIBLE);
			if (praiseInformationsList.size() >= 1) {
				rl_bg_praise_comment.setVisibility(View.VISIBLE);
				rl_praise.setVisibility(View.VISIBLE);
				iv_praise.setVisibility(View.VISIBLE);
				gridview_iv_myfriend.setVisibility(View.VISIBLE);
				// The divider shows only when the comment list is also on screen; with no praises,
				// the shared background stays only if comments are shown.
				if (rl_commentlist.isShown()) {
					view_trace.setVisibility(View.VISIBLE);
				} else {
					view_trace.setVisibility(View.GONE);
				}
			} else {
				rl_praise.setVisibility(View.GONE);
				iv_praise.setVisibility(View.GONE);
				gridview_iv_myfriend.setVisibility(View.GONE);
				view_trace.setVisibility(View.GONE);
				if (rl_commentlist.isShown()) {
					rl_bg_praise_comment.setVisibility(View.VISIBLE);
				} else {
					rl_bg_praise_comment.setVisibility(View.GONE);
				}
			}
			mBaseAdapter.notifyDataSetChanged();
			break;
		// Opens the bottom input bar, focuses the field and opens the keyboard, closing the popup.
		case R.id.ll_comment:
			rl_bottom.setVisibility(View.VISIBLE);
			mEditTextContent.requestFocus();
			inputManager.showSoftInput(mEditTextContent, 0);
			ll_praise_commment.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_delete:
			if (info != null)
				deleteFriendPicture();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one entry per picture in the static list listDayTracePatInfs and opens
	 * TracePatShowActivity at index whichClick. The entries reach that screen through the static
	 * field, not the intent. Each entry carries the same post fields and first picture path, and
	 * gets the original URL for its own index. For example count 3 gives entries with the first,
	 * second and third original URLs.
	 */
	private void showPicture(int whichClick) {
		// A new list replaces the old one each time, so entries from an earlier post never carry
		// over.
		TracePatFriendsCircleNewAdapter.listDayTracePatInfs = new ArrayList<SingleDayTracePatInf>();
		for (int i = 0; i < count; i++) {
			SingleDayTracePatInf singleDayTracePatInf = new SingleDayTracePatInf();
			singleDayTracePatInf.setAddress(info.getLandmarkBuildings());
			singleDayTracePatInf.setDescription(info.getDescription());
			singleDayTracePatInf.setDate(info.getShootingTime());
			singleDayTracePatInf.setType(info.getGenre());
			singleDayTracePatInf.setTime(info.getCreationtime());
			singleDayTracePatInf.setPath(info.getPictureurl());
			singleDayTracePatInf.setAttachmentId(info.getAttachmentId());
			if (i == 0) {
				singleDayTracePatInf.setUrl(info.getOriginalurl());
			} else if (i == 1) {
				singleDayTracePatInf.setUrl(info.getOriginalurlone());
			} else if (i == 2) {
				singleDayTracePatInf.setUrl(info.getOriginalurltwo());
			} else if (i == 3) {
				singleDayTracePatInf.setUrl(info.getOriginalurlthree());
			}
			TracePatFriendsCircleNewAdapter.listDayTracePatInfs.add(singleDayTracePatInf);
		}
		Intent intent = new Intent(TracePatFriendsCircleMyDetailsActivity.this, TracePatShowActivity.class);
		intent.putExtra("date", info.getDaytime());
		intent.putExtra("videoquantity", "1");
		intent.putExtra("picturequantity", "1");
		intent.putExtra("uid", info.getUid());
		intent.putExtra("friendscircle", true);
		// whichClick is the tapped slot, 0 to 3, matching the index of the entry built above.
		intent.putExtra("whichClick", whichClick);
		startActivity(intent);
	}

	/**
	 * 发送文本消息
	 */
	public void sendComment() {
		// A null result from getCommentText means blank input; the toast is already shown there,
		// so nothing else happens.
		String comment = getCommentText();
		if (!TextUtils.isEmpty(comment)) {
			ll_praise_commment.setVisibility(View.INVISIBLE);
			mEditTextContent.setText("");
			hideKeyboard();
			sendComment(comment);
		}
	}

	/**
	 * Returns the text exactly as typed when it has any non-whitespace character, otherwise toasts
	 * and returns null. For example "  \n" strips to "" and gives null, while " hi " is returned
	 * with its spaces.
	 */
	private String getCommentText() {
		String s;
		if (!TextUtils.isEmpty(mEditTextContent.getText())) {
			s = mEditTextContent.getText().toString();
			if (s != null) {
				// The \s* branch already covers tabs and line breaks, so replaceAll drops every
				// whitespace character.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				String dest = p.matcher(s).replaceAll("");
				if (dest == null || dest.length() <= 0) {
					ToastUtil.toast(getApplicationContext(), "亲，请输入内容");
				} else {
					return s;
				}
			}
		} else {
			ToastUtil.toast(getApplicationContext(), "亲，请输入内容");
		}
		return null;
	}

	/**
	 * Builds the request from the stored user fields and the post. A local comment stamped with
	 * the current time in milliseconds is added to the adapter at once, then the request is posted
	 * without waiting.
	 */
	private void sendComment(String comment) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("comid", sharedPreferencesUtils.getUid());
		params.put("nickname", sharedPreferencesUtils.getValue("nickname"));
		params.put("portraitUrl", sharedPreferencesUtils.getValue("portraitUrl"));
		params.put("attachmentid", info.getAttachmentId());
		params.put("uid", info.getUid());
		params.put("comment", comment);
		params.put("pictureurl", info.getPictureurl());
		List<CommentInformation> addComment = new ArrayList<TracePatFriendsCircleInformation.CommentInformation>();
		CommentInformation commentInformation = info.new CommentInformation();
		commentInformation.setCnickname(sharedPreferencesUtils.getValue("nickname"));
		commentInformation.setUid(sharedPreferencesUtils.getUid());
		commentInformation.setComment(comment);
		commentInformation.setCreationtime(System.currentTimeMillis() + "");
		commentInformation.setCportraitUrl(sharedPreferencesUtils.getValue("portraitUrl"));
		info.setShowPraiseComment("null");

		addComment.add(commentInformation);
		if (commentAdapter != null) {
			commentAdapter.addData(addComment, false);
			// When the post had no comments, the sections are made visible, the comment is also
			// added to listComment, and the adapter is attached, since the handler skipped it for
			// an empty list.
			if (listComment.size() < 1) {
				rl_bg_praise_comment.setVisibility(View.VISIBLE);
				rl_commentlist.setVisibility(View.VISIBLE);
				lv_comment.setVisibility(View.VISIBLE);
				commentAdapter.addData(addComment);
				listComment.addAll(addComment);
				lv_comment.setAdapter(commentAdapter);
			}
		}
		// Scrolls to the last row so the new comment is in view.
		lv_comment.setSelection(lv_comment.getCount() - 1);
		JsonNet.getDataByPost("http://203.0.113.10/m/comment/addComment", params, "utf-8", new JsonNet.INetCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				json.optString("status").equals("OK");
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
	}

	/**
	 * Sets TracePatMyCircleActivity.flag_delete before the request is sent. The request runs on a
	 * single-thread executor, and its response comes back as message 1000 on success or 300 on an
	 * exception or with no network.
	 */
	private void deleteFriendPicture() {
		showProgressDialog(null);
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			TracePatMyCircleActivity.flag_delete = true;
			ExecutorService exec = Executors.newSingleThreadExecutor();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Message message;
					String dataByPost;
					try {
						dataByPost = JsonNet.getDataByGet(
								"http://203.0.113.10/m/attachment/delete/"
										+ sharedPreferencesUtils.getValue("token")
										+ "/" + info.getAttachmentId(), "utf-8", false, conn);
						message = handler.obtainMessage(1000, dataByPost);

					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(300);
					}
					handler.sendMessage(message);
				}
			};
			exec.execute(runnable);
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(300));
		}
	}

	/**
	 * Turns a millisecond string into month, day and 24-hour time in the default time zone. For
	 * example "0" in a UTC zone gives "01月01日 00:00". Text that is not a number leaves the result
	 * "".
	 */
	private String FormatData(String string) {
		String data = "";
		try {
			long timeInMillis = Long.parseLong(string);
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
			Date date = new Date(timeInMillis);
			data = format.format(date);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * While the popup is visible, a press outside it hides it (GONE). The hit box is widened by
	 * the trigger icon's width, so pressing the icon itself does not close it here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ll_praise_commment.isShown() && ev.getAction() == MotionEvent.ACTION_DOWN) {
			// For example, a popup at x 500 and width 300 with a 60-wide icon keeps presses with x
			// between 500 and 860 inside, when y also lies within the popup's height.
			int p_c_width = iv_show_praise_comment.getWidth();

			int[] location = new int[2];
			ll_praise_commment.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			if (!(ev.getX() > x && ev.getX() < x + ll_praise_commment.getWidth() + p_c_width && ev.getY() > y
					&& ev.getY() < y + ll_praise_commment.getHeight())) {
				ll_praise_commment.setVisibility(View.GONE);
			}
		}
		// The event is always passed on, so the pressed view still gets its click after the popup
		// is hidden.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideKeyboard() {
		// The keyboard is hidden only when the window's soft input mode is not the hidden state
		// and some view holds focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
