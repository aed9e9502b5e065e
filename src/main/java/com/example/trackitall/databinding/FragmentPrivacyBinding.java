/*
 * Binds the fragment_privacy layout, whose root is a FrameLayout holding a WebView that must be
 * present. Both inflate variants end in bind, which checks that single required child and
 * otherwise throws a NullPointerException naming the missing id.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class FragmentPrivacyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes it straight from the cast root
   * instead of doing a lookup.
   */
  @NonNull
  public final FrameLayout privacyFragment;

  @NonNull
  public final WebView webViewPrivacy;

  private FragmentPrivacyBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout privacyFragment, @NonNull WebView webViewPrivacy) {
    this.rootView = rootView;
    this.privacyFragment = privacyFragment;
    this.webViewPrivacy = webViewPrivacy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; an attachToParent value of true is handled by addView below and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyBinding bind(@NonNull View rootView) {
    // The root itself stands for this view, so it gets no lookup and no null check; a root of
    // another class fails here with ClassCastException before the WebView is searched.
    FrameLayout privacyFragment = (FrameLayout) rootView;

    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.webViewPrivacy;
      WebView webViewPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (webViewPrivacy == null) {
        break missingId;
      }

      return new FragmentPrivacyBinding((FrameLayout) rootView, privacyFragment, webViewPrivacy);
    }
    // Only reached when webViewPrivacy is absent, so id always holds R.id.webViewPrivacy at this
    // point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
