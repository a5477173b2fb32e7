/*
 * Shared log tag and remote path templates; the per-block resource template's %d takes a block id.
 */
package com.brinevik.mobile.h5core.h5cache;

public class H5Const {

    public static final String LOG_TAG = "H5CacheLog";

    /* 远程版本文件（R.version） 路径 */
    public static final String H5CACHE_VERSION_URL = "/R.version";

    public static final String H5CACHE_RESOURCE_URL = "/R/R.%d.conf";

    public static final String H5CACHE_SINGLE_RESOURCE_URL = "/R.info";

}
