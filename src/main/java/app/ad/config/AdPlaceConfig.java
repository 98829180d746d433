/*
 * Configures one ad place: its id, ad type sign, minimum price, request timing and request count.
 * The ad sources are grouped as a list of lists of AdConfigure. Callers can read the groups as
 * they are or flattened into one list. applyAdTypes pushes the place's ad type onto every source,
 * which is how AdConfigure.getAdType gets a value from this class.
 */
package app.ad.config;

import com.weltalin.ad.sdk.enums.AdType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告场景配置
 */
public class AdPlaceConfig implements Serializable {

    /**
     * 广告场景id
     */
    private String adPlaceId;

    /**
     * 广告类型标记
     */
    private String adTypeSign;

    /**
     * 最小价格
     */
    private int minPrice;


    /**
     * 并行请求时长
     */
    private float parallelRequestTime;

    /**
     * 请求类型
     */
    private String requestType;

    /**
     * 请求时间
     */
    private float requestTime;

    /**
     * 广告请求的数量
     */
    private int requestNum;

    /**
     * 广告配置列表
     */
    private List<List<AdConfigure>> configures;

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public String getAdTypeSign() {
        return adTypeSign;
    }

    /**
     * Flattens the groups in order, so [[a, b], [c]] gives [a, b, c]. The result is a new list, so
     * changing it leaves the groups as they were.
     */
    public List<AdConfigure> getAllConfigures(){
        List<AdConfigure> adConfigures = new ArrayList<>();
        for (List<AdConfigure> s:getConfigures()) {
            adConfigures.addAll(s);
        }

        return adConfigures;
    }

    /**
     * Never returns null. A missing list is replaced by an empty one that is stored, so items
     * added to the returned list become part of this config.
     */
    public List<List<AdConfigure>> getConfigures() {
        if (configures == null) {
            configures = new ArrayList<>();
        }
        return configures;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public float getParallelRequestTime() {
        return parallelRequestTime;
    }

    public int getRequestNum() {
        return requestNum;
    }

    public float getRequestTime() {
        return requestTime;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * Call this after adTypeSign and configures are set; sources added later keep whatever adType
     * they had. A null group throws NullPointerException.
     */
    public void applyAdTypes() {
        int n = getConfigures().size();

        for (int i = 0; i < n; i++) {
            for (AdConfigure adConfigure : getConfigures().get(i)) {
                adConfigure.setAdType(AdType.getEnumByName(adTypeSign));
            }
        }
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setAdTypeSign(String adTypeSign) {
        this.adTypeSign = adTypeSign;
    }

    public void setConfigures(List<List<AdConfigure>> configures) {
        this.configures = configures;
    }

    public void setRequestTime(float requestTime) {
        this.requestTime = requestTime;
    }

    public void setParallelRequestTime(float parallelRequestTime) {
        this.parallelRequestTime = parallelRequestTime;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestNum(int requestNum) {
        this.requestNum = requestNum;
    }
}
