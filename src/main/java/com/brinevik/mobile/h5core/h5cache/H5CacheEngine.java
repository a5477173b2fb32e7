/*
 * Ties the H5 cache together: from one config it builds the offline loader, database manager, disk
 * cache, downloader and pre-download service, runs repeated remote version checks through a
 * Handler, and answers resource lookups. A check clears cacheReady and asks H5CacheVersionCheck to
 * compare the database's local versions with the remote ones. It then writes changed blocks to the
 * database and, with preCache, queues their resources for download. loadResource serves a URL only
 * when cacheReady is set or offlineLoad is on. It finds the URL's record in the database and hands
 * that record to the download service. Checks begin only after startService, and stopService
 * cancels a pending one.
 */
package com.brinevik.mobile.h5core.h5cache;

import android.os.Handler;
import android.text.TextUtils;

import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheVersionVo;
import com.brinevik.mobile.h5core.h5cache.downloader.H5ResourceDownloader;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheFileTool;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存操作类
 * 核心引擎
 */
public class H5CacheEngine {

    private H5CacheConfig config;//配置
    private H5CacheVersionCheck versionCheck;//远程版本检查器
    private H5CacheOfflineLoader offlineLoader;//离线包解压对象
    private H5CacheDbMgr dbMgr;//数据库操作对象
    private H5ResourceDiskCache diskCache;//磁盘缓存操作对象
    private H5ResourceDownloader resourceDownloader;//资源下载器
    private H5ResourceDownloaderService downloaderService;//资源预下载服务
    /**
     * Reused for every post, so removeCallbacks in stopService can cancel whichever check is still
     * waiting.
     */
    private Runnable checkRunnable;//检查是否需要更新 runnable
    private volatile boolean cacheReady = false;// 变量取值控制（volatile 修饰）：该变量将直接从主内存中读写，而不是从缓存中，从而可以起到一定的同步作用
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * engine; every check and its rescheduling run there.
     */
    Handler handler = new Handler();//用于检查更新 handler

    public H5CacheEngine(H5CacheConfig config) {
        this.config = config;
        initComponents();
    }

    /**
     * 初始化其他组件对象
     */
    private void initComponents() {

        // The offline loader and the version check both take downloadBaseUrl as the prefix of
        // resource URLs, which is what links unpacked offline files to database records.
        offlineLoader = new H5CacheOfflineLoader(config.cacheDir, config.downloadBaseUrl);
        dbMgr = new H5CacheDbMgr(config.context);
        resourceDownloader = new H5ResourceDownloader();
        diskCache = new H5ResourceDiskCache(config.cacheDir);
        downloaderService = new H5ResourceDownloaderService(resourceDownloader,diskCache);
        versionCheck = new H5CacheVersionCheck(config.getVersionFilePath(),config.getConfigFilePath(),config.downloadBaseUrl);
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 执行缓存更新检查");
                checkVersion();
            }
        };

        //启动预加载服务
        if(config.preCache){
            H5CacheLog.d(H5Const.LOG_TAG, "[preload] 设置预缓存，开启资源预下载服务");
            // Started only when preCache is set; stopService likewise stops it only under
            // preCache.
            downloaderService.startDownload();//启动资源预下载服务
        }

    }

    /**
     * 检查缓存更新
     */
    private void checkVersion(){

        if(versionCheck != null){
            // Lookups return null from here until the check ends with an update or no-update
            // result, unless offlineLoad is on.
            cacheReady = false;

            // 获取本地成员版本列表
            List<H5CacheVersionVo> localVersions = dbMgr.findLocalVersion();

            //更新检查
            versionCheck.check(localVersions, new H5CacheVersionCheck.CheckResultCallback(){

                //检查失败
                @Override
                public void onFailure(int errorCode) {
                    H5CacheLog.e(H5Const.LOG_TAG, "[version-check] 缓存检查失败");
                    cacheReady = false;
                }

                @Override
                public void onSuccess(int resultFlag, List<H5CacheVersionVo> updateedVersions) {

                    //再次检查更新
                    handler.postDelayed(checkRunnable, config.checkInterval);

                    // 1、缓存失效，清空本地缓存数据库
                    if(resultFlag == H5CacheVersionCheck.RESULT_FLAG_CLEAN){
                        H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 清空本地缓存");
                        cacheReady = false;
                        // cacheReady stays false after clearing, so lookups keep returning null
                        // until a later check ends with an update or no-update result.
                        dbMgr.clean();
                    }
                    // 2、缓存有更新，需要更新相应成员缓存的缓存列表
                    else if(resultFlag == H5CacheVersionCheck.RESULT_FLAG_UPDATE){
                        H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 缓存有更新");
                        try{
                            //操作数据库
                            for(H5CacheVersionVo vo : updateedVersions){
                                // Each block's resource list is written before its version, so a
                                // block whose resources fail to save keeps its old version; blocks
                                // already handled earlier in this loop stay updated.
                                if(!dbMgr.updateLocalResource(vo.getBlockId(), vo.getListBlockRes())){
                                    throw new Exception("更新数据库错误");
                                }
                                dbMgr.updateLocalVersion(vo);
                            }
                            cacheReady = true;

                            //添加放到下载队列
                            if(config.preCache){
                                // Resources of all updated blocks are merged so the download
                                // service receives them in one call.
                                List<H5CacheResourceVo> blockCacheRes = new ArrayList<H5CacheResourceVo>();
                                for(H5CacheVersionVo bv : updateedVersions){
                                    blockCacheRes.addAll(bv.getListBlockRes());
                                }
                                downloaderService.addResourceInfos(blockCacheRes);
                            }
                        } catch(Exception e){
                            // Any failure leaves the cache unavailable until a later check
                            // succeeds, and no downloads are queued.
                            cacheReady = false;
                            return;
                        }
                    }
                    // 3、缓存无更新
                    else if(resultFlag == H5CacheVersionCheck.RESULT_FLAG_NO_UPADATE){
                        H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 缓存无更新");
                        cacheReady = true;
                    }
                }

            });
        }

    }

    /**
     * 加载离线包
     * @param assetsCacheFileName 离线包路径
     * @return true/false
     */
    public boolean loadOfflineCache(String assetsCacheFileName){
        H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包检查：%s",assetsCacheFileName));
        // 获取本地离线包版本号
        String locFileVer = dbMgr.getOfflineVersion();
        // The asset's MD5 serves as the offline package version stored in the database.
        String assetsFileVer = H5CacheFileTool.cacheAssetFileMd5(config.context, assetsCacheFileName);//assets下离线包的md5

        //判断是否需要更新
        if(!TextUtils.isEmpty(locFileVer) && locFileVer.equals(assetsFileVer)){
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包无更新，当前离线包版本：%s",locFileVer));
        }else{
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包更新开始，当前离线包版本：%s, 更新离线包版本：%s",locFileVer,assetsFileVer));
            // 解压离线包
            if(!offlineLoader.load(config.context,assetsCacheFileName,diskCache.getCacheDir())){
                H5CacheLog.e(H5Const.LOG_TAG, String.format("[offline] 离线包更新失败，当前离线包版本：%s",locFileVer));
                // The stored version is left unchanged on failure, so the next call tries the
                // extraction again.
                return false;
            }
            // 修改离线包版本号
            dbMgr.setOfflineVersion(assetsFileVer);
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包更新成功，当前离线包版本：%s",assetsFileVer));
        }

        return true;
    }

    /**
     * 加载资源文件
     * @param resourceUrl 文件url
     * @return 输入流
     */
    public InputStream loadResource(String resourceUrl){

        //缓存是否可用判断
        if(!config.offlineLoad && cacheReady == false){
            H5CacheLog.d(H5Const.LOG_TAG, "[intercept] 缓存更新中，缓存暂不可用");
            return null;
        }

        //去除 # 后的内容
        if(resourceUrl.contains("#")){
            resourceUrl = resourceUrl.substring(0, resourceUrl.indexOf("#"));
        }

        //加载资源
        H5CacheResourceVo locResource = dbMgr.findResources(resourceUrl);//本地资源信息 H5CacheResourceVo
        // Null tells the caller to fall back to the network.
        if( locResource == null ){
            H5CacheLog.e(H5Const.LOG_TAG, String.format("[intercept] 缓存文件不在缓存列表中，缓存不可用[%s]",resourceUrl));
            return null;
        }
        return downloaderService.loadResource(locResource);
    }

    public void startService(){
        H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 开启缓存更新检测服务");
        // Runs the first check as soon as the handler's looper reaches it; later checks are
        // chained from the success callback every checkInterval.
        handler.post(checkRunnable);
    }

    public void stopService(){
        H5CacheLog.d(H5Const.LOG_TAG, "[version-check] 关闭缓存更新检测服务");
        if(config.preCache){
            downloaderService.stopDownload();//停止资源预下载服务
        }
        // Removes only a check that has not started; a request already sent still reports to its
        // callback.
        handler.removeCallbacks(checkRunnable);
    }

}
