package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

/**
 * A view binding for the dialog_edit_entry.xml layout file
 * This class allows us to easily interact with all the UI elements of the "edit entry" dialog
 * from our code, without manually looking up each view.
 * It provides references to views like buttons, text fields, spinners, etc.
 */
public final class DialogEditEntryBinding implements ViewBinding {
  // Root view of the layout, a CardView that wraps all the other UI components.
  @NonNull
  private final CardView rootView;

  // Button to dismiss the dialog
  @NonNull
  public final Button cancelButton;

  // Button to delete the current entry
  @NonNull
  public final Button deleteEntryButton;

  // TextView to display an icon or label in the header
  @NonNull
  public final TextView dialogIcon;

  // TextView showing the dialog title
  @NonNull
  public final TextView dialogTitle;

  // Input field to enter or edit the country
  @NonNull
  public final EditText editCountryText;

  // TextView displaying the selected date
  @NonNull
  public final TextView editDateText;

  // Input field to enter or edit the starting point
  @NonNull
  public final EditText editFromText;

  // Spinner allowing the user to select a purpose
  @NonNull
  public final Spinner editPurposeSpinner;

  // Input field to enter or edit the rate
  @NonNull
  public final EditText editRateText;

  // Input field to enter or edit the destination
  @NonNull
  public final EditText editToText;

  // TextView showing the currency used for the rate
  @NonNull
  public final TextView rateCurrencyText;

  // Button to save the entered information
  @NonNull
  public final Button saveButton;

  /**
   * Private constructor - we do not create this object manually
   * It is initialized in the `bind()` method
   */
  private DialogEditEntryBinding(@NonNull CardView rootView, @NonNull Button cancelButton,
      @NonNull Button deleteEntryButton, @NonNull TextView dialogIcon,
      @NonNull TextView dialogTitle, @NonNull EditText editCountryText,
      @NonNull TextView editDateText, @NonNull EditText editFromText,
      @NonNull Spinner editPurposeSpinner, @NonNull EditText editRateText,
      @NonNull EditText editToText, @NonNull TextView rateCurrencyText,
      @NonNull Button saveButton) {
    // Fields are final and assigned once. Their values come from bind, which has rejected any null
    // view.
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.deleteEntryButton = deleteEntryButton;
    this.dialogIcon = dialogIcon;
    this.dialogTitle = dialogTitle;
    this.editCountryText = editCountryText;
    this.editDateText = editDateText;
    this.editFromText = editFromText;
    this.editPurposeSpinner = editPurposeSpinner;
    this.editRateText = editRateText;
    this.editToText = editToText;
    this.rateCurrencyText = rateCurrencyText;
    this.saveButton = saveButton;
  }

  /**
   * Gives back the root view of the inflated layout
   */
  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the CardView passed to bind, so its type matches the layout's top-level element.
    return rootView;
  }

  /**
   * Creates the binding if we do not have a parent view
   */
  @NonNull
  public static DialogEditEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes produce no layout parameters. The caller
    // must size or attach it.
    return inflate(inflater, null, false);
  }

  /**
   * Creates the binding with an optional parent view
   * If `attachToParent` is true, the layout will be directly added to the parent
   */
  @NonNull
  public static DialogEditEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the layout XML file (dialog_edit_entry.xml) into a View object
    View root = inflater.inflate(R.layout.dialog_edit_entry, parent, false);
    // Inflation above never attaches, so attaching is done here. A true flag with a null parent
    // fails on addView.
    if (attachToParent) {
      // If asked, we immediately attach this layout to the given parent
      parent.addView(root);
    }
    // Now we bind the inflated view to get access to all the views inside
    return bind(root);
  }

  /**
   * This is the main method that connects the views in the XML layout with our Java code
   * It searches each required view and assigns it to a public field
   * If a view is missing, it throws an error to let us know
   */
  @NonNull
  public static DialogEditEntryBinding bind(@NonNull View rootView) {
    // For each view, check if it's present. If any view is missing, throw an exception
    int id;
    // Any break jumps to the throw below. Because lookups run in field order, the first missing ID
    // is the one reported, even if several are missing.
    missingId: {
      id = R.id.cancelButton;
      // The cast requires the view under this ID to be a Button or subclass. A different type
      // throws ClassCastException rather than the missing-view error.
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteEntryButton;
      Button deleteEntryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (deleteEntryButton == null) {
        break missingId;
      }

      id = R.id.dialogIcon;
      TextView dialogIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogIcon == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.editCountryText;
      EditText editCountryText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editCountryText == null) {
        break missingId;
      }

      id = R.id.editDateText;
      // Bound as a TextView, not an EditText, so the field offers only the TextView API for this
      // view.
      TextView editDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editDateText == null) {
        break missingId;
      }

      id = R.id.editFromText;
      EditText editFromText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editFromText == null) {
        break missingId;
      }

      id = R.id.editPurposeSpinner;
      // Cast to Spinner; its adapter and selection are not set up here and remain whatever the
      // layout defines.
      Spinner editPurposeSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (editPurposeSpinner == null) {
        break missingId;
      }

      id = R.id.editRateText;
      EditText editRateText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editRateText == null) {
        break missingId;
      }

      id = R.id.editToText;
      EditText editToText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editToText == null) {
        break missingId;
      }

      id = R.id.rateCurrencyText;
      TextView rateCurrencyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rateCurrencyText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // If all IDs are found, return a fully initialized binding
      return new DialogEditEntryBinding((CardView) rootView, cancelButton, deleteEntryButton,
          dialogIcon, dialogTitle, editCountryText, editDateText, editFromText, editPurposeSpinner,
          editRateText, editToText, rateCurrencyText, saveButton);
    }
    // If we land here, it means a required view with ID `id` was not found
	// We throw an exception with the name of the missing view ID
    String missingId = rootView.getResources().getResourceName(id);
    // The root must be a CardView, or the return above fails its cast first. getResourceName gives
    // the full package:type/entry name of the missing ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
