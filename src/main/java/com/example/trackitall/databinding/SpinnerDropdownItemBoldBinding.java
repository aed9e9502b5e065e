/*
 * Wraps R.layout.spinner_dropdown_item_bold, whose root is a single TextView with no children.
 * bind therefore performs no id lookups and only checks and casts the root.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.trackitall.R;

public final class SpinnerDropdownItemBoldBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerDropdownItemBoldBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemBoldBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the TextView gets no LayoutParams, so its layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemBoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_dropdown_item_bold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemBoldBinding bind(@NonNull View rootView) {
    // This explicit check makes a null root fail with a message naming rootView, instead of
    // letting the bare cast below pass null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any view other than a TextView.
    return new SpinnerDropdownItemBoldBinding((TextView) rootView);
  }
}
