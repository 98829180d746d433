/*
 * Result of a platform SDK init; failure names the platform, a code and a message.
 */
package com.weltalin.ad.sdk.interfaces;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;

public interface InitCallback {

    void success();

    void fail(AdPlatformEnum adPlatformEnum, int code, String message);

}
