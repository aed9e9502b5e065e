/*
 * Holds typed references to the views of the fragment_home layout, so callers can reach them
 * without doing their own lookups. Callers either inflate the layout through one of the two
 * inflate methods, which both end in bind, or call bind on a view hierarchy they already hold.
 * bind looks up each of the sixteen required ids in a fixed order and builds an instance only when
 * all of them are found, so every public field is set and non-null for the life of the object. If
 * an id is absent, the first missing one is reported by its resource name in a
 * NullPointerException.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;
import com.google.android.material.card.MaterialCardView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, which returns it typed as a ConstraintLayout
   * rather than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is named like its own type; Java still reads later type positions in bind as the
   * Button class, so the local variable of the same name and the other Button declarations compile
   * side by side.
   */
  @NonNull
  public final Button Button;

  @NonNull
  public final Button buttonExportPDF;

  @NonNull
  public final Button buttonPauseBeenden;

  @NonNull
  public final CardView exportButtonLayout;

  @NonNull
  public final ImageView iconPauseToggle;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final MaterialCardView middleCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewAzb;

  @NonNull
  public final TextView textAbgeschlossenHinweis;

  @NonNull
  public final TextClock textClock;

  @NonNull
  public final TextView textUhr;

  @NonNull
  public final TextView textViewDatum;

  @NonNull
  public final TextView textViewLetzteEintraege;

  @NonNull
  public final MaterialCardView topCard;

  /**
   * Private, so bind is the only path to an instance and every argument it receives has already
   * passed a null check.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button Button,
      @NonNull Button buttonExportPDF, @NonNull Button buttonPauseBeenden,
      @NonNull CardView exportButtonLayout, @NonNull ImageView iconPauseToggle,
      @NonNull FrameLayout loadingContainer, @NonNull TextView loadingText,
      @NonNull MaterialCardView middleCard, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewAzb, @NonNull TextView textAbgeschlossenHinweis,
      @NonNull TextClock textClock, @NonNull TextView textUhr, @NonNull TextView textViewDatum,
      @NonNull TextView textViewLetzteEintraege, @NonNull MaterialCardView topCard) {
    this.rootView = rootView;
    this.Button = Button;
    this.buttonExportPDF = buttonExportPDF;
    this.buttonPauseBeenden = buttonPauseBeenden;
    this.exportButtonLayout = exportButtonLayout;
    this.iconPauseToggle = iconPauseToggle;
    this.loadingContainer = loadingContainer;
    this.loadingText = loadingText;
    this.middleCard = middleCard;
    this.progressBar = progressBar;
    this.recyclerViewAzb = recyclerViewAzb;
    this.textAbgeschlossenHinweis = textAbgeschlossenHinweis;
    this.textClock = textClock;
    this.textUhr = textUhr;
    this.textViewDatum = textViewDatum;
    this.textViewLetzteEintraege = textViewLetzteEintraege;
    this.topCard = topCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no parent to build its layout params
   * from and is not attached to anything.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the returned view is the layout root rather than the parent;
    // parent is still passed so the root's layout params can be built from it.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When the flag is true the caller must pass a non-null parent, otherwise this addView call
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a hierarchy inflated elsewhere as long as its root is a ConstraintLayout; a root of
   * another class makes the cast at the end throw ClassCastException after all lookups succeed.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores its id before checking the lookup, so on break id names exactly the view
    // that failed; the order decides only which id is reported when several are missing.
    missingId: {
      id = R.id.Button;
      Button Button = ViewBindings.findChildViewById(rootView, id);
      if (Button == null) {
        break missingId;
      }

      id = R.id.buttonExportPDF;
      Button buttonExportPDF = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportPDF == null) {
        break missingId;
      }

      id = R.id.buttonPauseBeenden;
      Button buttonPauseBeenden = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBeenden == null) {
        break missingId;
      }

      id = R.id.exportButtonLayout;
      CardView exportButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportButtonLayout == null) {
        break missingId;
      }

      id = R.id.iconPauseToggle;
      ImageView iconPauseToggle = ViewBindings.findChildViewById(rootView, id);
      if (iconPauseToggle == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.middleCard;
      MaterialCardView middleCard = ViewBindings.findChildViewById(rootView, id);
      if (middleCard == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewAzb;
      RecyclerView recyclerViewAzb = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAzb == null) {
        break missingId;
      }

      id = R.id.textAbgeschlossenHinweis;
      TextView textAbgeschlossenHinweis = ViewBindings.findChildViewById(rootView, id);
      if (textAbgeschlossenHinweis == null) {
        break missingId;
      }

      id = R.id.textClock;
      TextClock textClock = ViewBindings.findChildViewById(rootView, id);
      if (textClock == null) {
        break missingId;
      }

      id = R.id.textUhr;
      TextView textUhr = ViewBindings.findChildViewById(rootView, id);
      if (textUhr == null) {
        break missingId;
      }

      id = R.id.textViewDatum;
      TextView textViewDatum = ViewBindings.findChildViewById(rootView, id);
      if (textViewDatum == null) {
        break missingId;
      }

      id = R.id.textViewLetzteEintraege;
      TextView textViewLetzteEintraege = ViewBindings.findChildViewById(rootView, id);
      if (textViewLetzteEintraege == null) {
        break missingId;
      }

      id = R.id.topCard;
      MaterialCardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned a view; the cast of rootView happens last,
      // after every child check.
      return new FragmentHomeBinding((ConstraintLayout) rootView, Button, buttonExportPDF,
          buttonPauseBeenden, exportButtonLayout, iconPauseToggle, loadingContainer, loadingText,
          middleCard, progressBar, recyclerViewAzb, textAbgeschlossenHinweis, textClock, textUhr,
          textViewDatum, textViewLetzteEintraege, topCard);
    }
    // Example: if only textUhr is missing, every earlier lookup succeeds, the break happens with
    // id = R.id.textUhr, and the message ends in id/textUhr, in the package:type/entry form that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
