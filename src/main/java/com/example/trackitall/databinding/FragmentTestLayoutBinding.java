/*
 * Holds references to the fragment_test_layout views: a button, a text view, a WebView and the
 * root LinearLayout. inflate builds the tree and hands it to bind, which checks each required
 * child and then calls the private constructor. getRoot and testLayoutRoot return the same object.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class FragmentTestLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonGenerateTestPdf;

  @NonNull
  public final TextView debugLogView;

  /**
   * This is the root view itself, stored under its own field because the layout gives the root an
   * ID.
   */
  @NonNull
  public final LinearLayout testLayoutRoot;

  @NonNull
  public final WebView testLayoutWebView;

  private FragmentTestLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonGenerateTestPdf, @NonNull TextView debugLogView,
      @NonNull LinearLayout testLayoutRoot, @NonNull WebView testLayoutWebView) {
    this.rootView = rootView;
    this.buttonGenerateTestPdf = buttonGenerateTestPdf;
    this.debugLogView = debugLogView;
    this.testLayoutRoot = testLayoutRoot;
    this.testLayoutWebView = testLayoutWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTestLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID being searched, so a break leaves it pointing at the view that was
    // not found.
    missingId: {
      id = R.id.buttonGenerateTestPdf;
      Button buttonGenerateTestPdf = ViewBindings.findChildViewById(rootView, id);
      if (buttonGenerateTestPdf == null) {
        break missingId;
      }

      id = R.id.debugLogView;
      TextView debugLogView = ViewBindings.findChildViewById(rootView, id);
      if (debugLogView == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because findChildViewById looks only below
      // rootView and would never find the root's own ID. Here a non-LinearLayout root throws
      // ClassCastException.
      LinearLayout testLayoutRoot = (LinearLayout) rootView;

      id = R.id.testLayoutWebView;
      WebView testLayoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (testLayoutWebView == null) {
        break missingId;
      }

      return new FragmentTestLayoutBinding((LinearLayout) rootView, buttonGenerateTestPdf,
          debugLogView, testLayoutRoot, testLayoutWebView);
    }
    // Builds a message from the missing ID's resource name, such as one ending in id/debugLogView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
