/*
 * Builds an in-memory zip holding one script, wraps it as assets/h5.zip inside a second zip used
 * as an APK asset path, and hands that to H5CacheEngine through a context wrapper. The test
 * expects loadOfflineCache to unpack each entry under the same name a download would get, and to
 * record the zip's MD5 as the offline version. A second call with the same package must unpack
 * nothing.
 */
package com.brinevik.mobile.h5core.h5cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.brinevik.mobile.security.codec.HexUtil;
import com.brinevik.mobile.security.codec.Md5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The offline H5 package from the app's assets (H5CacheService.start(zip) runs loadOfflineCache). */
@RunWith(RobolectricTestRunner.class)
public class H5OfflinePackageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theAssetZipIsUnpackedUnderItsCacheNamesOnce() throws Exception {
        byte[] js = "var off = 1;".getBytes(StandardCharsets.UTF_8);
        // The inner package's entry name is the resource path relative to the download base URL.
        byte[] h5zip = zip("app/off.js", js);
        // an APK holding only assets/h5.zip, as the app's assets would
        File apk = tmp.newFile("assets.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The outer zip plays the APK, so its entry must sit under "assets/" for AssetManager
            // to find "h5.zip".
            out.write(zip("assets/h5.zip", h5zip));
        }
        // AssetManager's constructor and addAssetPath are hidden from the public SDK, so they are
        // reached by reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context app = RuntimeEnvironment.getApplication();
        Context withAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                // Returning the wrapper keeps the custom assets visible to code that switches to
                // the application context.
                return this;
            }
        };
        File dir = tmp.newFolder("cache");
        H5CacheConfig config = new H5CacheConfig.Builder(withAssets).cacheDir(dir.getPath())
                .downloadBaseUrl("http://h/res/").checkBaseUrl("http://h/res").build();
        H5CacheEngine engine = new H5CacheEngine(config);

        assertTrue(engine.loadOfflineCache("h5.zip"));
        // The unpacked file name is the MD5 of that URL followed by the MD5 of the entry's bytes,
        // the same rule the downloaded cache uses.
        File unpacked = new File(dir, Md5Util.encode("http://h/res/app/off.js") + md5(js));
        assertTrue(unpacked.exists());
        // The stored offline version is the MD5 of the whole package zip, not of any entry.
        assertEquals(md5(h5zip), new H5CacheDbMgr(withAssets).getOfflineVersion());
        // the same package is not unpacked again
        unpacked.delete();
        // The version matches, so the call still reports success but skips unpacking, and the
        // deleted file stays absent.
        assertTrue(engine.loadOfflineCache("h5.zip"));
        assertTrue(!unpacked.exists());
    }

    /**
     * Writes one entry into a zip held in memory; closing the ZipOutputStream writes the central
     * directory before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
            z.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] b) throws Exception {
        return HexUtil.encode(MessageDigest.getInstance("MD5").digest(b));
    }
}
