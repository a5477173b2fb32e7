/*
 * Value object for one cacheable resource. It holds the URL, which the downloader service uses to
 * fetch the resource and match queued entries, the file MD5 shown in its log lines, and an
 * inBlockId.
 */
package com.brinevik.mobile.h5core.h5cache.bean;

import com.brinevik.mobile.framework.entity.YTBaseVo;

public class H5CacheResourceVo extends YTBaseVo {

    private static final long serialVersionUID = -2525275807805856973L;

    private int inBlockId;
    private String fileMd5;
    private String url;

    /**
     * Fields go through the setters, which accept any value, null included.
     */
    public H5CacheResourceVo(String url, String fileMd5, int inBlockId) {
        setUrl(url);
        setFileMd5(fileMd5);
        setInBlockId(inBlockId);
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getInBlockId() {
        return inBlockId;
    }

    public String getUrl() {
        return url;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setInBlockId(int inBlockId) {
        this.inBlockId = inBlockId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
