/*
 * Binds the item_position_list row: a delete ImageButton and a name TextView inside a LinearLayout
 * root that also carries its own ID. inflate creates the row and calls bind. bind finds both
 * children and reuses the root for the third field. The resulting holder is immutable.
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

public final class ItemPositionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeletePosition;

  /**
   * Same object as rootView and as the result of getRoot, because the ID belongs to the root
   * itself.
   */
  @NonNull
  public final LinearLayout llPositionItem;

  @NonNull
  public final TextView tvPositionName;

  private ItemPositionListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDeletePosition, @NonNull LinearLayout llPositionItem,
      @NonNull TextView tvPositionName) {
    this.rootView = rootView;
    this.btnDeletePosition = btnDeletePosition;
    this.llPositionItem = llPositionItem;
    this.tvPositionName = tvPositionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPositionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPositionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters, and attachment below needs it non-null.
    View root = inflater.inflate(R.layout.item_position_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPositionListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so a null result breaks out with id pointing at the
    // absent view.
    missingId: {
      id = R.id.btnDeletePosition;
      ImageButton btnDeletePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePosition == null) {
        break missingId;
      }

      // Cast instead of searched, because findChildViewById checks only views below rootView and
      // would miss the root's own ID.
      LinearLayout llPositionItem = (LinearLayout) rootView;

      id = R.id.tvPositionName;
      TextView tvPositionName = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionName == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as llPositionItem.
      return new ItemPositionListBinding((LinearLayout) rootView, btnDeletePosition, llPositionItem,
          tvPositionName);
    }
    // Only a break reaches here. The exception names the missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
