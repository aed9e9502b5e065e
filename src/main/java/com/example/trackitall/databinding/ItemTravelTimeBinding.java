/*
 * Holds typed references to the eleven child views of the item_travel_time layout (one ImageButton
 * and ten TextViews) under a LinearLayout root. inflate creates the layout without attaching it,
 * optionally adds it to a parent, and passes the root to bind. bind resolves each view by ID in
 * declaration order, and any view it cannot find stops it with an exception naming that ID.
 * Because the constructor is private and only bind calls it, every field of a returned binding is
 * non-null and set once.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemTravelTimeBinding implements ViewBinding {
  /**
   * The view getRoot returns; it is the object bind received, cast to LinearLayout once every
   * lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDeductionReason;

  @NonNull
  public final TextView textEnd;

  @NonNull
  public final TextView textFrom;

  @NonNull
  public final TextView textPaidTravelTime;

  @NonNull
  public final TextView textSkipDeductionHint;

  @NonNull
  public final TextView textStart;

  @NonNull
  public final TextView textTo;

  @NonNull
  public final TextView textTravelTime;

  @NonNull
  public final TextView textVehicle;

  /**
   * Only stores the references; it runs only after bind has confirmed all eleven views exist.
   */
  private ItemTravelTimeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonDelete, @NonNull TextView textDate,
      @NonNull TextView textDeductionReason, @NonNull TextView textEnd,
      @NonNull TextView textFrom, @NonNull TextView textPaidTravelTime,
      @NonNull TextView textSkipDeductionHint, @NonNull TextView textStart,
      @NonNull TextView textTo, @NonNull TextView textTravelTime, @NonNull TextView textVehicle) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.textDate = textDate;
    this.textDeductionReason = textDeductionReason;
    this.textEnd = textEnd;
    this.textFrom = textFrom;
    this.textPaidTravelTime = textPaidTravelTime;
    this.textSkipDeductionHint = textSkipDeductionHint;
    this.textStart = textStart;
    this.textTo = textTo;
    this.textTravelTime = textTravelTime;
    this.textVehicle = textVehicle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTravelTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, affects only the layout parameters of the inflated root. attachToParent
   * true needs a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static ItemTravelTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root rather than the parent, which is the view
    // bind needs to search and cast.
    View root = inflater.inflate(R.layout.item_travel_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTravelTimeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block to the shared throw, with id left on the ID that
    // was just searched for.
    missingId: {
      id = R.id.buttonDelete;
      // findChildViewById looks only below the root and returns null when the ID is absent. If the
      // root is not a ViewGroup, nothing is found and buttonDelete is reported first.
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.textDeductionReason;
      TextView textDeductionReason = ViewBindings.findChildViewById(rootView, id);
      if (textDeductionReason == null) {
        break missingId;
      }

      id = R.id.textEnd;
      TextView textEnd = ViewBindings.findChildViewById(rootView, id);
      if (textEnd == null) {
        break missingId;
      }

      id = R.id.textFrom;
      TextView textFrom = ViewBindings.findChildViewById(rootView, id);
      if (textFrom == null) {
        break missingId;
      }

      id = R.id.textPaidTravelTime;
      TextView textPaidTravelTime = ViewBindings.findChildViewById(rootView, id);
      if (textPaidTravelTime == null) {
        break missingId;
      }

      id = R.id.textSkipDeductionHint;
      TextView textSkipDeductionHint = ViewBindings.findChildViewById(rootView, id);
      if (textSkipDeductionHint == null) {
        break missingId;
      }

      id = R.id.textStart;
      TextView textStart = ViewBindings.findChildViewById(rootView, id);
      if (textStart == null) {
        break missingId;
      }

      id = R.id.textTo;
      TextView textTo = ViewBindings.findChildViewById(rootView, id);
      if (textTo == null) {
        break missingId;
      }

      // The generic result is cast without a check, so a view with this ID that is not a TextView
      // throws ClassCastException here.
      id = R.id.textTravelTime;
      TextView textTravelTime = ViewBindings.findChildViewById(rootView, id);
      if (textTravelTime == null) {
        break missingId;
      }

      id = R.id.textVehicle;
      TextView textVehicle = ViewBindings.findChildViewById(rootView, id);
      if (textVehicle == null) {
        break missingId;
      }

      // Cast only after all eleven views are found, so a root of another class that holds every ID
      // throws ClassCastException here.
      return new ItemTravelTimeBinding((LinearLayout) rootView, buttonDelete, textDate,
          textDeductionReason, textEnd, textFrom, textPaidTravelTime, textSkipDeductionHint,
          textStart, textTo, textTravelTime, textVehicle);
    }
    // getResourceName gives the full name of the failing id; for example, if textTo is the first
    // absent view the message ends in com.example.trackitall:id/textTo.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding fails by throwing NullPointerException and never returns null, so callers of bind
    // and inflate can use the result without a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
