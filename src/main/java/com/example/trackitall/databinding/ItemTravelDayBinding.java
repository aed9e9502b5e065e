/*
 * Holds typed references to the six child views of the item_travel_day layout (five EditText
 * fields and one TextView) under a LinearLayout root. inflate builds the layout detached, adds it
 * to a parent if asked, and passes the root to bind. bind finds each view by ID in order and
 * throws on the first one missing, so the private constructor only ever receives non-null views.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemTravelDayBinding implements ViewBinding {
  /**
   * The layout root that getRoot returns; it is the view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText countryEditText;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final EditText expenseRateEditText;

  @NonNull
  public final EditText fromEditText;

  @NonNull
  public final EditText purposeEditText;

  @NonNull
  public final EditText toEditText;

  private ItemTravelDayBinding(@NonNull LinearLayout rootView, @NonNull EditText countryEditText,
      @NonNull TextView dateTextView, @NonNull EditText expenseRateEditText,
      @NonNull EditText fromEditText, @NonNull EditText purposeEditText,
      @NonNull EditText toEditText) {
    this.rootView = rootView;
    this.countryEditText = countryEditText;
    this.dateTextView = dateTextView;
    this.expenseRateEditText = expenseRateEditText;
    this.fromEditText = fromEditText;
    this.purposeEditText = purposeEditText;
    this.toEditText = toEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTravelDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation. The separate addView keeps the
   * inflated root, not the parent, as what reaches bind, so attachToParent true needs a non-null
   * parent.
   */
  @NonNull
  public static ItemTravelDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_travel_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTravelDayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // not found. If the root is not a ViewGroup, every lookup returns null and countryEditText is
    // the one reported.
    missingId: {
      id = R.id.countryEditText;
      EditText countryEditText = ViewBindings.findChildViewById(rootView, id);
      if (countryEditText == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.expenseRateEditText;
      EditText expenseRateEditText = ViewBindings.findChildViewById(rootView, id);
      if (expenseRateEditText == null) {
        break missingId;
      }

      id = R.id.fromEditText;
      EditText fromEditText = ViewBindings.findChildViewById(rootView, id);
      if (fromEditText == null) {
        break missingId;
      }

      id = R.id.purposeEditText;
      EditText purposeEditText = ViewBindings.findChildViewById(rootView, id);
      if (purposeEditText == null) {
        break missingId;
      }

      id = R.id.toEditText;
      EditText toEditText = ViewBindings.findChildViewById(rootView, id);
      if (toEditText == null) {
        break missingId;
      }

      // The cast to LinearLayout runs after all six lookups succeed, so a root of another
      // ViewGroup class that holds every ID fails here with ClassCastException.
      return new ItemTravelDayBinding((LinearLayout) rootView, countryEditText, dateTextView,
          expenseRateEditText, fromEditText, purposeEditText, toEditText);
    }
    // The numeric ID becomes its full resource name for the message; for example, it ends in
    // id/toEditText when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
