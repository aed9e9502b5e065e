/*
 * Holds typed references to the twenty-one child views of the item_reisezeit layout, whose root is
 * a CardView. Callers get an instance from inflate, which builds the layout and hands its root to
 * bind, or from bind on a view that is already inflated. bind looks up each view by ID in a fixed
 * order and throws on the first one it cannot find. Only bind calls the private constructor, so a
 * returned binding never holds a null reference. The fields are final, so a binding stays tied to
 * the view tree it was built from.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class ItemReisezeitBinding implements ViewBinding {
  /**
   * The view getRoot returns; it is the same object bind received, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView Reiseam;

  @NonNull
  public final TextView Reisebeendetum;

  @NonNull
  public final TextView Reisebegonnenum;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final ImageButton buttonEdit;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView in1;

  @NonNull
  public final TextView in2;

  @NonNull
  public final LinearLayout linearMain;

  @NonNull
  public final TextView textViewAnfangsKilometer;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDuration;

  @NonNull
  public final TextView textViewEndKilometer;

  @NonNull
  public final TextView textViewEndOrt;

  @NonNull
  public final TextView textViewEndTime;

  @NonNull
  public final TextView textViewGefahreneKilometer;

  @NonNull
  public final TextView textViewId;

  @NonNull
  public final TextView textViewReisezweck;

  @NonNull
  public final TextView textViewStartOrt;

  @NonNull
  public final TextView textViewStartTime;

  @NonNull
  public final TextView textViewVolleZeit;

  /**
   * Private, so instances come only from bind, which has already found every argument; the
   * constructor itself stores the references without any checks.
   */
  private ItemReisezeitBinding(@NonNull CardView rootView, @NonNull TextView Reiseam,
      @NonNull TextView Reisebeendetum, @NonNull TextView Reisebegonnenum,
      @NonNull ImageButton buttonDelete, @NonNull ImageButton buttonEdit,
      @NonNull ImageView imageView2, @NonNull TextView in1, @NonNull TextView in2,
      @NonNull LinearLayout linearMain, @NonNull TextView textViewAnfangsKilometer,
      @NonNull TextView textViewDate, @NonNull TextView textViewDuration,
      @NonNull TextView textViewEndKilometer, @NonNull TextView textViewEndOrt,
      @NonNull TextView textViewEndTime, @NonNull TextView textViewGefahreneKilometer,
      @NonNull TextView textViewId, @NonNull TextView textViewReisezweck,
      @NonNull TextView textViewStartOrt, @NonNull TextView textViewStartTime,
      @NonNull TextView textViewVolleZeit) {
    this.rootView = rootView;
    this.Reiseam = Reiseam;
    this.Reisebeendetum = Reisebeendetum;
    this.Reisebegonnenum = Reisebegonnenum;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.imageView2 = imageView2;
    this.in1 = in1;
    this.in2 = in2;
    this.linearMain = linearMain;
    this.textViewAnfangsKilometer = textViewAnfangsKilometer;
    this.textViewDate = textViewDate;
    this.textViewDuration = textViewDuration;
    this.textViewEndKilometer = textViewEndKilometer;
    this.textViewEndOrt = textViewEndOrt;
    this.textViewEndTime = textViewEndTime;
    this.textViewGefahreneKilometer = textViewGefahreneKilometer;
    this.textViewId = textViewId;
    this.textViewReisezweck = textViewReisezweck;
    this.textViewStartOrt = textViewStartOrt;
    this.textViewStartTime = textViewStartTime;
    this.textViewVolleZeit = textViewVolleZeit;
  }

  /**
   * Returns the stored root without a lookup. When the binding was inflated without attaching,
   * this is the view the caller must add to a hierarchy.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no layout parameters from a container, and the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ItemReisezeitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only supplies layout parameters for the inflated root; attaching is
   * done separately by addView. A true attachToParent therefore needs a non-null parent.
   */
  @NonNull
  public static ItemReisezeitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root. With true, LayoutInflater returns
    // the parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.item_reisezeit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a CardView that contains a view for every ID below. Lookups run in
   * declaration order, and the first miss ends binding.
   */
  @NonNull
  public static ItemReisezeitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the single throw below, with id still
    // holding the ID that failed.
    missingId: {
      id = R.id.Reiseam;
      // findChildViewById searches only below the root, not the root itself, and returns null when
      // nothing matches. A root that is not a ViewGroup makes it return null, so Reiseam is then
      // reported. The result is cast to TextView without a check, so a view with this ID but
      // another class throws ClassCastException here.
      TextView Reiseam = ViewBindings.findChildViewById(rootView, id);
      if (Reiseam == null) {
        break missingId;
      }

      // id is reassigned before each lookup so that a break leaves it naming exactly the absent
      // view. For example, if Reiseam is found but this lookup returns null, the message names
      // Reisebeendetum.
      id = R.id.Reisebeendetum;
      TextView Reisebeendetum = ViewBindings.findChildViewById(rootView, id);
      if (Reisebeendetum == null) {
        break missingId;
      }

      id = R.id.Reisebegonnenum;
      TextView Reisebegonnenum = ViewBindings.findChildViewById(rootView, id);
      if (Reisebegonnenum == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      ImageButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.in1;
      TextView in1 = ViewBindings.findChildViewById(rootView, id);
      if (in1 == null) {
        break missingId;
      }

      id = R.id.in2;
      TextView in2 = ViewBindings.findChildViewById(rootView, id);
      if (in2 == null) {
        break missingId;
      }

      id = R.id.linearMain;
      LinearLayout linearMain = ViewBindings.findChildViewById(rootView, id);
      if (linearMain == null) {
        break missingId;
      }

      id = R.id.textViewAnfangsKilometer;
      TextView textViewAnfangsKilometer = ViewBindings.findChildViewById(rootView, id);
      if (textViewAnfangsKilometer == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDuration;
      TextView textViewDuration = ViewBindings.findChildViewById(rootView, id);
      if (textViewDuration == null) {
        break missingId;
      }

      id = R.id.textViewEndKilometer;
      TextView textViewEndKilometer = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndKilometer == null) {
        break missingId;
      }

      id = R.id.textViewEndOrt;
      TextView textViewEndOrt = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndOrt == null) {
        break missingId;
      }

      id = R.id.textViewEndTime;
      TextView textViewEndTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndTime == null) {
        break missingId;
      }

      id = R.id.textViewGefahreneKilometer;
      TextView textViewGefahreneKilometer = ViewBindings.findChildViewById(rootView, id);
      if (textViewGefahreneKilometer == null) {
        break missingId;
      }

      id = R.id.textViewId;
      TextView textViewId = ViewBindings.findChildViewById(rootView, id);
      if (textViewId == null) {
        break missingId;
      }

      id = R.id.textViewReisezweck;
      TextView textViewReisezweck = ViewBindings.findChildViewById(rootView, id);
      if (textViewReisezweck == null) {
        break missingId;
      }

      id = R.id.textViewStartOrt;
      TextView textViewStartOrt = ViewBindings.findChildViewById(rootView, id);
      if (textViewStartOrt == null) {
        break missingId;
      }

      id = R.id.textViewStartTime;
      TextView textViewStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewStartTime == null) {
        break missingId;
      }

      id = R.id.textViewVolleZeit;
      TextView textViewVolleZeit = ViewBindings.findChildViewById(rootView, id);
      if (textViewVolleZeit == null) {
        break missingId;
      }

      // The cast runs only after all twenty-one lookups succeed. A root of another class that
      // still holds every ID fails here with ClassCastException, not with the missing-ID message.
      return new ItemReisezeitBinding((CardView) rootView, Reiseam, Reisebeendetum, Reisebegonnenum,
          buttonDelete, buttonEdit, imageView2, in1, in2, linearMain, textViewAnfangsKilometer,
          textViewDate, textViewDuration, textViewEndKilometer, textViewEndOrt, textViewEndTime,
          textViewGefahreneKilometer, textViewId, textViewReisezweck, textViewStartOrt,
          textViewStartTime, textViewVolleZeit);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, for example com.example.trackitall:id/in1 when in1 is the first
    // absent view. An id with no resource name would make this call throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding fails by throwing, never by returning null, which keeps the @NonNull promise of
    // bind and of both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
