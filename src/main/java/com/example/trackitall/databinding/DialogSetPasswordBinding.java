/*
 * Binds the dialog_set_password layout, a LinearLayout with two EditText fields, to a holder with
 * a typed field for each. inflate builds the tree and calls bind, which finds both fields or
 * throws; the holder neither reads nor compares their input.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogSetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editPassword1;

  @NonNull
  public final EditText editPassword2;

  /**
   * Only bind calls this, after both lookups returned non-null views.
   */
  private DialogSetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editPassword1, @NonNull EditText editPassword2) {
    this.rootView = rootView;
    this.editPassword1 = editPassword1;
    this.editPassword2 = editPassword2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done by hand below and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.dialog_set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // editPassword1 is searched first, so when both are absent the exception names editPassword1.
    missingId: {
      id = R.id.editPassword1;
      EditText editPassword1 = ViewBindings.findChildViewById(rootView, id);
      if (editPassword1 == null) {
        break missingId;
      }

      id = R.id.editPassword2;
      EditText editPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (editPassword2 == null) {
        break missingId;
      }

      // ClassCastException follows if rootView is not a LinearLayout.
      return new DialogSetPasswordBinding((LinearLayout) rootView, editPassword1, editPassword2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
