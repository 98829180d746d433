/*
 * Carries one behavior event for reporting: a behavior sign, an event sign and the media id as
 * location. It also records the device id, system type and version strings. create builds one from
 * an AdEventSign and the SDK's current media config, and the getters and setters cover every
 * field.
 */
package app.ad.report;

import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.enums.AdEventSign;
import com.weltalin.ad.sdk.enums.OsType;
import com.weltalin.ad.sdk.method.AppMethod;

import java.io.Serializable;

public class BehaviorEvent implements Serializable {
    /**
     * 事件标记
     */
    private String eventSign;

    /**
     * 位置（值：当前的媒体id）
     */
    private String location;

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
     * 行为标记
     */
    private String behaviorSign;

    /**
     * @param behaviorSign 行为标记
     * @param eventSign  事件标记
     * @param location   位置（值：当前的媒体id）
     * @param osType     操作系统
     * @param sdkVersion SDK版本
     * @param userCode   用户编号（设备的唯一识别码）
     * @param version    版本号
     */
    public BehaviorEvent(
            String behaviorSign,
            String eventSign, String userCode, int osType, String version, String sdkVersion, String location) {
        // Order matters: behaviorSign comes first and location last, unlike the field order.
        // Mixing up two String arguments still compiles but stores values in the wrong fields.
        this.behaviorSign = behaviorSign;
        this.eventSign = eventSign;
        this.userCode = userCode;
        this.osType = osType;
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.location = location;
    }


    /**
     * The event's name becomes behaviorSign, and eventSign is always "self". The local adSourceId
     * holds the media id: with no media config it stays -1, so location is "-1", and with media id
     * 42 location is "42". The version strings are fixed literals, as in AdEventReport.create.
     */
    public static BehaviorEvent create(AdEventSign adEventSign) {
        long adSourceId = -1;
        if (XCAdSDK.getMediaWebVO() != null) {
            adSourceId = XCAdSDK.getMediaWebVO().getMediaId();
        }


        return new BehaviorEvent(adEventSign.getName(),
                "self",
                AppMethod.getDeviceId(), OsType.Android.getId(),
                "1.0.0_1.0.1", "1.0.1", String.valueOf(adSourceId));
    }

    public String getEventSign() {
        return eventSign;
    }

    public String getLocation() {
        return location;
    }

    public int getOsType() {
        return osType;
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

    public void setEventSign(String eventSign) {
        this.eventSign = eventSign;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getBehaviorSign() {
        return behaviorSign;
    }

    public void setBehaviorSign(String behaviorSign) {
        this.behaviorSign = behaviorSign;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }
}
