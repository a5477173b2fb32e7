/*
 * Tracks the application's live activities by registering itself for lifecycle callbacks in the
 * constructor. onActivityCreated adds an activity, onActivityDestroyed removes it, and the other
 * callbacks do nothing. clear finishes every tracked activity. Every access to the list locks on
 * the list itself.
 */
package com.brinevik.mobile.framework.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brinevik.mobile.component.logging.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 堆栈管理：创建时入栈，销毁时出栈
 */
public class YTActivityStackMgr implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> stack = new ArrayList<>();

    public YTActivityStackMgr(Application app) {
        // Because registration happens here, activities created before this object exists are
        // never tracked.
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 结束所有未在结束中的 Activity 并清空堆栈（在崩溃线程上调用，不抛异常）
     */
    public void clear() {
        List<Activity> copy;
        synchronized (stack) {
            // The list is copied and cleared under the lock, then finished outside it. Destroy
            // callbacks fired while finishing therefore do not change the list being iterated, and
            // no lock is held while calling into activities.
            copy = new ArrayList<>(stack);
            stack.clear();
        }
        for (Activity activity : copy) {
            // The try sits inside the loop, so one activity failing to finish does not stop the
            // rest.
            try {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } catch (Exception e) {
                Logs.e("YTActivityStackMgr", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (stack) {
            stack.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (stack) {
            stack.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
