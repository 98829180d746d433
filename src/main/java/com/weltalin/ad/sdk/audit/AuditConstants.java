/*
 * Holds one shared integer constant for the audit package.
 */
package com.weltalin.ad.sdk.audit;

public class AuditConstants {
    public static final int VALUE = 5;
}
