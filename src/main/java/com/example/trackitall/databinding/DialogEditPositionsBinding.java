/*
 * Wraps one inflated dialog_edit_positions layout: its root LinearLayout plus eight child views
 * held as final public fields, so callers reach the buttons, inputs and containers without
 * repeated lookups. Both inflate overloads build the tree and pass it to bind. bind resolves every
 * child by id and then calls the private constructor. bind also works on a tree inflated
 * elsewhere.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogEditPositionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddPosition;

  @NonNull
  public final Button btnCloseDialog;

  @NonNull
  public final EditText etPositionBezeichnung;

  @NonNull
  public final EditText etPositionVerguetung;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llInput;

  @NonNull
  public final LinearLayout llPositionsContainer;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogEditPositionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddPosition, @NonNull Button btnCloseDialog,
      @NonNull EditText etPositionBezeichnung, @NonNull EditText etPositionVerguetung,
      @NonNull LinearLayout llButtons, @NonNull LinearLayout llInput,
      @NonNull LinearLayout llPositionsContainer, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnAddPosition = btnAddPosition;
    this.btnCloseDialog = btnCloseDialog;
    this.etPositionBezeichnung = etPositionBezeichnung;
    this.etPositionVerguetung = etPositionVerguetung;
    this.llButtons = llButtons;
    this.llInput = llInput;
    this.llPositionsContainer = llPositionsContainer;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditPositionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditPositionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params for that
    // container type; false keeps the inflater from attaching, and attaching is done below
    // instead.
    View root = inflater.inflate(R.layout.dialog_edit_positions, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditPositionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each search, so a break leaves it naming the first absent view in this
    // fixed order; views after that one are never searched.
    missingId: {
      id = R.id.btnAddPosition;
      Button btnAddPosition = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPosition == null) {
        break missingId;
      }

      id = R.id.btnCloseDialog;
      Button btnCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseDialog == null) {
        break missingId;
      }

      id = R.id.etPositionBezeichnung;
      EditText etPositionBezeichnung = ViewBindings.findChildViewById(rootView, id);
      if (etPositionBezeichnung == null) {
        break missingId;
      }

      id = R.id.etPositionVerguetung;
      EditText etPositionVerguetung = ViewBindings.findChildViewById(rootView, id);
      if (etPositionVerguetung == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.llInput;
      LinearLayout llInput = ViewBindings.findChildViewById(rootView, id);
      if (llInput == null) {
        break missingId;
      }

      id = R.id.llPositionsContainer;
      LinearLayout llPositionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPositionsContainer == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new DialogEditPositionsBinding((LinearLayout) rootView, btnAddPosition, btnCloseDialog,
          etPositionBezeichnung, etPositionVerguetung, llButtons, llInput, llPositionsContainer,
          tvDialogTitle);
    }
    // Reached only through a break; getResourceName turns the int into a name of the form
    // package:id/llInput for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
