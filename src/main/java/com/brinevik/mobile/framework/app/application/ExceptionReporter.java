/*
 * Acts as the process-wide handler for uncaught exceptions. Each crash is offered to the
 * registered processors in the order they were added, until one of them returns true. The
 * application's activity stack is then cleared. Finally the exception goes to whatever default
 * handler existed when this object was built.
 */
package com.brinevik.mobile.framework.app.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 异常捕获与上报
 */

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler = null;//系统默认异常处理器
    private YTBaseApplication application;

    //注册异常捕获实现类的一个集合
    private List<IExceptionProcessor> processors = new ArrayList<>();

    public ExceptionReporter(YTBaseApplication application) {
        super();

        this.application = application;
        // This runs in the constructor, before YTBaseApplication installs this object as the
        // default handler, so it stores the previous default and crashes still reach that handler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 添加异常处理类
     *
     * @param processor
     */
    public void addProcessor(IExceptionProcessor processor) {
        if (processor != null) {
            this.processors.add(processor);
        }
    }

    /**
     * 清空所有的异常处理类
     */
    public void clearProcessor() {
        this.processors.clear();
    }

    /**
     * 捕获异常自定义处理
     *
     * @param ex
     */
    public void handleException(Throwable ex) {
        if (ex == null) {
            return;
        }

        if (this.processors != null && this.processors.size() > 0) {
            //遍历处理
            for (IExceptionProcessor processor : this.processors) {
                //回调处理异常数据（处理接口中，如果返回为true，则不再向后执行）
                boolean result = processor.onProcess(ex);
                // A true result stops the chain: with processors A, B and C, where B returns true,
                // C is never called.
                if (result) {
                    //如果处理结果为true，则不再向后执行
                    break;
                }
            }
        }
    }

    /**
     * 移除指定异常处理接口
     *
     * @param processor
     */
    public void removeProcessor(IExceptionProcessor processor) {
        if (processor != null) {
            this.processors.remove(processor);
        }
    }

    /**
     * 覆写：捕获未处理异常
     *
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //处理异常
        handleException(ex);
        //清空Activity堆栈信息
        application.clearActivityStack();
        //得到系统异常处理器，通过该处理器结束主程序
        if (defaultHandler != null) {
            // If there was no earlier default handler, nothing more happens after the cleanup and
            // the method returns.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
