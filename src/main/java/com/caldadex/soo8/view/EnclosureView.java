/*
 * Shows a draggable fence overlay on top of a map and converts where it sits on screen into map
 * coordinates. The constructor inflates the fence layout and adds it at a fixed default size.
 * After the first layout pass, it centers the fence horizontally and places it at three eighths of
 * the free height. Touch events go to a GestureRecognizer, whose scroll callback shifts the
 * layout's margins and clamps them so the fence center stays inside this view. The corner and
 * center getters read the fence's hit rectangle and project those pixels through the map given to
 * setMapView, returning null until one is set.
 */
package com.caldadex.soo8.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SouEnclosureActivity;
import com.caldadex.soo8.utils.PublicMethodUtils;

/**
 * 电子围栏自定义view
 *
 */
public class EnclosureView extends FrameLayout{
	
	/**
	 * Set only through setContext, not by the constructor, so getCenterPoint needs setContext to
	 * have been called first with a context that implements GetEnclosureCenterPointListener.
	 */
	private Context context;
	
	boolean isTouchOnScopeView;
	
	/**
	 * 电子围栏添加的除电子围栏外的所有布局
	 */
	private View scopeLayout;
	
	
	
	/** 
	 * 电子围栏包括电子围栏的图
	 */
	private View scopeView;
	
	/**
	 * 电子围栏内的提醒文字
	 */
	private TextView tv_enclosure;
	
	/**
	 * -围栏描述
	 */
	private TextView tv_weilancolse;
	
	/**
	 * -距离
	 */
	private TextView tv_juli;
	
	/**
	 * -距离描述
	 */
	private TextView tv_ta;
	
	/**
	 * 电子围栏距离界面
	 */
	private LinearLayout ll_juli;
	
	/**
	 * 进入电子围栏的文字描述
	 */
	private TextView tv_enter;
	
	/**
	 * 已进入
	 */
	private TextView tv_banjing;
	
	/**
	 * -名称
	 */
	private TextView tv_name;
	
	/**
	 * -距离
	 */
	private LinearLayout ll_tvtv;
	
	/**
	 * 图片
	 */
	private ImageView iv_photo;
	
	/**
	 * 界入半径
	 */
	private LinearLayout ll_banjing;
	
	/**
	 * 电子栏栏报警消除时候的图片（对勾）
	 */
	private ImageView iv_duigou2;
	
	private ImageView iv_duigou;
	
	/**
	 * 报警(如：超出围栏3840M,10秒前)
	 */
	private TextView tv_warn;
	
	/**
	 * Returns the factor that updateLayout() multiplies the default size by; it starts at 1.0.
	 */
	public float getScopeScale(){
		return mCurrentScale;
	}
	
	public int getScopeWidth(){
		return scopeView.getWidth();
	}
	
	public int getScopeHeight(){
		return scopeView.getHeight();
	}
	
	/**
	 * 真正的矩形的围栏时候(顶部向下偏移70dp)
	 */
	public LatLng getLeftTopLatLng() {
		// Without a map there is no projection, so each corner getter returns null until
		// setMapView is called.
		if (mapView == null) {
			return null;
		}
		// outRect is scratch space overwritten on every call. The hit rect is in this view's
		// pixels and goes to the projection unchanged, so it matches the map only when this view
		// and the map share an origin. The top corners start height_rectangle below the layout's
		// top edge.
		scopeLayout.getHitRect(outRect);
		return mapView.getMap().getProjection().fromScreenLocation(new Point(outRect.left,outRect.top+height_rectangle));
	}
	public LatLng getRightTopLatLng() {
		if (mapView == null) {
			return null;
		}
		scopeLayout.getHitRect(outRect);
		return mapView.getMap().getProjection().fromScreenLocation(new Point(outRect.right,outRect.top+height_rectangle));
	}
	public LatLng getRightBottomLatLng() {
		if (mapView == null) {
			return null;
		}
		scopeLayout.getHitRect(outRect);
		// The bottom corners use the layout's bottom edge with no shift.
		return mapView.getMap().getProjection().fromScreenLocation(new Point(outRect.right, outRect.bottom));
	}
	public LatLng getLeftBottomLatLng() {
		if (mapView == null) {
			return null;
		}
		scopeLayout.getHitRect(outRect);
		return mapView.getMap().getProjection().fromScreenLocation(new Point(outRect.left, outRect.bottom));
	}
	/**
	 * 电子围栏的中心点
	 */
	public LatLng getEnclosureCenterPoint(){
		if (mapView == null) {
			return null;
		}
		scopeView.getHitRect(outRect_circular);
		scopeLayout.getHitRect(outRect);
		// The rectangle runs from top plus height_rectangle down to bottom, so its midpoint is
		// (top + height_rectangle + bottom) / 2, which equals centerY + height_rectangle / 2.
		return mapView.getMap().getProjection().fromScreenLocation(new Point(outRect.centerX(),outRect.centerY()+height_rectangle/2));
	}

	/**
	 * 电子围栏删除点
	 * @param flag_delete_alarm 标识
	 * @param iv_status 需要隐藏的页面报警
	 */
	public void setDelete(boolean flag_delete_alarm,ImageView iv_status){
		// Writes a static flag on SouEnclosureActivity, so the value lives in the activity and not
		// in this view; iv_status is only stored here.
		SouEnclosureActivity.flag_delete_alarm = flag_delete_alarm;
		this.iv_status = iv_status;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setTvEnclosure(String value){
		tv_enclosure.setText(value);
	}
	
	public void setTvWarn(String value){
		tv_warn.setText(value);
	}
	private ImageView iv_status;
	
	
	
	public void updateLayout() {
		// Scales the default size, then moves the margins back by half the size change so the
		// center stays put: a default width of 200 at scale 1.5 gives 300, offsetX = (300 - 200) /
		// 2 = 50, and leftMargin drops by 50.
		int width = (int) (defaultWidth * mCurrentScale);
		int height = (int) (defaultHeight * mCurrentScale);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scopeLayout
				.getLayoutParams();
		int offsetX = (width - lp.width) / 2;
		int offsetY = (height - lp.height) / 2;
		lp.width = width;
		lp.height = height;
		lp.leftMargin -= offsetX;
		lp.topMargin -= offsetY;
		// Only the center is clamped to this view's bounds. A center left of 0 gets leftMargin =
		// -width / 2, which puts it exactly at x 0, and one past getWidth() is put on the right
		// edge, so up to half the fence can hang outside.
		int centerX = lp.leftMargin + lp.width / 2;
		int centerY = lp.topMargin + lp.height / 2;
		if (centerX < 0) {
			lp.leftMargin = -lp.width / 2;
		} else if (centerX > getWidth()) {
			lp.leftMargin = getWidth() - lp.width / 2;
		}
		if (centerY < 0) {
			lp.topMargin = -lp.height / 2;
		} else if (centerY > getHeight()) {
			lp.topMargin = getHeight() - lp.height / 2;
		}
		scopeLayout.setLayoutParams(lp);
	} 
	
	public void updateLayout(Point point1,Point point2){
		// Places the fence's top-left corner 40 px right of point2 and 10 px below point1, with no
		// clamping, and reveals the fence if it is hidden.
		int leftMargin = point2.x+40;
		int topMargin = point1.y+10;
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) scopeLayout
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		scopeLayout.setLayoutParams(lp);
		if(!scopeLayout.isShown()){
			scopeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	/**
	 * Source of the projection for all LatLng getters; null until setMapView is called.
	 */
	private MapView mapView;
	/**
	 * Unscaled fence size in pixels, read from dimension resources; updateLayout() multiplies it
	 * by mCurrentScale.
	 */
	private int defaultWidth;
	private int defaultHeight;
	private float mCurrentScale = 1.0f;
	private float mCurrentScaleX = 1.0f;
	private float mCurrentScaleY = 1.0f;
	
	private float mMinScale = .8f;
	
	/**
	 * Turns the raw events passed in by onTouchEvent into callbacks on mGestureListener.
	 */
	private final GestureRecognizer mGestureRecognizer;
	private final MyGestureListener mGestureListener =new MyGestureListener(); 
	
	/**
	 * 矩形围栏顶部的偏移量（70dp）
	 */
	private int height_rectangle;


	public EnclosureView(Context context) {
		this(context, null);
	}

	public EnclosureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} 

	public EnclosureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Field initializers run before this constructor body, so mGestureListener is already
		// non-null here.
		mGestureRecognizer = new GestureRecognizer(context, mGestureListener);
		
		defaultWidth = getResources().getDimensionPixelSize(R.dimen.enclosure_default_width);
		defaultHeight = getResources().getDimensionPixelSize(R.dimen.enclosure_default_height_);
		// Inflated with no parent, so the root's layout_ attributes are dropped; the explicit
		// LayoutParams below give it the default size instead.
		scopeLayout = LayoutInflater.from(context).inflate(R.layout.enclosure_view, null);
		scopeView = scopeLayout.findViewById(R.id.scope);
		tv_warn = (TextView) scopeLayout.findViewById(R.id.tv_warn);
		ll_banjing = (LinearLayout) scopeLayout.findViewById(R.id.ll_banjing);
		ll_tvtv = (LinearLayout) scopeLayout.findViewById(R.id.ll_tvtv);
		ll_juli = (LinearLayout) scopeLayout.findViewById(R.id.ll_juli);
		tv_weilancolse = (TextView) scopeLayout.findViewById(R.id.tv_weilancolse);
		tv_juli = (TextView) scopeLayout.findViewById(R.id.tv_juli);
		tv_ta = (TextView) scopeLayout.findViewById(R.id.tv_ta);
		tv_enclosure = (TextView) scopeLayout.findViewById(R.id.tv_enclosure);
		tv_warn = (TextView) scopeLayout.findViewById(R.id.tv_warn);
		tv_enter = (TextView) scopeLayout.findViewById(R.id.tv_enter);
		tv_banjing = (TextView) scopeLayout.findViewById(R.id.tv_banjing);
		tv_name = (TextView) scopeLayout.findViewById(R.id.tv_name);
		iv_photo = (ImageView) scopeLayout.findViewById(R.id.iv_photo);
		iv_duigou2 = (ImageView) scopeLayout.findViewById(R.id.iv_duigou2);
		iv_duigou = (ImageView) scopeLayout.findViewById(R.id.iv_duigou);
		include = scopeLayout.findViewById(R.id.include);
		
		
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
		addView(scopeLayout, lp);
		
		// 70dp converted to pixels for this device, used by the corner and center getters.
		height_rectangle = PublicMethodUtils.dip2px(context, 70);
		
		// 首次布局后将围栏水平居中，垂直放在3/8处
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @SuppressWarnings("deprecation")
			    @Override
			    public void onGlobalLayout() {
			    	int contentWidth = getWidth();
					int contentHeight = getHeight();
			    	// Uses measured sizes, which exist only after layout: a content height of 1000
			    	// and a fence height of 400 give topMargin = 600 * 3 / 8 = 225, with the
			    	// multiply done before the integer divide.
			    	LayoutParams lp = (LayoutParams) scopeLayout.getLayoutParams();
					lp.leftMargin = (contentWidth - scopeLayout.getWidth()) / 2;
					lp.topMargin = (contentHeight - scopeLayout.getHeight()) *3/8;
					scopeLayout.setLayoutParams(lp);
			    	// Removed after the first run because each drag calls setLayoutParams and
			    	// triggers another layout pass, which would otherwise snap the fence back.
			    	getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			});
	}
	
	
	public void getCenterPoint(){
		// Throws ClassCastException if the context from setContext does not implement the
		// listener; with no context set, the cast gives null and the call throws
		// NullPointerException.
		EnclosureView.GetEnclosureCenterPointListener pointListener = (EnclosureView.GetEnclosureCenterPointListener) context;
		pointListener.getEnclosureCenterPointListener(getEnclosureCenterPoint());
	}
	
	public interface GetEnclosureCenterPointListener{
		void getEnclosureCenterPointListener(LatLng latLng);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the recognizer, and its return value decides whether this view
		// consumes the event.
		return mGestureRecognizer.onTouchEvent(event);
	}

	private class MyGestureListener implements GestureRecognizer.Listener{

		@Override
		public boolean onScroll(float distX, float distY, float distanceX,
				float distanceY) {
			// Moves the fence against the scroll distances. The compound assignment truncates the
			// float result, so a leftMargin of 100 with distX 2.7 becomes 97. The same center
			// clamp as updateLayout() keeps the fence center inside this view.
			FrameLayout.LayoutParams lp = (LayoutParams) scopeLayout
					.getLayoutParams();
			lp.leftMargin -= distX;
			lp.topMargin -= distY;
			int centerX = lp.leftMargin + lp.width / 2;
			int centerY = lp.topMargin + lp.height / 2;
			if (centerX < 0) {
				lp.leftMargin = -lp.width / 2;
			} else if (centerX > getWidth()) {
				lp.leftMargin = getWidth() - lp.width / 2;
			}
			if (centerY < 0) {
				lp.topMargin = -lp.height / 2;
			} else if (centerY > getHeight()) {
				lp.topMargin = getHeight() - lp.height / 2;
			}
			
			Log.d("data", lp.leftMargin+"--"+lp.topMargin);
			
			scopeLayout.setLayoutParams(lp);
			return true;
		}

		@Override
		public boolean onSingleTapUp(float x, float y) {
			// Taps, flings and double taps return false and are left unhandled.
			return false;
		}

		@Override
		public boolean onFling(float velocityX, float velocityY) {
			return false;
		}
		

		
		@Override
		public boolean onDoubleTap(float x, float y) {
			return false;
		}

		@Override
		public boolean onScaleBegin(float focusX, float focusY) {
			// Pinches are consumed, but onScale leaves mCurrentScale unchanged, so the fence keeps
			// its size; onScaleEnd only redraws.
			return true;
		}

		@Override
		public boolean onScale(float focusX, float focusY, float scale,
				float scaleX, float scaleY) {
			return true;
		}

		@Override
		public void onScaleEnd() {
			invalidate();
		}

		@Override
		public void onDown(float x, float y) {
		}

		@Override
		public void onUp() {
		}
		
	}
	

	/**
	 * Scratch rectangle refilled through getHitRect by each LatLng getter.
	 */
	private Rect outRect = new Rect();
	private Rect outRect_circular = new Rect();
    private View include;
	
    public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	
	/**
	 * The getters return the children found in the constructor. The setters only swap the field
	 * reference and leave the inflated layout as it is.
	 */
	public TextView getTv_ta() {
		return tv_ta;
	}

	public void setTv_ta(TextView tv_ta) {
		this.tv_ta = tv_ta;
	}

	public LinearLayout getLl_juli() {
		return ll_juli;
	}

	public void setLl_juli(LinearLayout ll_juli) {
		this.ll_juli = ll_juli;
	}

	public TextView getTv_juli() {
		return tv_juli;
	}

	public void setTv_juli(TextView tv_juli) {
		this.tv_juli = tv_juli;
	}

	public View getScopeView() {
		return scopeView;
	}

	/**
	 * Replacing scopeView changes what getScopeWidth and getScopeHeight measure, but the layout
	 * keeps its own inflated child.
	 */
	public void setScopeView(View scopeView) {
		this.scopeView = scopeView;
	}

	public ImageView getIv_duigou2() {
		return iv_duigou2;
	}

	public void setIv_duigou2(ImageView iv_duigou2) {
		this.iv_duigou2 = iv_duigou2;
	}

	public ImageView getIv_duigou() {
		return iv_duigou;
	}

	public void setIv_duigou(ImageView iv_duigou) {
		this.iv_duigou = iv_duigou;
	}

	public TextView getTv_warn() {
		return tv_warn;
	}

	public void setTv_warn(TextView tv_warn) {
		this.tv_warn = tv_warn;
	}

	public TextView getTv_enclosure() {
		return tv_enclosure;
	}

	public void setTv_enclosure(TextView tv_enclosure) {
		this.tv_enclosure = tv_enclosure;
	}

	public TextView getTv_enter() {
		return tv_enter;
	}

	public void setTv_enter(TextView tv_enter) {
		this.tv_enter = tv_enter;
	}

	public TextView getTv_banjing() {
		return tv_banjing;
	}

	public void setTv_banjing(TextView tv_banjing) {
		this.tv_banjing = tv_banjing;
	}

	public TextView getTv_name() {
		return tv_name;
	}

	public void setTv_name(TextView tv_name) {
		this.tv_name = tv_name;
	}

	public ImageView getIv_photo() {
		return iv_photo;
	}

	public void setIv_photo(ImageView iv_photo) {
		this.iv_photo = iv_photo;
	}

	public LinearLayout getLl_banjing() {
		return ll_banjing;
	}

	public void setLl_banjing(LinearLayout ll_banjing) {
		this.ll_banjing = ll_banjing;
	}

	public LinearLayout getLl_tvtv() {
		return ll_tvtv;
	}

	public void setLl_tvtv(LinearLayout ll_tvtv) {
		this.ll_tvtv = ll_tvtv;
	}

	public TextView getTv_weilancolse() {
		return tv_weilancolse;
	}

	public void setTv_weilancolse(TextView tv_weilancolse) {
		this.tv_weilancolse = tv_weilancolse;
	}

	public View getInclude() {
		return include;
	}

	public void setInclude(View include) {
		this.include = include;
	}
}
