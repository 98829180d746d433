package com.weltalin.ad.sdk.net;

/**
 * 不带 data 信封的响应，只有 code、message、error
 */
public class RawResponse<T> extends BaseResponse {
}
