/*
 * Carries one ad event for reporting: which event happened, for which ad place and ad source, and
 * on which platform and position. It also records the device id, system type and version strings.
 * create builds one from an AdConfigure and an AdEventSign, and the getters and setters cover
 * every field.
 */
package app.ad.report;

import com.weltalin.ad.sdk.enums.AdEventSign;
import com.weltalin.ad.sdk.enums.OsType;
import com.weltalin.ad.sdk.method.AppMethod;

import app.ad.config.AdConfigure;

import java.io.Serializable;

public class AdEventReport implements Serializable {

    /**
     * 广告事件（填写广告事件的标记值）
     */
    private String callType;

    /**
     * 广告源编号（值：广告源的id）
     */
    private long adSourceId;

    /**
     * 广告平台类型
     */
    private String platformSign;

    /**
     * 广告场景id
     */
    private long adPlaceId;

    /**
     * 广告位编号（值：广告源的postionId）
     */
    private String positionId;

    /**
     * 操作系统
     */
    private int osType;

    /**
     * SDK版本
     */
    private String sdkVersion;

    /**
     * 用户编号（设备的唯一识别码）
     */
    private String userCode;

    /**
     * 版本号
     */
    private String version;

    /**
     * @param adSourceId 广告源编号（值：广告源的id）
     * @param positionId 广告位编号（值：广告源的postionId）
     * @param platformSign 广告平台类型
     * @param callType 广告事件（填写广告事件的标记值）
     * @param userCode 用户编号（设备的唯一识别码）
     * @param version 版本号
     * @param sdkVersion SDK版本
     * @param osType 操作系统
     * @param adPlaceId 广告场景id
     */
    public AdEventReport(long adPlaceId, long adSourceId, String platformSign,
                         String callType, String positionId, String userCode,
                         int osType, String version, String sdkVersion) {
        // Arguments are stored as given. Order matters: adPlaceId comes first, then adSourceId,
        // platformSign, callType and positionId. Swapping two String arguments still compiles but
        // fills the wrong fields.
        this.adPlaceId = adPlaceId;
        this.adSourceId = adSourceId;
        this.platformSign = platformSign;
        this.callType = callType;
        this.positionId = positionId;
        this.userCode = userCode;
        this.osType = osType;
        this.version = version;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Fills the report from the source's id, resolved platform name and position id, the event
     * sign's name, the device id and the Android system id. If getPlatform returns null, getName
     * throws NullPointerException. The version strings are fixed literals, so every report built
     * here carries the same values. adPlaceId is a long while AdPlaceConfig keeps its id as a
     * String, so the caller converts it first.
     */
    public static AdEventReport create(AdConfigure adConfigure, AdEventSign sign, long adPlaceId) {
        return new AdEventReport(adPlaceId,
                adConfigure.getAdSourceId(),
                adConfigure.getPlatform().getName(),
                sign.getName(),
                adConfigure.getPositionId(), AppMethod.getDeviceId(), OsType.Android.getId(),
                "1.0.0_1.0.1", "1.0.1");
    }

    public long getAdSourceId() {
        return adSourceId;
    }

    public String getCallType() {
        return callType;
    }



    public int getOsType() {
        return osType;
    }

    public String getPlatformSign() {
        return platformSign;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVersion() {
        return version;
    }

    public void setAdSourceId(long adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatformSign(String platformSign) {
        this.platformSign = platformSign;
    }

    public long getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(long adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }
}
