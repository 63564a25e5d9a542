// Stand-in for the AMap services SDK's SuggestionCity: a city PoiSearch proposes for a vague keyword (the stand-in
// proposes none).
package com.amap.api.services.core;

public class SuggestionCity {
}
