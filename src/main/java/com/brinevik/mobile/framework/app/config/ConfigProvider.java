package com.brinevik.mobile.framework.app.config;

/**
 * 应用项目的配置接口
 */
public interface ConfigProvider {
    /**
     * 获取是否使用H5缓存加载机制
     *
     * @return true:是，false:否
     */
    boolean isUseH5Cache();

    /**
     * 是否使用网关
     */
    boolean isUseGateway();

    /**
     * 是否使用统计
     * @return
     * true:是，false:否
     */
    boolean isUseAnalytics();

    /**
     * 注入资源访问基地址
     *
     * @return 基地址
     */
    String getResourceBaseUrl();

    /**
     * 注入数据服务地址
     *
     * @return 数据服务地址
     */
    String getServiceBaseUrl();

    /**
     * 领域号
     *
     * @return 领域号
     */
    String getBizChannel();

    /**
     * 注入服务编号
     * @return 服务编号
     */
    String getInCorpNo();// 注入服务编号

    /**
     * 注入采集服务地址
     * @return 采集服务地址
     */
    String getCollectBaseUrl();// 注入采集服务地址

    /**
     * 注入渠道
     *
     * @return 渠道
     */
    String getAppChannel();

    /**
     * 注入应用使用的加密类型
     *
     * @return 加密类型
     */
    String getUseCryptoType();
}
