// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk); not the vendor's code.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
