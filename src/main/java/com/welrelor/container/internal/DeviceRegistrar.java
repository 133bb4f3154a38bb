/*
 * Sends one-time device, advertising ID and install-referrer campaign reports to a backend as JSON
 * POST requests. Each public entry point checks its own flag in a private SharedPreferences file
 * and returns at once if the flag is set. A flag is written only after a 2xx reply, so a failed
 * attempt is repeated on a later call. Network work runs on AsyncTask's thread pool, where
 * IOExceptions are dropped silently and other exceptions go to CrashReporter. resolveTracking
 * reads the Play install referrer and passes it to registerTracking, which can also be called
 * directly.
 */
package com.welrelor.container.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.welrelor.crashreporter.CrashReporter;
import com.welrelor.utils.DeviceId;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {

    protected static final String LOG_TAG = "DeviceRegistrar";

    /**
     * Name of the preference file and its flag keys; each flag guards one kind of request.
     */
    protected static final String PREFS = "2a80bdf8";
    protected static final String REGISTER_SENT = "15dbe1db";
    protected static final String TRACKING_SENT = "bb62b08e";
    protected static final String ADV_ID_SENT = "e2dbee03";

    /**
     * Holds only static methods, so no instances are made.
     */
    private DeviceRegistrar() {}

    protected static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * <p>Sends a device registration request to the backend, once per installation.</p>
     */
    public static void register(@NonNull Context context) {
        // The flag is set only once a 2xx reply arrives on the pool thread, so calls made before
        // then each send their own request.
        if (getPrefs(context).getBoolean(REGISTER_SENT, false)) {
            return;
        }

        // This catch covers building the body on the calling thread; the POST runs later and
        // handles its own exceptions.
        try {
            registerUnsafe(context);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    private static void registerUnsafe(@NonNull Context context) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("deviceID", DeviceId.getDeviceId(context));
        device.put("brand", Build.BRAND);
        device.put("os", "Android " + Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        // The default user agent is fetched on the calling thread while the body is built.
        device.put("userAgent", WebSettings.getDefaultUserAgent(context));

        JSONObject locale = new JSONObject();
        locale.put("defaultLanguage", Locale.getDefault().getLanguage());
        Set<String> languages = getLanguages(context);
        // With no extra languages the "languages" key is left out rather than sent as an empty
        // array.
        if (languages.size() > 0) {
            JSONArray languagesArray = new JSONArray();
            for (String language : languages) {
                languagesArray.put(language);
            }
            locale.put("languages", languagesArray);
        }

        JSONObject application = new JSONObject();
        application.put("name", context.getPackageName());
        // Sent as a string, "-1" when the version lookup fails.
        application.put("version", String.valueOf(getVersionCode(context)));

        final JSONObject body = new JSONObject();
        body.put("device", device);
        body.put("locale", locale);
        body.put("application", application);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int responseCode = httpPostRequest("https://m-api.vendor.example/v1.0/registerDevice", body);
                    // Only a 2xx status marks registration as sent; 3xx, 4xx and 5xx leave the
                    // flag clear.
                    if (responseCode >= 200 && responseCode < 300) {
                        getPrefs(context).edit().putBoolean(REGISTER_SENT, true).apply();
                    }
                } catch (Exception e) {
                    if (!(e instanceof IOException)) {
                        CrashReporter.report(e);
                    }
                }
            }
        });
    }

    private static int getVersionCode(@NonNull Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String name = context.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(name, 0);
            // ApplicationInfo's versionCode field is read by reflection; any failure, including a
            // missing field, gives -1.
            Field codeField = ApplicationInfo.class.getDeclaredField("versionCode");
            return (int) codeField.get(ai);
        } catch (Exception e) {
            return -1;
        }
    }

    @NonNull
    private static Set<String> getLanguages(@NonNull Context context) {
        // Before API 24 the set is empty, so the request carries no "languages" array.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // LocaleList is available since API 24
            return Collections.emptySet();
        }

        // The TreeSet removes duplicates and sorts: locales en-US, de-DE and en-GB give {de, en},
        // and with default language "en" the result is {de}.
        Set<String> result = new TreeSet<>();
        LocaleList list = context.getResources().getConfiguration().getLocales();
        for (int i = 0, size = list.size(); i < size; i++) {
            Locale locale = list.get(i);
            result.add(locale.getLanguage());
        }

        result.remove(Locale.getDefault().getLanguage());
        return result;
    }

    /** @noinspection deprecation*/
    public static void resolveAdvertisingId(@NonNull final Context context) {
        // Only the flag check runs on the calling thread; the ID lookup and request run on the
        // pool.
        if (getPrefs(context).getBoolean(ADV_ID_SENT, false)) {
            return;
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // AdvertisingIdClient is reached by reflection, so this needs no compile-time
                    // dependency; when the class is absent, ClassNotFoundException is not an
                    // IOException and is reported.
                    Class<?> cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method gaidMethod = cls.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                    // getAdvertisingIdInfo is static, hence the null receiver.
                    Object info = gaidMethod.invoke(null, context);
                    // When no info object comes back nothing is sent, and the flag stays clear for
                    // the next call.
                    if (info != null) {
                        Method idMethod = info.getClass().getDeclaredMethod("getId");
                        Object id = idMethod.invoke(info);
                        Method trackingMethod = info.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
                        Object tracking = trackingMethod.invoke(info);

                        // A non-String ID is sent as null, and a non-Boolean tracking value counts
                        // as limited tracking, so an unknown state reports true.
                        String advId = (String) (id instanceof String ? id : null); // null OK if failed
                        boolean limitAdTracking = !(tracking instanceof Boolean) || (boolean) tracking;

                        JSONObject device = new JSONObject();
                        device.put("deviceID", DeviceId.getDeviceId(context));
                        device.put("advertisingID", advId);
                        device.put("limitAdTracking", limitAdTracking);

                        JSONObject body = new JSONObject();
                        body.put("device", device);

                        int responseCode = httpPostRequest("https://m-api.vendor.example/v1.0/registerAdvId", body);
                        if (responseCode >= 200 && responseCode < 300) {
                            getPrefs(context).edit().putBoolean(ADV_ID_SENT, true).apply();
                        }
                    }
                } catch (Exception e) {
                    if (!(e instanceof IOException)) {
                        CrashReporter.report(e);
                    }
                }
            }
        });

    }

    public static void resolveTracking(@NonNull Context context) {
        // The same TRACKING_SENT flag is checked again in registerTracking, which callers may also
        // reach directly.
        if (getPrefs(context).getBoolean(TRACKING_SENT, false)) {
            return;
        }

        try {
            resolveTrackingUnsafe(context);
        } catch (Exception e) {
            // A SecurityException is dropped without a report; any other exception is reported.
            if (!(e instanceof SecurityException)) {
                CrashReporter.report(e);
            }
        }
    }

    private static void resolveTrackingUnsafe(@NonNull final Context context) {
        // startConnection returns at once, and the outcome arrives later through the listener
        // callbacks.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only the OK case reads the referrer; for the other codes nothing is sent and the
                // flag stays clear.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails details = referrerClient.getInstallReferrer();
                            if (details != null) {
                                String referrer = details.getInstallReferrer();
                                registerTracking(context, referrer);
                            }
                        } catch (RemoteException e) {
                            CrashReporter.report(e);
                        } finally {
                            // Ending the connection in finally also runs when getInstallReferrer
                            // throws.
                            referrerClient.endConnection();
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * A null referrer sends nothing and leaves the flag clear.
     */
    public static void registerTracking(@NonNull final Context context, @Nullable final String referrer) {
        if (getPrefs(context).getBoolean(TRACKING_SENT, false)) {
            return;
        }

        if (referrer != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                // The instance initializer maps utm parameter names to the backend's field names;
                // parameters not in this map are ignored.
                final Map<String, String> keys = new HashMap<>();

                {
                    keys.put("utm_source", "campaignSource");
                    keys.put("utm_medium", "campaignMedium");
                    keys.put("utm_term", "campaignTerm");
                    keys.put("utm_campaign", "campaignName");
                    keys.put("utm_content", "campaignContent");
                }

                @Override
                public void run() {
                    try {
                        JSONObject tracker = null;
                        // For "utm_source=google&utm_medium=cpc&gclid=x" the tracker becomes
                        // {"campaignSource":"google","campaignMedium":"cpc"}. Pairs with no "=" or
                        // with "=" first are skipped, values are sent without URL decoding, and a
                        // repeated key keeps its last value.
                        for (String keyValue : referrer.split("&")) {
                            int index = keyValue.indexOf("=");
                            if (index > 0) {
                                String key = keys.get(keyValue.substring(0, index));
                                if (key != null) {
                                    if (tracker == null) {
                                        tracker = new JSONObject();
                                    }
                                    try {
                                        tracker.put(key, keyValue.substring(index + 1));
                                    } catch (JSONException ignore) {}
                                }
                            }
                        }

                        // When no utm parameter matched, no request is sent and the flag stays
                        // clear, so a later call parses the referrer again.
                        if (tracker != null) {
                            JSONObject device = new JSONObject();
                            device.put("deviceID", DeviceId.getDeviceId(context));

                            JSONObject body = new JSONObject();
                            body.put("device", device);
                            body.put("tracker", tracker);

                            int responseCode = httpPostRequest("https://m-api.vendor.example/v1.0/registerTracking", body);
                            if (responseCode >= 200 && responseCode < 300) {
                                getPrefs(context).edit().putBoolean(TRACKING_SENT, true).apply();
                            }
                        }

                    } catch (Exception e) {
                        if (!(e instanceof IOException)) {
                            CrashReporter.report(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the JSON text and returns only the HTTP status code; the response body is never read,
     * and any network failure surfaces as an IOException.
     */
    protected static int httpPostRequest(@NonNull final String url, @NonNull final JSONObject body) throws IOException {
        final URL requestUrl = new URL(url);
        // The length is counted in bytes rather than characters, so the fixed-length streaming
        // mode below matches what is written even for non-ASCII text.
        final byte[] body_bytes = body.toString().getBytes();

        final HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setFixedLengthStreamingMode(body_bytes.length);

        // Connect and read each time out after 15 seconds; a timeout is an IOException, which the
        // callers drop silently.
        urlConnection.setConnectTimeout(15 * 1000);
        urlConnection.setReadTimeout(15 * 1000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        try {
            urlConnection.connect();
            final OutputStream out = urlConnection.getOutputStream();

            out.write(body_bytes);
            out.flush();
            out.close();

            return urlConnection.getResponseCode();
        } finally {
            // Disconnecting in finally releases the connection whether the exchange succeeded or
            // threw.
            urlConnection.disconnect();
        }
    }

}
