// Stand-in for the AMap navigation SDK's page type; not the vendor's code.
package com.amap.api.navi;

public enum AmapPageType { NAVI }
