/*
 * Builds its layout in code: a padded title TextView above a ListView, in a dialog with no window
 * title that closes on an outside touch. No choices show until setItems is called. setItems uses
 * single-choice rows with the given item checked when checkedItem is 0 or more, and plain rows
 * otherwise. A tap dismisses the dialog first, then calls the listener with the dialog and the
 * tapped row's position.
 */
package com.caldadex.soo8.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A titled list of choices. Tapping a choice closes the dialog and passes its index to the listener
 * given with setItems; a checkedItem of 0 or more marks that choice as the current one.
 */
public class EditSelectDialog extends Dialog {

	private TextView mTitle;
	private ListView mList;

	public EditSelectDialog(Context context) {
		super(context);
		// This must run before setContentView. It hides the window's own title so mTitle is the
		// only title shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sixteen dp in pixels; for example, density 2 gives 32 px on each side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setPadding(pad, pad, pad, pad);
		root.addView(mTitle);
		mList = new ListView(context);
		root.addView(mList);
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Routes Dialog's title into mTitle, because the window title is turned off in the
	 * constructor.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void hideTitle() {
		mTitle.setVisibility(View.GONE);
	}

	public void setItems(String[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
		// For example, checkedItem -1 gives plain rows, and checkedItem 2 gives radio rows with
		// the third one checked.
		boolean checked = checkedItem >= 0;
		mList.setAdapter(new ArrayAdapter<String>(getContext(), checked ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_1, items));
		if (checked) {
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mList.setItemChecked(checkedItem, true);
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The which argument is the 0-based row position, the same index as in the items
				// array.
				listener.onClick(EditSelectDialog.this, position);
			}
		});
	}
}
