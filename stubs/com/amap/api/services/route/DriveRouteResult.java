// Stand-in for the AMap search SDK's DriveRouteResult; not the vendor's code. No route search here, so none is ever made.
package com.amap.api.services.route;

public class DriveRouteResult {
}
