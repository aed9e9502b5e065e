/*
 * Binds the dialog_pause_rule layout, a ConstraintLayout holding two NumberPickers, to a holder
 * with a typed field for each. inflate creates the tree, and bind checks both pickers before
 * constructing the holder. The holder only passes references through and sets no picker ranges or
 * values.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogPauseRuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NumberPicker hoursPicker;

  @NonNull
  public final NumberPicker pausePicker;

  private DialogPauseRuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull NumberPicker hoursPicker, @NonNull NumberPicker pausePicker) {
    this.rootView = rootView;
    this.hoursPicker = hoursPicker;
    this.pausePicker = pausePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPauseRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPauseRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params that match the parent, while
    // attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.dialog_pause_rule, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPauseRuleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // hoursPicker is checked before pausePicker, so if both are absent the exception names
    // hoursPicker.
    missingId: {
      id = R.id.hoursPicker;
      NumberPicker hoursPicker = ViewBindings.findChildViewById(rootView, id);
      if (hoursPicker == null) {
        break missingId;
      }

      id = R.id.pausePicker;
      NumberPicker pausePicker = ViewBindings.findChildViewById(rootView, id);
      if (pausePicker == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new DialogPauseRuleBinding((ConstraintLayout) rootView, hoursPicker, pausePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
