/*
 * Keeps direct references to the views of the fragment_slideshow layout (buttons, four text
 * fields, a switch, a toggle, three labels and a list) so callers avoid repeated lookups. Control
 * runs from inflate to bind to the private constructor. inflate builds the view tree, bind finds
 * each required child by ID and either builds the holder or throws, and the constructor only
 * stores what bind found. An instance never changes after construction, and getRoot returns the
 * LinearLayout at the top of the tree.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

/**
 * Implements ViewBinding so code that handles any binding can still reach the root through
 * getRoot.
 */
public final class FragmentSlideshowBinding implements ViewBinding {
  /**
   * Outermost view of the layout. It is private and reachable only through getRoot, and it is
   * typed LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set once by the constructor from bind's lookups, so it is
   * never null on an instance bind returned; each field name matches the view's ID in the layout.
   */
  @NonNull
  public final Button buttonPdfExport;

  @NonNull
  public final Button buttonReisezeitStarten;

  @NonNull
  public final ImageButton buttonUseLocation;

  @NonNull
  public final EditText editTextHeader;

  @NonNull
  public final EditText editTextKilometerstand;

  @NonNull
  public final EditText editTextStartOrt;

  @NonNull
  public final EditText editTextZweck;

  @NonNull
  public final RecyclerView recyclerViewReisezeiten;

  @NonNull
  public final Switch switchReiseTyp;

  @NonNull
  public final TextView textViewGewerblich;

  @NonNull
  public final TextView textViewLabelKmZweck;

  @NonNull
  public final TextView textViewPrivat;

  @NonNull
  public final ToggleButton toggleButtonVolleZeit;

  /**
   * Private, so instances come only from bind, which has already rejected a null for every
   * argument.
   */
  private FragmentSlideshowBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonPdfExport, @NonNull Button buttonReisezeitStarten,
      @NonNull ImageButton buttonUseLocation, @NonNull EditText editTextHeader,
      @NonNull EditText editTextKilometerstand, @NonNull EditText editTextStartOrt,
      @NonNull EditText editTextZweck, @NonNull RecyclerView recyclerViewReisezeiten,
      @NonNull Switch switchReiseTyp, @NonNull TextView textViewGewerblich,
      @NonNull TextView textViewLabelKmZweck, @NonNull TextView textViewPrivat,
      @NonNull ToggleButton toggleButtonVolleZeit) {
    this.rootView = rootView;
    this.buttonPdfExport = buttonPdfExport;
    this.buttonReisezeitStarten = buttonReisezeitStarten;
    this.buttonUseLocation = buttonUseLocation;
    this.editTextHeader = editTextHeader;
    this.editTextKilometerstand = editTextKilometerstand;
    this.editTextStartOrt = editTextStartOrt;
    this.editTextZweck = editTextZweck;
    this.recyclerViewReisezeiten = recyclerViewReisezeiten;
    this.switchReiseTyp = switchReiseTyp;
    this.textViewGewerblich = textViewGewerblich;
    this.textViewLabelKmZweck = textViewLabelKmZweck;
    this.textViewPrivat = textViewPrivat;
    this.toggleButtonVolleZeit = toggleButtonVolleZeit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for the root,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but always false for attaching, so the parent can still shape the root's
    // layout parameters while adding happens separately below. attachToParent set to true
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing view throws with the root already inside the
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSlideshowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, and a null result breaks out of this labeled
    // block past the return. That leaves id naming the first missing view for the error below.
    // Views are checked in field order, so if editTextZweck and switchReiseTyp are both absent,
    // only editTextZweck is reported.
    missingId: {
      id = R.id.buttonPdfExport;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and yields null when none carries the ID.
      Button buttonPdfExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonPdfExport == null) {
        break missingId;
      }

      id = R.id.buttonReisezeitStarten;
      Button buttonReisezeitStarten = ViewBindings.findChildViewById(rootView, id);
      if (buttonReisezeitStarten == null) {
        break missingId;
      }

      id = R.id.buttonUseLocation;
      ImageButton buttonUseLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonUseLocation == null) {
        break missingId;
      }

      id = R.id.editTextHeader;
      EditText editTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (editTextHeader == null) {
        break missingId;
      }

      id = R.id.editTextKilometerstand;
      EditText editTextKilometerstand = ViewBindings.findChildViewById(rootView, id);
      if (editTextKilometerstand == null) {
        break missingId;
      }

      id = R.id.editTextStartOrt;
      EditText editTextStartOrt = ViewBindings.findChildViewById(rootView, id);
      if (editTextStartOrt == null) {
        break missingId;
      }

      id = R.id.editTextZweck;
      EditText editTextZweck = ViewBindings.findChildViewById(rootView, id);
      if (editTextZweck == null) {
        break missingId;
      }

      id = R.id.recyclerViewReisezeiten;
      RecyclerView recyclerViewReisezeiten = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewReisezeiten == null) {
        break missingId;
      }

      id = R.id.switchReiseTyp;
      Switch switchReiseTyp = ViewBindings.findChildViewById(rootView, id);
      if (switchReiseTyp == null) {
        break missingId;
      }

      id = R.id.textViewGewerblich;
      TextView textViewGewerblich = ViewBindings.findChildViewById(rootView, id);
      if (textViewGewerblich == null) {
        break missingId;
      }

      id = R.id.textViewLabelKmZweck;
      TextView textViewLabelKmZweck = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelKmZweck == null) {
        break missingId;
      }

      id = R.id.textViewPrivat;
      TextView textViewPrivat = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivat == null) {
        break missingId;
      }

      id = R.id.toggleButtonVolleZeit;
      ToggleButton toggleButtonVolleZeit = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonVolleZeit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, for instance when
      // bind is given a view from a different layout.
      return new FragmentSlideshowBinding((LinearLayout) rootView, buttonPdfExport,
          buttonReisezeitStarten, buttonUseLocation, editTextHeader, editTextKilometerstand,
          editTextStartOrt, editTextZweck, recyclerViewReisezeiten, switchReiseTyp,
          textViewGewerblich, textViewLabelKmZweck, textViewPrivat, toggleButtonVolleZeit);
    }
    // Reached only through a break. getResourceName turns the numeric ID into the form
    // package:id/name, so a missing export button reads Missing required view with ID: followed by
    // that name ending in id/buttonPdfExport.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps bind's @NonNull promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
