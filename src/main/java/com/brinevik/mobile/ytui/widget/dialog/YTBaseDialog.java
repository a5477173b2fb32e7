/*
 * Shows a dialog whose confirm and cancel views dismiss it and then report the click to a
 * DialogClickListener. A counter pairs calls to show() and dismiss(). The window appears on the
 * first show and closes only when every show has been matched by a dismiss. The layout is inflated
 * and the buttons are wired in the constructor, so a layout without either button id simply gets
 * no handler for it.
 */
package com.brinevik.mobile.ytui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brinevik.mobile.framework.R;
import com.brinevik.mobile.ytui.widget.dialog.listener.DialogClickListener;

public class YTBaseDialog extends Dialog {
    protected View confirmButton;
    protected View cancelButton;
    protected DialogClickListener clickListener;

    /**
     * 显示计数
     */
    private int showCount = 0;

    private long contentLayoutId = R.layout.default_dialog;

    public YTBaseDialog(Context context) {
        this(context, R.style.YTBaseDialogStyle);
    }

    private YTBaseDialog(Context context, int theme) {
        super(context, theme);
        setContentView(getContentLayout());
        bindViews();
        initExtra();
        bindClickListeners();
    }

    public YTBaseDialog(Context context, long resView) {
        super(context, R.style.YTBaseDialogStyle);
        contentLayoutId = resView;
        setContentView(getContentLayout());
        bindViews();
        initExtra();
        bindClickListeners();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        confirmButton = this.findViewById(R.id.dialog_btn_confirm);
        cancelButton = this.findViewById(R.id.dialog_btn_cancel);
    }

    /**
     * 初始化其它东西
     */
    private void initExtra() {
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Clicks go through the counting dismiss(). After two show() calls, one click drops the
        // count to 1, so the dialog stays visible, yet the listener is still notified.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                    if (clickListener != null) {
                        clickListener.onConfirmClick();
                    }
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onCancelClick();
                    }
                }
            });
        }

    }

    /**
     * 关闭
     */
    @Override
    public void dismiss() {
        showCount--;
        // Extra dismiss calls are clamped at 0, so the next show() still reaches super.show().
        if(showCount < 0) {
            showCount = 0;
        }
        if(showCount == 0) {
            super.dismiss();
        }
    }

    protected int getContentLayout() {
        return (int) contentLayoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    /**
     * 添加点击监听器
     *
     * @param listener 点击监听器
     */
    public void setDialogClickListener(DialogClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        // Only the first of nested show() calls opens the window. Later ones just raise the count
        // that dismiss() must bring back to 0.
        if(showCount == 0) {
            super.show();
        }
        showCount++;
    }
}
