// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class ImpromptuRoutes {
    private final StubServer s;

    ImpromptuRoutes(StubServer s) {
        this.s = s;
    }
}
