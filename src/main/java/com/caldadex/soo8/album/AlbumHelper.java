/*
 * Lazily queries the MediaStore for the path of every external image, newest DATE_ADDED first, and
 * caches that list in one shared instance. getImagesItemList returns the same list object until a
 * caller passes refresh.
 */
package com.caldadex.soo8.album;

import android.database.Cursor;
import android.provider.MediaStore;

import com.caldadex.soo8.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the images of the device from the MediaStore, newest first, and keeps the list until a
 * refresh is asked for.
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private List<ImageItem> imageList;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public synchronized List<ImageItem> getImagesItemList(boolean refresh) {
		if (refresh || imageList == null) {
			List<ImageItem> list = new ArrayList<ImageItem>();
			Cursor cursor = MyActivityManager.getInstance().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			// A null cursor leaves the list empty, and that empty list is still cached until the
			// next refresh.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImageItem item = new ImageItem();
					// Index 0 is the DATA column, the only one in the projection.
					item.imagePath = cursor.getString(0);
					list.add(item);
				}
				cursor.close();
			}
			imageList = list;
		}
		return imageList;
	}
}
