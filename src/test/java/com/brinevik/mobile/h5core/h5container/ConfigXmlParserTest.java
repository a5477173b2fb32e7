/*
 * Parses res/xml/config.xml the way YTWebViewManage does. The test requires that every entry loads
 * on start, that no name repeats, and that each listed class exists and can be built with an
 * (Activity, WebViewJavascriptBridgeClient) constructor. Each plugin must also report the same
 * name as its entry, and two names expected from the fragments are checked to be absent.
 */
package com.brinevik.mobile.h5core.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Plugin registration: res/xml/config.xml as ConfigXmlParser reads it for YTWebViewManage. */
@RunWith(RobolectricTestRunner.class)
public class ConfigXmlParserTest {

    @Test
    public void everyEntryIsOnloadAndNamedAsItsPluginNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        List<YTPluginEntry> entries = parser.getPluginEntries();

        // The count is pinned, so adding or removing an entry in config.xml requires updating this
        // number.
        assertEquals(45, entries.size());
        // One bridge serves every plugin instance because the test only reads their names.
        WebViewJavascriptBridgeClient bridge = new WebViewJavascriptBridgeClient(new WebView(activity));
        Set<String> names = new HashSet<>();
        for (YTPluginEntry entry : entries) {
            assertTrue(entry.pluginName, entry.onload);
            // Set.add returns false for a name already seen, which fails the assertion with that
            // name.
            assertTrue("twice: " + entry.pluginName, names.add(entry.pluginName));
            // every listed class is in the build
            Class<?> cls = Class.forName(entry.pluginClass);
            YTBasePlugin plugin = (YTBasePlugin) cls.getConstructor(Activity.class, WebViewJavascriptBridgeClient.class)
                    .newInstance(activity, bridge);
            // The entry's name must equal what the plugin itself reports, or it would be
            // registered under a different name than it answers to.
            assertEquals(entry.pluginClass, entry.pluginName, plugin.pluginName());
        }
        // the fragments register these two themselves, with their top bar
        assertFalse(names.contains("initPageTitle"));
        assertFalse(names.contains("reloadNetworkMaskHeader"));
        assertTrue(names.contains("post") && names.contains("datePicker"));
        for (YTPluginEntry entry : entries) {
            if (entry.pluginName.equals("post") || entry.pluginName.equals("datePicker")) {
                // These two come from the SDK's plugin package rather than the app's own plugins.
                assertTrue(entry.pluginClass.startsWith("com.brinevik.mbank.sdk.plugin."));
            }
        }
    }
}
