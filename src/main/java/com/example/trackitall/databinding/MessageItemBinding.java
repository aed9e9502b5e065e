/*
 * Wraps the view tree of R.layout.message_item in typed fields: two TextViews named botMessage and
 * userMessage, a FrameLayout calendar container, a LinearLayout week header and a TextView work
 * time header. Both inflate overloads end in bind. bind requires all five children to be present,
 * so a layout that leaves any of them out fails there with the first missing id.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class MessageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView botMessage;

  @NonNull
  public final FrameLayout calendarContainer;

  @NonNull
  public final TextView userMessage;

  @NonNull
  public final LinearLayout weekHeader;

  @NonNull
  public final TextView workTimeHeader;

  /**
   * Private, so instances exist only through bind, with all five views found.
   */
  private MessageItemBinding(@NonNull LinearLayout rootView, @NonNull TextView botMessage,
      @NonNull FrameLayout calendarContainer, @NonNull TextView userMessage,
      @NonNull LinearLayout weekHeader, @NonNull TextView workTimeHeader) {
    this.rootView = rootView;
    this.botMessage = botMessage;
    this.calendarContainer = calendarContainer;
    this.userMessage = userMessage;
    this.weekHeader = weekHeader;
    this.workTimeHeader = workTimeHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root without LayoutParams, so its layout_ attributes are
    // ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, and addView below handles attaching. If attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below.
    int id;
    // Checks run in field order. If botMessage is present but calendarContainer is not, the error
    // names calendarContainer and no later ids are checked.
    missingId: {
      id = R.id.botMessage;
      // Searches only descendants of rootView. A root that is not a ViewGroup makes this return
      // null, so the error reports botMessage.
      TextView botMessage = ViewBindings.findChildViewById(rootView, id);
      if (botMessage == null) {
        break missingId;
      }

      id = R.id.calendarContainer;
      FrameLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.userMessage;
      TextView userMessage = ViewBindings.findChildViewById(rootView, id);
      if (userMessage == null) {
        break missingId;
      }

      id = R.id.weekHeader;
      LinearLayout weekHeader = ViewBindings.findChildViewById(rootView, id);
      if (weekHeader == null) {
        break missingId;
      }

      id = R.id.workTimeHeader;
      TextView workTimeHeader = ViewBindings.findChildViewById(rootView, id);
      if (workTimeHeader == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded. A root that is not a LinearLayout
      // throws ClassCastException at this point.
      return new MessageItemBinding((LinearLayout) rootView, botMessage, calendarContainer,
          userMessage, weekHeader, workTimeHeader);
    }
    // The numeric id is turned into its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
