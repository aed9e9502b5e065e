/*
 * Wraps the item_leistungsposition row: a delete ImageButton, a position Button and a LinearLayout
 * inside a ConstraintLayout root. inflate creates the row and passes it to bind. bind resolves the
 * three children in order and only then builds the immutable holder. A missing view makes bind
 * throw instead of returning a partly filled binding.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemLeistungspositionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnDeletePosition;

  @NonNull
  public final Button btnPosition;

  /**
   * Found as a descendant of the root, not as the root itself, so the layout must nest a
   * LinearLayout with this ID.
   */
  @NonNull
  public final LinearLayout llPositionItem;

  private ItemLeistungspositionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnDeletePosition, @NonNull Button btnPosition,
      @NonNull LinearLayout llPositionItem) {
    this.rootView = rootView;
    this.btnDeletePosition = btnDeletePosition;
    this.btnPosition = btnPosition;
    this.llPositionItem = llPositionItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLeistungspositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLeistungspositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach; when attachToParent is true, addView below needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.item_leistungsposition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLeistungspositionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a null result breaks out with id naming that view. Checking
    // stops at the first failure, so later views are not examined.
    missingId: {
      id = R.id.btnDeletePosition;
      ImageButton btnDeletePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePosition == null) {
        break missingId;
      }

      id = R.id.btnPosition;
      Button btnPosition = ViewBindings.findChildViewById(rootView, id);
      if (btnPosition == null) {
        break missingId;
      }

      id = R.id.llPositionItem;
      LinearLayout llPositionItem = ViewBindings.findChildViewById(rootView, id);
      if (llPositionItem == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, the cast throws ClassCastException.
      return new ItemLeistungspositionBinding((ConstraintLayout) rootView, btnDeletePosition,
          btnPosition, llPositionItem);
    }
    // Turns the ID into a readable resource name, such as one ending in id/btnPosition, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
