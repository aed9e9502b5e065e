/*
 * Binds the item_leistungseintrag row layout: a delete ImageButton, a HorizontalScrollView and an
 * entry TextView under a ConstraintLayout root. inflate builds the row and calls bind. bind looks
 * up all three children by ID and throws on the first one missing. The holder is immutable, and
 * getRoot returns the row's top view.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemLeistungseintragBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout, matching the cast in bind; getRoot exposes it with that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final TextView tvEntry;

  private ItemLeistungseintragBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull TextView tvEntry) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.horizontalScrollView = horizontalScrollView;
    this.tvEntry = tvEntry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLeistungseintragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLeistungseintragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters for the root. Attachment is done separately and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_leistungseintrag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLeistungseintragBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is updated before each search, a break leaves it holding the ID of the first
    // absent view, for example R.id.horizontalScrollView if only that one is missing.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.tvEntry;
      TextView tvEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvEntry == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemLeistungseintragBinding((ConstraintLayout) rootView, btnDelete,
          horizontalScrollView, tvEntry);
    }
    // Reached only by a break. The resource name turns the numeric ID into readable text for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
