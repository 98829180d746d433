/*
 * Two values for the direction in which an ad is shown.
 */
package com.weltalin.ad.sdk.enums;

/**
 * 广告展示方向
 */
public enum OrientationEnum {
    PORTRAIT,
    LANDSCAPE
}
