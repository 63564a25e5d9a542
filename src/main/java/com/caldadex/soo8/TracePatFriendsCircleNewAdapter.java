/*
 * Binds a feed list in which each row shows an author, time, address, description, one to four
 * pictures, a line of tappable praiser names and a nested comment list. getView picks one of two
 * row layouts from the picture-count string, reuses a cached holder through the view tag, and then
 * re-binds every child view and click listener for the row's current position. Praise toggles and
 * new comments first change the shared row models, then POST to the server. Half a second later,
 * handler message 100 hides the input bar, clears the text field and refreshes the list. The
 * static flag and the static picture list share state with other screens, and sendComment()
 * depends on a comment tap having first stored the target row.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldadex.easemob.chatuidemo.utils.PasteEditText;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation.CommentInformation;
import com.caldadex.soo8.bean.TracePatFriendsCircleInformation.PraiseInformation;
import com.caldadex.soo8.sqlite.tracepat.SingleDayTracePatInf;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ListViewForScrollView;
import com.caldadex.soo8.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TracePatFriendsCircleNewAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows, read resources and start the profile and viewer activities.
	 */
	private Context context;
	/**
	 * Stays null until the first addData call, and getCount dereferences it, so data must be added
	 * before the list view asks for rows.
	 */
	private List<TracePatFriendsCircleInformation> list;
	/**
	 * A 200dp square pinned to the top-left, used when a post has exactly one picture.
	 */
	private RelativeLayout.LayoutParams params_one_picture;
	/**
	 * The four default params place 99dp squares in the top-left, top-right, bottom-left and
	 * bottom-right corners of the picture grid.
	 */
	private RelativeLayout.LayoutParams params_default_first;
	private RelativeLayout.LayoutParams params_default_second;
	private RelativeLayout.LayoutParams params_default_third;
	private RelativeLayout.LayoutParams params_default_forth;
	/**
	 * Same rules as the first two default params but separate objects; used for the two- and
	 * three-picture layouts.
	 */
	private RelativeLayout.LayoutParams params_change_first;
	private RelativeLayout.LayoutParams params_change_second;
	/**
	 * The input bar, text field and list below belong to the host screen; the adapter shows,
	 * clears and scrolls them in response to comment taps.
	 */
	private LinearLayout rl_bottom;
	private PasteEditText mEditTextContent;
	private InputMethodManager inputManager;// 软键盘管理类
	private XListView listView;
	/**
	 * Supplies the current user's uid, nickname, portrait URL and token, which go into every
	 * praise and comment request.
	 */
	private SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils
			.getInstance(null);
	// 多张图片时每张的边长
	private int small;
	// 单张图片时的边长
	private int big;
	/**
	 * Target row captured when the comment button is tapped; sendComment() later posts to this
	 * holder and position.
	 */
	private ViewHolderFriendsCircle holderFriends_comment;
	private int position_comment;
	
	/**
	 * While true, every row bound by getView hides its praise/comment popup; tapping a row's
	 * toggle sets it back to false.
	 */
	public static boolean flag_showPraiseCommment=false;
	/**
	 * Filled by showPicture(int, int) just before the viewer activity starts, with one entry per
	 * picture of the tapped post.
	 */
	public static List<SingleDayTracePatInf> listDayTracePatInfs;
	
	/**
	 * Converts 99dp and 200dp to pixels once and builds every LayoutParams up front, so getView
	 * hands the same params objects to views of many rows instead of allocating them per bind.
	 */
	public TracePatFriendsCircleNewAdapter(Context context,
			LinearLayout rl_bottom, PasteEditText mEditTextContent,
			XListView listView)
	{
		this.context = context;
		this.rl_bottom = rl_bottom;
		this.mEditTextContent = mEditTextContent;
		this.listView = listView;
		
		inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		small = PublicMethodUtils.dip2px(context, 99);
		big = PublicMethodUtils.dip2px(context, 200);
		
		params_one_picture = new RelativeLayout.LayoutParams(big, big);
		params_one_picture
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_one_picture
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_default_first = new RelativeLayout.LayoutParams(small, small);
		params_default_first
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_default_first
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_default_second = new RelativeLayout.LayoutParams(small, small);
		params_default_second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_default_second.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_default_third = new RelativeLayout.LayoutParams(small, small);
		params_default_third
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_default_third
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		
		params_default_forth = new RelativeLayout.LayoutParams(small, small);
		params_default_forth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_default_forth.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		
		params_change_first = new RelativeLayout.LayoutParams(small, small);
		params_change_first
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		params_change_first
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
		params_change_second = new RelativeLayout.LayoutParams(small, small);
		params_change_second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params_change_second.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		
	}
	
	/**
	 * Index of the row whose popup was opened last; only that row may show its popup, and it
	 * starts at 0.
	 */
	private int position_select;
	/**
	 * The first call adopts the caller's list object as-is without notifying. Later calls append,
	 * clearing the list first when isInit is true, and then refresh. Because the first list is
	 * kept by reference, removeData later also empties the caller's list.
	 */
	public void addData(List<TracePatFriendsCircleInformation> listCircle,
			boolean isInit)
	{
		if (list != null)
		{
			if (isInit)
			{
				removeData();
			}
			list.addAll(listCircle);
			notifyDataSetChanged();
		}
		else
		{
			list = listCircle;
		}
	}
	
	/**
	 * Clears without notifying, so the caller must trigger a refresh, as addData does.
	 */
	public void removeData()
	{
		if (list != null)
		{
			list.clear();
		}
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	
	/**
	 * A picture count of exactly "2" selects type 0, the two-picture layout; any other value,
	 * including null, selects type 1. Both values must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
	    String pictureSize = list.get(position).getCountpicture();
	    return "2".equals(pictureSize) ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolderFriendsCircle holderFriends = null;
		// ListView only passes back a convertView of the same view type, so the holder read from
		// its tag always matches the inflated layout.
		switch (getItemViewType(position)) {
			case 0:
				if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tracepat_friendscircle_item_new_show_twopicture,
					null);
			holderFriends = findView(convertView, position);
		}
		else
		{
			holderFriends = (ViewHolderFriendsCircle) convertView.getTag();
		}
				break;
			case 1:
				if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tracepat_friendscircle_item_new, null);
			holderFriends = findView(convertView, position);
		}
		else
		{
			holderFriends = (ViewHolderFriendsCircle) convertView.getTag();
		}
				break;
		}
		
		
		TracePatFriendsCircleInformation circleInformation = list.get(position);
		// The popup shows only when the row's flag is set and is not the text "null", and the row
		// is position_select; the static flag can still hide it afterwards.
		String ShowPraiseComment = circleInformation.getShowPraiseComment();
		if (TextUtils.isEmpty(ShowPraiseComment)
				|| ShowPraiseComment.equalsIgnoreCase("null"))
		{
			holderFriends.ll_praise_commment.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (position_select == position)
			{
				holderFriends.ll_praise_commment.setVisibility(View.VISIBLE);
			}
			else
			{
				holderFriends.ll_praise_commment.setVisibility(View.INVISIBLE);
			}
		}
		if(flag_showPraiseCommment)
		{
			holderFriends.ll_praise_commment.setVisibility(View.INVISIBLE);
		}
		// A praise type of "1" means the current user has already praised, so the button offers
		// the cancel label instead of the praise label.
		String PraiseType = circleInformation.getPraiseType();
		if ("1".equalsIgnoreCase(PraiseType))
		{
			holderFriends.tv_praise.setText("取消");
		}
		else
		{
			holderFriends.tv_praise.setText("赞");
		}
		List<PraiseInformation> praiseInformationsList = circleInformation
				.getListPraise();
		// Builds the praiser line, preferring a note over the nickname unless the note is empty or
		// "null". For example, Tom then Ann gives likeUsers ["Tom、", "Ann"] and the text
		// "Tom、Ann", with the separator attached to every name but the last.
		int praiseSize = praiseInformationsList.size();
		if (praiseSize > 0)
		{
			holderFriends.rl_praise.setVisibility(View.VISIBLE);
			StringBuilder sbBuilder = new StringBuilder();
			String[] likeUsers = new String[praiseSize];
			for (int i = 0; i < praiseSize; i++)
			{
				PraiseInformation information = praiseInformationsList.get(i);
				String nickName;
				if (TextUtils.isEmpty(information.getNote())
						|| "null".equalsIgnoreCase(information.getNote()))
				{
					nickName = information.getNickname() + "";
				}
				else
				{
					nickName = information.getNote() + "";
				}
				if (i == praiseSize - 1)
				{
					likeUsers[i] = nickName;
					sbBuilder.append(nickName);
				}
				else
				{
					likeUsers[i] = nickName + "、";
					sbBuilder.append(nickName + "、");
				}
			}
			// Without LinkMovementMethod the ClickableSpans added below would not receive taps.
			holderFriends.tv_praise_name.setMovementMethod(LinkMovementMethod
					.getInstance());
			// The praise icon ImageSpan replaces the "p" of the two-character prefix "p ", which
			// is why addClickablePart shifts every name index by 2.
			ImageSpan span = new ImageSpan(context, R.drawable.iv_praise);
			SpannableString spanStr = new SpannableString("p ");
			spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
			ssb.append(sbBuilder);
			holderFriends.tv_praise_name.setText(
					addClickablePart(likeUsers, praiseInformationsList, ssb,
							sbBuilder.toString(), spanStr),
					BufferType.SPANNABLE);
		}
		else
		{
			holderFriends.rl_praise.setVisibility(View.GONE);
		}
		
		int commentSize = circleInformation.getListComment().size();
		// The shared background block is shown when there is at least one comment or one praise.
		if (commentSize > 0 || praiseSize > 0)
		{
			holderFriends.rl_bg_praise_comment.setVisibility(View.VISIBLE);
		}
		else
		{
			holderFriends.rl_bg_praise_comment.setVisibility(View.GONE);
		}
		if (commentSize > 0)
		{
			// A fresh comment adapter is created on each bind; setting a null adapter otherwise
			// clears comments left over from a recycled row.
			TracePatFriendsCircleCommentAdapter commentAdapter = new TracePatFriendsCircleCommentAdapter(
					context);
			commentAdapter.addData(circleInformation.getListComment(), true);
			holderFriends.lv_comment.setAdapter(commentAdapter);
		}
		else
		{
			holderFriends.lv_comment.setAdapter(null);
		}
		
		String adress = circleInformation.getLandmarkBuildings();
		if (TextUtils.isEmpty(adress) || adress.equalsIgnoreCase("null"))
		{
			holderFriends.tv_address.setText("");
			holderFriends.iv_tv_address.setVisibility(View.GONE);
		}
		else
		{
			holderFriends.tv_address.setText(adress + "");
			holderFriends.iv_tv_address.setVisibility(View.VISIBLE);
		}
		String description = circleInformation.getDescription();
		if (TextUtils.isEmpty(description)
				|| description.equalsIgnoreCase("null"))
		{
			// Margins are set in both branches because a recycled row keeps the params of its
			// previous binding; the values are raw pixels, not dp.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderFriends.tv_name
					.getLayoutParams();
			layoutParams.setMargins(0, 38, 0, 33);
			holderFriends.tv_name.setLayoutParams(layoutParams);
			
			holderFriends.tv_description.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderFriends.tv_name
					.getLayoutParams();
			layoutParams.setMargins(0, 5, 0, 0);
			holderFriends.tv_name.setLayoutParams(layoutParams);
			
			holderFriends.tv_description.setText(description + "");
			holderFriends.tv_description.setVisibility(View.VISIBLE);
		}
		// The note, when present, replaces the nickname as the displayed author name.
		if (!TextUtils.isEmpty(circleInformation.getNote()))
		{
			holderFriends.tv_name.setText(circleInformation.getNote() + "");
		}
		else
		{
			holderFriends.tv_name.setText(circleInformation.getNickname() + "");
		}
		
		holderFriends.tv_time.setText(circleInformation.getDaytime() + "");
		
		showPicture(circleInformation.getPortraitUrl(),
				holderFriends.iv_headPortrait);
		
		// Listeners are reattached on each bind, so they capture the position the recycled row now
		// shows.
		holderFriends.tv_name.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toPatActivity(position);
			}
		});
		holderFriends.iv_headPortrait.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toPatActivity(position);
			}
		});
		// The single picture and the first grid cell both open the viewer at index 0; the other
		// cells pass their own index.
		holderFriends.iv_picture.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showPicture(position, 0);
			}
		});
		
		holderFriends.iv_picture_first.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showPicture(position, 0);
			}
		});
		holderFriends.iv_picture_second.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showPicture(position, 1);
			}
		});
		holderFriends.iv_picture_third.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showPicture(position, 2);
			}
		});
		holderFriends.iv_picture_fouth.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showPicture(position, 3);
			}
		});
		
		// The holder is copied into a final local so the anonymous listeners can reach this row's
		// views.
		final ViewHolderFriendsCircle holderFriends2 = holderFriends;
		holderFriends.iv_show_praise_comment
				.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// isShown is false if any ancestor is hidden too. Opening records this row
						// as position_select and marks it "true"; the refresh afterwards then
						// hides every other row's popup, since only position_select may show.
						boolean isShown = holderFriends2.ll_praise_commment
								.isShown();
						if (isShown)
						{
							holderFriends2.ll_praise_commment
									.setVisibility(View.INVISIBLE);
							list.get(position).setShowPraiseComment("null");
						}
						else
						{
							holderFriends2.ll_praise_commment
									.setVisibility(View.VISIBLE);
							position_select = position;
							list.get(position).setShowPraiseComment("true");
						}
						flag_showPraiseCommment=false;
						notifyDataSetChanged();
					}
				});
		final ViewHolderFriendsCircle holderFriends3 = holderFriends;
		holderFriends.ll_praise.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				TracePatFriendsCircleInformation circleInformation = list
						.get(position);
				
				Map<String, String> params = new HashMap<String, String>();
				// A praise type of "0" means not yet praised. Any other value, including null,
				// takes the cancel branch, which sends type "0" and removes the user's entry.
				boolean flagPraiseType = "0".equalsIgnoreCase(circleInformation
						.getPraiseType());
				List<PraiseInformation> praiseInformationsList = list
						.get(position).getListPraise();
				
				if (flagPraiseType)
				{
					params.put("uid", preferencesUtils.getUid());
					params.put("nickname",
							preferencesUtils.getValue("nickname"));
					params.put("portraitUrl",
							preferencesUtils.getValue("portraitUrl"));
					params.put("praiseType", "1");
					
					holderFriends3.tv_praise.setText("取消");
					// Adds a local praise entry for the current user right away, so the name
					// appears on the next refresh without waiting for the server.
					PraiseInformation information = circleInformation.new PraiseInformation();
					information.setNickname(preferencesUtils
							.getValue("nickname"));
					information.setUid(preferencesUtils.getUid());
					// fid is set to the user's own uid because the cancel branch looks entries up
					// by comparing fid with that uid, so a locally added entry can be found again.
					information.setFid(preferencesUtils.getUid());
					information
							.setAttachmentid(circleInformation.getAttachmentId());
					praiseInformationsList.add(information);
				}
				else
				{
					params.put("praiseType", "0");
					holderFriends3.tv_praise.setText("赞");
					int size = praiseInformationsList.size();
					if (size > 0)
					{
						String uid = preferencesUtils.getUid();
						// Removes only the first matching entry; the break also stops the loop
						// before the shifted indexes after remove() would matter.
						for (int i = 0; i < size; i++)
						{
							PraiseInformation information = praiseInformationsList
									.get(i);
							if (uid.equalsIgnoreCase(information.getFid()))
							{
								praiseInformationsList.remove(i);
								break;
							}
						}
					}
				}
				
				params.put("attachmentid", circleInformation.getAttachmentId());
				params.put("token", preferencesUtils.getValue("token"));
				params.put("pictureurl", circleInformation.getPictureurl());
				
				// 日志中不输出 token
				Map<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("token");
				Log.i("data", logParams.toString());
				// The row's praise type flips locally before the request is sent; neither request
				// callback changes the model afterwards.
				if (flagPraiseType)
				{
					list.get(position).setPraiseType("1");
					
				}
				else
				{
					list.get(position).setPraiseType("0");
				}
				// Closes this row's popup in the model; the delayed refresh below then applies it.
				list.get(position).setShowPraiseComment("null");
				JsonNet.getDataByPost(
						"http://203.0.113.10/m/praise/modifyPraise",
						params, "utf-8", new JsonNet.INetCallback()
						{
							@Override
							public void onSuccess(JSONObject json)
							{
								Log.d("datatrace", json.toString());
								json.optString("status").equals("OK");
							}
							
							@Override
							public void onFailed(Exception e)
							{
								
							}
						});
				// After 500 ms message 100 hides the input bar, clears the text and refreshes the
				// list; the handler does not read the attached view.
				handler.sendMessageDelayed(
						handler.obtainMessage(100,
								holderFriends3.ll_praise_commment), 500);
				
			}
		});
		holderFriends.ll_comment.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Shows the input bar, focuses the text field and opens the soft keyboard, then
				// stores this row as the target for sendComment().
				rl_bottom.setVisibility(View.VISIBLE);
				mEditTextContent.requestFocus();
				inputManager.showSoftInput(mEditTextContent, 0);
				position_comment = position;
				holderFriends_comment = holderFriends3;
				list.get(position).setShowPraiseComment("null");
				
				int height = holderFriends3.rl_bg_praise_comment.getHeight();
				// Scrolls so that list position position + 1 sits this row's praise/comment block
				// height above the list's top edge.
				listView.smoothScrollToPositionFromTop(position + 1, -height);
				notifyDataSetChanged();
			}
		});
		
		// Integer.valueOf throws unless the picture count is a decimal string; "3", for example,
		// yields 3 and drives both the layout choice and the loading below.
		int sumAll = Integer.valueOf(circleInformation.getCountpicture());
		if (sumAll == 1)
		{
			holderFriends.iv_picture.setVisibility(View.VISIBLE);
			holderFriends.iv_picture.setLayoutParams(params_one_picture);
			holderFriends.rl_picture_more.setVisibility(View.GONE);
			// With one picture, a genre of "PICTURE" hides the video overlay, and any other genre
			// shows it.
			if (circleInformation.getGenre().equalsIgnoreCase("PICTURE"))
			{
				holderFriends.iv_video.setVisibility(View.GONE);
			}
			else
			{
				holderFriends.iv_video.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holderFriends.iv_picture.setVisibility(View.GONE);
			holderFriends.iv_video.setVisibility(View.GONE);
			holderFriends.rl_picture_more.setVisibility(View.VISIBLE);
		}
		
		// Each cell's tag is set to the URL it should show before loading starts; the load
		// callbacks compare against it, so a bitmap that arrives after the view was rebound to
		// another row is dropped.
		if ("1".equals(circleInformation.getCountpicture()))
		{
			holderFriends.iv_picture.setTag(circleInformation.getPictureurl());
		}
		
		if (!"1".equals(circleInformation.getCountpicture()))
		{
			holderFriends.iv_picture_first.setTag(circleInformation
					.getPictureurl());
		}
		holderFriends.iv_picture_second.setTag(circleInformation
				.getPictureurlone());
		holderFriends.iv_picture_third.setTag(circleInformation
				.getPictureurltwo());
		holderFriends.iv_picture_fouth.setTag(circleInformation
				.getPictureurlthree());
		
		showPicture(circleInformation, sumAll, holderFriends, 1);
		
		if (sumAll == 1)
		{
			holderFriends.iv_picture.setVisibility(View.VISIBLE);
		}
		// Two pictures fill the top row and hide the bottom pair. Three leave the bottom-right
		// cell empty. Four or more fill the 2x2 grid, and anything past the fourth is not shown
		// here.
		if (sumAll == 2)
		{
			holderFriends.iv_picture_first.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_second.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_third.setVisibility(View.GONE);
			holderFriends.iv_picture_fouth.setVisibility(View.GONE);
			
			holderFriends.iv_picture_first.setLayoutParams(params_change_first);
			holderFriends.iv_picture_second
					.setLayoutParams(params_change_second);
			holderFriends.iv_picture_third.setLayoutParams(params_default_third);
			holderFriends.iv_picture_fouth.setLayoutParams(params_default_forth);
		}
		if (sumAll == 3)
		{
			holderFriends.iv_picture_first.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_second.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_third.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_fouth.setVisibility(View.GONE);
			
			holderFriends.iv_picture_first.setLayoutParams(params_default_first);
			holderFriends.iv_picture_second
					.setLayoutParams(params_change_second);
			holderFriends.iv_picture_third.setLayoutParams(params_default_third);
			holderFriends.iv_picture_fouth.setLayoutParams(params_default_forth);
		}
		if (sumAll >= 4)
		{
			holderFriends.iv_picture_first.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_second.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_third.setVisibility(View.VISIBLE);
			holderFriends.iv_picture_fouth.setVisibility(View.VISIBLE);
			
			holderFriends.iv_picture_first.setLayoutParams(params_default_first);
			holderFriends.iv_picture_second
					.setLayoutParams(params_default_second);
			holderFriends.iv_picture_third.setLayoutParams(params_default_third);
			holderFriends.iv_picture_fouth.setLayoutParams(params_default_forth);
		}
		
		return convertView;
	}
	
	/**
	 * Looks up the child views once per inflated row and stores the holder as the view's tag. Both
	 * row layouts must provide every id that getView uses, since binding touches them
	 * unconditionally.
	 */
	private ViewHolderFriendsCircle findView(View convertView,
			final int position)
	{
		final ViewHolderFriendsCircle holderFriends = new ViewHolderFriendsCircle();
		holderFriends.tv_address = (TextView) convertView
				.findViewById(R.id.tv_address);
		holderFriends.tv_description = (TextView) convertView
				.findViewById(R.id.tv_description);
		holderFriends.tv_name = (TextView) convertView
				.findViewById(R.id.tv_name);
		holderFriends.tv_time = (TextView) convertView
				.findViewById(R.id.tv_time);
		holderFriends.view_trace = convertView
				.findViewById(R.id.view_trace);
		
		holderFriends.iv_headPortrait = (ImageView) convertView
				.findViewById(R.id.iv_headPortrait);
		holderFriends.iv_tv_address = (ImageView) convertView
				.findViewById(R.id.iv_tv_address);
		holderFriends.iv_picture = (ImageView) convertView
				.findViewById(R.id.iv_picture);
		holderFriends.iv_video = (ImageView) convertView
				.findViewById(R.id.iv_video);
		holderFriends.rl_picture = (RelativeLayout) convertView
				.findViewById(R.id.rl_picture);
		
		holderFriends.iv_show_praise_comment = (ImageView) convertView
				.findViewById(R.id.iv_show_praise_comment);
		holderFriends.ll_praise_commment = (LinearLayout) convertView
				.findViewById(R.id.ll_praise_commment);
		holderFriends.tv_praise = (TextView) convertView
				.findViewById(R.id.tv_praise);
		holderFriends.ll_praise = (LinearLayout) convertView
				.findViewById(R.id.ll_praise);
		holderFriends.ll_comment = (LinearLayout) convertView
				.findViewById(R.id.ll_comment);
		
		holderFriends.rl_praise = (RelativeLayout) convertView
				.findViewById(R.id.rl_praise);
		holderFriends.tv_praise_name = (TextView) convertView
				.findViewById(R.id.tv_praise_name);
		
		holderFriends.rl_picture_more = (RelativeLayout) convertView
				.findViewById(R.id.rl_picture_more);
		holderFriends.iv_picture_first = (ImageView) convertView
				.findViewById(R.id.iv_picture_first);
		holderFriends.iv_picture_second = (ImageView) convertView
				.findViewById(R.id.iv_picture_second);
		holderFriends.iv_picture_third = (ImageView) convertView
				.findViewById(R.id.iv_picture_third);
		holderFriends.iv_picture_fouth = (ImageView) convertView
				.findViewById(R.id.iv_picture_fouth);
		
		holderFriends.rl_bg_praise_comment = (RelativeLayout) convertView
				.findViewById(R.id.rl_bg_praise_comment);
		
		holderFriends.lv_comment = (ListViewForScrollView) convertView
				.findViewById(R.id.lv_comment);
		
		convertView.setTag(holderFriends);
		return holderFriends;
	}
	
	/**
	 * Starts loading each cell whose tag still equals the post's URL for that slot. sumAll chooses
	 * how many of the four slots are loaded, matching the layout applied in getView.
	 */
	private void showPicture(TracePatFriendsCircleInformation patNewInf,
			int sumAll, ViewHolderFriendsCircle onePicture, int which)
	{
		if (sumAll == 1)
		{
			final String pictureurl = patNewInf.getPictureurl();
			if (pictureurl.equals(onePicture.iv_picture.getTag()))
			{
				onePictureFirst(pictureurl, onePicture, onePicture.iv_picture);
			}
		}
		if (sumAll == 2)
		{
			final String pictureurl = patNewInf.getPictureurl();
			if (pictureurl.equals(onePicture.iv_picture_first.getTag()))
			{
				onePictureFirst(pictureurl, onePicture,
						onePicture.iv_picture_first);
			}
			final String pictureurlone = patNewInf.getPictureurlone();
			if (pictureurlone.equals(onePicture.iv_picture_second.getTag()))
			{
				onePictureSecond(pictureurlone, onePicture,
						onePicture.iv_picture_second);
			}
		}
		if (sumAll == 3)
		{
			final String pictureurl = patNewInf.getPictureurl();
			if (pictureurl.equals(onePicture.iv_picture_first.getTag()))
			{
				onePictureFirst(pictureurl, onePicture,
						onePicture.iv_picture_first);
			}
			final String pictureurlone = patNewInf.getPictureurlone();
			if (pictureurlone.equals(onePicture.iv_picture_second.getTag()))
			{
				onePictureSecond(pictureurlone, onePicture,
						onePicture.iv_picture_second);
			}
			final String pictureurltwo = patNewInf.getPictureurltwo();
			if (pictureurltwo.equals(onePicture.iv_picture_third.getTag()))
			{
				onePictureThird(pictureurltwo, onePicture,
						onePicture.iv_picture_third);
			}
		}
		if (sumAll >= 4)
		{
			final String pictureurl = patNewInf.getPictureurl();
			if (pictureurl.equals(onePicture.iv_picture_first.getTag()))
			{
				onePictureFirst(pictureurl, onePicture,
						onePicture.iv_picture_first);
			}
			final String pictureurlone = patNewInf.getPictureurlone();
			if (pictureurlone.equals(onePicture.iv_picture_second.getTag()))
			{
				onePictureSecond(pictureurlone, onePicture,
						onePicture.iv_picture_second);
			}
			final String pictureurltwo = patNewInf.getPictureurltwo();
			if (pictureurltwo.equals(onePicture.iv_picture_third.getTag()))
			{
				onePictureThird(pictureurltwo, onePicture,
						onePicture.iv_picture_third);
			}
			final String pictureurlthree = patNewInf.getPictureurlthree();
			if (pictureurlthree.equals(onePicture.iv_picture_fouth.getTag()))
			{
				onePictureFouth(pictureurlthree, onePicture,
						onePicture.iv_picture_fouth);
			}
		}
	}
	
	/**
	 * Loads through the shared ImageLoader with the default display options. The callback sets the
	 * bitmap only if the cell's tag still equals the loaded URI, because the row may have been
	 * recycled meanwhile.
	 */
	private void onePictureFirst(String url,
			final ViewHolderFriendsCircle onePicture, final ImageView iv)
	{
		ImageLoader.getInstance().loadImage(url,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SoueightActivity.SimpleImageListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null && imageUri != null
								&& imageUri.equals(iv.getTag()))
						{
							iv.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						// On failure the base listener handles it and the cell is left unchanged.
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	/**
	 * Same tag-guarded load as onePictureFirst, applied to the second grid cell.
	 */
	private void onePictureSecond(String url,
			final ViewHolderFriendsCircle onePicture, final ImageView iv)
	{
		ImageLoader.getInstance().loadImage(url,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SoueightActivity.SimpleImageListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null && imageUri != null
								&& imageUri.equals(iv.getTag()))
						{
							iv.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	/**
	 * Same tag-guarded load, applied to the third grid cell.
	 */
	private void onePictureThird(String url,
			final ViewHolderFriendsCircle onePicture, final ImageView iv)
	{
		ImageLoader.getInstance().loadImage(url,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SoueightActivity.SimpleImageListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null && imageUri != null
								&& imageUri.equals(iv.getTag()))
						{
							iv.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	/**
	 * Same tag-guarded load, applied to the fourth grid cell.
	 */
	private void onePictureFouth(String url,
			final ViewHolderFriendsCircle onePicture, final ImageView iv)
	{
		ImageLoader.getInstance().loadImage(url,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SoueightActivity.SimpleImageListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null && imageUri != null
								&& imageUri.equals(iv.getTag()))
						{
							iv.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	
	/**
	 * Opens the author's circle screen, passing the author's uid as both uid and friendid, plus
	 * the display name (the note unless it is empty or "null") and the portrait URL.
	 */
	private void toPatActivity(
			int position)
	{
		TracePatFriendsCircleInformation circleInformation = list.get(position);
		String note = circleInformation.getNote();
		String nickName;
		if (TextUtils.isEmpty(note) || "null".equalsIgnoreCase(note))
		{
			nickName = circleInformation.getNickname() + "";
		}
		else
		{
			nickName = note + "";
		}
		
		Intent intent_MyCircle = new Intent();
		intent_MyCircle.setClass(context, TracePatMyCircleActivity.class);
		intent_MyCircle.putExtra("uid", circleInformation.getUid());
		intent_MyCircle.putExtra("friendid",
				circleInformation.getUid());
		intent_MyCircle.putExtra("nickname", nickName);
		intent_MyCircle.putExtra("portraitUrl",
				circleInformation.getPortraitUrl());
		context.startActivity(intent_MyCircle);
		
	}
	
	/**
	 * Does the same for a praiser tapped in the name line, using that praise entry's own uid, name
	 * and portrait.
	 */
	private void toPatActivity(PraiseInformation circleInformation)
	{
		String note = circleInformation.getNote();
		String nickName;
		if (TextUtils.isEmpty(note) || "null".equalsIgnoreCase(note))
		{
			nickName = circleInformation.getNickname() + "";
		}
		else
		{
			nickName = note + "";
		}
		
		Intent intent_MyCircle = new Intent();
		intent_MyCircle.setClass(context, TracePatMyCircleActivity.class);
		intent_MyCircle.putExtra("uid", circleInformation.getUid());
		intent_MyCircle.putExtra("friendid",
				circleInformation.getUid());
		intent_MyCircle.putExtra("nickname", nickName);
		intent_MyCircle.putExtra("portraitUrl",
				circleInformation.getPortraitUrl());
		context.startActivity(intent_MyCircle);
		
	}
	
	/**
	 * Loads the avatar. The tag is set before loading so the callback's comparison drops an image
	 * that finishes after the view was rebound.
	 */
	private void showPicture(String url, final ImageView iv)
	{
		iv.setTag(url);
		ImageLoader.getInstance().loadImage(url,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SoueightActivity.SimpleImageListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null && imageUri != null
								&& imageUri.equals(iv.getTag()))
						{
							iv.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	/**
	 * Caches one row's child views; findView creates it and stores it as that row's tag.
	 */
	public class ViewHolderFriendsCircle
	{
		TextView tv_description;
		TextView tv_address;
		TextView tv_name;
		TextView tv_time;
		TextView tv_praise;
		
		ImageView iv_show_praise_comment;
		ImageView iv_headPortrait;
		ImageView iv_tv_address;
		ImageView iv_picture;
		ImageView iv_video;
		
		LinearLayout ll_praise_commment;
		LinearLayout ll_praise;
		LinearLayout ll_comment;
		
		RelativeLayout rl_picture;
		
		RelativeLayout rl_praise;
		RelativeLayout rl_bg_praise_comment;
		RelativeLayout rl_picture_more;
		TextView tv_praise_name;
		
		ImageView iv_picture_first;
		ImageView iv_picture_second;
		ImageView iv_picture_third;
		ImageView iv_picture_fouth;
		ListViewForScrollView lv_comment;
		View view_trace;
	}
	
	/**
	 * Makes each praiser name tappable inside ssb. For each entry, the first occurrence of its
	 * text in str is found and shifted by the prefix length. Example with "p " plus "Tom、Ann"
	 * (length 9): "Tom、" spans 2 to 6 and "Ann" spans 6 to 9. When two entries carry the same
	 * text, both spans cover the first occurrence.
	 */
	private SpannableStringBuilder addClickablePart(final String[] likeUsers,
			final List<PraiseInformation> praiseInformationsList,
			SpannableStringBuilder ssb, String str, final SpannableString spanStr)
	{
		final int OFFSET = spanStr.length();
		if (likeUsers.length > 0)
		{
			for (int i = 0; i < likeUsers.length; i++)
			{
				String name = likeUsers[i];
				final PraiseInformation information = praiseInformationsList
						.get(i);
				int indexFrom = str.indexOf(name) + OFFSET;
				int indexTo = indexFrom + name.length();
				// The span opens the praiser's circle and draws the name in the praise color
				// without an underline.
				ssb.setSpan(new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						toPatActivity(information);
					}
					
					@Override
					public void updateDrawState(TextPaint ds)
					{
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.praise_name));
						ds.setUnderlineText(false);
					}
				}, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// For every name except the last, the one character right after the span is
				// colored as well.
				if (indexTo != ssb.length())
				{
					ssb.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.praise_name)), indexTo,
							indexTo + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			return ssb;
		}
		else
		{
			return ssb;
		}
	}
	
	/**
	 * Posts only when getCommentText accepts the input; it toggles the keyboard with
	 * HIDE_NOT_ALWAYS and posts to the row stored by the last comment tap, which must have
	 * happened first.
	 */
	public void sendComment()
	{
		String comment = getCommentText();
		if (!TextUtils.isEmpty(comment))
		{
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			sendComment(position_comment, holderFriends_comment, comment);
		}
	}
	
	/**
	 * Returns the original, untrimmed text when it has at least one non-whitespace character. For
	 * example, "  hi " is returned as is, while "   " strips to an empty string, shows the prompt
	 * toast and yields null.
	 */
	private String getCommentText()
	{
		if (!TextUtils.isEmpty(mEditTextContent.getText()))
		{
			String s = mEditTextContent.getText().toString();
			if (s != null)
			{
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(s);
				String dest = m.replaceAll("");
				if (dest == null || dest.length() <= 0)
				{
					ToastUtil.toast(context, "亲，请输入内容");
				}
				else
				{
					return s;
				}
			}
		}
		else
		{
			ToastUtil.toast(context, "亲，请输入内容");
		}
		return null;
	}
	
	/**
	 * Sends the user's uid as comid and the post author's uid as uid. The comment is appended to
	 * the row's model before the request, and the delayed refresh then shows it; neither callback
	 * changes the model.
	 */
	private void sendComment(int position, ViewHolderFriendsCircle holderFriends,
			String comment)
	{
		TracePatFriendsCircleInformation circleInformation = list.get(position);
		Map<String, String> params = new HashMap<String, String>();
		List<CommentInformation> commentInformationsList = list.get(position)
				.getListComment();
		
		params.put("token", preferencesUtils.getValue("token"));
		params.put("comid", preferencesUtils.getUid());
		params.put("nickname", preferencesUtils.getValue("nickname"));
		params.put("portraitUrl", preferencesUtils.getValue("portraitUrl"));
		
		params.put("attachmentid", circleInformation.getAttachmentId());
		params.put("uid", circleInformation.getUid());
		params.put("comment", comment);
		params.put("pictureurl", circleInformation.getPictureurl());
		
		// The local entry has only the nickname, uid and comment text, which is what the comment
		// list needs to show it.
		CommentInformation information = circleInformation.new CommentInformation();
		information.setCnickname(preferencesUtils
				.getValue("nickname"));
		information.setUid(preferencesUtils.getUid());
		information.setComment(comment);
		commentInformationsList.add(information);
		
		// 日志中不输出 token
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		Log.i("data", logParams.toString());
		// Closes this row's popup in the model before the delayed refresh.
		list.get(position).setShowPraiseComment("null");
		JsonNet.getDataByPost(
				"http://203.0.113.10/m/comment/addComment",
				params, "utf-8", new JsonNet.INetCallback()
				{
					@Override
					public void onSuccess(JSONObject json)
					{
						json.optString("status").equals("OK");
					}
					
					@Override
					public void onFailed(Exception e)
					{
						
					}
				});
		handler.sendMessageDelayed(
				handler.obtainMessage(100, holderFriends.ll_praise_commment), 500);
	}
	
	/**
	 * Rebuilds the static picture list with one entry per picture, all sharing the post's address,
	 * description, dates, type, thumbnail path and attachment id. Entries 0 to 3 get the matching
	 * original URL, and an index of 4 or more gets none. The previous list is cleared in place
	 * first, so any other holder of that list sees it emptied.
	 */
	private void showPicture(int position, int whichClick)
	{
		TracePatFriendsCircleInformation circleInformation = list.get(position);
		if (listDayTracePatInfs != null)
		{
			listDayTracePatInfs.clear();
			listDayTracePatInfs = null;
		}
		listDayTracePatInfs = new ArrayList<SingleDayTracePatInf>();
		
		int sumAll = Integer.valueOf(circleInformation.getCountpicture());
		
		for (int i = 0; i < sumAll; i++)
		{
			SingleDayTracePatInf singleDayTracePatInf = new SingleDayTracePatInf();
			singleDayTracePatInf.setAddress(circleInformation
					.getLandmarkBuildings());
			singleDayTracePatInf.setDescription(circleInformation
					.getDescription());
			singleDayTracePatInf.setDate(circleInformation.getShootingTime());
			singleDayTracePatInf.setType(circleInformation.getGenre());
			singleDayTracePatInf.setTime(circleInformation.getCreationtime());
			singleDayTracePatInf.setPath(circleInformation.getPictureurl());
			singleDayTracePatInf.setAttachmentId(circleInformation
					.getAttachmentId());
			if (i == 0)
			{
				singleDayTracePatInf.setUrl(circleInformation.getOriginalurl());
			}
			else if (i == 1)
			{
				singleDayTracePatInf.setUrl(circleInformation
						.getOriginalurlone());
			}
			else if (i == 2)
			{
				singleDayTracePatInf.setUrl(circleInformation
						.getOriginalurltwo());
			}
			else if (i == 3)
			{
				singleDayTracePatInf.setUrl(circleInformation
						.getOriginalurlthree());
			}
			listDayTracePatInfs.add(singleDayTracePatInf);
		}
		Intent intent = new Intent(context, TracePatShowActivity.class);
		intent.putExtra("date", circleInformation.getDaytime());
		intent.putExtra("videoquantity", "1");
		intent.putExtra("picturequantity", "1");
		intent.putExtra("uid", circleInformation.getUid());
		intent.putExtra("friendscircle", true);
		// whichClick tells the viewer which entry of the static list the tapped cell corresponds
		// to.
		intent.putExtra("whichClick", whichClick);
		context.startActivity(intent);
	}
	
	public interface GetDataListener
	{
		public void getData();
	}
	
	/**
	 * Created with no explicit Looper, so it binds to the looper of the thread that builds the
	 * adapter, which must therefore have one.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Message 100 is sent by both the praise and comment flows, 500 ms after their
				// requests start.
				case 100:
					rl_bottom.setVisibility(View.GONE);
					mEditTextContent.setText("");
					notifyDataSetChanged();
					break;
			}
		}
	};
	
}
