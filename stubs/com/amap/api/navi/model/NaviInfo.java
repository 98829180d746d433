// Stand-in for the AMap navigation SDK's NaviInfo; not the vendor's code. No navigation engine here, so none is ever made.
package com.amap.api.navi.model;

public class NaviInfo {
}
