/*
 * Holds in memory one AdPlaceConfig per ad type, selected by six fixed key strings, where each
 * config is a list of groups of AdConfigure entries. setPolicy prunes a config down to platforms
 * whose initialisation succeeded before storing it. The getters read back a whole config, one
 * group by index, or the group count. An unknown key reads as null or zero and is never stored.
 */
package com.weltalin.ad.sdk.cache.store;

import com.weltalin.ad.sdk.config.XCAdHolder;

import app.ad.config.AdConfigure;
import app.ad.config.AdPlaceConfig;

import java.util.ArrayList;
import java.util.List;

public class PolicyStore {

    private AdPlaceConfig splashPolicy;
    private AdPlaceConfig rewardPolicy;
    private AdPlaceConfig fullScreenPolicy;
    private AdPlaceConfig interstitialPolicy;
    private AdPlaceConfig bannerPolicy;
    private AdPlaceConfig feedPolicy;

    private static PolicyStore instance;

    private PolicyStore() {

    }

    public static PolicyStore getInstance() {
        if (instance == null) {
            instance = new PolicyStore();
        }
        return instance;
    }

    /**
     * 获取policy中配置组的个数
     */
    public int countAds(AdPlaceConfig policy) {
        // A null policy counts as zero groups; the count is of groups, not of single configures.
        return policy != null ?
                policy.getConfigures().size() : 0;
    }

    /**
     * 获取AdPlaceConfig
     *
     * @return AdPlaceConfig可能为null
     */
    public AdPlaceConfig getPolicy(String key) {
        if ("jo_splash_policy".equals(key)) {
            return splashPolicy;
        } else if ("jo_reward_policy".equals(key)) {
            return rewardPolicy;
        } else if ("jo_full_screen_policy".equals(key)) {
            return fullScreenPolicy;
        } else if ("jo_interstitial_policy".equals(key)) {
            return interstitialPolicy;
        } else if ("jo_banner_policy".equals(key)) {
            return bannerPolicy;
        } else if ("jo_feed_policy".equals(key)) {
            return feedPolicy;
        }
        return null;
    }

    /**
     * 获取当前key对应policy的某一件
     */
    public List<AdConfigure> getPolicyAds(String key, int position) {
        AdPlaceConfig adPlaceConfig = getPolicy(key);
        // A missing policy, no groups, or an index outside 0..size-1 each give a new empty list,
        // so callers can iterate without a null check. For example, with two groups, position 2
        // returns an empty list.
        if (adPlaceConfig != null && !adPlaceConfig.getConfigures().isEmpty() && position >= 0 &&
                position < adPlaceConfig.getConfigures().size()) {
            return adPlaceConfig.getConfigures().get(position);
        }
        return new ArrayList<>();
    }

    public void clearPolicy(String key) {
    }

    public void setPolicy(String key, AdPlaceConfig adPlaceConfig) {
        // This changes the caller's object, whose groups are replaced by the filtered ones, so
        // adPlaceConfig must not be null.
        List<List<AdConfigure>> adConfigures = adPlaceConfig.getConfigures();
        List<List<AdConfigure>> filterConfigures = new ArrayList<>();
        for (List<AdConfigure> sublist : adConfigures) {
            List<AdConfigure> filterSublist = new ArrayList<>();
            for (AdConfigure configure : sublist) {
                // 只保存初始化成功的广告配置
                if (XCAdHolder.isInitSuccess(configure.getPlatform()))
                    filterSublist.add(configure);
            }
            // Groups left empty are dropped, which shifts later indices. For example, groups [[A,
            // B], [C]] with only C's platform initialised become [[C]], so C moves from position 1
            // to 0.
            if (!filterSublist.isEmpty()) {
                filterConfigures.add(filterSublist);
            }
        }
        adPlaceConfig.setConfigures(filterConfigures);

        // The filter has already run, so an unknown key still rewrites the passed config but
        // stores nothing.
        if ("jo_splash_policy".equals(key)) {
            splashPolicy = adPlaceConfig;
        } else if ("jo_reward_policy".equals(key)) {
            rewardPolicy = adPlaceConfig;
        } else if ("jo_full_screen_policy".equals(key)) {
            fullScreenPolicy = adPlaceConfig;
        } else if ("jo_interstitial_policy".equals(key)) {
            interstitialPolicy = adPlaceConfig;
        } else if ("jo_banner_policy".equals(key)) {
            bannerPolicy = adPlaceConfig;
        } else if ("jo_feed_policy".equals(key)) {
            feedPolicy = adPlaceConfig;
        }
    }

    public int countPolicyAds(String key) {
        AdPlaceConfig adPlaceConfig = getPolicy(key);
        if (adPlaceConfig != null) {
            return adPlaceConfig.getConfigures().size();
        }
        return 0;
    }

}
