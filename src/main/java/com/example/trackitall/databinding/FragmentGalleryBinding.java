/*
 * Binds the fragment_gallery layout, a ConstraintLayout root, to sixteen typed child views: three
 * buttons, two EditText inputs, four LinearLayouts, a RecyclerView, a ScrollView, a Switch and
 * four TextViews. inflate creates the view tree and delegates to bind, which finds every child by
 * id before the constructor stores them. Any absent id stops binding with a NullPointerException
 * naming that id, so a binding that exists always has all sixteen fields set.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddLeistungsposition;

  @NonNull
  public final Button btnEditPositions;

  @NonNull
  public final Button btnExportPDF;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final EditText etLeistungsBezeichnung;

  @NonNull
  public final EditText etLeistungsVerguetung;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llInput;

  @NonNull
  public final RecyclerView recyclerLeistungen;

  @NonNull
  public final ScrollView scrollViewButtons;

  @NonNull
  public final Switch switchLV;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final TextView tvAddPositionLabel;

  @NonNull
  public final TextView tvLVBetrag;

  @NonNull
  public final TextView tvLeistungenLabel;

  @NonNull
  public final TextView tvSwitchLabel;

  /**
   * Called only from bind once all sixteen lookups have succeeded; the argument order must match
   * the field order here, and since several arguments share a type, such as LinearLayout or
   * TextView, a swapped pair would still compile and bind the wrong view to a field.
   */
  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAddLeistungsposition, @NonNull Button btnEditPositions,
      @NonNull Button btnExportPDF, @NonNull LinearLayout buttonContainer,
      @NonNull EditText etLeistungsBezeichnung, @NonNull EditText etLeistungsVerguetung,
      @NonNull LinearLayout llButtons, @NonNull LinearLayout llInput,
      @NonNull RecyclerView recyclerLeistungen, @NonNull ScrollView scrollViewButtons,
      @NonNull Switch switchLV, @NonNull LinearLayout topContainer,
      @NonNull TextView tvAddPositionLabel, @NonNull TextView tvLVBetrag,
      @NonNull TextView tvLeistungenLabel, @NonNull TextView tvSwitchLabel) {
    this.rootView = rootView;
    this.btnAddLeistungsposition = btnAddLeistungsposition;
    this.btnEditPositions = btnEditPositions;
    this.btnExportPDF = btnExportPDF;
    this.buttonContainer = buttonContainer;
    this.etLeistungsBezeichnung = etLeistungsBezeichnung;
    this.etLeistungsVerguetung = etLeistungsVerguetung;
    this.llButtons = llButtons;
    this.llInput = llInput;
    this.recyclerLeistungen = recyclerLeistungen;
    this.scrollViewButtons = scrollViewButtons;
    this.switchLV = switchLV;
    this.topContainer = topContainer;
    this.tvAddPositionLabel = tvAddPositionLabel;
    this.tvLVBetrag = tvLVBetrag;
    this.tvLeistungenLabel = tvLeistungenLabel;
    this.tvSwitchLabel = tvSwitchLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachment happens below through addView, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end in bind, so an incomplete layout is reported at inflation time
    // rather than when a field is first used.
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow the character order of the id names, where uppercase sorts before lowercase,
    // so tvLVBetrag is checked before tvLeistungenLabel. The first missing view wins: if both
    // llInput and switchLV were absent, the break after llInput leaves id as R.id.llInput and
    // switchLV is never searched.
    missingId: {
      id = R.id.btnAddLeistungsposition;
      Button btnAddLeistungsposition = ViewBindings.findChildViewById(rootView, id);
      if (btnAddLeistungsposition == null) {
        break missingId;
      }

      id = R.id.btnEditPositions;
      Button btnEditPositions = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPositions == null) {
        break missingId;
      }

      id = R.id.btnExportPDF;
      Button btnExportPDF = ViewBindings.findChildViewById(rootView, id);
      if (btnExportPDF == null) {
        break missingId;
      }

      // The only type check is the declared target type; the lookup itself is by id, so changing a
      // view's class in the layout needs a matching change here and in the field.
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.etLeistungsBezeichnung;
      EditText etLeistungsBezeichnung = ViewBindings.findChildViewById(rootView, id);
      if (etLeistungsBezeichnung == null) {
        break missingId;
      }

      id = R.id.etLeistungsVerguetung;
      EditText etLeistungsVerguetung = ViewBindings.findChildViewById(rootView, id);
      if (etLeistungsVerguetung == null) {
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

      id = R.id.recyclerLeistungen;
      RecyclerView recyclerLeistungen = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLeistungen == null) {
        break missingId;
      }

      // The ScrollView is bound like any other child; nothing here requires the earlier buttons or
      // containers to lie inside it.
      id = R.id.scrollViewButtons;
      ScrollView scrollViewButtons = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewButtons == null) {
        break missingId;
      }

      // A successful lookup leaves id overwritten by the next assignment, so only the id of a
      // failed lookup survives to the exception below.
      id = R.id.switchLV;
      Switch switchLV = ViewBindings.findChildViewById(rootView, id);
      if (switchLV == null) {
        break missingId;
      }

      id = R.id.topContainer;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.tvAddPositionLabel;
      TextView tvAddPositionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPositionLabel == null) {
        break missingId;
      }

      id = R.id.tvLVBetrag;
      TextView tvLVBetrag = ViewBindings.findChildViewById(rootView, id);
      if (tvLVBetrag == null) {
        break missingId;
      }

      id = R.id.tvLeistungenLabel;
      TextView tvLeistungenLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLeistungenLabel == null) {
        break missingId;
      }

      id = R.id.tvSwitchLabel;
      TextView tvSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLabel == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose top element is another type throws
      // ClassCastException here even after all child lookups succeeded.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, btnAddLeistungsposition,
          btnEditPositions, btnExportPDF, buttonContainer, etLeistungsBezeichnung,
          etLeistungsVerguetung, llButtons, llInput, recyclerLeistungen, scrollViewButtons,
          switchLV, topContainer, tvAddPositionLabel, tvLVBetrag, tvLeistungenLabel, tvSwitchLabel);
    }
    // Reached only by break, so id is the first unresolved child; getResourceName turns it into
    // its "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
