/*
 * Callbacks for the four audit outcomes: created, released, revoked, failed.
 */
package com.weltalin.ad.sdk.core.interfaces;

public interface IAuditResultListener {

    void onAuditCreated();

    void onAuditReleased();

    void onAuditRevoked();

    void onAuditFailed();
}
