// Stand-in for Capacitor's BridgeActivity (the Capacitor Android host is not served by Maven
// Central): an AppCompatActivity holding a WebView for the host's web layer (not part of this repo,
// so nothing is loaded) and the Bridge with the plugins registered before onCreate.
package com.getcapacitor;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends AppCompatActivity {

    protected Bridge bridge;
    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();

    /** Before onCreate: kept and loaded with the bridge; after: loaded at once. */
    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        if (bridge != null) {
            bridge.registerPlugin(pluginClass);
        } else {
            initialPlugins.add(pluginClass);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        bridge = new Bridge(this);
        for (Class<? extends Plugin> pluginClass : initialPlugins) {
            bridge.registerPlugin(pluginClass);
        }
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bridge != null) {
            bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
