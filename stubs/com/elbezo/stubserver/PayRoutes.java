// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class PayRoutes {
    private final StubServer s;

    PayRoutes(StubServer s) {
        this.s = s;
    }
}
