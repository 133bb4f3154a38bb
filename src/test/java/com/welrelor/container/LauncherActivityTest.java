/*
 * Drives the launcher screen under Robolectric through the states the tests expect: no keyboard
 * package, the package installed, and a content provider answering an activation request. Each
 * case builds the activity and clicks its buttons. It then inspects visible views, started
 * intents, toasts, the FirebaseAnalytics lines captured by ShadowLog, and throwables gathered by
 * ReportRecorder. The activator's answer is static state on ActivatorProvider, so setUp resets it
 * before every test.
 */
package com.welrelor.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import com.welrelor.analytics.Analytics;
import com.welrelor.android.ActivatorProvider;
import com.welrelor.brand.BrandApplication;
import com.welrelor.container.contract.ContainerContract;
import com.welrelor.crashreporter.CrashReporter;
import com.welrelor.crashreporter.ReportRecorder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
  private Application app;
  private List<Throwable> reported;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // UNKNOWN_ERROR is the baseline, so a result set by an earlier test cannot leak into the next
    // one.
    ActivatorProvider.setResult(ContainerContract.ActivateResult.UNKNOWN_ERROR);
  }

  /**
   * Static and package-visible so that LauncherRun can print the same lines. Each message ends
   * with a newline, so assertions search for text ending in \n to avoid matching a longer line
   * such as a bigger version number.
   */
  static String analyticsLines() {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
      sb.append(item.msg).append('\n');
    return sb.toString();
  }

  /**
   * Registers a package with the contract's package name in the shadow package manager, so lookups
   * for it find it installed.
   */
  private void installKeyboard() {
    PackageInfo info = new PackageInfo();
    info.packageName = ContainerContract.WELRELOR_PACKAGE;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  private static TextView text(LauncherActivity activity, int id) {
    return activity.findViewById(id);
  }

  private static boolean shown(LauncherActivity activity, int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void appStartSetsPropertiesAndForwardsCrashReporterEvents() throws Exception {
    assertTrue(app instanceof BrandApplication);
    // A fresh Analytics over prefs that hold an earlier install's version.
    java.lang.reflect.Field instance = Analytics.class.getDeclaredField("instance");
    // Clearing the static singleton makes the onCreate below build a new Analytics instance that
    // reads the preset value.
    instance.setAccessible(true);
    instance.set(null, null);
    app.getSharedPreferences("78b2a959", 0).edit().putInt("bde52edb", 500).commit();
    // Clearing the log keeps only the lines from this start and from the event below.
    ShadowLog.clear();

    app.onCreate();
    // Expected to reach Analytics as a logEvent line, with the value under the name param1.
    CrashReporter.logEvent("crash_event", "detail");

    String lines = analyticsLines();
    // The initial version comes from the value written into preferences above. The current one is
    // checked separately as version_code.
    assertTrue(lines, lines.contains("setUserProperty version_code_initial=500\n"));
    assertTrue(lines, lines.contains("setUserProperty version_code=539\n"));
    assertTrue(lines, lines.contains("setUserProperty sdk_int=35\n"));
    assertTrue(lines, lines.contains("logEvent app_on_create\n"));
    assertTrue(lines, lines.contains("logEvent crash_event param1=detail\n"));
  }

  @Test
  public void screenWithoutKeyboardOffersInstall() {
    // Installed before the activity is built, so any throwable reported during setup is caught;
    // the list must stay empty.
    reported = ReportRecorder.install().reported;
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

    String description = text(activity, R.id.welrelor_skin_description).getText().toString();
    assertTrue(description, description.startsWith(app.getString(R.string.welrelor_description_1_part1)));
    assertTrue(description, description.contains("Brand Skin"));
    // With no package present, the install button and the second image with its title are shown,
    // and the activate button is hidden.
    assertTrue(shown(activity, R.id.welrelor_skin_install_core));
    assertFalse(shown(activity, R.id.welrelor_skin_activate));
    assertTrue(shown(activity, R.id.welrelor_skin_image2));
    assertEquals("Welrelor Keyboard", text(activity, R.id.welrelor_skin_image2_title).getText().toString());
    assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.welrelor_skin_image1)).getDrawable());
    assertFalse(activity.isFinishing());
    assertTrue(reported.isEmpty());
  }

  @Test
  public void screenWithKeyboardOffersActivate() {
    installKeyboard();
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

    String description = text(activity, R.id.welrelor_skin_description).getText().toString();
    assertTrue(description, description.startsWith(app.getString(R.string.welrelor_description_2_part1)));
    assertTrue(shown(activity, R.id.welrelor_skin_activate));
    assertFalse(shown(activity, R.id.welrelor_skin_install_core));
    assertFalse(shown(activity, R.id.welrelor_skin_image2));
    assertFalse(shown(activity, R.id.welrelor_skin_images_connector));
  }

  @Test
  public void activatorAnsweringOkLaunchesKeyboardAndFinishes() {
    // Registers ActivatorProvider under the authority of the contract's activator Uri, so queries
    // from the activity reach it.
    Robolectric.setupContentProvider(ActivatorProvider.class, ContainerContract.WELRELOR_ACTIVATOR.getAuthority());
    ActivatorProvider.setResult(ContainerContract.ActivateResult.OK);

    // Only create() runs, so onCreate alone is expected to reach the provider and finish the
    // activity on an OK answer.
    LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();

    assertTrue(activity.isFinishing());
    assertTrue(ActivatorProvider.getLastValues().getAsBoolean("com.welrelor.skin.auto.launch"));
    assertTrue(analyticsLines().contains("logEvent instscr_welrelor_launched\n"));
  }

  @Test
  public void installOpensMarketWithReferrerThenFallsBackToPlayAddress() {
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

    // Robolectric does not check intents against installed activities by default, so this first
    // start succeeds and the market Uri can be read back.
    activity.findViewById(R.id.welrelor_skin_install_core).performClick();

    assertTrue(analyticsLines().contains("logEvent instscr_install_core_clk\n"));
    Uri market = shadowOf(activity).getNextStartedActivity().getData();
    assertEquals("market", market.getScheme());
    assertEquals(ContainerContract.WELRELOR_PACKAGE, market.getQueryParameter("id"));
    assertEquals("utm_source=Brand&utm_medium=btn_install_welrelor&utm_campaign=benfica_fc",
        market.getQueryParameter("referrer"));

    // Only the https address resolves now.
    shadowOf(app).checkActivities(true);
    // With checking on, an intent that nothing resolves fails to start. This browser answers VIEW
    // only for https, so the market intent fails and the second click is expected to fall back to
    // the https Play Store address.
    ComponentName browser = new ComponentName("browser", "Browser");
    IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
    web.addCategory(Intent.CATEGORY_DEFAULT);
    web.addDataScheme("https");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    activity.findViewById(R.id.welrelor_skin_install_core).performClick();

    Uri https = shadowOf(activity).getNextStartedActivity().getData();
    assertEquals("https", https.getScheme());
    assertEquals("play.google.com", https.getHost());
  }

  @Test
  public void installWithKeyboardPresentAsksToActivate() {
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
    // The package is added after the screen is built, so the click handler has to notice it at
    // click time. A toast is expected and no activity is started.
    installKeyboard();

    activity.findViewById(R.id.welrelor_skin_install_core).performClick();

    assertEquals("Press 'Activate'", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void activateBlockedByUserShowsToast() {
    installKeyboard();
    Robolectric.setupContentProvider(ActivatorProvider.class, ContainerContract.WELRELOR_ACTIVATOR.getAuthority());
    // BLOCKED_BY_USER is expected to show as a toast, not as a reported throwable.
    ActivatorProvider.setResult(ContainerContract.ActivateResult.BLOCKED_BY_USER);
    reported = ReportRecorder.install().reported;
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

    activity.findViewById(R.id.welrelor_skin_activate).performClick();

    assertTrue(analyticsLines().contains("logEvent instscr_activate_clk\n"));
    assertEquals("Blocked by user", ShadowToast.getTextOfLatestToast());
    assertTrue(reported.isEmpty());
  }

  @Test
  public void manifestCarriesSkinMarker() {
    // GET_META_DATA asks the package manager to fill activityInfo.metaData, which the marker check
    // below reads.
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
        new Intent(ContainerContract.INTENT_FILTER_ACTION_MARKER), PackageManager.GET_META_DATA);

    assertEquals(1, found.size());
    assertEquals(LauncherActivity.class.getName(), found.get(0).activityInfo.name);
    assertEquals(ContainerContract.SKIN_MARKER_VALUE,
        found.get(0).activityInfo.metaData.getString(ContainerContract.SKIN_MARKER_KEY));
  }
}
