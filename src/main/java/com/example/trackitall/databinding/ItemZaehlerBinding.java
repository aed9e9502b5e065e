/*
 * Holds typed references to the two child views of the item_zaehler layout, an ImageButton and a
 * TextView, under a LinearLayout root. inflate builds the layout detached, adds it to a parent if
 * requested, and passes the root to bind. bind looks up both views by ID and throws if either is
 * missing, so a returned binding always holds both.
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

public final class ItemZaehlerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final TextView textZaehlernummer;

  private ItemZaehlerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonDelete,
      @NonNull TextView textZaehlernummer) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.textZaehlernummer = textZaehlernummer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZaehlerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only gives the inflated root its layout parameters; attaching is a separate
   * addView, so attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ItemZaehlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_zaehler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZaehlerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // buttonDelete is searched first, then textZaehlernummer. id is set before each search, so a
    // break leaves id on the first one not found.
    missingId: {
      id = R.id.buttonDelete;
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.textZaehlernummer;
      TextView textZaehlernummer = ViewBindings.findChildViewById(rootView, id);
      if (textZaehlernummer == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after both lookups succeed, so a root of another
      // class fails here with ClassCastException.
      return new ItemZaehlerBinding((LinearLayout) rootView, buttonDelete, textZaehlernummer);
    }
    // The message carries the full resource name, for example ending in id/textZaehlernummer when
    // only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
