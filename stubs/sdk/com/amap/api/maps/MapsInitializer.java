// Stand-in for the AMap SDK's MapsInitializer: the cache directory the app hands to the map SDK.
package com.amap.api.maps;

public final class MapsInitializer {
	public static String sdcardDir;
}
