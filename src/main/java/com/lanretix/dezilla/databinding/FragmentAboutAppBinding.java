/*
 * Binds the about-app layout to typed fields so callers reach its views without repeated
 * findViewById calls. inflate builds the view tree from the layout and then hands it to bind. bind
 * looks up each required child by id and passes them to the private constructor together with the
 * root, cast to ScrollView. Callers that already hold an inflated root can call bind directly, and
 * the same lookups and failure rule apply either way. After construction the object only holds
 * references and does no further lookups.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentAboutAppBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout aboutAppEula;

  @NonNull
  public final LinearLayout aboutAppEulaLayout;

  @NonNull
  public final LinearLayout aboutAppInquiry;

  @NonNull
  public final LinearLayout aboutAppPrivacyPolicy;

  @NonNull
  public final LinearLayout aboutAppQa;

  @NonNull
  public final LinearLayout aboutAppService;

  @NonNull
  public final LinearLayout aboutAppVersionInfo;

  @NonNull
  public final LinearLayout aboutAppWebAccessibility;

  @NonNull
  public final LinearLayout layoutMain;

  private FragmentAboutAppBinding(@NonNull ScrollView rootView, @NonNull LinearLayout aboutAppEula,
      @NonNull LinearLayout aboutAppEulaLayout, @NonNull LinearLayout aboutAppInquiry,
      @NonNull LinearLayout aboutAppPrivacyPolicy, @NonNull LinearLayout aboutAppQa,
      @NonNull LinearLayout aboutAppService, @NonNull LinearLayout aboutAppVersionInfo,
      @NonNull LinearLayout aboutAppWebAccessibility, @NonNull LinearLayout layoutMain) {
    this.rootView = rootView;
    this.aboutAppEula = aboutAppEula;
    this.aboutAppEulaLayout = aboutAppEulaLayout;
    this.aboutAppInquiry = aboutAppInquiry;
    this.aboutAppPrivacyPolicy = aboutAppPrivacyPolicy;
    this.aboutAppQa = aboutAppQa;
    this.aboutAppService = aboutAppService;
    this.aboutAppVersionInfo = aboutAppVersionInfo;
    this.aboutAppWebAccessibility = aboutAppWebAccessibility;
    this.layoutMain = layoutMain;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params from
    // it without adding the view; attaching, if wanted, is done as a separate step below.
    View root = inflater.inflate(R.layout.fragment_about_app, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutAppBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is declared outside the labeled block so the value from the last lookup is still in scope
    // after a break. The lookups run in field order, so the reported id is the earliest missing
    // one in that order. For example, if about_app_eula and about_app_eula_layout are found but
    // about_app_inquiry is not, the break happens with id still holding R.id.about_app_inquiry.
    missingId: {
      id = R.id.about_app_eula;
      LinearLayout aboutAppEula = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppEula == null) {
        break missingId;
      }

      id = R.id.about_app_eula_layout;
      LinearLayout aboutAppEulaLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppEulaLayout == null) {
        break missingId;
      }

      id = R.id.about_app_inquiry;
      LinearLayout aboutAppInquiry = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppInquiry == null) {
        break missingId;
      }

      id = R.id.about_app_privacy_policy;
      LinearLayout aboutAppPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.about_app_qa;
      LinearLayout aboutAppQa = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppQa == null) {
        break missingId;
      }

      id = R.id.about_app_service;
      LinearLayout aboutAppService = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppService == null) {
        break missingId;
      }

      id = R.id.about_app_version_info;
      LinearLayout aboutAppVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersionInfo == null) {
        break missingId;
      }

      id = R.id.about_app_web_accessibility;
      LinearLayout aboutAppWebAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppWebAccessibility == null) {
        break missingId;
      }

      id = R.id.layout_main;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      // The root is cast only after all nine children are found; a root of another view type fails
      // here with a ClassCastException.
      return new FragmentAboutAppBinding((ScrollView) rootView, aboutAppEula, aboutAppEulaLayout,
          aboutAppInquiry, aboutAppPrivacyPolicy, aboutAppQa, aboutAppService, aboutAppVersionInfo,
          aboutAppWebAccessibility, layoutMain);
    }
    // getResourceName turns the int id into its "package:id/entry" name, so the message names the
    // missing view instead of giving a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
