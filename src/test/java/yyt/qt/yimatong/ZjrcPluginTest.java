package yyt.qt.yimatong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dorrario.dfp.android.utilities.DfpConfig;

import com.brinevik.mobile.h5core.h5cache.H5CacheService;
import com.brinevik.mobile.network.NetTestSupport;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import bankserver.BankServer;

/** The host's ZJRC calls into the SDK, through MainActivity's bridge as the web layer makes them. */
@RunWith(RobolectricTestRunner.class)
public class ZjrcPluginTest {

    private BankServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = BankServer.startDefault(0, null);
        // the cache service keeps its first config for the process: let initZjrc start it here
        Field instance = H5CacheService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PluginCall call(String method, JSObject options) {
        PluginCall call = main.getBridge().callPluginMethod("ZJRC", method, options, c -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void initZjrcSetsTheAddressesStartsTheCacheAndTheFingerprint() {
        String base = server.url();
        PluginCall init = call("initZjrc", new JSObject().put("resourceBaseUrl", base)
                .put("frmsBSURL", base + "/bs.js").put("frmsTXURL", base + "/f1"));

        assertTrue(init.isResolved());
        assertEquals(base, ServiceUrlManager.getResourceBaseUrl());
        assertEquals(base + "/common/sysdate.do", ServiceUrlManager.getOtherServiceAbsUrl("INNER_URL", "common/sysdate.do"));
        // no innerServiceBaseUrl: the service base falls back to the resource base
        assertEquals(base, ServiceUrlManager.getServiceBaseUrl());
        // the fingerprint SDK was started with the given addresses
        assertEquals(base + "/bs.js", DfpConfig.publicKey);
        // the cache's version check reaches the server
        NetTestSupport.await(() -> !server.requests("R.version").isEmpty());
    }

    @Test
    public void toH5UrlRejectsAnEmptyUrl() {
        PluginCall call = call("toH5Url", new JSObject());
        assertTrue(call.isRejected());
        assertEquals("URL不能为空", call.getErrorMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
