/*
 * Holds one media's id and its per-platform app settings, and looks up the app id and app key for
 * a platform. A lookup matches AdPlatformEnum.getName() against each entry's platformSign. From
 * API 24 up it uses a map built on the first lookup; on older systems it scans the list in order.
 * A platform with no entry yields DEFAULT_VALUE.
 */
package app.ad.config;

import android.os.Build;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MediaConfig implements Serializable {

    /**
     * Returned by getAppId and getAppKey when no entry has the platform's name as its sign.
     */
    public final static String DEFAULT_VALUE = "-1";

    /**
     * 媒体ID
     */
    private long mediaId;

    /**
     * 该媒体的各平台配置
     */
    private List<PlatformAppConfig> configures;


    /**
     * Reached only when toConfigureMap returned null. It scans in list order, and the first
     * matching entry wins.
     */
    private String findAppId(AdPlatformEnum adPlatformEnum) {
        String result = DEFAULT_VALUE;
        for (PlatformAppConfig appConfig : getConfigures()) {
            if (adPlatformEnum.getName().equals(appConfig.getPlatformSign())) {
                result = appConfig.getAppId();
                break;
            }
        }

        return result;
    }

    private String findAppKey(AdPlatformEnum adPlatformEnum) {
        String result = DEFAULT_VALUE;
        for (PlatformAppConfig appConfig : getConfigures()) {
            if (adPlatformEnum.getName().equals(appConfig.getPlatformSign())) {
                result = appConfig.getAppKey();
                break;
            }
        }

        return result;
    }

    /**
     * Built once, from the list present at the first getAppId or getAppKey call, and reused after
     * that; setConfigures does not rebuild it.
     */
    private Map<String, PlatformAppConfig> configureDic;

    /**
     * Take entries {sign "a", id "1"} and {sign "a", id "2"}: the map path returns "2" and the
     * scan path returns "1", and an unknown platform gives "-1". A null argument throws
     * NullPointerException.
     */
    public String getAppId(AdPlatformEnum adPlatformEnum) {
        if (configureDic == null) {
            configureDic = toConfigureMap(getConfigures());
        }

        if (configureDic != null) {
            PlatformAppConfig appConfig = configureDic.get(adPlatformEnum.getName());
            return appConfig == null ? DEFAULT_VALUE : appConfig.getAppId();
        } else {
            return findAppId(adPlatformEnum);
        }
    }

    public String getAppKey(AdPlatformEnum adPlatformEnum) {
        if (configureDic == null) {
            configureDic = toConfigureMap(getConfigures());
        }

        if (configureDic != null) {
            PlatformAppConfig appConfig = configureDic.get(adPlatformEnum.getName());
            return appConfig == null ? DEFAULT_VALUE : appConfig.getAppKey();
        } else {
            return findAppKey(adPlatformEnum);
        }
    }

    public long getMediaId() {
        return mediaId;
    }

    public List<PlatformAppConfig> getConfigures() {
        if (configures == null) {
            configures = new ArrayList<>();
        }

        return configures;
    }

    public void setConfigures(List<PlatformAppConfig> configures) {
        this.configures = configures;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Merge function for toConfigureMap: when two entries share a sign, the later one in the list
     * is kept.
     */
    private static PlatformAppConfig keepLast(PlatformAppConfig a, PlatformAppConfig b) {
        return b;
    }

    /**
     * 按平台标记建立索引；低于API 24时返回null，调用方改用线性查找
     */
    public Map<String, PlatformAppConfig> toConfigureMap(List<PlatformAppConfig> configures){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return  configures.stream().collect(Collectors.toMap(PlatformAppConfig::getPlatformSign,  Function.identity(),(n1, n2) -> keepLast(n1,n2), HashMap::new));
        }else{
            return null;
        }
    }
}
