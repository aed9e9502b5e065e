/*
 * Binds the dialog_travel_time_entry layout, whose root is a CardView, to nine typed child views:
 * four EditText inputs, three TextViews and two buttons. inflate creates the tree and delegates to
 * bind, and bind can also be called directly on a view inflated elsewhere. Every child is resolved
 * in bind before the private constructor stores it, so a constructed binding never carries a null
 * field and no later lookups are needed.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogTravelTimeEntryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final TextView carIcon;

  @NonNull
  public final EditText editEndTime;

  @NonNull
  public final EditText editFrom;

  @NonNull
  public final EditText editStartTime;

  @NonNull
  public final EditText editTo;

  @NonNull
  public final TextView iconEditDate;

  @NonNull
  public final TextView textDate;

  private DialogTravelTimeEntryBinding(@NonNull CardView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSave, @NonNull TextView carIcon, @NonNull EditText editEndTime,
      @NonNull EditText editFrom, @NonNull EditText editStartTime, @NonNull EditText editTo,
      @NonNull TextView iconEditDate, @NonNull TextView textDate) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.carIcon = carIcon;
    this.editEndTime = editEndTime;
    this.editFrom = editFrom;
    this.editStartTime = editStartTime;
    this.editTo = editTo;
    this.iconEditDate = iconEditDate;
    this.textDate = textDate;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTravelTimeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTravelTimeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that one code path works for both cases; when
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_travel_time_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so a layout missing any required id fails at inflation time
    // rather than on first use of a field.
    return bind(root);
  }

  @NonNull
  public static DialogTravelTimeEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block acts as a single exit for every failed lookup: each check breaks out with
    // id still set to the view it could not find, and only the complete path reaches the return
    // inside the block. Lookups go alphabetically, so if both editFrom and textDate were absent,
    // the error would name editFrom.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.carIcon;
      TextView carIcon = ViewBindings.findChildViewById(rootView, id);
      if (carIcon == null) {
        break missingId;
      }

      id = R.id.editEndTime;
      EditText editEndTime = ViewBindings.findChildViewById(rootView, id);
      if (editEndTime == null) {
        break missingId;
      }

      id = R.id.editFrom;
      EditText editFrom = ViewBindings.findChildViewById(rootView, id);
      if (editFrom == null) {
        break missingId;
      }

      id = R.id.editStartTime;
      EditText editStartTime = ViewBindings.findChildViewById(rootView, id);
      if (editStartTime == null) {
        break missingId;
      }

      id = R.id.editTo;
      EditText editTo = ViewBindings.findChildViewById(rootView, id);
      if (editTo == null) {
        break missingId;
      }

      id = R.id.iconEditDate;
      TextView iconEditDate = ViewBindings.findChildViewById(rootView, id);
      if (iconEditDate == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      // The root cast to CardView assumes the layout's top element is a CardView; otherwise this
      // throws ClassCastException.
      return new DialogTravelTimeEntryBinding((CardView) rootView, buttonCancel, buttonSave, carIcon,
          editEndTime, editFrom, editStartTime, editTo, iconEditDate, textDate);
    }
    // Reached only via break, so id is always a real resource id that just failed to resolve and
    // getResourceName can name it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
