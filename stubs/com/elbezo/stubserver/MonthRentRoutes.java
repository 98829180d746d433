// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class MonthRentRoutes {
    private final StubServer s;

    MonthRentRoutes(StubServer s) {
        this.s = s;
    }
}
