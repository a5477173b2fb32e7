/*
 * Drives the handlers that reach the phone through a PluginPage: each test sends a handler name
 * with a JSON request, then checks the intent the page's activity started or the javascript: reply
 * script the page last ran, most often parsed with reply. Robolectric shadows take the phone's
 * place: permissions are granted on the application, the GPS provider and its fixes are set
 * through gpsOn and gpsFix, contacts come from FakeContacts registered under the contacts
 * authority, and address lookups come from whichever Geocoder shadow a test names in its @Config.
 * A new PluginPage is opened before every test, and tests that need a second page or a night-mode
 * configuration build another one.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.brinevik.mbank.sdk.plugin.OpenZjrcPayPlugin;
import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.contacts.ContactsActivity;
import com.brinevik.mobile.biz.h5.util.DeviceUtil;

import com.brinevik.mobile.ytui.widget.photo.event.ImageDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Handlers that reach the phone (SMS, GPS, contacts, camera, other apps), sent from a page. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    /**
     * Permissions, location state and shared preferences in these tests are set on, or read from,
     * this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PluginPage page;

    @Before
    public void open() {
        // Each test gets its own page, so intents started and scripts run by an earlier test are
        // not seen here.
        page = new PluginPage();
    }

    @Test
    public void sendSmsOpensTheSmsApp() {
        page.send("sendSms", "{\"phoneNo\":\"10086\"}");
        // getNextStartedActivity removes and returns the oldest started intent, so this is the
        // first one the handler launched.
        Intent sms = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
    }

    @Test
    public void getClientInfoAnswersOsAndVersion() throws Exception {
        // The reply is read from the script that send returns, so getClientInfo is expected to
        // answer before send comes back.
        JSONObject info = reply(page.send("getClientInfo", "{\"callback\":\"cb\"}"), "cb");
        assertEquals("A", info.getString("CLIENT_OS"));
        assertEquals("1.0", info.getString("CLIENT_VER_NO"));
    }

    @Test
    public void deviceInfoWithLocationOffOpensSettingsThenAnswers() throws Exception {
        // gpsOn grants both location permissions first, so with the provider then switched off,
        // location being off is the only thing missing.
        gpsOn();
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.send("deviceInfo", "{\"DeviceInfoCallBack\":\"cb\"}");
        // The settings screen is started for a result, which is how the handler hears that the
        // user came back.
        Intent settings = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());

        // back with GPS still off: the settings screen again
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settings = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        // the user turns GPS on this time and comes back
        gpsFix(30.25, 120.15);
        // Both results are RESULT_CANCELED, so the test expects the handler to decide by the
        // provider's state on return, not by the result code.
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        JSONObject info = reply(page.lastJs(), "cb");
        // The coordinates come back as strings, so the fix's 30.25 is answered as "30.25".
        assertEquals("30.25", info.getString("X_LINE"));
        assertEquals("120.15", info.getString("Y_LINE"));
        assertEquals("android", info.getString("systemPlatform"));
        assertEquals("1.1.0", info.getString("sdk_version"));
        assertEquals("yimatong", info.getString("URLScheme"));
    }

    @Test
    public void deviceInfoAnswersANewDeviceIdWhoseFileCannotBeWritten() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The id folder is blocked after the write permission is granted, so the handler may try
        // to write the id file, and the write must fail.
        blockIdFolder(DeviceUtil.class, app);
        gpsFix(30.25, 120.15);

        JSONObject info = reply(page.send("deviceInfo", "{\"DeviceInfoCallBack\":\"cb\"}"), "cb");
        // deviceNumber must equal the id kept in shared preferences with its dashes removed, so a
        // saved "ab-12" would be answered as "ab12".
        String saved = app.getSharedPreferences("YT_DEVICE.SP", 0).getString("YT_DEVICE_SID", "");
        assertEquals(saved.replace("-", ""), info.optString("deviceNumber", null));
    }

    /**
     * Empties the id cache of a DeviceUtil (the SDK's and this package's have the same fields) and
     * puts a plain file where its id folder should be made, so the id file cannot be written.
     */
    public static void blockIdFolder(Class<?> deviceUtil, Context app) throws Exception {
        // Both fields are read and written with null as the target, so they must be static fields
        // of the class passed in.
        Field id = deviceUtil.getDeclaredField("deviceId");
        id.setAccessible(true);
        id.set(null, "");
        Field path = deviceUtil.getDeclaredField("saveFilePath");
        path.setAccessible(true);
        // The id folder is the package name inside the directory that saveFilePath holds.
        File folder = new File((String) path.get(null), app.getPackageName());
        File[] made = folder.listFiles(); // by an earlier test of the run
        // File.delete does not remove a directory that still has entries, so its files go first;
        // listFiles gives null when nothing is there or when the path is already a plain file.
        if (made != null) {
            for (File f : made) f.delete();
        }
        folder.delete();
        // The parent directories are made so that createNewFile cannot fail for a missing
        // directory.
        folder.getParentFile().mkdirs();
        // createNewFile returns false if anything already exists at that path, so passing this
        // proves the old folder is gone and a plain file now takes its place.
        assertTrue(folder.createNewFile());
    }

    @Test
    @Config(shadows = DevicePluginsTest.OneAddressGeocoder.class)
    public void locationInfoAnswersFixAndAddressElseError() throws Exception {
        gpsOn();
        // With GPS on but no fix simulated, locationInfo must answer with an error field instead
        // of coordinates.
        assertEquals("无法获取经纬度", reply(sendLocation(), "loc").getString("error"));

        gpsFix(30.25, 120.15);
        JSONObject located = reply(sendLocation(), "loc");
        assertEquals(30.25, located.getDouble("Latitude"), 1e-9);
        // City and State are the locality and admin area that OneAddressGeocoder puts on its one
        // address.
        assertEquals("杭州市", located.getString("City"));
        assertEquals("浙江省", located.getString("State"));
    }

    @Test
    @Config(shadows = DevicePluginsTest.OfflineGeocoder.class)
    public void locationInfoAnswersTheFixWhenTheGeocoderIsOffline() throws Exception {
        gpsFix(30.25, 120.15);
        // The geocoder's IOException must not stop the reply: the fix's longitude is still
        // answered.
        assertEquals(120.15, reply(sendLocation(), "loc").getDouble("Longitude"), 1e-9);
    }

    @Test
    public void addressBookLeftWithoutAPickHearsNoLaterPick() {
        // One contact row is enough to give the second page an item to pick.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FakeContacts(new Object[]{"Zoe", "139", "Zoe"}));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        page.send("addressBook", "{\"CallBack\":\"cb\",\"DelFunc\":\"del\"}");
        // The first page's contact list is closed with back, so its request ends without a pick.
        Robolectric.buildActivity(ContactsActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tvContactsBack).performClick();
        String left = page.lastJs();

        PluginPage other = new PluginPage();
        other.send("addressBook", "{\"CallBack\":\"cb\",\"DelFunc\":\"del\"}");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(other.activity).getNextStartedActivity()).setup().get();
        shadowOf((ListView) contacts.findViewById(R.id.lvContacts)).populateItems();
        shadowOf((ListView) contacts.findViewById(R.id.lvContacts)).performItemClick(0);
        // The pick answers only the page whose request opened this list, and the first page's last
        // script stays as it was.
        assertEquals("javascript:cb({\"name\":\"Zoe\",\"phoneNumber\":\"139\"})", other.lastJs());
        assertEquals(left, page.lastJs());
    }

    @Test
    public void darkStyleAnswersByNightMode() {
        // Under the default qualifiers DarkStyle answers "1".
        assertEquals("javascript:cb(\"1\")", page.send("DarkStyle", "{\"callBack\":\"cb\"}"));
        RuntimeEnvironment.setQualifiers("+night");
        // The new page is built after the switch to night mode, so its activity is created with
        // that configuration, and the answer becomes "0".
        assertEquals("javascript:cb(\"0\")", new PluginPage().send("DarkStyle", "{\"callBack\":\"cb\"}"));
    }

    @Test
    public void openMobileCameraAnswersThePhotoScreensImage() {
        page.send("openMobileCamera", "{\"callback\":\"cb\",\"data\":{\"type\":\"photo\",\"COMP_RATE\":\"80\"}}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.brinevik.mobile.ytui.widget.photo.OpenMobilePhotoActivity", started.getComponent().getClassName());
        // The request's type "photo" is expected to reach the photo screen as the int extra 1.
        assertEquals(1, started.getIntExtra("type", 0));

        ImageDataEvent event = new ImageDataEvent();
        event.imageData = "QUJD";
        // The image reaches the handler as an event on the default EventBus, and the handler
        // answers it in the img field.
        EventBus.getDefault().post(event);
        assertEquals("javascript:cb({\"img\":\"QUJD\"})", page.lastJs());
    }

    @Test
    public void addressBookAnswersThePickedContactOrTheDeleteFunction() {
        // Each row holds three values because MatrixCursor.addRow needs exactly one value per
        // projected column.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FakeContacts(
                new Object[]{"Zoe", "139 0000 0001", "Zoe"}, new Object[]{"安娜", "138-0000-0002", "AN 安 NA 娜"}));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        page.send("addressBook", "{\"CallBack\":\"cb\",\"DelFunc\":\"del\"}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, started).setup().get();
        ListView list = contacts.findViewById(R.id.lvContacts);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0); // "A" sorts before "Z"
        assertEquals("javascript:cb({\"name\":\"安娜\",\"phoneNumber\":\"138-0000-0002\"})", page.lastJs());
        // A pick also finishes the contact list.
        assertTrue(contacts.isFinishing());

        page.send("addressBook", "{\"CallBack\":\"cb\",\"DelFunc\":\"del\"}");
        contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
        // The delete button answers the DelFunc with no arguments.
        contacts.findViewById(R.id.tvContactsDelete).performClick();
        assertEquals("javascript:del()", page.lastJs());

        // back closes the list and the page hears nothing
        page.send("addressBook", "{\"CallBack\":\"cb\",\"DelFunc\":\"del\"}");
        contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
        contacts.findViewById(R.id.tvContactsBack).performClick();
        assertTrue(contacts.isFinishing());
        // The only script run after back is the bridge's queue fetch, so neither cb nor del was
        // called.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", page.lastJs());
    }

    @Test
    public void openFshlOpensTheAppElseToastsAndOpensTheDownloadPage() {
        // This local named app hides the field, which is why the field is reached as this.app on
        // the next line.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fshl://pay?x=1"));
        // Only this exact fshl intent resolves to an activity, so any other scheme finds no app.
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(app, resolveInfo());
        // The SDK plugin's name must match the handler name that the requests below use.
        assertEquals("openFSHL", new OpenZjrcPayPlugin(page.activity, null).pluginName());
        page.send("openFSHL", "{\"URLScheme\":\"fshl://pay?x=1\"}");
        assertEquals("fshl://pay?x=1", shadowOf(page.activity).getNextStartedActivity().getDataString());

        page.send("openFSHL", "{\"URLScheme\":\"none://x\"}");
        assertEquals("丰收互联不存在", ShadowToast.getTextOfLatestToast());
        // With no app for the scheme, a toast is shown and an https page is opened instead.
        assertTrue(shadowOf(page.activity).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    private String sendLocation() {
        return page.send("locationInfo", "{\"LocationCallBack\":\"loc\"}");
    }

    private LocationManager gpsOn() {
        // Both location permissions are granted before the provider is enabled; the manager is
        // returned so gpsFix can feed it a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private void gpsFix(double lat, double lon) {
        LocationManager lm = gpsOn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation makes this fix the GPS provider's last known location and passes it to
        // any registered listeners.
        shadowOf(lm).simulateLocation(fix);
    }

    private static ResolveInfo resolveInfo() {
        // A minimal ResolveInfo naming an activity in another package, enough to make the
        // registered intent count as having a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        return info;
    }

    /** The JSON object a reply script "javascript:fn({...})" hands to fn. */
    static JSONObject reply(String js, String fn) throws Exception {
        // Strips "javascript:fn(" and the final ")" and parses what is left: for
        // "javascript:cb({\"a\":1})" and fn "cb" it parses {"a":1}. The script itself is the
        // assertion message, so a wrong reply shows up in the failure.
        String prefix = "javascript:" + fn + "(";
        assertTrue(js, js != null && js.startsWith(prefix) && js.endsWith(")"));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** A geocoder that knows one place (each Geocoder of Robolectric's own knows none). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            address.setAdminArea("浙江省");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /** A geocoder whose service cannot be reached. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Every lookup throws, as a geocoder with no network would.
            throw new IOException("geocoder offline");
        }
    }

    /** The phone's contacts as the contacts provider would list them. */
    static class FakeContacts extends ContentProvider {
        /**
         * The rows, in the order given; query returns all of them, with no filtering or sorting.
         */
        private final Object[][] rows;

        FakeContacts(Object[]... rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are whatever the caller projects, so each row's values must follow the
            // order of the handler's projection; the uri, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookup and the writes below return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
