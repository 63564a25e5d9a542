/*
 * Stand-in for the Easemob SDK's VideoMessageBody: a VIDEO message's local file, thumbnail path,
 * length in seconds and file size.
 */
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends MessageBody {
	private final File videoFile;
	private final String thumbnailPath;
	private final int length;
	private final long fileLength;

	public VideoMessageBody(File videoFile, String thumbnailPath, int length, long fileLength) {
		this.videoFile = videoFile;
		this.thumbnailPath = thumbnailPath;
		this.length = length;
		this.fileLength = fileLength;
	}
}
