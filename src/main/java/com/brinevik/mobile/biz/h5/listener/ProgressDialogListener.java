package com.brinevik.mobile.biz.h5.listener;

/**
 * 进度条关闭标志
 */
public interface ProgressDialogListener {

    /**
     * 开启Loadding
     *
     * @param message
     */
    void showProgressDialog(String message);

    /**
     * 关闭Loadding
     */
    void dismissProgressDialog();
}
