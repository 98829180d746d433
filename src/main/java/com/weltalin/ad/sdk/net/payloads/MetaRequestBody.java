/*
 * Carries an arbitrary meta object and an optional user agent string; uagent stays null unless it
 * is passed to the two-argument constructor or set later.
 */
package com.weltalin.ad.sdk.net.payloads;

public class MetaRequestBody {
    private Object meta;
    private String uagent=null;

    public MetaRequestBody(Object meta){
        this.meta=meta;
    }
    public MetaRequestBody(Object meta,String uagent){
        this.uagent=uagent;
        this.meta=meta;
    }
    public Object getMeta() {
        return meta;
    }

    public String getUagent() {
        return uagent;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public void setUagent(String uagent) {
        this.uagent = uagent;
    }
}
