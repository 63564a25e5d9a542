// Stand-in for the AMap services SDK's PoiItemDetail: the details of one POI (never searched for here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
