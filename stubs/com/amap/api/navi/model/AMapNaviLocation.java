// Stand-in for the AMap navigation SDK's navigation fix; not the vendor's code.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
