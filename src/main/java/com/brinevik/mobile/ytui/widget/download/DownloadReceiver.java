/*
 * When the broadcast carries a file path in the "file" extra, deletes that file if it exists. The
 * result of delete is ignored, so a failed deletion goes unreported.
 */
package com.brinevik.mobile.ytui.widget.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 下载广播接收器
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("file");
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
