// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class CouponRoutes {
    private final StubServer s;

    CouponRoutes(StubServer s) {
        this.s = s;
    }
}
