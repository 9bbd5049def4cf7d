/*
 * Gathers the views of the main activity layout into one object with a typed field per view, so
 * callers reach them without repeated lookups. Both inflate overloads build the view tree from the
 * layout and hand its root to bind. bind looks up each required child by ID and builds the binding
 * only when every one is found. Otherwise it throws, naming the first missing ID. getRoot returns
 * the same root view that bind received.
 */
package com.ralnezo.mobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralnezo.mobility.R;

@SuppressWarnings("unchecked")
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button btnPresetLive;

  @NonNull
  public final Button btnPresetLocalhost;

  @NonNull
  public final Button btnPresetProd;

  @NonNull
  public final Button btnRetryConnect;

  @NonNull
  public final TextView errorMessageText;

  @NonNull
  public final ConstraintLayout errorOverlay;

  /**
   * This is the root view itself, cast rather than searched for by ID, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainRoot;

  @NonNull
  public final EditText serverUrlInput;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final ConstraintLayout splashOverlay;

  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind, which has already checked every view for null
   * before calling it.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button btnPresetLive,
      @NonNull Button btnPresetLocalhost, @NonNull Button btnPresetProd,
      @NonNull Button btnRetryConnect, @NonNull TextView errorMessageText,
      @NonNull ConstraintLayout errorOverlay, @NonNull ConstraintLayout mainRoot,
      @NonNull EditText serverUrlInput, @NonNull ImageView splashLogo,
      @NonNull ConstraintLayout splashOverlay, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnPresetLive = btnPresetLive;
    this.btnPresetLocalhost = btnPresetLocalhost;
    this.btnPresetProd = btnPresetProd;
    this.btnRetryConnect = btnRetryConnect;
    this.errorMessageText = errorMessageText;
    this.errorOverlay = errorOverlay;
    this.mainRoot = mainRoot;
    this.serverUrlInput = serverUrlInput;
    this.splashLogo = splashLogo;
    this.splashOverlay = splashOverlay;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add getRoot() to a container or
    // window itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and then adds the root by hand. Inflating with attach true
    // would return the parent instead of the layout's own root, and bind needs the layout root.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID last tried, so after a break it names the view that was not found.
    int id;
    // Any failed lookup breaks out of this block to the throw below and skips construction. The
    // order of the checks decides which ID is reported: if both the live preset button and the web
    // view are absent, the live preset button's ID is named.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_preset_live;
      Button btnPresetLive = ViewBindings.findChildViewById(rootView, id);
      if (btnPresetLive == null) {
        break missingId;
      }

      id = R.id.btn_preset_localhost;
      Button btnPresetLocalhost = ViewBindings.findChildViewById(rootView, id);
      if (btnPresetLocalhost == null) {
        break missingId;
      }

      id = R.id.btn_preset_prod;
      Button btnPresetProd = ViewBindings.findChildViewById(rootView, id);
      if (btnPresetProd == null) {
        break missingId;
      }

      id = R.id.btn_retry_connect;
      Button btnRetryConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryConnect == null) {
        break missingId;
      }

      id = R.id.error_message_text;
      TextView errorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageText == null) {
        break missingId;
      }

      id = R.id.error_overlay;
      ConstraintLayout errorOverlay = ViewBindings.findChildViewById(rootView, id);
      if (errorOverlay == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails with ClassCastException here, before the
      // remaining lookups run.
      ConstraintLayout mainRoot = (ConstraintLayout) rootView;

      id = R.id.server_url_input;
      EditText serverUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlInput == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splash_overlay;
      ConstraintLayout splashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (splashOverlay == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigation, btnPresetLive,
          btnPresetLocalhost, btnPresetProd, btnRetryConnect, errorMessageText, errorOverlay,
          mainRoot, serverUrlInput, splashLogo, splashOverlay, webView);
    }
    // Turns the numeric ID into its full resource name, so the exception message names the layout
    // entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
