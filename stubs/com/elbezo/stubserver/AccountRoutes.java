// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
package com.elbezo.stubserver;

final class AccountRoutes {
    private final StubServer s;

    AccountRoutes(StubServer s) {
        this.s = s;
    }
}
