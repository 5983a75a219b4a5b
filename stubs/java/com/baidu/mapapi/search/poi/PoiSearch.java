// Stand-in for the Baidu map SDK's PoiSearch: only declared as a field by the app.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
