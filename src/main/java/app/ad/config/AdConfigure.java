/*
 * Describes one ad source inside an ad place: its source id, platform sign, position id, ad type,
 * display form, strategy type and weight. The platform enum is resolved lazily from platformSign
 * and then cached. adType is set from outside through setAdType, for example by
 * AdPlaceConfig.applyAdTypes. AdEventReport.create reads the source id, platform and position id
 * from it.
 */
package app.ad.config;

import android.text.TextUtils;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;

import java.io.Serializable;

public class AdConfigure implements Serializable {

    private Integer expInterval;

    private Integer hourExpLimit;

    private Integer dayExpLimit;

    /**
     * 广告源编号（值：广告源的id）
     */
    private long adSourceId;

    /**
     * 广告平台类型
     */
    private String platformSign;

    /**
     * Cache for getPlatform; it stays null until the first call resolves platformSign.
     */
    private AdPlatformEnum platform;

    /**
     * 广告位编号（值：广告源的postionId）
     */
    private String positionId;


    /**
     * 广告类型
     */
    private AdType adType;


    /**
     * 广告形态
     */
    private String measureSign;

    /**
     * 广告策略类型
     */
    private String type;

    /**
     * 广告权重
     */
    private int weight;


    public long getAdSourceId() {
        return adSourceId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getMeasureSign() {
        return measureSign;
    }


    public AdPlatformEnum getPlatform() {
        // The value is resolved on the first call and kept, so a later setPlatformSign does not
        // change what this returns.
        if(platform == null){
            platform = AdPlatformEnum.getEnumByName(platformSign);
        }
        return platform;
    }

    public String getPlatformSign() {
        return platformSign;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * A null or empty measureSign counts as not full screen. Otherwise the check is a
     * case-sensitive substring test, so "fullscreen" gives false and "Full" gives true.
     */
    public boolean isNotFullScreen(){
        if(TextUtils.isEmpty(measureSign)) return true;

        return !measureSign.contains("full");
    }

    public void setAdSourceId(long adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setPlatformSign(String platformSign) {
        this.platformSign = platformSign;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }


    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setMeasureSign(String measureSign) {
        this.measureSign = measureSign;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
