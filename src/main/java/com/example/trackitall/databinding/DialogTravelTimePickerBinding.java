/*
 * Binds the dialog_travel_time_picker layout, a LinearLayout root with two Spinners, to typed
 * fields. inflate builds the views and passes them to bind, which resolves both spinners by id and
 * constructs the binding only when both exist; otherwise it throws with the missing view's
 * resource name.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogTravelTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spinnerHours;

  @NonNull
  public final Spinner spinnerQuarterHours;

  private DialogTravelTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner spinnerHours, @NonNull Spinner spinnerQuarterHours) {
    this.rootView = rootView;
    this.spinnerHours = spinnerHours;
    this.spinnerQuarterHours = spinnerQuarterHours;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTravelTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTravelTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; addView below performs it, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_travel_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTravelTimePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // spinnerHours is looked up first, so if both spinners were absent the exception would report
    // spinnerHours and spinnerQuarterHours would never be checked.
    missingId: {
      id = R.id.spinnerHours;
      Spinner spinnerHours = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHours == null) {
        break missingId;
      }

      id = R.id.spinnerQuarterHours;
      Spinner spinnerQuarterHours = ViewBindings.findChildViewById(rootView, id);
      if (spinnerQuarterHours == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose top element is another type throws
      // ClassCastException here.
      return new DialogTravelTimePickerBinding((LinearLayout) rootView, spinnerHours,
          spinnerQuarterHours);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
