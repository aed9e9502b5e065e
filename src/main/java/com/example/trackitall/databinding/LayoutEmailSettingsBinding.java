/*
 * Wraps the view tree of R.layout.layout_email_settings in typed, non-null fields, so callers
 * reach its email inputs and header without their own findViewById calls. Both inflate overloads
 * end in bind. bind looks up each required child by id, stops at the first one that is absent, and
 * only then builds an instance through the private constructor. The root LinearLayout is held
 * twice: once as rootView, which getRoot returns, and once as layoutEmailSettingsContainer.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class LayoutEmailSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentEmail;

  @NonNull
  public final EditText editTextStandardEmail;

  @NonNull
  public final EditText editTextStandardEmailText;

  @NonNull
  public final LinearLayout headerEmail;

  @NonNull
  public final ImageView infoEmail;

  /**
   * This is the same object as rootView. bind takes it from a cast of the root, not from a child
   * lookup.
   */
  @NonNull
  public final LinearLayout layoutEmailSettingsContainer;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already passed a
   * null check by then.
   */
  private LayoutEmailSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentEmail, @NonNull EditText editTextStandardEmail,
      @NonNull EditText editTextStandardEmailText, @NonNull LinearLayout headerEmail,
      @NonNull ImageView infoEmail, @NonNull LinearLayout layoutEmailSettingsContainer) {
    this.rootView = rootView;
    this.contentEmail = contentEmail;
    this.editTextStandardEmail = editTextStandardEmail;
    this.editTextStandardEmailText = editTextStandardEmailText;
    this.headerEmail = headerEmail;
    this.infoEmail = infoEmail;
    this.layoutEmailSettingsContainer = layoutEmailSettingsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmailSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build LayoutParams for the root. Its layout_ size
    // attributes are ignored until some parent later assigns its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmailSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. The parent only supplies
    // LayoutParams here, and the explicit addView below does the attaching. If attachToParent is
    // true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.layout_email_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmailSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below.
    int id;
    // Lookups run in field order, so when several views are absent the error names the first one
    // checked. For example, if contentEmail is found but editTextStandardEmail is not, id still
    // holds editTextStandardEmail's id when the break lands.
    missingId: {
      id = R.id.contentEmail;
      LinearLayout contentEmail = ViewBindings.findChildViewById(rootView, id);
      if (contentEmail == null) {
        break missingId;
      }

      id = R.id.editTextStandardEmail;
      EditText editTextStandardEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextStandardEmail == null) {
        break missingId;
      }

      id = R.id.editTextStandardEmailText;
      EditText editTextStandardEmailText = ViewBindings.findChildViewById(rootView, id);
      if (editTextStandardEmailText == null) {
        break missingId;
      }

      id = R.id.headerEmail;
      LinearLayout headerEmail = ViewBindings.findChildViewById(rootView, id);
      if (headerEmail == null) {
        break missingId;
      }

      id = R.id.infoEmail;
      ImageView infoEmail = ViewBindings.findChildViewById(rootView, id);
      if (infoEmail == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout. This can only happen after
      // all five child lookups have succeeded.
      LinearLayout layoutEmailSettingsContainer = (LinearLayout) rootView;

      return new LayoutEmailSettingsBinding((LinearLayout) rootView, contentEmail,
          editTextStandardEmail, editTextStandardEmailText, headerEmail, infoEmail,
          layoutEmailSettingsContainer);
    }
    // getResourceName gives the full "package:id/name" form, which is what appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
