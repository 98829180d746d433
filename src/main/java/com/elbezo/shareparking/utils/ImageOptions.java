/*
 * Holds two prebuilt, shared DisplayImageOptions, so callers of the image loader pass the same
 * settings instead of building their own. Both are built once, when the class loads.
 */
package com.elbezo.shareparking.utils;

import com.elbezo.shareparking.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared display options for the universal image loader.
 */
public class ImageOptions {

    /**
     * Pictures (banners, photos): cached in memory and on disk, the error picture when loading
     * fails or there is no URL.
     */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.mipmap.bg_picture_error)
            .showImageForEmptyUri(R.mipmap.bg_picture_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Small icons (bank logos): cached, nothing shown when loading fails.
     */
    public static final DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Private so the class serves only as a holder of its constants.
     */
    private ImageOptions() {
    }
}
