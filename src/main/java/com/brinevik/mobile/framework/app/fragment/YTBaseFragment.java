/*
 * Base fragment for YTFragmentActivity. It inflates getContentLayout and, once the view exists,
 * calls initView, initAction and initData in that order. It also receives key events forwarded by
 * the host and offers a time-based guard against repeated taps.
 */
package com.brinevik.mobile.framework.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brinevik.mobile.framework.app.activity.YTFragmentActivity;

/**
 * 基座层 Fragment：加载布局 → initView → initAction → initData
 */
public abstract class YTBaseFragment extends Fragment {

    private static final long DOUBLE_CLICK_INTERVAL = 500;

    /**
     * Set only when attached to a YTFragmentActivity; under any other host it stays null.
     */
    protected YTFragmentActivity activity;
    private long lastClickTime;

    public abstract int getContentLayout();

    protected abstract void initView();

    protected abstract void initAction();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof YTFragmentActivity) {
            activity = (YTFragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initAction();
        initData();
    }

    public View findViewById(int id) {
        // Returns null before the view is created or after it is destroyed, instead of throwing.
        return getView() == null ? null : getView().findViewById(id);
    }

    /** 返回 true 表示已消费按键 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** 距上次调用不足 500ms 视为连击 */
    protected boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The first call compares against 0 and is never fast. Example: calls at 1000 ms and 1400
        // ms make the second fast (400 < 500), while a third at 2000 ms is not (600). The time is
        // updated on every call, fast ones included.
        boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
