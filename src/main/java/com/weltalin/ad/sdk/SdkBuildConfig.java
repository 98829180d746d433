/*
 * Compile-time constants for this SDK build: package, build type, flavor names, server base URLs,
 * retry count and version numbers. XCAdSDK reads versionCode and versionName from here.
 */
package com.weltalin.ad.sdk;

public final class SdkBuildConfig {
  public static final String packageName = "com.weltalin.ad.sdk";
  public static final String buildType = "release";
  public static final String flavorName = "auditYlhKsCsj";
  public static final String auditFlavor = "audit";
  public static final String ylhFlavor = "ylh";
  public static final String ksFlavor = "ks";
  public static final String csjFlavor = "csj";
  public static final boolean debug = true;
  public static final String testBaseUrl = "http://192.168.31.116/api";
  public static final String baseUrl = "http://app.adsdk.example";
  public static final String fallbackBaseUrl = "http://app.adsdk.example";
  public static final int retryCount = 5;
  public static final String versionName = "1.0.1";
  public static final int versionCode = 2;
  /**
   * Boolean.parseBoolean returns true only for the text "true", ignoring case, so this field is
   * true.
   */
  public static final boolean enabled = Boolean.parseBoolean("true");
  public static final int minVersionCode = 0;
  /**
   * minVersionCode and maxVersionCode give an inclusive-looking range of 0 to 5, and the current
   * versionCode of 2 falls inside it.
   */
  public static final int maxVersionCode = 5;
}
