/*
 * Caches two string lists, browse and order, under a phone number; the constructor sets only the
 * phone, so both lists stay null until assigned, and toString prints all three.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class CacheSpaceList implements Serializable {

    public String phone;

    public List<String> browse;
    public List<String> order;

    public CacheSpaceList(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "CacheSpaceList{" +
                "phone='" + phone + '\'' +
                ", browse=" + browse +
                ", order=" + order +
                '}';
    }
}
