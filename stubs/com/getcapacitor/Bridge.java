// Stand-in for Capacitor's Bridge (the Capacitor Android host is not served by Maven Central):
// holds the registered plugins and calls a @PluginMethod by plugin name and method name with the
// options, as the web layer's message would, handing the outcome to the caller. Plugin methods run
// on the calling thread. Also routes permission answers to the plugins' callbacks.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Bridge {

    private static final int FIRST_PERMISSION_CODE = 0x6000;

    private final AppCompatActivity activity;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();
    private final Set<String> deniedAliases = new HashSet<>();
    private int nextPermissionCode = FIRST_PERMISSION_CODE;

    private static class PendingRequest {
        Plugin plugin;
        String alias;
        PluginCall call;
        String callbackName;
    }

    public Bridge(AppCompatActivity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    /** Creates the plugin, gives it this bridge and loads it; its name comes from @CapacitorPlugin. */
    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        try {
            CapacitorPlugin annotation = pluginClass.getAnnotation(CapacitorPlugin.class);
            String name = annotation != null && annotation.name().length() > 0
                    ? annotation.name() : pluginClass.getSimpleName();
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.setBridge(this);
            plugins.put(name, plugin);
            plugin.load();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to load plugin " + pluginClass.getName(), e);
        }
    }

    /**
     * Calls pluginName.methodName(options) and returns the call; the listener (may be null) gets
     * the outcome when the plugin settles it.
     */
    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject options,
                                       PluginCall.ResultListener listener) {
        PluginCall call = new PluginCall(pluginName, methodName, options, listener);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("\"" + pluginName + "\" plugin is not implemented on android");
            return call;
        }
        Method method;
        try {
            method = plugin.getClass().getMethod(methodName, PluginCall.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
            call.reject("No method " + methodName + " found for plugin " + pluginName);
            return call;
        }
        try {
            method.invoke(plugin, call);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            call.reject(String.valueOf(cause.getMessage()), cause instanceof Exception ? (Exception) cause : e);
        } catch (IllegalAccessException e) {
            call.reject(e.getMessage(), e);
        }
        return call;
    }

    boolean wasDenied(Plugin plugin, String alias) {
        return deniedAliases.contains(plugin.getClass().getName() + "/" + alias);
    }

    void requestPermissions(Plugin plugin, String alias, String[] permissions, PluginCall call, String callbackName) {
        PendingRequest request = new PendingRequest();
        request.plugin = plugin;
        request.alias = alias;
        request.call = call;
        request.callbackName = callbackName;
        int code = nextPermissionCode++;
        pendingRequests.put(code, request);
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /** The activity hands the permission answer on: the plugin's callback runs with the call. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        String key = request.plugin.getClass().getName() + "/" + request.alias;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            deniedAliases.remove(key);
        } else {
            deniedAliases.add(key);
        }
        try {
            Method callback = request.plugin.getClass().getDeclaredMethod(request.callbackName, PluginCall.class);
            callback.setAccessible(true);
            callback.invoke(request.plugin, request.call);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            request.call.reject(String.valueOf(cause.getMessage()), cause instanceof Exception ? (Exception) cause : e);
        } catch (ReflectiveOperationException e) {
            request.call.reject("Unable to find the permission callback " + request.callbackName, e);
        }
    }
}
