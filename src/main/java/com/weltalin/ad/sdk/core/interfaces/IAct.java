/*
 * Single no-argument callback action, usable as a lambda.
 */
package com.weltalin.ad.sdk.core.interfaces;

@FunctionalInterface
public interface IAct {

    void apply();
}
