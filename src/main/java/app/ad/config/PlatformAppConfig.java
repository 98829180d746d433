/*
 * Holds one ad platform's app id and app key; MediaConfig picks the entry whose platformSign
 * equals an AdPlatformEnum name.
 */
package app.ad.config;

import java.io.Serializable;

/**
 * 广告平台的App配置
 */
public class PlatformAppConfig implements Serializable {

    /**
     * 所属的广告平台
     */
    private String platformSign;

    /**
     * 该平台的App id
     */
    private String appId;


    /**
     * Returned by MediaConfig.getAppKey for the matching platform.
     */
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlatformSign() {
        return platformSign;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlatformSign(String platformSign) {
        this.platformSign = platformSign;
    }
}
