/*
 * Binds the dialog_plausibility_card layout, rooted in a CardView, to a holder exposing its
 * message TextView and two buttons. inflate builds the view tree and passes it to bind. bind finds
 * the three children in a fixed order, then either constructs the holder or throws, naming the
 * first one it did not find. The holder stores only the references and reads no text.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogPlausibilityCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final Button buttonCorrect;

  @NonNull
  public final TextView textPlausibilityMessage;

  /**
   * Called only from bind once all three lookups succeeded, so no field is ever null.
   */
  private DialogPlausibilityCardBinding(@NonNull CardView rootView,
      @NonNull Button buttonContinue, @NonNull Button buttonCorrect,
      @NonNull TextView textPlausibilityMessage) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonCorrect = buttonCorrect;
    this.textPlausibilityMessage = textPlausibilityMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlausibilityCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlausibilityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here; attaching, when requested, happens in the
    // next statement and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_plausibility_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlausibilityCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if buttonCorrect is absent, id already holds R.id.buttonCorrect when the break
    // fires, so the message names buttonCorrect and textPlausibilityMessage is never searched.
    missingId: {
      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonCorrect;
      Button buttonCorrect = ViewBindings.findChildViewById(rootView, id);
      if (buttonCorrect == null) {
        break missingId;
      }

      id = R.id.textPlausibilityMessage;
      TextView textPlausibilityMessage = ViewBindings.findChildViewById(rootView, id);
      if (textPlausibilityMessage == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a CardView.
      return new DialogPlausibilityCardBinding((CardView) rootView, buttonContinue, buttonCorrect,
          textPlausibilityMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
