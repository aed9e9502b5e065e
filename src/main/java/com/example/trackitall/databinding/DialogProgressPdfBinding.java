/*
 * Binds the dialog_progress_pdf layout, a LinearLayout with a single TextView, to a holder
 * exposing that TextView; inflate builds the tree and bind resolves the one child or throws.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogProgressPdfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadingDialogText;

  private DialogProgressPdfBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loadingDialogText) {
    this.rootView = rootView;
    this.loadingDialogText = loadingDialogText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, sets the root's layout params; adding to it is done separately and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_progress_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressPdfBinding bind(@NonNull View rootView) {
    // With only one view to check there is no labeled block; a failed lookup throws directly with
    // the resource name of loadingDialogText.
    int id = R.id.loadingDialogText;
    TextView loadingDialogText = ViewBindings.findChildViewById(rootView, id);
    if (loadingDialogText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if rootView is not a LinearLayout.
    return new DialogProgressPdfBinding((LinearLayout) rootView, loadingDialogText);
  }
}
