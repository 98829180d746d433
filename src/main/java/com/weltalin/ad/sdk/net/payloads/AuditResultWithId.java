/*
 * Adds a long id to an audit state; the state-only constructor stores -1 as the id.
 */
package com.weltalin.ad.sdk.net.payloads;

public class AuditResultWithId extends AuditResultWithState {
    public AuditResultWithId(int state, long id) {
        super(state);
        this.id = id;
    }
    public AuditResultWithId(int state) {
        super(state);
        this.id = -1;
    }
    public long id() {
        return id;
    }
    private final long id;
}
