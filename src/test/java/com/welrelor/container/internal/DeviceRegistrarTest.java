/*
 * Runs DeviceRegistrar's registration calls against a RegistrationBackend that is opened for each
 * test and closed after it. Each test reads posted JSON bodies with next and reads the sent flags
 * from the registrar's preferences. The posts run on AsyncTask's shared pool, so runAndWait judges
 * completion by that executor's completed-task count. A flag is expected only after a successful
 * post, so a later call retries, and a failed post must not be reported.
 */
package com.welrelor.container.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welrelor.backend.RegistrationBackend;
import com.welrelor.crashreporter.ReportRecorder;
import com.welrelor.utils.DeviceId;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrarTest {
    /**
     * Milliseconds: the cap on waiting for a background task and for a backend request.
     */
    private static final long WAIT = 10000;

    private final Application app = RuntimeEnvironment.getApplication();
    private List<Throwable> reported;
    /**
     * The pool is shared with other AsyncTask work, so a task finished by anything else also moves
     * the count runAndWait watches.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    private RegistrationBackend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test. tearDown closes whichever one is current, including the
        // replacement made in the retry test.
        backend = new RegistrationBackend();
        reported = ReportRecorder.install().reported;
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Runs a call that posts in the background and waits until that post is over. */
    private void runAndWait(Runnable call) throws InterruptedException {
        // The target is one more completed task than before the call, so the call must start a
        // pool task. If it starts none, the loop fails after WAIT, polling every 20 ms.
        long done = executor.getCompletedTaskCount() + 1;
        call.run();
        for (long end = System.currentTimeMillis() + WAIT; executor.getCompletedTaskCount() < done; ) {
            assertTrue("background post did not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private boolean sent(String flag) {
        return DeviceRegistrar.getPrefs(app).getBoolean(flag, false);
    }

    @Test
    public void registerPostsDeviceOnceAfterSuccess() throws Exception {
        runAndWait(() -> DeviceRegistrar.register(app));

        // next is expected to return the body of the next request to that endpoint, or null once
        // its timeout passes.
        JSONObject body = backend.next("registerDevice", WAIT);
        JSONObject device = body.getJSONObject("device");
        assertEquals(DeviceId.getDeviceId(app), device.getString("deviceID"));
        assertEquals(Build.BRAND, device.getString("brand"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("Android " + Build.VERSION.RELEASE, device.getString("os"));
        assertEquals(Locale.getDefault().getLanguage(), body.getJSONObject("locale").getString("defaultLanguage"));
        assertEquals(app.getPackageName(), body.getJSONObject("application").getString("name"));
        assertEquals("539", body.getJSONObject("application").getString("version"));
        assertTrue(sent(DeviceRegistrar.REGISTER_SENT));

        // With REGISTER_SENT set, a second call is expected to post nothing within 300 ms.
        DeviceRegistrar.register(app);
        assertNull(backend.next("registerDevice", 300));
    }

    @Test
    public void registerWithBackendDownRetriesLaterWithoutReporting() throws Exception {
        // Closing the backend makes the post fail. The flag must stay false and nothing may be
        // reported, so the next call posts again.
        backend.close();
        runAndWait(() -> DeviceRegistrar.register(app));

        assertFalse(sent(DeviceRegistrar.REGISTER_SENT));
        assertTrue(reported.toString(), reported.isEmpty());

        backend = new RegistrationBackend();
        runAndWait(() -> DeviceRegistrar.register(app));
        assertEquals(DeviceId.getDeviceId(app),
                backend.next("registerDevice", WAIT).getJSONObject("device").getString("deviceID"));
    }

    @Test
    public void resolveAdvertisingIdPostsIdAndLimit() throws Exception {
        runAndWait(() -> DeviceRegistrar.resolveAdvertisingId(app));

        JSONObject device = backend.next("registerAdvId", WAIT).getJSONObject("device");
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), device.getString("advertisingID"));
        assertTrue(device.getBoolean("limitAdTracking"));
        assertTrue(sent(DeviceRegistrar.ADV_ID_SENT));
    }

    @Test
    public void resolveTrackingPostsRenamedUtmKeys() throws Exception {
        // Fakes an installed store package declaring the install-referrer service, and routes
        // bindService for that component to the test service's binder.
        ComponentName service = new ComponentName("com.android.vending", GetInstallReferrerService.class.getName());
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        ServiceInfo info = new ServiceInfo();
        info.packageName = service.getPackageName();
        info.name = service.getClassName();
        store.services = new ServiceInfo[] { info };
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(GetInstallReferrerService.class).onBind(null));
        // Only utm_ keys are kept and renamed: utm_source becomes campaignSource and utm_medium
        // becomes campaignMedium. foo=c is dropped, leaving two fields.
        GetInstallReferrerService.setReferrer("utm_source=a&utm_medium=b&foo=c");

        runAndWait(() -> {
            DeviceRegistrar.resolveTracking(app);
            // The main looper is idled inside the call so that pending main-thread callbacks from
            // the bind run before the wait starts.
            shadowOf(Looper.getMainLooper()).idle();
        });

        JSONObject tracker = backend.next("registerTracking", WAIT).getJSONObject("tracker");
        assertEquals("a", tracker.getString("campaignSource"));
        assertEquals("b", tracker.getString("campaignMedium"));
        assertEquals(2, tracker.length());
        assertTrue(sent(DeviceRegistrar.TRACKING_SENT));
    }

    @Test
    public void trackingWithoutPlayStoreOrUtmKeysPostsNothing() throws Exception {
        DeviceRegistrar.resolveTracking(app);
        shadowOf(Looper.getMainLooper()).idle();
        // foo=c carries no utm key and bar has no value, so no tracking fields remain and nothing
        // is sent or flagged.
        runAndWait(() -> DeviceRegistrar.registerTracking(app, "foo=c&bar"));

        assertNull(backend.next("registerTracking", 300));
        assertFalse(sent(DeviceRegistrar.TRACKING_SENT));
        assertTrue(reported.toString(), reported.isEmpty());
    }
}
