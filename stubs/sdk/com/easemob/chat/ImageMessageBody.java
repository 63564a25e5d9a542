/*
 * Stand-in for the Easemob SDK's ImageMessageBody: an IMAGE message's local picture file.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final File file;

	public ImageMessageBody(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file.getName();
	}
}
