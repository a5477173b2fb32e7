// Stand-in for Capacitor's Plugin base class (the Capacitor Android host is not served by Maven
// Central): context and activity of the bridge, permission state by alias, and a permission request
// whose @PermissionCallback method is called with the call after the answer. Called members only.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

public class Plugin {

    protected Bridge bridge;

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    /** Called once after the bridge created the plugin. */
    public void load() {
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    /** The Android permissions of an alias in this plugin's @CapacitorPlugin. */
    String[] getAliasPermissions(String alias) {
        CapacitorPlugin annotation = getClass().getAnnotation(CapacitorPlugin.class);
        if (annotation != null) {
            for (Permission permission : annotation.permissions()) {
                if (permission.alias().equals(alias)) {
                    return permission.strings();
                }
            }
        }
        return new String[0];
    }

    public PermissionState getPermissionState(String alias) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : getAliasPermissions(alias)) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                AppCompatActivity activity = getActivity();
                if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationale = true;
                }
            }
        }
        if (granted) {
            return PermissionState.GRANTED;
        }
        if (rationale) {
            return PermissionState.PROMPT_WITH_RATIONALE;
        }
        return bridge.wasDenied(this, alias) ? PermissionState.DENIED : PermissionState.PROMPT;
    }

    /**
     * Asks for the alias's permissions; after the answer the named callback (a method of this
     * plugin taking the PluginCall) is called with the same call.
     */
    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        bridge.requestPermissions(this, alias, getAliasPermissions(alias), call, callbackName);
    }
}
