/*
 * Launcher screen that first sends an auto-launch update to the
 * ContainerContract.WELRELOR_ACTIVATOR content provider and finishes if that reports zero rows.
 * Otherwise it shows the setup fragment in a bare FrameLayout and fills the fragment's texts and
 * images after resume. It also logs analytics events for the fragment's button clicks.
 */
package com.welrelor.container;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.widget.FrameLayout;

import com.welrelor.analytics.Analytics;
import com.welrelor.container.contract.ContainerContract;
import com.welrelor.crashreporter.CrashReporter;

public class LauncherActivity extends Activity implements WelrelorSetupFragment.Listener {
  private static final String LOG_TAG = "LauncherActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout fl = new FrameLayout(this);
    fl.setId(R.id.welrelor_skin_setup_container);
    setContentView(fl);

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, and adding it again would stack a second copy.
    if (savedInstanceState == null)
      getFragmentManager().
          beginTransaction().
          add(R.id.welrelor_skin_setup_container, new WelrelorSetupFragment(), "welrelor_skin_setup").
          commit();

    // When the launch succeeds, the activity finishes right away without showing the setup screen.
    if (tryWelrelorLaunch(this))
      finish();
  }

  private static boolean tryWelrelorLaunch(@NonNull Context context) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("com.welrelor.skin.auto.launch", true);
      // A result of 0 rows is taken as a successful launch; any other count falls through to
      // false.
      if (context.getContentResolver().update(ContainerContract.WELRELOR_ACTIVATOR, cv, null, null) == 0) {
        Analytics.getInstance(context).logEvent("instscr_welrelor_launched");
        return true;
      }
    } catch (Throwable tr) {
      // Errors whose message starts with "Unknown URI" or "unknown URI" are not reported, while a
      // null message is reported.
      boolean report = tr.getMessage() == null || !tr.getMessage().matches("[Uu]nknown URI.*");
      if (report)
        CrashReporter.report(tr);
    }

    return false;
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // This relies on the fragment's views already being bound, since its getters return null
    // before onViewCreated.
    WelrelorSetupFragment f = (WelrelorSetupFragment) getFragmentManager().findFragmentByTag("welrelor_skin_setup");
    f.setListener(this);

    SpannableStringBuilder msg = new SpannableStringBuilder();
    String appName = getString(R.string.welrelor_container_app_name);

    // Text differs depending on whether com.welrelor.android is installed, matching the buttons that
    // WelrelorSetupFragment.onResume shows.
    if (WelrelorSetupFragment.isCoreInstalled(this)) {
      // getText keeps the resource's styling, while getString fills the app name into the second
      // part.
      msg.append(getText(R.string.welrelor_description_2_part1));
      msg.append("\n");
      msg.append(getString(R.string.welrelor_description_2_part2, appName));
    } else {
      msg.append(getText(R.string.welrelor_description_1_part1));
      msg.append("\n");
      msg.append(getString(R.string.welrelor_description_1_part2, appName));
    }

    f.getDescription().setText(msg);
    f.getTitleImage().setImageResource(R.drawable.logotype);
    f.getImageTitle1().setText(appName);
    f.getImageTitle2().setText(getString(R.string.welrelor_app_name));
    f.getImage1().setImageResource(R.drawable.ic_launcher_branded);
    f.getImage2().setImageResource(R.drawable.welrelor_app_icon);
  }

  @Override
  public void onInstallCoreClicked(@NonNull Context context) {
    Analytics.getInstance(context).logEvent("instscr_install_core_clk");
  }

  @Override
  public void onActivateClicked(@NonNull Context context) {
    Analytics.getInstance(context).logEvent("instscr_activate_clk");
  }
}
