/*
 * Binds the fragment_reisekosten layout, rooted at a LinearLayout, and exposes its three month
 * buttons and their container, the previous-reports container and label, a submit button and a
 * RecyclerView. The two inflate methods always end in bind, which can also be used on an existing
 * hierarchy. bind looks up the eight required ids one by one and creates the instance only when
 * every lookup succeeds, so no public field is ever null. The first absent id aborts the binding
 * with a NullPointerException that carries its resource name.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class FragmentReisekostenBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a LinearLayout; it is the view passed to bind, cast once
   * all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button monthButton1;

  @NonNull
  public final Button monthButton2;

  @NonNull
  public final Button monthButton3;

  @NonNull
  public final LinearLayout monthButtonsContainer;

  @NonNull
  public final LinearLayout previousReportsContainer;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView textPreviousReports;

  @NonNull
  public final RecyclerView travelTableRecyclerView;

  private FragmentReisekostenBinding(@NonNull LinearLayout rootView, @NonNull Button monthButton1,
      @NonNull Button monthButton2, @NonNull Button monthButton3,
      @NonNull LinearLayout monthButtonsContainer, @NonNull LinearLayout previousReportsContainer,
      @NonNull Button submitButton, @NonNull TextView textPreviousReports,
      @NonNull RecyclerView travelTableRecyclerView) {
    this.rootView = rootView;
    this.monthButton1 = monthButton1;
    this.monthButton2 = monthButton2;
    this.monthButton3 = monthButton3;
    this.monthButtonsContainer = monthButtonsContainer;
    this.previousReportsContainer = previousReportsContainer;
    this.submitButton = submitButton;
    this.textPreviousReports = textPreviousReports;
    this.travelTableRecyclerView = travelTableRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReisekostenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout params are not derived from any container and
    // the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReisekostenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the returned view is the layout root, then attaches it by hand
    // when asked; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_reisekosten, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReisekostenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if monthButton3 is missing, monthButton1 and monthButton2 are found, id becomes
    // R.id.monthButton3, the null check breaks out, and later ids such as submitButton are never
    // looked up.
    missingId: {
      id = R.id.monthButton1;
      Button monthButton1 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton1 == null) {
        break missingId;
      }

      id = R.id.monthButton2;
      Button monthButton2 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton2 == null) {
        break missingId;
      }

      id = R.id.monthButton3;
      Button monthButton3 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton3 == null) {
        break missingId;
      }

      id = R.id.monthButtonsContainer;
      LinearLayout monthButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (monthButtonsContainer == null) {
        break missingId;
      }

      id = R.id.previousReportsContainer;
      LinearLayout previousReportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (previousReportsContainer == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.textPreviousReports;
      TextView textPreviousReports = ViewBindings.findChildViewById(rootView, id);
      if (textPreviousReports == null) {
        break missingId;
      }

      id = R.id.travelTableRecyclerView;
      RecyclerView travelTableRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (travelTableRecyclerView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a root of another class throws
      // ClassCastException even though every child was found.
      return new FragmentReisekostenBinding((LinearLayout) rootView, monthButton1, monthButton2,
          monthButton3, monthButtonsContainer, previousReportsContainer, submitButton,
          textPreviousReports, travelTableRecyclerView);
    }
    // Turns the numeric id into its package:type/entry name so the message shows which view is
    // missing rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
