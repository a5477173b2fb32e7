/*
 * Compares local block versions with a remote version file and collects the resource lists of
 * changed blocks. check stores the local list and callback, then fetches the version file, where
 * each non-blank line is the version of the block whose id is that line's index. Blocks that are
 * new, or that differ from the local entry at the same position, have their resource file fetched
 * and parsed into path=MD5 records. blockStatus tracks each outstanding request, and once all have
 * answered the callback gets a failure or RESULT_FLAG_UPDATE with the fetched blocks. An empty
 * version file yields RESULT_FLAG_CLEAN, and no changed block yields RESULT_FLAG_NO_UPADATE.
 */
package com.brinevik.mobile.h5core.h5cache;

import android.text.TextUtils;

import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheVersionVo;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;
import com.brinevik.mobile.network.http.APPRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * The status map, update list and callback are instance state, so a new check replaces those of
 * any check still running.
 */
public class H5CacheVersionCheck {

    /* 清除本地缓存  用于接口回调的标记 */
    public static final int RESULT_FLAG_CLEAN = 1;
    /* 更新缓存  用于接口回调的标记 */
    public static final int RESULT_FLAG_UPDATE = 3;
    /* 无更新  用于接口回调的标记 */
    public static final int RESULT_FLAG_NO_UPADATE = 2;

    /* 版本文件更新状态码  更新失败编码 */
    public static final int ERROR_VERSION_API = 1;
    /**
     * Reported when at least one block's resource file fails; ERROR_VERSION_API is for the version
     * file itself.
     */
    public static final int ERROR_RESOUCE_API = 2;

    /* 远程版本文件（R.version） URL */
    private String versionUrl;
    /* 更新检查结果回调接口 */
    private CheckResultCallback callback;
    /* 远程调用状态，index 表示 第 index 版本号 和 该版本号对应的状态 */
    private Map<Integer,Integer> blockStatus = new HashMap<Integer,Integer>();//0 未下载，1 下载成功，2 下载失败
    /* 资源信息列表，存放更新的版本 */
    private List<H5CacheVersionVo> updateedVersions = new ArrayList<H5CacheVersionVo>();
    /* 本地版本列表 */
    private List<H5CacheVersionVo> localVersions;
    /* 资源 URL 前缀 */
    private String resourcePrefix;
    /* 远程对应的资源文件URL格式 ：/R/R.%d.conf */
    private String resourceUrlFormat;

    /**
     * resourceUrlFormat gets the block id as its only format argument.
     */
    public H5CacheVersionCheck(String versionUrl, String resourceUrlFormat,String resourcePrefix) {
        this.versionUrl = versionUrl;//版本文件路径
        this.resourceUrlFormat = resourceUrlFormat;//资源文件路径
        this.resourcePrefix = resourcePrefix;//资源 URL 前缀
    }

    /**
     * 请求远程向服务器请求版本文件
     */
    private void requestVersionFile() {
        //清空请求状态
        blockStatus.clear();
        H5CacheLog.e(H5Const.LOG_TAG, "[version-check] url：%s", versionUrl);

        APPRestClient.get(versionUrl, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString,Throwable throwable) {
                H5CacheLog.e(H5Const.LOG_TAG, "[version-check] 缓存版本文件请求失败, 失败原因：%s", throwable.getMessage());
                // A version file failure is reported at once and no block requests are made.
                callback.onFailure(ERROR_VERSION_API);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                if(TextUtils.isEmpty(responseString)){
                    // An empty body tells the engine to clear the local cache; the update list is
                    // null here.
                    callback.onSuccess(RESULT_FLAG_CLEAN, null);
                }else{
                    parseVersionFile(responseString);
                }
            }

        });
    }

    /**
     * 解析版本文件
     * @param responseString
     */
    private void parseVersionFile(String responseString) {
        // Splits on any line ending; blank lines still take an index, so lines a, blank, b
        // describe blocks 0 and 2.
        String[] lines = responseString.split("\n|\r\n|\r");

        //远程版本号个数
        int verNum = 0;
        // Only non-blank lines count when choosing between one resource file and many.
        for(int i = 0; i<lines.length; ++i) {
            if(!StringUtil.isBlank(lines[i]) ){
                verNum++;
            }
        }

        //只有一个版本时使用单资源文件 R.info
        String urlFormat = resourceUrlFormat;
        if(verNum <= 1){
            // If the format holds the per-block path, it is swapped for the single resource path,
            // which has no %d, so every block id maps to the same URL.
            urlFormat = resourceUrlFormat.replace(H5Const.H5CACHE_RESOURCE_URL, H5Const.H5CACHE_SINGLE_RESOURCE_URL);
        }

        // 如果本地表中没有数据，则全部更新
        if (localVersions.size() == 0) {
            // With no local data, every non-blank line is requested as a new block.
            for (int i = 0; i < lines.length; ++i) {
                if(!StringUtil.isBlank(lines[i])){
                    // marked before the request goes out, so a quick reply cannot find the map
                    // complete while later blocks are still to be added
                    blockStatus.put(i, 0);
                    requestBlockResource(i,lines[i],urlFormat);
                }
            }
        }
        /**
         * 比较本地和远程版本，
         * 如果版本不同或本地无该版本则更新，相同则不处理
         */
        else {

            //有更新标记
            boolean hasUpdate = false;

            //解析远程版本文件并检查更新
            for (int i = 0; i < lines.length; ++i) {
                //跳过空白行
                if(!StringUtil.isBlank(lines[i])) {
                    String newVersion = null;
                    // Positions are compared directly: the local entry at index i stands for block
                    // i, and remote lines past the end of the local list are new blocks.
                    if (i <= localVersions.size() - 1) {//更新版本
                        if (!(localVersions.get(i).getVersion().equals(lines[i]))) {
                            newVersion = lines[i];
                        }
                    } else {//添加版本
                        newVersion = lines[i];
                    }

                    //更新执行
                    if (newVersion != null) {
                        blockStatus.put(i, 0);
                        requestBlockResource(i, newVersion, urlFormat);
                        hasUpdate = true;
                    }
                }
            }//end for

            //远程无更新
            if (hasUpdate == false) {
                // Reached only when no block differs; when the local list is empty this branch is
                // never taken.
                callback.onSuccess(RESULT_FLAG_NO_UPADATE, null);
            }
        }
    }

    /**
     * 请求资源文件
     * @param blockId 版本编号
     * @param version 远程对应版本号
     */
    private void requestBlockResource(final int blockId, final String version, String urlFormat) {
        //获取缓存远程资源文件路径
        final String url = String.format(urlFormat, blockId);
        // Example: format /R/R.%d.conf and block 2 give /R/R.2.conf.
        H5CacheLog.e(H5Const.LOG_TAG, "[version-check] url：%s",url );

        APPRestClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString,Throwable throwable) {
                H5CacheLog.e(H5Const.LOG_TAG, "[version-check] 资源文件请求失败[blockid=%d], 失败原因：%s", blockId, throwable.getMessage());
                // A failed block still counts as finished, so the overall result can be decided.
                blockStatus.put(blockId, 2);//版本检测失败
                notifyIfAllFinished();//检查全部完成，计算失败成功数，回调用户
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {

                //构造更新列表
                List<H5CacheResourceVo> blockResource = new ArrayList<H5CacheResourceVo>();
                // An empty body gives a block with no resources, which still counts as a success.
                if(!TextUtils.isEmpty(responseString)){

                    //解析资源配置文件
                    String lines[] = responseString.split("\n|\r\n|\r");
                    for (int i = 0; i < lines.length; ++i) {

                        //跳过空行
                        if(StringUtil.isBlank(lines[i])){
                            continue;
                        }

                        String elements[] = lines[i].split("=");
                        // Lines that do not split into exactly two parts, such as one with no = or
                        // with a second =, are dropped.
                        if (elements == null || elements.length != 2) {
                            continue;
                        }

                        blockResource.add(new H5CacheResourceVo(resourcePrefix + elements[0], elements[1],blockId));
                    }

                }

                //构造资源对象
                H5CacheVersionVo versionInfo = new H5CacheVersionVo(blockId,version,H5CacheVersionVo.STATUS_START);
                // The block keeps the remote version string it was requested for.
                versionInfo.setListBlockRes(blockResource);
                updateedVersions.add(versionInfo);

                //标记完成
                blockStatus.put(blockId,1);//版本检测成功
                notifyIfAllFinished();//检查全部完成，计算失败成功数，回调用户
            }

        });
    }

    /**
     * 检查全部请求是否完成
     */
    private void notifyIfAllFinished() {
        int successCount = 0;
        int errorCount = 0;
        // Every block marked 0 before its request counts toward the total, so the result waits for
        // all of them.
        int requestCount = blockStatus.size();

        Iterator<Integer> iter = blockStatus.values().iterator();
        while (iter.hasNext()) {
            int status = iter.next();
            if (status == 1) {
                ++successCount;
            } else if (status == 2) {
                ++errorCount;
            }
        }

        // Example: blocks 0 and 2 are tracked; 0 succeeds first, 1 of 2 is done and nothing is
        // sent; 2 then fails, 2 of 2 are done and onFailure is called.
        if (successCount + errorCount == requestCount) {
            // One failed block fails the whole check, and the blocks that did load are not passed
            // on.
            if (errorCount > 0) {
                callback.onFailure(ERROR_RESOUCE_API);
            } else {
                callback.onSuccess(RESULT_FLAG_UPDATE, updateedVersions);
            }
        }
    }

    /**
     * H5CacheEngine 中调用的接口
     * @param localVersions 本地版本信息列表
     * @param callback  更新检查结果回调
     */
    public void check(List<H5CacheVersionVo> localVersions, CheckResultCallback callback){
        // 准备版本信息
        this.localVersions = localVersions;
        this.callback = callback;
        // A fresh list, so the list handed to the previous callback is not changed by this check.
        updateedVersions = new ArrayList<H5CacheVersionVo>();
        //开始版本检查
        requestVersionFile();
    }

    /**
     * 更新检查结果回调接口
     */
    public interface CheckResultCallback{
        void onFailure(int errorCode);
        /**
         * The list is null for RESULT_FLAG_CLEAN and RESULT_FLAG_NO_UPADATE, and holds the fetched
         * blocks for RESULT_FLAG_UPDATE.
         */
        void onSuccess(int resultFlag, List<H5CacheVersionVo>  updateedVersions);
    }

}
