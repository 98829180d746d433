// Stand-in for the AMap navigation SDK's navigation type; not the vendor's code.
package com.amap.api.navi;

public enum AmapNaviType { DRIVER }
