/*
 * Abstract serializable holder for the status fields of a server reply: a numeric code, a message
 * and an error text. Each field has a plain getter and setter for subclasses and deserializers.
 */
package com.weltalin.ad.sdk.net;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

    protected int code;

    protected String message;

    protected String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setError(String error) {
        this.error = error;
    }

}
