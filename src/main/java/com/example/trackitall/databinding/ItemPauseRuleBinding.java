/*
 * Binds the item_pause_rule row, a delete Button and a rule TextView inside a LinearLayout.
 * inflate builds the row and hands it to bind. bind checks both children by ID before the private
 * constructor stores them. An instance therefore always has both views set.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemPauseRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDeletePauseRule;

  @NonNull
  public final TextView textViewPauseRule;

  /**
   * Private, so every instance passes through bind's null checks first.
   */
  private ItemPauseRuleBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDeletePauseRule, @NonNull TextView textViewPauseRule) {
    this.rootView = rootView;
    this.buttonDeletePauseRule = buttonDeletePauseRule;
    this.textViewPauseRule = textViewPauseRule;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPauseRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPauseRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout parameters only; attachment happens afterwards and fails on a
    // null parent.
    View root = inflater.inflate(R.layout.item_pause_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPauseRuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each ID is stored before its search, so a break leaves id at the missing view. With both
    // views absent, only buttonDeletePauseRule is reported.
    missingId: {
      id = R.id.buttonDeletePauseRule;
      Button buttonDeletePauseRule = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeletePauseRule == null) {
        break missingId;
      }

      id = R.id.textViewPauseRule;
      TextView textViewPauseRule = ViewBindings.findChildViewById(rootView, id);
      if (textViewPauseRule == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new ItemPauseRuleBinding((LinearLayout) rootView, buttonDeletePauseRule,
          textViewPauseRule);
    }
    // Converts the missing ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
