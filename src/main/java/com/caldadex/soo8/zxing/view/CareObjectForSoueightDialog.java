/*
 * Dialog showing care objects in a horizontal Gallery, with previous and next arrows and a close
 * icon. The constructor builds an ImageAdapter with flag true, and tapping an item hands that
 * object to adapter.careShow. size caches the list length at construction. The arrows and
 * onTouchEvent use it to bound navigation and to show or hide the arrows. The window dim is set to
 * zero so the screen behind stays undimmed.
 */
package com.caldadex.soo8.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.List;

public class CareObjectForSoueightDialog extends Dialog {


	private Context mcontext;
	/**
	 * Captured once in the constructor; later changes to the list are not reflected.
	 */
	private int size;
	private Gallery gallery;
	private ImageView imageView_next;
	private ImageView imageView_previous;
	private ImageView imageView_delete;
	private TextView text;

	public CareObjectForSoueightDialog(Context context, final List<MainCareInformation> care_car) {

		super(context, R.style.ShareDialogStyle);
		setContentView(R.layout.careobjectforsoueightnew);
		mcontext = context;

		imageView_next   = (ImageView) findViewById(R.id.imageView_next);
		imageView_previous   = (ImageView) findViewById(R.id.imageView_previous);
		imageView_delete   = (ImageView) findViewById(R.id.imageView_delete);
		text   = (TextView) findViewById(R.id.text);
		
		
		gallery = (Gallery) findViewById(R.id.gallery);
		final ImageAdapter adapter = new ImageAdapter(context,care_car, true);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.careShow(care_car.get(position),null);
			}
		});
		size = care_car.size();
		// Moves the selection one step past the initial position unless that is already the last
		// item. With 3 items and selection 0 it selects 1; with 1 item it stays at 0. With an
		// empty list both sides are -1, so nothing moves.
		int i = gallery.getSelectedItemPosition() ;
		if(i != size-1)
			gallery.setSelection(++i);


		imageView_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		imageView_previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = gallery.getSelectedItemPosition() ;
				// At the first item a toast replaces the move, so the selection never goes below
				// 0.
				if(i == 0)
					ToastUtil.toast(mcontext, "已经是第一个了");
				else
					gallery.setSelection(--i);
			}
		});
		imageView_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = gallery.getSelectedItemPosition() ;  
				// At the last item a toast replaces the move, so the selection never passes
				// size-1.
				if(i == size-1)
					ToastUtil.toast(mcontext, "没有下一个了");
				else 
					gallery.setSelection(++i);
			}
		});
		
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		//不模糊
		params.dimAmount = 0.0f;
		window.setAttributes(params);
	}
	


	/**
	 * Dialog calls this only for touches no child view handled. The arrows follow the visible
	 * range: the last item visible hides next, the first visible hides previous, and both visible
	 * hides both. For example, 3 items all on screen hide both arrows. If neither end is visible,
	 * nothing changes.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean atEnd = gallery.getLastVisiblePosition() == size -1;
		boolean atStart =  gallery.getFirstVisiblePosition() == 0;
		if(atEnd)
		{
			imageView_next.setVisibility(View.GONE);
			imageView_previous.setVisibility(View.VISIBLE);
		}else if(atStart){
			imageView_next.setVisibility(View.VISIBLE);
			imageView_previous.setVisibility(View.GONE);
		}
		if(atEnd&&atStart)
		{
			imageView_next.setVisibility(View.GONE);
			imageView_previous.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}


		
	/**
	 * 设置名字
	 * @param nickname
	 */
	public void setText(String nickname) {
		text.setText(nickname);
	}

}
