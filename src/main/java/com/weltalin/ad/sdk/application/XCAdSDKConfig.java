/*
 * Immutable SDK settings made through a nested builder that rejects a zero appId. Only appId and
 * the debug flag can be set. The test and update-config flags are fixed at false.
 */
package com.weltalin.ad.sdk.application;

public class XCAdSDKConfig {

    /**
     * Always false, so the test-environment check in XCAdSDK.init is never triggered by this
     * class.
     */
    protected final boolean isTest = false;

    protected final long appId;

    protected final boolean isDebug;

    protected final boolean isUpdateConfig = false;

    /**
     * Protected so that only the builder, or a subclass such as XCAdSDKConfig_wa, can create
     * instances.
     */
    protected XCAdSDKConfig(Builder builder) {
        this.appId = builder.appId;
        this.isDebug = builder.isDebug;
    }

    public long getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 是否测试环境
     */
    public boolean isTest() {
        return isTest;
    }

    /**
     * 是否更新配置信息
     */
    public boolean isUpdateConfig() {
        return isUpdateConfig;
    }

    public static class Builder {
        protected long appId;
        protected boolean isDebug = false;

        public XCAdSDKConfig.Builder setAppId(long appId) {
            this.appId = appId;
            return this;
        }

        public XCAdSDKConfig.Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public XCAdSDKConfig build() {
            throwIfInvalid();
            return new XCAdSDKConfig(this);
        }

        /**
         * A zero appId is treated as unset, because a long field defaults to 0 when setAppId was
         * never called. Example: new Builder().build() throws here.
         */
        protected void throwIfInvalid() {
            if (appId == 0L) {
                throw new RuntimeException("appId错误");
            }
        }
    }

}
