/*
 * Shows a setup screen whose buttons either open an install link for the
 * ContainerContract.WELRELOR_PACKAGE app or ask it to activate through a content provider.
 * onViewCreated binds the views and routes clicks to overridable handlers, which first notify the
 * optional Listener and then act. onResume shows only the button that fits the current install
 * state. The hosting activity fills in texts and images through the getters.
 */
package com.welrelor.container;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelor.container.contract.ContainerContract;
import com.welrelor.container.internal.WelrelorUtils;
import com.welrelor.container.internal.UtmBuilder;
import com.welrelor.crashreporter.CrashReporter;

/**
 * Setup screen that offers to install or activate com.welrelor.android. Views are bound in
 * onViewCreated, so the getters return null before that.
 */
public class WelrelorSetupFragment extends Fragment {
  private static final String LOG_TAG = "WelrelorSetupFragment";

  /**
   * Lets the host react to clicks; each method is called before the fragment handles that button
   * itself.
   */
  public interface Listener {
    void onInstallCoreClicked(@NonNull Context context);

    void onActivateClicked(@NonNull Context context);
  }

  /**
   * The listener is optional; while it is null, clicks are still handled without notifying anyone.
   */
  private Listener listener;
  /**
   * This value is passed as utm content when the install link is built; null or empty values are
   * left out.
   */
  @Nullable
  private String utmContent;
  private TextView description;
  private TextView titleLine1;
  private TextView titleLine2;
  private TextView imageTitle1;
  private TextView imageTitle2;
  private ImageView titleImage;
  private ImageView image1;
  private ImageView image2;
  private View installCore;
  private View activate;
  private View imageConnector;
  private View imageTitleConnector;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public TextView getDescription() {
    return description;
  }

  public ImageView getTitleImage() {
    return titleImage;
  }

  public TextView getTitleLine1() {
    return titleLine1;
  }

  public TextView getTitleLine2() {
    return titleLine2;
  }

  public TextView getImageTitle1() {
    return imageTitle1;
  }

  public TextView getImageTitle2() {
    return imageTitle2;
  }

  public ImageView getImage1() {
    return image1;
  }

  public ImageView getImage2() {
    return image2;
  }

  public View getInstallCore() {
    return installCore;
  }

  public View getActivate() {
    return activate;
  }

  public void setUtmContent(@Nullable String utmContent) {
    this.utmContent = utmContent;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.f_welrelor_skin_setup, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    description = view.findViewById(R.id.welrelor_skin_description);
    titleImage = view.findViewById(R.id.welrelor_skin_title_image);
    titleLine1 = view.findViewById(R.id.welrelor_skin_title_line1);
    titleLine2 = view.findViewById(R.id.welrelor_skin_title_line2);
    imageTitle1 = view.findViewById(R.id.welrelor_skin_image1_title);
    imageTitle2 = view.findViewById(R.id.welrelor_skin_image2_title);
    imageTitleConnector = view.findViewById(R.id.welrelor_skin_images_titles_connector);
    image1 = view.findViewById(R.id.welrelor_skin_image1);
    image2 = view.findViewById(R.id.welrelor_skin_image2);
    imageConnector = view.findViewById(R.id.welrelor_skin_images_connector);

    installCore = view.findViewById(R.id.welrelor_skin_install_core);
    // Clicks go through the protected handlers so that a subclass can change them.
    installCore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onInstallCoreClicked(v.getContext());
      }
    });
    activate = view.findViewById(R.id.welrelor_skin_activate);
    activate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onActivateClicked(v.getContext());
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    boolean welrelorInstalled = isCoreInstalled(getActivity());
    // Skipped when there is no view, because the fields are then unbound.
    if (getView() != null) {
      // When the app is installed, only Activate shows. When it is not installed, Install shows
      // along with the second image, its title and both connectors.
      activate.setVisibility(welrelorInstalled ? View.VISIBLE : View.GONE);
      installCore.setVisibility(welrelorInstalled ? View.GONE : View.VISIBLE);
      image2.setVisibility(welrelorInstalled ? View.GONE : View.VISIBLE);
      imageTitle2.setVisibility(welrelorInstalled ? View.GONE : View.VISIBLE);
      imageConnector.setVisibility(welrelorInstalled ? View.GONE : View.VISIBLE);

      imageTitleConnector.setVisibility(welrelorInstalled ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Starts with source "skin" and a campaign made from this app's package name. It then applies
   * each non-empty argument through the matching setter before encoding the parameters into the
   * link.
   */
  protected Uri buildWelrelorUri(boolean direct,
                               @Nullable String defMedium, @Nullable String utmContent,
                               @Nullable String utmSource, @Nullable String utmCampaign) {
    UtmBuilder ub = new UtmBuilder().setSource("skin")
        .setCampaign(WelrelorUtils.preparePackageName(getActivity().getPackageName()));
    if (!TextUtils.isEmpty(defMedium))
      ub.setMedium(defMedium);
    if (!TextUtils.isEmpty(utmContent))
      ub.setContent(utmContent);
    if (!TextUtils.isEmpty(utmSource))
      ub.setSource(utmSource);
    if (!TextUtils.isEmpty(utmCampaign))
      ub.setCampaign(utmCampaign);

    return WelrelorUtils.buildWelrelorUri(direct, ub.buildEncoded());
  }

  public static boolean isCoreInstalled(@NonNull Context context) {
    try {
      // A missing package raises NameNotFoundException, which maps to false.
      return context.getPackageManager().getPackageInfo(ContainerContract.WELRELOR_PACKAGE, 0) != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  protected void onInstallCoreClicked(@NonNull Context context) {
    if (listener != null)
      listener.onInstallCoreClicked(context);

    // The install state is checked again because the app may have been installed since onResume
    // chose the visible button; in that case the user is pointed to Activate.
    if (isCoreInstalled(context)) {
      Toast.makeText(context, "Press 'Activate'", Toast.LENGTH_SHORT).show();
    } else {
      // The utm source is the brand category, or "Brand" when that resource is empty, and the utm
      // campaign is the brand uuid.
      String brandCategory = getString(R.string.metadata_brand_category);
      if (TextUtils.isEmpty(brandCategory))
        brandCategory = "Brand";
      String brandUuid = getString(R.string.metadata_brand_uuid);

      try {
        // The direct link is tried first; if no activity can open it, the non-direct link is
        // opened instead.
        startActivity(new Intent(Intent.ACTION_VIEW,
            buildWelrelorUri(true,
                "btn_install_welrelor", utmContent, brandCategory, brandUuid)));
      } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW,
            buildWelrelorUri(false,
                "btn_install_welrelor", utmContent, brandCategory, brandUuid)));
      }
    }
  }

  protected void onActivateClicked(@NonNull Context context) {
    if (listener != null)
      listener.onActivateClicked(context);

    // An empty ContentValues is sent. Only the blocked result shows a message, and any thrown
    // error goes to the crash reporter.
    try {
      // -3 is returned when the user has blocked the activation
      if (context.getContentResolver().update(ContainerContract.WELRELOR_ACTIVATOR, new ContentValues(), null, null) == ContainerContract.ActivateResult.BLOCKED_BY_USER)
        Toast.makeText(context, "Blocked by user", Toast.LENGTH_SHORT).show();
    } catch (Throwable tr) {
      CrashReporter.report(tr);
    }
  }
}
