/*
 * Keeps a JumpWebViewReceiver listening for the app-local "JumpWebView" broadcast while this
 * service is alive: onCreate registers the receiver with the app's LocalBroadcastManager, and
 * onDestroy unregisters that same instance.
 */
package com.brinevik.mbank.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;

public class ThirdUrlService extends Service {

    private JumpWebViewReceiver jumpWebViewReceiver;

    private IntentFilter intentFilter;
    LocalBroadcastManager manager;

    @Override
    public void onCreate() {
        manager = LocalBroadcastManager.getInstance(getApplicationContext());
        jumpWebViewReceiver = new JumpWebViewReceiver();
        intentFilter = new IntentFilter();
        // Only local broadcasts whose action is exactly "JumpWebView" reach the receiver.
        intentFilter.addAction("JumpWebView");
        manager.registerReceiver(jumpWebViewReceiver, intentFilter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (manager != null) {
            manager.unregisterReceiver(jumpWebViewReceiver);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when it is started.
        return null;
    }


}
