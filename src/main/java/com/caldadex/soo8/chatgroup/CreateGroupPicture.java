/*
 * Draws onto a fixed 150-pixel bitmap and loads each portrait synchronously through the shared
 * ImageLoader, so a call blocks until every image has loaded or failed. An empty address or a
 * failed load leaves a gray tile in that slot.
 */
package com.caldadex.soo8.chatgroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds a group's portrait: the members' portraits (at most nine) tiled in a square grid.
 */
public class CreateGroupPicture {

	/**
	 * Side of the result in pixels, whatever the size argument is; size only limits how many
	 * portraits are drawn.
	 */
	private static final int SIZE = 150;

	public static Bitmap createGroupPictrue(Context context, int size, String[] url) {
		Bitmap group = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(group);
		// With nothing to draw (count 0), this light gray fill is the whole result.
		canvas.drawColor(Color.LTGRAY);
		// Capping by url.length keeps a large size from reading past the array; e.g. size 5 with 7
		// addresses draws 5.
		int count = Math.min(Math.min(size, url.length), 9);
		// 1 portrait fills the square, 2 to 4 use a 2 x 2 grid, and 5 to 9 use a 3 x 3 grid.
		int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
		int cell = SIZE / columns;
		Paint paint = new Paint();
		for (int i = 0; i < count; i++) {
			// Tile i sits at column i % columns and row i / columns, inset 2 pixels so the
			// background shows as a gap; with 3 columns (cell 50), i = 4 gives Rect(52, 52, 98,
			// 98).
			Rect tile = new Rect(i % columns * cell + 2, i / columns * cell + 2, (i % columns + 1) * cell - 2, (i / columns + 1) * cell - 2);
			Bitmap portrait = TextUtils.isEmpty(url[i]) ? null : ImageLoader.getInstance().loadImageSync(url[i]);
			if (portrait != null) {
				canvas.drawBitmap(portrait, null, tile, paint);
			} else {
				paint.setColor(Color.GRAY);
				canvas.drawRect(tile, paint);
			}
		}
		return group;
	}
}
