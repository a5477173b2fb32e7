/*
 * Hosts one WebViewFragment and passes activity-level events to it. initData builds the fragment's
 * arguments from the intent extras. When the activity was opened through a URI, it also adds a URL
 * read from the JSON in the "param" query parameter, and it may start a native screen given as a
 * Class under JUMP_PAGE. The activity acts as the fragment's ProgressDialogListener and shows a
 * full-screen loading dialog. A back press first dismisses that dialog, then steps back through
 * WebView history, then finishes. The theme follows the system dark mode at creation, and a change
 * of night mode recreates the activity.
 */
package com.brinevik.mobile.biz.h5.container;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.listener.ProgressDialogListener;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.activity.YTFragmentActivity;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 容器：负责承载webView
 */
public class WebViewActivity extends YTFragmentActivity implements ProgressDialogListener {

    public static final String NEED_CUT_FULL_SCREE = "NEED_CUT_FULL_SCREE";
    public static final String NAME_URL = "URL";                //路由参数 URL
    public static final String NAME_JUMP_PAGE = "JUMP_PAGE";    //路由参数 JUMP_PAGE
    public static final String NAME_KEYBACK_USE = "KEYBACK_USE";    //路由参数 KEYBACK_USE

    /**
     * Stays null until initData finds extras; each method here that uses it checks for null first.
     */
    protected WebViewFragment weviewFragment; //webViewFragment
    private YTLoadingDialog waitDialog;       //loading panel

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //深色模式时显示对应主题,更改加载框背景为适应深色模式
        if(getDarkModeStatus(this)){
            // setTheme comes before super.onCreate because Android needs the theme in place before
            // any views are created.
            setTheme(R.style.main_dark_theme);
            // The background is changed through a static setter on the YTLoadingDialog class, not
            // on one dialog instance.
            YTLoadingDialog.setDefalutBg(R.drawable.loading_img_bg_shape);
        }else{
            setTheme(R.style.main_light_theme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.zjrcu_webview_contain;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        //获取路由参数
        Bundle extras = getIntent().getExtras();
        // started by the third-party scheme: appName://WebViewActivity?param={"url":页面地址}
        Uri uri = getIntent().getData();
        // getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical URIs are
        // read; in any other case param stays null.
        String param = uri != null && uri.isHierarchical() ? uri.getQueryParameter("param") : null;
        if (param != null) {
            try {
                // A launch by URI alone may carry no extras, so an empty Bundle is made to hold
                // the URL; for example param={"url":"index.html"} puts "index.html" under URL.
                extras = extras != null ? extras : new Bundle();
                extras.putString(NAME_URL, new JSONObject(param).getString("url"));
            } catch (JSONException e) {
                Logs.e("WebViewActivity", e.getMessage(), e);
            }
        }
        // With no extras and no usable param, no fragment is added and weviewFragment stays null.
        if (extras != null) {
            weviewFragment = new WebViewFragment();
            weviewFragment.setArguments(extras);
            changeFragment(weviewFragment, false, false);

            //跳转原生页面
            Class targetPage = (Class) extras.get(NAME_JUMP_PAGE);
            // JUMP_PAGE must hold a Class object, since any other type makes the cast throw; the
            // native page opens on top while the web fragment is already added beneath it.
            if (targetPage != null) {
                Intent intent = new Intent(this, targetPage);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //如果正在加载，先隐藏加载框
        if (waitDialog != null && waitDialog.isShowing()) {
            // This press only closes the loading dialog; navigation waits for the next press.
            waitDialog.dismiss();
        } else if (fragmentCount() == 0) {
            //有历史页面时先在 WebView 内返回
            if (weviewFragment == null || !weviewFragment.gotoBack()) {
                // Finishes when there is no fragment or when the WebView has no history left to go
                // back through.
                finish();
            }
        } else {
            // When fragmentCount reports fragments, the base class's back handling runs instead.
            super.onBackPressed();
        }
    }

    @Override
    public void showProgressDialog(String message) {
        // The dialog is built once and reused; later calls only update its text and show it again
        // if it is hidden.
        if (waitDialog == null) {
            waitDialog = new YTLoadingDialog(this);
            // With FLAG_NOT_FOCUSABLE the dialog window takes no key input focus, so key events
            // such as back stay with the activity, whose onBackPressed dismisses the dialog.
            waitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            Window window = waitDialog.getWindow(); // 得到对话框
            WindowManager.LayoutParams wl = window.getAttributes();
            // 设置宽高
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
        waitDialog.setLoadingText(message);
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is offered to H5PluginResultManager with its request code before the base
        // class handles it.
        H5PluginResultManager.getInstance().dispatchResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the permission result first, then PermissionHelper receives the
        // same arrays.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Repeats the fragment setup from initData once both location permissions are granted; the
     * second Runnable calls getPermission again and so restarts the request.
     */
    private void getPermission() {
        PermissionHelper.runOnPermissionGranted(this, new Runnable() {
                    @Override
                    public void run() {
                        //获取路由参数
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            weviewFragment = new WebViewFragment();
                            weviewFragment.setArguments(extras);
                            changeFragment(weviewFragment, false, false);

                            //跳转原生页面
                            Class targetPage = (Class) extras.get(NAME_JUMP_PAGE);
                            if (targetPage != null) {
                                Intent intent = new Intent(WebViewActivity.this, targetPage);
                                startActivity(intent);
                            }
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        getPermission();
                    }
                },
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 当前App是否处于深色模式
     * @param context 上下文
     * @return true 深色模式开启
     */
    public static boolean getDarkModeStatus(Context context){
        // uiMode packs several fields into one int; masking with UI_MODE_NIGHT_MASK keeps only the
        // night bits, which are then compared with UI_MODE_NIGHT_YES.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            //UI_MODE_NIGHT_YES
       return  Configuration.UI_MODE_NIGHT_YES==mode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // UI_MODE_NIGHT_UNDEFINED matches neither case, so it leaves the activity as it is.
        switch (mode) {
            //开启深色模式
            case Configuration.UI_MODE_NIGHT_YES:
                // Both night-mode cases recreate the activity, so onCreate runs again and picks
                // the matching theme through getDarkModeStatus.
                Log.e("=======","=====开启夜间模式====");
                // 切换深色模式后重建 Activity
                recreate();
                break;
            //关闭深色模式
            case Configuration.UI_MODE_NIGHT_NO:
                Log.e("=======","=====关闭夜间模式====");
                // 切换深色模式后重建 Activity
                recreate();
                break;
        }
    }
    /**
     * Acts only while the fragment is visible: it steps back in WebView history, or finishes when
     * there is none.
     */
    public void gotoBack(){
        if(weviewFragment != null && weviewFragment.isVisible()){
            if(!weviewFragment.gotoBack()){
                finish();
            }
        }
    }

    /**
     * 设置TopBar的显示情况
     * @param visibility
     */
    public void setTopBarVisibility(boolean visibility){
        // Ignored when the fragment is missing or not visible.
        if(weviewFragment != null && weviewFragment.isVisible()){
            weviewFragment.setTopBarVisibility(visibility);
        }
    }
}
