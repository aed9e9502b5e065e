/*
 * Wraps the view tree of R.layout.layout_plausibility_settings in typed fields: two EditTexts for
 * maximum daily and weekly hours, an info ImageView, a rules content container and a header
 * TextView. Both inflate overloads end in bind. bind requires every child id to be present before
 * the private constructor runs. The root LinearLayout is exposed both through getRoot and as
 * layoutPlausibilitySettingsContainer.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class LayoutPlausibilitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextMaxDailyHours;

  @NonNull
  public final EditText editTextMaxWeeklyHours;

  @NonNull
  public final ImageView infoPlausibility;

  @NonNull
  public final LinearLayout layoutPlausibilityRulesContent;

  /**
   * Refers to the same object as rootView, taken from a cast of the root rather than a lookup.
   */
  @NonNull
  public final LinearLayout layoutPlausibilitySettingsContainer;

  @NonNull
  public final TextView textViewPlausibilityHeader;

  /**
   * Only bind calls this, so no instance exists with a null field.
   */
  private LayoutPlausibilitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextMaxDailyHours, @NonNull EditText editTextMaxWeeklyHours,
      @NonNull ImageView infoPlausibility, @NonNull LinearLayout layoutPlausibilityRulesContent,
      @NonNull LinearLayout layoutPlausibilitySettingsContainer,
      @NonNull TextView textViewPlausibilityHeader) {
    this.rootView = rootView;
    this.editTextMaxDailyHours = editTextMaxDailyHours;
    this.editTextMaxWeeklyHours = editTextMaxWeeklyHours;
    this.infoPlausibility = infoPlausibility;
    this.layoutPlausibilityRulesContent = layoutPlausibilityRulesContent;
    this.layoutPlausibilitySettingsContainer = layoutPlausibilitySettingsContainer;
    this.textViewPlausibilityHeader = textViewPlausibilityHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlausibilitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from the inflater, so its layout_
    // attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlausibilitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the parent only supplies LayoutParams. Attaching is done by
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_plausibility_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlausibilitySettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below.
    int id;
    // Each lookup overwrites id before it checks for null, so after a break id names the first
    // absent view in this order. If both edit texts are missing, the message names
    // editTextMaxDailyHours.
    missingId: {
      id = R.id.editTextMaxDailyHours;
      // Only descendants of rootView are searched. If the root is not a ViewGroup, this first
      // lookup already comes back null.
      EditText editTextMaxDailyHours = ViewBindings.findChildViewById(rootView, id);
      if (editTextMaxDailyHours == null) {
        break missingId;
      }

      id = R.id.editTextMaxWeeklyHours;
      EditText editTextMaxWeeklyHours = ViewBindings.findChildViewById(rootView, id);
      if (editTextMaxWeeklyHours == null) {
        break missingId;
      }

      id = R.id.infoPlausibility;
      ImageView infoPlausibility = ViewBindings.findChildViewById(rootView, id);
      if (infoPlausibility == null) {
        break missingId;
      }

      id = R.id.layoutPlausibilityRulesContent;
      LinearLayout layoutPlausibilityRulesContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlausibilityRulesContent == null) {
        break missingId;
      }

      // The cast comes before the header lookup. A root that is not a LinearLayout therefore
      // throws ClassCastException even when textViewPlausibilityHeader is also missing, rather
      // than the missing-view error.
      LinearLayout layoutPlausibilitySettingsContainer = (LinearLayout) rootView;

      id = R.id.textViewPlausibilityHeader;
      TextView textViewPlausibilityHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlausibilityHeader == null) {
        break missingId;
      }

      return new LayoutPlausibilitySettingsBinding((LinearLayout) rootView, editTextMaxDailyHours,
          editTextMaxWeeklyHours, infoPlausibility, layoutPlausibilityRulesContent,
          layoutPlausibilitySettingsContainer, textViewPlausibilityHeader);
    }
    // Only reached by a break. id then holds the resource id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
