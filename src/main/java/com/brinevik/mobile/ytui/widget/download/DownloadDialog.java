/*
 * Shows download progress as a bar and a percentage title. Progress is reported through
 * setProgress, which may be called from any thread. Every update is posted to the main looper,
 * where 0 opens the dialog, 1–99 opens it if needed and updates it, and 100 or more fills the bar
 * and closes it. show() is skipped while the host activity is finishing. cancel() does nothing, so
 * Back or a touch outside does not close the dialog.
 */
package com.brinevik.mobile.ytui.widget.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinevik.mobile.ui.R;

import java.net.HttpURLConnection;

public class DownloadDialog extends Dialog {

    /**
     * The %% prints a literal percent sign, so 42 is rendered as the number 42 followed by "%"
     * inside the brackets.
     */
    private String progressFormat = "下载中（%d%%）";
    private ProgressBar progressBar;
    private TextView titleView;
    private Activity hostActivity;
    private HttpURLConnection connection;

    public DownloadDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        // Throws ClassCastException unless the context is an Activity, which is needed for the
        // isFinishing checks.
        hostActivity = (Activity) context;
    }

    public DownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
        hostActivity = (Activity) context;
    }

    public DownloadDialog(Context context) {
        this(context, R.style.YTBaseDialogStyle);
        hostActivity = (Activity) context;
    }

    /**
     * 重写取消方法，不做任何处理
     */
    @Override
    public void cancel() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the views stay null until the dialog has been shown
        // once.
        setContentView(R.layout.download_dialog);
        progressBar = (ProgressBar) findViewById(R.id.download_dialog_pbar);
        titleView = (TextView) findViewById(R.id.download_dialog_txt_title);
    }

    /**
     * @param connection the connection to set
     */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setProgress(final int progress) {
        // Posted to the main thread, so a download thread without a Looper can report too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Example: 0 opens the dialog and shows 0%, 37 shows 37%, and 150 shows 100% and
                // closes the dialog.
                if (progress == 0) {
                    // 初始化
                    show();
                    // Not shown, and so without views, once the host activity is finishing.
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                        titleView.setText(String.format(progressFormat, 0));
                    }
                } else if (progress >= 100) {
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                        titleView.setText(String.format(progressFormat, 100));
                    }
                    // Dismissing is skipped when the dialog is not showing or the activity is
                    // finishing.
                    if (isShowing() && !hostActivity.isFinishing()) {
                        dismiss();
                    }
                } else {
                    if (!isShowing() && !hostActivity.isFinishing()) {
                        show();
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                        titleView.setText(String.format(progressFormat, progress));
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if(!this.isShowing() && !hostActivity.isFinishing()) {
            super.show();
            // Looked up again after super.show so the fields hold the views once the dialog has
            // been created.
            progressBar = (ProgressBar) findViewById(R.id.download_dialog_pbar);
            titleView = (TextView) findViewById(R.id.download_dialog_txt_title);
        }

    }

}
