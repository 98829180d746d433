/*
 * Holds one shared mutable integer counter. It starts at 0 and has no synchronization.
 */
package com.weltalin.ad.sdk;

public class SdkCounter {
    public static int count;

}
