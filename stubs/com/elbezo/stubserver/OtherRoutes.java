// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class OtherRoutes {
    private final StubServer s;

    OtherRoutes(StubServer s) {
        this.s = s;
    }
}
