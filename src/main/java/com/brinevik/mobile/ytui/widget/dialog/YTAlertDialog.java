/*
 * Builds an alert dialog from a layout with an optional title, a message and up to two buttons,
 * and stretches it to the full display width. Each constructor inflates the layout, then calls the
 * overridable hooks initView, which looks up views by id, and initData. The button setters only
 * store text, listener and an on/off flag. show() applies them to the views through updateButtons
 * before displaying. Most setters return the dialog so calls can be chained, but the overridden
 * setTitle methods return nothing.
 */
package com.brinevik.mobile.ytui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.R;

public class YTAlertDialog extends Dialog {
    protected Button confirmButton;
    protected Button cancelButton;
    private TextView messageView;
    private TextView titleView;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence titleText;

    boolean hasPositiveButton = false;
    boolean hasNegativeButton = false;
    /**
     * Kept as a long so the public constructor can take it, and narrowed to int in
     * getContentLayout.
     */
    private long contentLayoutId = R.layout.yt_custom_alert_dialog;

    public YTAlertDialog(Context context) {
        this(context, R.style.YTBaseDialogStyle);
    }

    private YTAlertDialog(Context context, int theme) {
        super(context, theme);
        // The layout must be set before initView, because findViewById only finds views once the
        // layout is inflated. Subclass overrides of these hooks run before the subclass's own
        // field initializers.
        setContentView(getContentLayout());
        initView();
        initData();
    }

    public YTAlertDialog(Context context, long resView) {
        super(context, R.style.YTBaseDialogStyle);
        // Assigned after the field initializer has run and before setContentView, so
        // getContentLayout returns the caller's layout instead of the default.
        contentLayoutId = resView;
        setContentView(getContentLayout());
        initView();
        initData();
    }

    /**
     * Returns null for an unknown id, and the callers treat null as "use the fallback".
     */
    private CharSequence getResourceText(int resId) {
        try {
            return getContext().getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Runs only from show(), so button setters called while the dialog is visible take effect at
     * the next show. With neither button set, the cancel button alone is visible and keeps the
     * layout's own text.
     */
    private void updateButtons() {
        int visibleCount = 0;
        View onlyVisibleButton = null;
        if (confirmButton != null) {
            if (hasPositiveButton) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, and the listener
                        // receives 1 as its which argument; the cancel button passes 0.
                        dismiss();
                        if (positiveListener != null) {
                            positiveListener.onClick(YTAlertDialog.this, 1);
                        }
                    }
                });
                if (positiveText != null) {
                    confirmButton.setText(positiveText);
                }
                visibleCount = 1;
                onlyVisibleButton = confirmButton;
            } else {
                confirmButton.setVisibility(View.GONE);
            }
        }
        if (cancelButton != null) {
            // Cancel is hidden only when a positive button exists without a negative one.
            if (hasPositiveButton && !hasNegativeButton) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(YTAlertDialog.this, 0);
                        }
                    }
                });
                if (negativeText != null) {
                    cancelButton.setText(negativeText);
                }
                visibleCount++;
                onlyVisibleButton = cancelButton;
            }
        }
        // Only positive set gives 1 and the confirm button gets the single-button background. Both
        // set gives 2, which can only happen when both buttons were found, so neither is null
        // here.
        if (visibleCount == 1) {
            if (onlyVisibleButton != null) {
                onlyVisibleButton.setBackgroundResource(R.drawable.yt_alertdialog_one_btn_bg_shap);
            }
        } else if (visibleCount == 2) {
            cancelButton.setBackgroundResource(R.drawable.yt_alertdialog_cancel_bg_shap);
            confirmButton.setBackgroundResource(R.drawable.yt_alertdialog_positive_bg_shap);
        }
    }

    protected int getContentLayout() {
        return (int) contentLayoutId;
    }

    protected void initData() {

    }

    protected void initView() {
        confirmButton = (Button) this.findViewById(R.id.dialog_btn_confirm);
        cancelButton = (Button) this.findViewById(R.id.dialog_btn_cancel);
        messageView = (TextView) this.findViewById(R.id.tv_yt_alert_msg);
        titleView = (TextView) this.findViewById(R.id.tv_yt_alert_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window as wide as the default display.
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }



    public YTAlertDialog setMessage(int resId) {
        if (messageView != null) {
            CharSequence message = getResourceText(resId);
            // A missing resource shows an empty message instead of leaving the old text.
            messageView.setText((message == null) ? "" : message);
        }
        return this;
    }

    public YTAlertDialog setMessage(String message) {
        if (messageView != null) {
            messageView.setText((message == null) ? "" : message);
        }
        return this;
    }

    public YTAlertDialog setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
        return this;
    }

    public YTAlertDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.negativeText = getResourceText(textId);
        // A resource id that does not resolve, together with a null listener, turns the button
        // off.
        this.hasNegativeButton = (this.negativeText != null) || (listener != null);
        this.negativeListener = listener;
        return this;
    }

    public YTAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hasNegativeButton = (text != null) || (listener != null);
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public YTAlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.positiveText = getResourceText(textId);
        this.hasPositiveButton = (this.positiveText != null) || (listener != null);
        this.positiveListener = listener;
        return this;
    }

    public YTAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hasPositiveButton = (text != null) || (listener != null);
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public YTAlertDialog setTitle(String title) {
        // A String argument selects this overload rather than setTitle(CharSequence). Null is
        // ignored, so the old title stays, and titleText is not updated.
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public void setTitle(int textId) {
        if (titleView != null) {
            CharSequence title = getResourceText(textId);
            titleText = title;
            // Falls back to the default title string when textId does not resolve.
            titleView.setText((title == null) ? getResourceText(R.string.yt_alert_defalut_title) : title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            this.titleText = title;
            titleView.setText((title == null) ? getResourceText(R.string.yt_alert_defalut_title) : title);
        }
    }

    @Override
    public void show() {
        // Applies the button state first, then logs any exception from showing without rethrowing
        // it.
        updateButtons();
        try {
            super.show();
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }
}
