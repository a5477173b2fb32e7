package com.brinevik.mobile.h5core.h5cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinevik.mobile.component.logging.Logs;

import java.io.InputStream;

/**
 * 缓存描述
 * 1、远程版本文件 R.version 格式：每行一个版本号，行号对应资源块编号，空行跳过
 * 2、资源文件 R.%d.conf 格式：每行 资源路径=文件MD5
 * 3、缓存同步原则：根据远程 R.version 文件，比较本地版本，解析并更新本地表
 * 4、缓存文件中的文件名（key）格式  Md5(url) + Md5(FileData)
 */

/**
 * 缓存操作类
 * 接口
 */
public class H5CacheService {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile H5CacheService instance;

    /* 缓存配置 */
    private H5CacheConfig config;
    /* 缓存引擎 */
    private H5CacheEngine engine;
    /* 主线程 handler */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private H5CacheService(){
    }

    /**
     * 获取单例
     * synchronized的两重检查锁定
     */
    public static H5CacheService getInstance(){
        if(instance == null) {
            synchronized (H5CacheService.class) {
                if(instance == null) {
                    instance = new H5CacheService();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化缓存配置
     * 接口 1
     * 调用时机：全局只调用一次
     * @param config 缓存配置
     */
    public void init(H5CacheConfig config){

        if(config == null) {
            Logs.e(H5Const.LOG_TAG, "未初始化缓存配置");
            throw new IllegalArgumentException("未初始化缓存配置");
        }

        //首次初始化
        if(this.config == null){
            // The first config wins; a later init with another config is ignored apart from a
            // warning.
            this.config = config;
            engine = new H5CacheEngine(config);
        }
        //重复初始化
        else {
            Logs.w(H5Const.LOG_TAG, "重复初始化");
        }
    }

    /**
     * 加载缓存文件资源
     * 接口 2
     * 调用时机：使用缓存
     * @return 空表示使用网络，否则使用缓存包
     */
    public InputStream loadResource(String url){
        //未初始化时使用网络
        return engine == null ? null : engine.loadResource(url);
    }

    /**
     * 缓存启动
     * 接口 3
     *
     * @param offlineZip    离线包文件名（assets目录下，空表示不加载离线包）
     */
    public void start(final String offlineZip) {
        //线程中执行，任务：
        //1、加载离线包文件
        //2、检测更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载离线包 , 如果传入离线包参数为 空，则离线包逻辑不处理
                if (!TextUtils.isEmpty(offlineZip)) {
                    engine.loadOfflineCache(offlineZip);
                }
                //主线程开始更新检查
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        engine.startService();
                    }
                });
            }
        }).start();

    }

}
