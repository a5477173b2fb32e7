/*
 * Immutable description of one plugin: the handler name it registers under, a fully qualified
 * class name for reflection, and whether loadPlugins creates it.
 */
package com.brinevik.mobile.h5core.h5container;

public final class YTPluginEntry {

    public final String pluginName;

    public final String pluginClass;

    public final boolean onload;

    public YTPluginEntry(String pluginName, String className, boolean onload) {
        this.pluginName = pluginName;
        this.pluginClass = className;
        this.onload = onload;
    }
}
