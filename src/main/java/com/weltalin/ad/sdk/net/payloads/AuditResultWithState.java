/*
 * Holds an integer audit state; acceptIfReleased passes the given value to the consumer only when
 * the state is 2 and does nothing otherwise.
 */
package com.weltalin.ad.sdk.net.payloads;

import java.util.function.Consumer;

public class AuditResultWithState {
    public AuditResultWithState(int state) {
        this.state = state;
    }
    public <T> void acceptIfReleased(
            T used,
            Consumer<T> con
    ) {
        if (
                2 == state()
        ) con.accept(used);
    }
    public int state() {
        return state;
    }
    private final int state;
}
