package com.caldadex.soo8.album;

/**
 * An image of the album: its file and, when known, its thumbnail file.
 */
public class ImageItem {

	public String imagePath;
	/**
	 * Can stay null, since AlbumHelper sets only imagePath.
	 */
	public String thumbnailPath;

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
