/*
 * Builds plugin entries from the app's config.xml resource by walking pull-parser events in
 * document order. A feature start tag opens an entry, and the param tags inside it fill in the
 * class name and the onload flag. The feature end tag then stores the entry and clears the fields.
 * The four mutable fields carry that partial entry from handleStartTag to handleEndTag. Call parse
 * before getPluginEntries; a second parse appends to the same list.
 */
package com.brinevik.mobile.h5core.h5container;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.brinevik.mobile.component.logging.Logs;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/config.xml: one {@code <feature name="handler">} per plugin, with the params
 * {@code android-package} (class name) and {@code onload}.
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final List<YTPluginEntry> pluginEntries = new ArrayList<>();

    private String service = "";
    private String pluginClass = "";
    private boolean onload = false;
    private boolean insideFeature = false;

    public List<YTPluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public void parse(Context ctx) {
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and the list then stays empty.
        if (id == 0) {
            Logs.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = ctx.getResources().getXml(id);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    handleStartTag(xml);
                } else if (eventType == XmlPullParser.END_TAG) {
                    handleEndTag(xml);
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            // A parse error stops the walk, but entries completed before it stay in the list.
            Logs.e(TAG, e.getMessage(), e);
        } finally {
            xml.close();
        }
    }

    private void handleStartTag(XmlPullParser xml) {
        String name = xml.getName();
        if ("feature".equals(name)) {
            insideFeature = true;
            service = xml.getAttributeValue(null, "name");
        } else if (insideFeature && "param".equals(name)) {
            String paramType = xml.getAttributeValue(null, "name");
            if ("android-package".equals(paramType)) {
                pluginClass = xml.getAttributeValue(null, "value");
            } else if ("onload".equals(paramType)) {
                // Only the exact text "true" turns onload on, so "TRUE" or a missing value gives
                // false.
                onload = "true".equals(xml.getAttributeValue(null, "value"));
            }
        }
    }

    private void handleEndTag(XmlPullParser xml) {
        if ("feature".equals(xml.getName())) {
            // A feature with no android-package param still yields an entry, with an empty class
            // name.
            pluginEntries.add(new YTPluginEntry(service, pluginClass, onload));
            service = "";
            pluginClass = "";
            onload = false;
            insideFeature = false;
        }
    }
}
