// Stand-in for the Baidu map SDK (not served): a search result type that MKSearchListener names;
// this stand-in searches addresses only.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
