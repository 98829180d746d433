/*
 * Holds one advertisement's fields; url, power and channelId start empty, while the rest start
 * null.
 */
package com.elbezo.shareparking.core.beans;

public class AdvertisementBean {
    public String name;
    public String imageUrl;
    public String url = "";
    public String power = "";
    public String code;
    public String type;
    public String relationId;
    public String channelId = "";
}
