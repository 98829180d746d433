/*
 * Carries the source and ad id of a check request; the ad id is kept in a field named ad_id, while
 * its accessors use the AdId spelling.
 */
package com.weltalin.ad.sdk.net.payloads;

public class CheckRequestBody {
    private String source;
    /**
     * 广告id
     */
    private String ad_id;

    public CheckRequestBody(String source,String adId){
        this.source=source;
        this.ad_id=adId;
    }
    public String getAdId() {
        return ad_id;
    }

    public String getSource() {
        return source;
    }

    public void setAdId(String adId) {
        this.ad_id = adId;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
