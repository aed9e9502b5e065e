package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;
import com.google.android.material.card.MaterialCardView;

/**
 * A view binding for the dialog_edit_azb.xml layout file
 * This class allows us to interact with all the UI elements in the dialog_edit_azb layout easily,
 * without manually finding each view by its ID.
 */
public final class DialogEditAzbBinding implements ViewBinding {

  // Root view of the layout, a ScrollView
  @NonNull private final ScrollView rootView;

  // ImageButton for adding a new activity (Tätigkeit)
  @NonNull public final ImageButton buttonAddTaetigkeit;

  // Button to cancel the dialog
  @NonNull public final Button buttonCancel;

  // ImageButton to delete the selected day entry
  @NonNull public final ImageButton buttonDeleteDay;

  // Button to save entered information
  @NonNull public final Button buttonSave;

  // CardView for the holiday name (Feiertagsname)
  @NonNull public final CardView cardFeiertagName;

  // CardView for showing overtime hints ("Überzeit-Hinweis")
  @NonNull public final CardView cardUeberzeitHinweis;

  // MaterialCardView for the work blocks (Arbeits-Blöcke)
  @NonNull public final MaterialCardView containerArbeitsBloecke;

  // LinearLayout inside the work blocks card
  @NonNull public final LinearLayout containerArbeitsBloeckeInner;

  // LinearLayout containing editable fields
  @NonNull public final LinearLayout containerEditableFields;

  // LinearLayout for activities (Tätigkeiten)
  @NonNull public final LinearLayout containerTaetigkeiten;

  // TextView showing the date of the selected entry
  @NonNull public final TextView dateAzb;

  // EditText for entering the work end time
  @NonNull public final EditText editEnd;

  // EditText for inputting a holiday name (Feiertagsname)
  @NonNull public final EditText editFeiertagName;

  // EditText for entering comments about the day
  @NonNull public final EditText editKommentar;

  // EditText for entering the break (Pause)
  @NonNull public final EditText editPause;

  // EditText for entering the start time
  @NonNull public final EditText editStart;

  // EditText for entering the starting location
  @NonNull public final EditText editStartOrt;

  // EditText for entering the duration of an activity
  @NonNull public final EditText editTaetigkeitDauer;

  // EditText for entering the destination
  @NonNull public final EditText editZielOrt;

  // A dummy view used to take focus
  @NonNull public final View focusDummy;

  // LinearLayout for the header of the work blocks section
  @NonNull public final LinearLayout headerArbeitsBloecke;

  // ImageView in the layout
  @NonNull public final ImageView imageView3;

  // Spinner for selecting the status of the day
  @NonNull public final Spinner spinnerStatus;

  // Spinner for selecting the type of activity (Tätigkeit)
  @NonNull public final Spinner spinnerTaetigkeit;

  // Container that expands or collapses to show/hide activity fields
  @NonNull public final LinearLayout taetigkeitExpandableContainer;

  // Header for the activity section
  @NonNull public final LinearLayout taetigkeitHeader;

  // ImageView acting as an expand/collapse toggle arrow for activities
  @NonNull public final ImageView taetigkeitToggleArrow;

  // TextView showing hint text related to activities
  @NonNull public final TextView textTaetigkeitHinweis;

  // TextView used for showing an icon for the type of day
  @NonNull public final TextView textTypIcon;

  // TextView displaying an overtime hint for the day
  @NonNull public final TextView textUeberzeitHinweis;

  // Constructor to initialize the binding object with references to all the views
  private DialogEditAzbBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton buttonAddTaetigkeit, @NonNull Button buttonCancel,
      @NonNull ImageButton buttonDeleteDay, @NonNull Button buttonSave,
      @NonNull CardView cardFeiertagName, @NonNull CardView cardUeberzeitHinweis,
      @NonNull MaterialCardView containerArbeitsBloecke,
      @NonNull LinearLayout containerArbeitsBloeckeInner,
      @NonNull LinearLayout containerEditableFields,
      @NonNull LinearLayout containerTaetigkeiten, @NonNull TextView dateAzb,
      @NonNull EditText editEnd, @NonNull EditText editFeiertagName,
      @NonNull EditText editKommentar, @NonNull EditText editPause,
      @NonNull EditText editStart, @NonNull EditText editStartOrt,
      @NonNull EditText editTaetigkeitDauer, @NonNull EditText editZielOrt,
      @NonNull View focusDummy, @NonNull LinearLayout headerArbeitsBloecke,
      @NonNull ImageView imageView3, @NonNull Spinner spinnerStatus,
      @NonNull Spinner spinnerTaetigkeit,
      @NonNull LinearLayout taetigkeitExpandableContainer,
      @NonNull LinearLayout taetigkeitHeader, @NonNull ImageView taetigkeitToggleArrow,
      @NonNull TextView textTaetigkeitHinweis, @NonNull TextView textTypIcon,
      @NonNull TextView textUeberzeitHinweis) {
    // Every argument was looked up and null-checked in bind, so each public field is non-null for
    // the lifetime of the binding.
    this.rootView = rootView;
    this.buttonAddTaetigkeit = buttonAddTaetigkeit;
    this.buttonCancel = buttonCancel;
    this.buttonDeleteDay = buttonDeleteDay;
    this.buttonSave = buttonSave;
    this.cardFeiertagName = cardFeiertagName;
    this.cardUeberzeitHinweis = cardUeberzeitHinweis;
    this.containerArbeitsBloecke = containerArbeitsBloecke;
    this.containerArbeitsBloeckeInner = containerArbeitsBloeckeInner;
    this.containerEditableFields = containerEditableFields;
    this.containerTaetigkeiten = containerTaetigkeiten;
    this.dateAzb = dateAzb;
    this.editEnd = editEnd;
    this.editFeiertagName = editFeiertagName;
    this.editKommentar = editKommentar;
    this.editPause = editPause;
    this.editStart = editStart;
    this.editStartOrt = editStartOrt;
    this.editTaetigkeitDauer = editTaetigkeitDauer;
    this.editZielOrt = editZielOrt;
    this.focusDummy = focusDummy;
    this.headerArbeitsBloecke = headerArbeitsBloecke;
    this.imageView3 = imageView3;
    this.spinnerStatus = spinnerStatus;
    this.spinnerTaetigkeit = spinnerTaetigkeit;
    this.taetigkeitExpandableContainer = taetigkeitExpandableContainer;
    this.taetigkeitHeader = taetigkeitHeader;
    this.taetigkeitToggleArrow = taetigkeitToggleArrow;
    this.textTaetigkeitHinweis = textTaetigkeitHinweis;
    this.textTypIcon = textTypIcon;
    this.textUeberzeitHinweis = textUeberzeitHinweis;
  }

  /**
   * Return the root view of the layout
   * A ScrollView that contains the entire dialog UI
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView instance that bind received, not a copy or a fresh inflation.
    return rootView;
  }

  /**
   * Inflate the layout without attaching it to a parent
   */
  @NonNull
  public static DialogEditAzbBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root's own layout_ attributes get no parent layout
    // parameters. The caller must size or attach the view itself.
    return DialogEditAzbBinding.inflate(inflater, null, false);
  }

  /**
   * Inflate the layout and optionally attach it to a given parent view
   */
  @NonNull
  public static DialogEditAzbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent is used only to build layout parameters.
    // Attaching is then done by hand, which requires a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_edit_azb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DialogEditAzbBinding.bind(root);
  }

  /**
   * Bind the inflated layout to this binding class using view IDs
   * Throws an exception if any required view is missing
   */
  @NonNull
  public static DialogEditAzbBinding bind(@NonNull View rootView) {
    // Always holds the ID of the latest lookup. When a lookup fails, this is the value the error
    // message reports.
    int id;
    // Labeled block: a break jumps past the return straight to the throw below. The order of the
    // thirty lookups decides which ID is named when several are missing. Only the first missing
    // one is reported.
    missingId: {
      id = R.id.buttonAddTaetigkeit;
      // Each cast assumes the view found under this ID has the named class or a subclass. A
      // different widget type makes bind fail with ClassCastException instead of the missing-view
      // error.
      ImageButton buttonAddTaetigkeit = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonAddTaetigkeit == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonDeleteDay;
      ImageButton buttonDeleteDay = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteDay == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.cardFeiertagName;
      // This cast accepts any CardView. A MaterialCardView extends CardView and would also pass.
      CardView cardFeiertagName = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardFeiertagName == null) {
        break missingId;
      }

      id = R.id.cardUeberzeitHinweis;
      CardView cardUeberzeitHinweis = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardUeberzeitHinweis == null) {
        break missingId;
      }

      id = R.id.containerArbeitsBloecke;
      // Unlike the two cards above, this lookup requires a MaterialCardView. A plain CardView with
      // this ID fails the cast.
      MaterialCardView containerArbeitsBloecke = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (containerArbeitsBloecke == null) {
        break missingId;
      }

      id = R.id.containerArbeitsBloeckeInner;
      LinearLayout containerArbeitsBloeckeInner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerArbeitsBloeckeInner == null) {
        break missingId;
      }

      id = R.id.containerEditableFields;
      LinearLayout containerEditableFields = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerEditableFields == null) {
        break missingId;
      }

      id = R.id.containerTaetigkeiten;
      LinearLayout containerTaetigkeiten = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerTaetigkeiten == null) {
        break missingId;
      }

      id = R.id.dateAzb;
      // Cast to TextView, so an EditText with this ID would also be accepted. Only the TextView
      // API is exposed through the field.
      TextView dateAzb = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateAzb == null) {
        break missingId;
      }

      id = R.id.editEnd;
      EditText editEnd = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editEnd == null) {
        break missingId;
      }

      id = R.id.editFeiertagName;
      EditText editFeiertagName = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editFeiertagName == null) {
        break missingId;
      }

      id = R.id.editKommentar;
      EditText editKommentar = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editKommentar == null) {
        break missingId;
      }

      id = R.id.editPause;
      EditText editPause = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editPause == null) {
        break missingId;
      }

      id = R.id.editStart;
      EditText editStart = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editStart == null) {
        break missingId;
      }

      id = R.id.editStartOrt;
      EditText editStartOrt = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editStartOrt == null) {
        break missingId;
      }

      id = R.id.editTaetigkeitDauer;
      EditText editTaetigkeitDauer = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editTaetigkeitDauer == null) {
        break missingId;
      }

      id = R.id.editZielOrt;
      EditText editZielOrt = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editZielOrt == null) {
        break missingId;
      }

      id = R.id.focusDummy;
      // No cast: any view class under this ID satisfies the binding, and only presence is checked.
      View focusDummy = ViewBindings.findChildViewById(rootView, id);
      if (focusDummy == null) {
        break missingId;
      }

      id = R.id.headerArbeitsBloecke;
      LinearLayout headerArbeitsBloecke = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerArbeitsBloecke == null) {
        break missingId;
      }

      id = R.id.imageView3;
      // If an ID occurs more than once in the layout, only one matching view is bound. The other
      // views are not reachable through this class.
      ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.spinnerStatus;
      Spinner spinnerStatus = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerStatus == null) {
        break missingId;
      }

      id = R.id.spinnerTaetigkeit;
      Spinner spinnerTaetigkeit = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerTaetigkeit == null) {
        break missingId;
      }

      id = R.id.taetigkeitExpandableContainer;
      LinearLayout taetigkeitExpandableContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (taetigkeitExpandableContainer == null) {
        break missingId;
      }

      id = R.id.taetigkeitHeader;
      LinearLayout taetigkeitHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (taetigkeitHeader == null) {
        break missingId;
      }

      id = R.id.taetigkeitToggleArrow;
      ImageView taetigkeitToggleArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (taetigkeitToggleArrow == null) {
        break missingId;
      }

      id = R.id.textTaetigkeitHinweis;
      TextView textTaetigkeitHinweis = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTaetigkeitHinweis == null) {
        break missingId;
      }

      id = R.id.textTypIcon;
      TextView textTypIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTypIcon == null) {
        break missingId;
      }

      id = R.id.textUeberzeitHinweis;
      TextView textUeberzeitHinweis = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textUeberzeitHinweis == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws even though every child view was found.
      return new DialogEditAzbBinding((ScrollView) rootView, buttonAddTaetigkeit, buttonCancel,
          buttonDeleteDay, buttonSave, cardFeiertagName, cardUeberzeitHinweis,
          containerArbeitsBloecke, containerArbeitsBloeckeInner, containerEditableFields,
          containerTaetigkeiten, dateAzb, editEnd, editFeiertagName, editKommentar, editPause,
          editStart, editStartOrt, editTaetigkeitDauer, editZielOrt, focusDummy,
          headerArbeitsBloecke, imageView3, spinnerStatus, spinnerTaetigkeit,
          taetigkeitExpandableContainer, taetigkeitHeader, taetigkeitToggleArrow,
          textTaetigkeitHinweis, textTypIcon, textUeberzeitHinweis);
    }
    // A required view was not found: report its resource name
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break, never after the return. The message carries the full resource
    // name of the first ID that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
