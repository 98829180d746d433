/*
 * Init variant for audited setups. It passes the audit token to ContentAuditor and AuditService,
 * then runs the normal XCAdSDK initialization.
 */
package com.weltalin.ad.sdk.application;

import android.app.Application;

import com.weltalin.ad.sdk.audit.ContentAuditor;
import com.weltalin.ad.sdk.interfaces.InitCallback;
import com.weltalin.ad.sdk.net.api.AuditService;

public class XCAdSDK_wa extends XCAdSDK {

    /**
     * sdk初始化方法
     *
     * @param config   配置信息
     * @param callback 初始化结果回调
     */
    public static void init(final Application app, final XCAdSDKConfig_wa config, final InitCallback callback) {
        // config is dereferenced here, so a null config throws a NullPointerException instead of
        // the base init's IllegalArgumentException.
        ContentAuditor.setToken(config.getAuditToken());
        AuditService.authToken = config.getAuditToken();
        // The cast chooses the base init(Application, XCAdSDKConfig, InitCallback) overload.
        // Without it this call would resolve to this method and recurse.
        init(app, (XCAdSDKConfig) config, callback);
    }

}
