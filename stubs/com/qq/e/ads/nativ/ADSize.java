// Stand-in for the Tencent YLH/GDT ad SDK (com.qq.e); not the vendor's code.
package com.qq.e.ads.nativ;

public final class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
