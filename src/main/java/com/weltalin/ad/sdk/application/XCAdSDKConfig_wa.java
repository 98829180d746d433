/*
 * Adds an audit token to the base SDK config. Its builder keeps the base validation and returns
 * its own type, so chained calls can reach setAuditToken.
 */
package com.weltalin.ad.sdk.application;

public class XCAdSDKConfig_wa extends XCAdSDKConfig {

    protected final String auditToken;

    protected XCAdSDKConfig_wa(Builder builder) {
        super(builder);
        // The token is copied as is. It is not checked, so it is null if setAuditToken was never
        // called.
        this.auditToken = builder.auditToken;
    }

    public String getAuditToken() {
        return auditToken;
    }

    public static class Builder extends XCAdSDKConfig.Builder{
        protected String auditToken;

        public Builder setAuditToken(String auditToken) {
            this.auditToken = auditToken;
            return this;
        }

        /**
         * Runs the same appId check as the base build, then creates the subclass so the token is
         * kept.
         */
        public XCAdSDKConfig_wa build() {
            throwIfInvalid();
            return new XCAdSDKConfig_wa(this);
        }


        @Override
        public Builder setAppId(long appId) {
            // The base setter returns this, so this cast always succeeds and chaining keeps the
            // subclass builder type.
            return ( Builder ) super.setAppId( appId );
        }

        @Override
        public Builder setDebug(boolean debug) {
            return ( Builder ) super.setDebug( debug );
        }
    }

}
