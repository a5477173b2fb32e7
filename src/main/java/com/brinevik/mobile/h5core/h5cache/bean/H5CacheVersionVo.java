/*
 * Value object for one block's cache version: blockId, version string, status and the list of that
 * block's resources.
 */
package com.brinevik.mobile.h5core.h5cache.bean;

import com.brinevik.mobile.framework.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

public class H5CacheVersionVo extends YTBaseVo {

    private static final long serialVersionUID = -2525275807805856973L;

    public static final int STATUS_START = 0;
    public static final int STATUS_FINISH = 1;

    /**
     * Meant to hold STATUS_START (begun, not finished) or STATUS_FINISH; the setter does not check
     * the value.
     */
    private int status; // 0, 未完成，已开始；1已完成
    private int blockId;
    /**
     * Starts as an empty list, so getListBlockRes is non-null unless setListBlockRes passes null.
     * The getter returns this list itself, so adding to it changes this object.
     */
    private List<H5CacheResourceVo> listBlockRes = new ArrayList<>();
    private String version;

    public H5CacheVersionVo(int blockId, String version, int status) {
        setBlockId(blockId);
        setVersion(version);
        setStatus(status);
    }

    public int getBlockId() {
        return blockId;
    }

    public List<H5CacheResourceVo> getListBlockRes() {
        return listBlockRes;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public void setListBlockRes(List<H5CacheResourceVo> listBlockRes) {
        this.listBlockRes = listBlockRes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
