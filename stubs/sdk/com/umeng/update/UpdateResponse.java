// Stand-in for Umeng Update's description of an available update: the new version.
package com.umeng.update;

public class UpdateResponse {
	final String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
