/*
 * Generic response envelope holding a numeric code, a description, a timestamp and a raw result
 * string; toString prints all four fields.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BaseModel implements Serializable{

    public int code;
    public String desc;
    public long timestamp;
    public String result;

    @Override
    public String toString() {
        return "BaseModel{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", timestamp=" + timestamp +
                ", result='" + result + '\'' +
                '}';
    }


}
