/*
 * Adds a typed data payload to BaseResponse; getMsg and getErrorMessage both read message, and
 * getErrorCode reads code.
 */
package com.weltalin.ad.sdk.net;

/**
 * 广告服务器的响应信封：code、message、error 之外带 data
 */
public class ApiResponse<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
