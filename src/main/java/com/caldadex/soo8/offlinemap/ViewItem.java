package com.caldadex.soo8.offlinemap;

/**
 * A row of the offline map download list: type 1 is a header, 2..5 a province or city; status is the map state.
 */
public class ViewItem {

	public String cityName;
	public String citySize;
	public String completeCode;
	public int type;
	public int status;
	public boolean isopen;
}
