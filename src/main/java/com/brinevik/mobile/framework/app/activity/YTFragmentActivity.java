/*
 * Base activity that hosts fragments in one container view. onCreate sets the layout from
 * getContentLayout, then calls initView and initData in that order, so subclasses find views first
 * and fill them second. changeFragment swaps whatever sits in R.id.fragments_contain. onKeyDown
 * offers key presses to that fragment first when it is a YTBaseFragment.
 */
package com.brinevik.mobile.framework.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brinevik.mobile.framework.R;
import com.brinevik.mobile.framework.app.fragment.YTBaseFragment;

/**
 * 基座层 Fragment 容器 Activity：设置布局 → initView → initData，Fragment 放入 R.id.fragments_contain，
 * 返回键先交给当前 Fragment
 */
public abstract class YTFragmentActivity extends FragmentActivity {

    protected abstract int getContentLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, since the views a subclass looks up exist only after the
        // layout is set.
        setContentView(getContentLayout());
        initView();
        initData();
    }

    /**
     * 替换容器中的 Fragment
     */
    protected void changeFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        ft.replace(R.id.fragments_contain, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss commits even after the activity state has been saved instead of
        // throwing, but such a change can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public int fragmentCount() {
        // Counts back stack entries, which exist only for transactions made with addToBackStack
        // true, not the number of attached fragments.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /** 未使用沉浸式状态栏 */
    public boolean isInitImmersionBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragments_contain);
        // The event is consumed only when the fragment returns true; otherwise the default
        // handling runs, e.g. back finishing the activity.
        if (current instanceof YTBaseFragment && ((YTBaseFragment) current).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
