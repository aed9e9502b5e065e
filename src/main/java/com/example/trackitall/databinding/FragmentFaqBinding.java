/*
 * Binds the fragment_faq layout, a FrameLayout root containing a WebView, to typed fields. inflate
 * builds the tree and passes it to bind, which resolves the WebView by id and throws with its
 * resource name if it is absent.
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

public final class FragmentFaqBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout faqFragment;

  @NonNull
  public final WebView webViewFaq;

  private FragmentFaqBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout faqFragment,
      @NonNull WebView webViewFaq) {
    this.rootView = rootView;
    this.faqFragment = faqFragment;
    this.webViewFaq = webViewFaq;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachment is done by the explicit addView, a null parent with attachToParent true
    // fails with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaqBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // faqFragment is the root view itself rather than a child, so it needs no lookup or null
      // check; it and rootView refer to the same object.
      FrameLayout faqFragment = (FrameLayout) rootView;

      // The WebView is the only child that can be missing, so any exception from this method names
      // webViewFaq.
      id = R.id.webViewFaq;
      WebView webViewFaq = ViewBindings.findChildViewById(rootView, id);
      if (webViewFaq == null) {
        break missingId;
      }

      return new FragmentFaqBinding((FrameLayout) rootView, faqFragment, webViewFaq);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
