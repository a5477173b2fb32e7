package com.brinevik.mobile.component.spstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinevik.mobile.framework.utils.CacheSessoinDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DB-backed key-value store (through the net.sqlcipher stand-in) and the H5 cache manager on it. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilTest {

    @Test
    public void valuesRoundTripThroughTheConfigDb() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication());

        assertTrue(SharedPreferenceUtil.setInfoToShared("s", "甲'; DROP TABLE TConfig;--"));
        assertTrue(SharedPreferenceUtil.setInfoToShared("b", true));
        assertTrue(SharedPreferenceUtil.setInfoToShared("i", 42));
        assertTrue(SharedPreferenceUtil.setInfoToShared("l", 1L << 40));
        assertTrue(SharedPreferenceUtil.setInfoToShared("s", "乙"));

        assertEquals("乙", SharedPreferenceUtil.getInfoFromShared("s"));
        assertTrue(SharedPreferenceUtil.getInfoFromShared("b", false));
        assertEquals(42, SharedPreferenceUtil.getInfoFromShared("i", 0));
        assertEquals(1L << 40, SharedPreferenceUtil.getInfoFromShared("l", 0L));
        // absent or unparseable → the default
        assertNull(SharedPreferenceUtil.getInfoFromShared("none"));
        assertEquals("d", SharedPreferenceUtil.getInfoFromShared("none", "d"));
        assertEquals(7, SharedPreferenceUtil.getInfoFromShared("s", 7));
        assertFalse(SharedPreferenceUtil.getInfoFromShared("i", false));

        assertTrue(SharedPreferenceUtil.removeData("s"));
        assertNull(SharedPreferenceUtil.getInfoFromShared("s"));
        assertEquals(42, SharedPreferenceUtil.getInfoFromShared("i", 0));
        assertTrue(SharedPreferenceUtil.removeAllData());
        assertEquals(0, SharedPreferenceUtil.getInfoFromShared("i", 0));
    }

    @Test
    public void saveDataIsTheStoreAndSessionDataIsNot() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication());

        // what a plugin writes to the store (cacheType 1) is read back under the same key
        SharedPreferenceUtil.setInfoToShared("md5-val", "v1");
        assertEquals("v1", CacheSessoinDataManager.getSaveData("md5-val"));
        CacheSessoinDataManager.setSaveData("k", "x");
        assertEquals("x", SharedPreferenceUtil.getInfoFromShared("k"));
        CacheSessoinDataManager.setSaveData("k", null);
        assertNull(CacheSessoinDataManager.getSaveData("k"));

        CacheSessoinDataManager.setSessioneData("k", "y");
        assertEquals("y", CacheSessoinDataManager.getSessionData("k"));
        assertNull(SharedPreferenceUtil.getInfoFromShared("k"));
        CacheSessoinDataManager.setSessioneData("k", null);
        assertNull(CacheSessoinDataManager.getSessionData("k"));
    }
}
