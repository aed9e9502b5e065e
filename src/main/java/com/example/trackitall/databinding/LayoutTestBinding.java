/*
 * Wraps the view tree of R.layout.layout_test in typed fields: an add button, an info ImageView,
 * two LinearLayouts, two NumberPickers, a RecyclerView and a header TextView. Both inflate
 * overloads end in bind. bind requires all eight children before the private constructor runs.
 * Unlike a root-backed container field, layoutPauseSettingsContainer here is found by a child
 * lookup, so it is a view inside the root, not the root itself.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class LayoutTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAddPauseRule;

  @NonNull
  public final ImageView infoPausenregelungen;

  @NonNull
  public final LinearLayout layoutPauseRules;

  /**
   * Comes from findChildViewById, so it is a descendant of rootView and a different object from
   * getRoot().
   */
  @NonNull
  public final LinearLayout layoutPauseSettingsContainer;

  @NonNull
  public final NumberPicker numberPickerPauseHours;

  @NonNull
  public final NumberPicker numberPickerWorkHours;

  @NonNull
  public final RecyclerView recyclerViewPauseRules;

  @NonNull
  public final TextView textViewPauseRulesHeader;

  /**
   * Only bind calls this. Every view passed in has already been found.
   */
  private LayoutTestBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAddPauseRule,
      @NonNull ImageView infoPausenregelungen, @NonNull LinearLayout layoutPauseRules,
      @NonNull LinearLayout layoutPauseSettingsContainer,
      @NonNull NumberPicker numberPickerPauseHours, @NonNull NumberPicker numberPickerWorkHours,
      @NonNull RecyclerView recyclerViewPauseRules, @NonNull TextView textViewPauseRulesHeader) {
    this.rootView = rootView;
    this.buttonAddPauseRule = buttonAddPauseRule;
    this.infoPausenregelungen = infoPausenregelungen;
    this.layoutPauseRules = layoutPauseRules;
    this.layoutPauseSettingsContainer = layoutPauseSettingsContainer;
    this.numberPickerPauseHours = numberPickerPauseHours;
    this.numberPickerWorkHours = numberPickerWorkHours;
    this.recyclerViewPauseRules = recyclerViewPauseRules;
    this.textViewPauseRulesHeader = textViewPauseRulesHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no LayoutParams for the root, so its layout_ size attributes have no effect
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested. The parent lends only LayoutParams,
    // and addView below performs the attach, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below.
    int id;
    // Lookups run top to bottom, and id always holds the most recent one. With both NumberPickers
    // absent, for example, the error names numberPickerPauseHours because it is checked first.
    missingId: {
      id = R.id.buttonAddPauseRule;
      Button buttonAddPauseRule = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddPauseRule == null) {
        break missingId;
      }

      id = R.id.infoPausenregelungen;
      ImageView infoPausenregelungen = ViewBindings.findChildViewById(rootView, id);
      if (infoPausenregelungen == null) {
        break missingId;
      }

      id = R.id.layoutPauseRules;
      LinearLayout layoutPauseRules = ViewBindings.findChildViewById(rootView, id);
      if (layoutPauseRules == null) {
        break missingId;
      }

      // Because this is a child lookup, the root's own id cannot satisfy it. The layout needs a
      // separate descendant with this id.
      id = R.id.layoutPauseSettingsContainer;
      LinearLayout layoutPauseSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPauseSettingsContainer == null) {
        break missingId;
      }

      id = R.id.numberPickerPauseHours;
      // bind sets no range or value on either NumberPicker. They keep whatever the layout or the
      // widget defaults give them.
      NumberPicker numberPickerPauseHours = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerPauseHours == null) {
        break missingId;
      }

      id = R.id.numberPickerWorkHours;
      NumberPicker numberPickerWorkHours = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerWorkHours == null) {
        break missingId;
      }

      id = R.id.recyclerViewPauseRules;
      // Only the RecyclerView reference is taken here. No adapter or layout manager is attached by
      // bind.
      RecyclerView recyclerViewPauseRules = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPauseRules == null) {
        break missingId;
      }

      id = R.id.textViewPauseRulesHeader;
      TextView textViewPauseRulesHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewPauseRulesHeader == null) {
        break missingId;
      }

      // The root is cast only here, after all eight lookups. A root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view error.
      return new LayoutTestBinding((LinearLayout) rootView, buttonAddPauseRule, infoPausenregelungen,
          layoutPauseRules, layoutPauseSettingsContainer, numberPickerPauseHours,
          numberPickerWorkHours, recyclerViewPauseRules, textViewPauseRulesHeader);
    }
    // Resolves the id held at the break into its "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
