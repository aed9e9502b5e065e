/*
 * Holds typed references to the views of the item_travel_entry layout; its LinearLayout root is
 * exposed both as the binding root and as itemContainer. inflate builds the layout detached, adds
 * it to a parent if asked, and hands the root to bind. bind looks up the six other views by ID in
 * a fixed order and throws on the first one absent. Only bind calls the private constructor, so
 * rootView and itemContainer are the same object in every instance.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemTravelEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView editIcon;

  /**
   * Same object as rootView, because bind takes it from the root instead of searching for it.
   * Changes made through either reference affect the one view.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final TextView kalendertagTextView;

  @NonNull
  public final EditText landEditText;

  @NonNull
  public final EditText nachEditText;

  @NonNull
  public final EditText spesensatzEditText;

  @NonNull
  public final EditText vonEditText;

  @NonNull
  public final Spinner zweckDerReiseSpinner;

  /**
   * The first and third arguments are the same LinearLayout; the constructor stores both without
   * comparing them.
   */
  private ItemTravelEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView editIcon,
      @NonNull LinearLayout itemContainer, @NonNull TextView kalendertagTextView,
      @NonNull EditText landEditText, @NonNull EditText nachEditText,
      @NonNull EditText spesensatzEditText, @NonNull EditText vonEditText,
      @NonNull Spinner zweckDerReiseSpinner) {
    this.rootView = rootView;
    this.editIcon = editIcon;
    this.itemContainer = itemContainer;
    this.kalendertagTextView = kalendertagTextView;
    this.landEditText = landEditText;
    this.nachEditText = nachEditText;
    this.spesensatzEditText = spesensatzEditText;
    this.vonEditText = vonEditText;
    this.zweckDerReiseSpinner = zweckDerReiseSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTravelEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent. Otherwise the parent only gives layout
   * parameters to the inflated root, which is what bind receives.
   */
  @NonNull
  public static ItemTravelEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_travel_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTravelEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.editIcon;
      // The search covers only views below the root, and a null result breaks out with id set to
      // editIcon's ID.
      TextView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      // Taken directly from the root, so there is no lookup, no null check and no change to id.
      // The cast runs before the remaining lookups, so a root of another class throws
      // ClassCastException here, ahead of any missing-ID message for the views after it.
      LinearLayout itemContainer = (LinearLayout) rootView;

      id = R.id.kalendertagTextView;
      TextView kalendertagTextView = ViewBindings.findChildViewById(rootView, id);
      if (kalendertagTextView == null) {
        break missingId;
      }

      id = R.id.landEditText;
      EditText landEditText = ViewBindings.findChildViewById(rootView, id);
      if (landEditText == null) {
        break missingId;
      }

      id = R.id.nachEditText;
      EditText nachEditText = ViewBindings.findChildViewById(rootView, id);
      if (nachEditText == null) {
        break missingId;
      }

      id = R.id.spesensatzEditText;
      EditText spesensatzEditText = ViewBindings.findChildViewById(rootView, id);
      if (spesensatzEditText == null) {
        break missingId;
      }

      id = R.id.vonEditText;
      EditText vonEditText = ViewBindings.findChildViewById(rootView, id);
      if (vonEditText == null) {
        break missingId;
      }

      id = R.id.zweckDerReiseSpinner;
      // The result is cast to Spinner without a check, so a view with this ID but of another class
      // throws ClassCastException at this assignment.
      Spinner zweckDerReiseSpinner = ViewBindings.findChildViewById(rootView, id);
      if (zweckDerReiseSpinner == null) {
        break missingId;
      }

      // The root is passed twice; this repeated cast cannot fail because the same cast already
      // succeeded when itemContainer was set.
      return new ItemTravelEntryBinding((LinearLayout) rootView, editIcon, itemContainer,
          kalendertagTextView, landEditText, nachEditText, spesensatzEditText, vonEditText,
          zweckDerReiseSpinner);
    }
    // id holds the last ID assigned, which belongs to the lookup that returned null; a missing
    // vonEditText, for example, gives a message ending in id/vonEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
