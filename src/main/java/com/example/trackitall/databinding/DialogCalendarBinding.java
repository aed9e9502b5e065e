package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;
import com.kizitonwose.calendar.view.CalendarView;

/**
 * A view binding for the dialog_calendar.xml layout file
 * This class connects to the UI elements of the calendar dialog, so that we can interact with them from the code
 * It avoids manually finding each view by its ID
 */
public final class DialogCalendarBinding implements ViewBinding {

  // Reference to the root view of this layout
  // This is the LinearLayout that contains all the contents of the dialog
  @NonNull private final LinearLayout rootView;

  // Reference to the calendar view, where the user can select a date
  @NonNull public final CalendarView calendarView;

  // Reference to the "Cancel" button
  @NonNull public final Button cancelButton;

  // Reference to the "Save" button
  @NonNull public final Button saveButton;

  // Private constructor that sets up the references when the ViewBinding object is created
  private DialogCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarView calendarView, @NonNull Button cancelButton,
      @NonNull Button saveButton) {
    // The fields are final and set only here, from views that bind has already checked for null.
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  // Gets the root view of the layout (this is the LinearLayout that contains everything)
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // Static method to create the ViewBinding based on the LayoutInflater (without an attachment parent)
  // This is our first step when we want to use the binding
  @NonNull
  public static DialogCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means inflation applies no parent layout parameters to the root's layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  // Static method to create the ViewBinding based on the LayoutInflater and an optional parent view
  // With this method, we can choose whether the view is directly attached to the parent view
  @NonNull
  public static DialogCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating the XML layout file to create the actual views
    View root = inflater.inflate(R.layout.dialog_calendar, parent, false);
    // The layout is always inflated unattached so the parent only supplies layout parameters.
    // Attaching happens here instead, so a true flag needs a non-null parent or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  // Static method that links the actual views with their IDs
  // Here, we search for each view in the layout and store the found views in our class variables
  @NonNull
  public static DialogCalendarBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Any break skips the return and falls through to the throw. Lookups run in field order, so
    // only the first missing ID is reported.
    missingId: {
      // Find the CalendarView by its ID and store it in our variable
      id = R.id.calendarView;
      // The cast assumes this ID belongs to a CalendarView. Another widget type with this ID makes
      // bind throw ClassCastException rather than the missing-view error.
      CalendarView calendarView = (CalendarView) ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) { // If the view is not found, throw an error
        break missingId;
      }

      // Find the cancelButton by its ID
      id = R.id.cancelButton;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) { // If the button is not found, throw an error
        break missingId;
      }

      // Find the saveButton by its ID
      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) { // If the button is not found, throw an error
        break missingId;
      }

      // Create and return the ViewBinding with all the found views
      return new DialogCalendarBinding((LinearLayout) rootView, calendarView, cancelButton,
          saveButton);
    }

    // If an ID is missing, throw an error with the missing ID as the message
    String missingId = rootView.getResources().getResourceName(id);
    // The root itself must be a LinearLayout, or the cast in the return above fails. A
    // NullPointerException is thrown here even though nothing was dereferenced, so callers see one
    // exception type for any missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
