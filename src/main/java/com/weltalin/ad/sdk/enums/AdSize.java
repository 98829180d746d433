/*
 * Defines the ad slot sizes known locally, each with a label, a key name, and a width and height
 * whose ratio scales the layout. process picks the size for a load: first the key sent from the
 * server, then the size passed in by the app, then SIZE_DEFAULT, logging which source it used.
 * getRealHeight then turns a display width into a height with that ratio.
 */
package com.weltalin.ad.sdk.enums;

import com.weltalin.ad.sdk.util.Log;

/**
 * 广告尺寸枚举
 */
public enum AdSize {

    SIZE_DEFAULT("SIZE_600_90", "c_b_30045", 300, 45),
    SIZE_600_300("SIZE_600_300", "c_b_300150", 300, 150),
    SIZE_600_400("SIZE_600_400", "c_b_300200", 300, 200),
    SIZE_600_500("SIZE_600_500", "c_b_300250", 300, 250),
    SIZE_600_260("SIZE_600_260", "c_b_300130", 300, 130),
    SIZE_600_90("SIZE_600_90", "c_b_30045", 300, 45),
    SIZE_600_150("SIZE_600_150", "c_b_30075", 300, 75),
    SIZE_640_100("SIZE_640_100", "c_b_32050", 320, 50),
    SIZE_640_180("SIZE_640_180", "c_b_32090", 320, 90),
    SIZE_690_388("SIZE_690_388", "c_b_345194", 345, 194),
    ;

    /**
     * 枚举名字
     */
    private String id;
    private String name;
    private int width;
    private int height;

    AdSize(String id, String name, int width, int height) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /**
     * SIZE_DEFAULT and SIZE_600_90 share the name c_b_30045, so that key always resolves to
     * SIZE_DEFAULT, the first declared; unknown or null names give null.
     */
    public static AdSize getEnumByName(String name) {
        for (AdSize adPlatForm : values()) {
            if (adPlatForm.getName().equals(name)) {
                return adPlatForm;
            }
        }

        return null;
    }

    /**
     * 使用两种处理方式
     *
     * @param size 端上返回的尺寸(可为空)
     * @param name 后端下发的尺寸
     */
    public static AdSize process(AdSize size, String name) {
        // The server key wins whenever it matches a local size, even when the app passed its own
        // non-null size.
        AdSize result = AdSize.getEnumByName(name);

        // 当前配置的尺寸本地无该尺寸(默认尺寸) 或者尺寸为空时
        if (result == null) {
            result = (size == null) ? AdSize.SIZE_DEFAULT : size;
            if (size == null) {
                Log.dp(String.format("当前广加载中[尺寸]：使用默认尺寸：%s",SIZE_DEFAULT.getName()));
            } else {
                Log.dp(String.format("当前广告加载中[尺寸]：使用app端尺寸：%s",size.getName()));
            }
        } else {
            Log.dp(String.format("当前广告加载中[尺寸]：使用后端尺寸：%s",result.getName()));
        }

        return result;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getName() {

        return name;
    }

    /**
     * 按照宽度 等比例计算得到高度值
     */
    public int getRealHeight(int realWidth) {
        // Worked example: SIZE_640_100 gives ratio 320/50 = 6.4, so realWidth 1080 yields
        // ceil(168.75) = 169; rounding up means the height is never below the exact proportional
        // value.
        float ratio = width * 1F / height * 1F; // 宽、高的等比
        return (int) Math.ceil(realWidth / ratio);
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
