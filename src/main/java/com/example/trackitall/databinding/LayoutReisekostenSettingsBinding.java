/*
 * Wraps the view tree of R.layout.layout_reisekosten_settings in typed fields: a content
 * container, six EditTexts, a header container, an info ImageView and the root itself. Both
 * inflate overloads end in bind. bind performs nine child lookups in a fixed order and builds an
 * instance through the private constructor only if all of them succeed. Otherwise it throws a
 * NullPointerException naming the first missing id. The root LinearLayout is returned by getRoot
 * and is also exposed as layoutReisekostenSettingsContainer.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class LayoutReisekostenSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentReisekosten;

  @NonNull
  public final EditText editTextHalberSpesensatz;

  @NonNull
  public final EditText editTextHeimatort;

  @NonNull
  public final EditText editTextUebernachtungsort;

  @NonNull
  public final EditText editTextUnternehmensname;

  @NonNull
  public final EditText editTextVollerSpesensatz;

  @NonNull
  public final EditText editTextWaehrung;

  @NonNull
  public final LinearLayout headerReisekosten;

  @NonNull
  public final ImageView infoReisekosten;

  /**
   * The same object as rootView. No separate lookup produces it.
   */
  @NonNull
  public final LinearLayout layoutReisekostenSettingsContainer;

  /**
   * Private, so every instance comes from bind with all ten references non-null.
   */
  private LayoutReisekostenSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentReisekosten, @NonNull EditText editTextHalberSpesensatz,
      @NonNull EditText editTextHeimatort, @NonNull EditText editTextUebernachtungsort,
      @NonNull EditText editTextUnternehmensname, @NonNull EditText editTextVollerSpesensatz,
      @NonNull EditText editTextWaehrung, @NonNull LinearLayout headerReisekosten,
      @NonNull ImageView infoReisekosten,
      @NonNull LinearLayout layoutReisekostenSettingsContainer) {
    this.rootView = rootView;
    this.contentReisekosten = contentReisekosten;
    this.editTextHalberSpesensatz = editTextHalberSpesensatz;
    this.editTextHeimatort = editTextHeimatort;
    this.editTextUebernachtungsort = editTextUebernachtungsort;
    this.editTextUnternehmensname = editTextUnternehmensname;
    this.editTextVollerSpesensatz = editTextVollerSpesensatz;
    this.editTextWaehrung = editTextWaehrung;
    this.headerReisekosten = headerReisekosten;
    this.infoReisekosten = infoReisekosten;
    this.layoutReisekostenSettingsContainer = layoutReisekostenSettingsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReisekostenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without LayoutParams, so its layout_ width and
    // height attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReisekostenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching LayoutParams. attachToRoot is
    // false because addView below attaches the root, and that call throws if attachToParent is
    // true with a null parent.
    View root = inflater.inflate(R.layout.layout_reisekosten_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReisekostenSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below.
    int id;
    // The order of the lookups decides which id the error reports. For example, with
    // editTextHeimatort and editTextWaehrung both absent, the loop breaks at editTextHeimatort and
    // the message names only that one.
    missingId: {
      id = R.id.contentReisekosten;
      // The search covers descendants of rootView only, so the root's own id is never matched
      // here. That is why the container comes from the cast further down.
      LinearLayout contentReisekosten = ViewBindings.findChildViewById(rootView, id);
      if (contentReisekosten == null) {
        break missingId;
      }

      id = R.id.editTextHalberSpesensatz;
      // bind only fetches the EditTexts. It reads and writes none of their text, so any input
      // values are the caller's to read.
      EditText editTextHalberSpesensatz = ViewBindings.findChildViewById(rootView, id);
      if (editTextHalberSpesensatz == null) {
        break missingId;
      }

      id = R.id.editTextHeimatort;
      EditText editTextHeimatort = ViewBindings.findChildViewById(rootView, id);
      if (editTextHeimatort == null) {
        break missingId;
      }

      id = R.id.editTextUebernachtungsort;
      EditText editTextUebernachtungsort = ViewBindings.findChildViewById(rootView, id);
      if (editTextUebernachtungsort == null) {
        break missingId;
      }

      id = R.id.editTextUnternehmensname;
      EditText editTextUnternehmensname = ViewBindings.findChildViewById(rootView, id);
      if (editTextUnternehmensname == null) {
        break missingId;
      }

      id = R.id.editTextVollerSpesensatz;
      EditText editTextVollerSpesensatz = ViewBindings.findChildViewById(rootView, id);
      if (editTextVollerSpesensatz == null) {
        break missingId;
      }

      id = R.id.editTextWaehrung;
      EditText editTextWaehrung = ViewBindings.findChildViewById(rootView, id);
      if (editTextWaehrung == null) {
        break missingId;
      }

      id = R.id.headerReisekosten;
      LinearLayout headerReisekosten = ViewBindings.findChildViewById(rootView, id);
      if (headerReisekosten == null) {
        break missingId;
      }

      id = R.id.infoReisekosten;
      ImageView infoReisekosten = ViewBindings.findChildViewById(rootView, id);
      if (infoReisekosten == null) {
        break missingId;
      }

      // Throws ClassCastException for a root that is not a LinearLayout. This is reached only
      // after all nine lookups have succeeded.
      LinearLayout layoutReisekostenSettingsContainer = (LinearLayout) rootView;

      return new LayoutReisekostenSettingsBinding((LinearLayout) rootView, contentReisekosten,
          editTextHalberSpesensatz, editTextHeimatort, editTextUebernachtungsort,
          editTextUnternehmensname, editTextVollerSpesensatz, editTextWaehrung, headerReisekosten,
          infoReisekosten, layoutReisekostenSettingsContainer);
    }
    // Turns the numeric id into its "package:id/name" form for the message. A missing view is
    // therefore reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
