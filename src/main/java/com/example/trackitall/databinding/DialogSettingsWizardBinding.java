/*
 * Binds the dialog_settings_wizard layout, rooted in a ScrollView, to a holder with fields for
 * back, next and close controls, a title and a FrameLayout content area. inflate builds the tree,
 * and bind resolves the five children in order, constructing the holder or throwing for the first
 * absent one. The holder puts nothing into the FrameLayout and keeps no wizard state.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogSettingsWizardBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonBack;

  /**
   * Typed TextView rather than Button, so any TextView under this id is accepted, a Button
   * included since Button extends TextView.
   */
  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final TextView textViewWizardTitle;

  @NonNull
  public final FrameLayout wizardContent;

  private DialogSettingsWizardBinding(@NonNull ScrollView rootView, @NonNull Button buttonBack,
      @NonNull TextView buttonClose, @NonNull Button buttonNext,
      @NonNull TextView textViewWizardTitle, @NonNull FrameLayout wizardContent) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonClose = buttonClose;
    this.buttonNext = buttonNext;
    this.textViewWizardTitle = textViewWizardTitle;
    this.wizardContent = wizardContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; attaching, when requested, needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_settings_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsWizardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Resource ids here are snake_case while fields are camelCase; the exception message uses
      // the resource name, so it reports button_back, not buttonBack.
      id = R.id.button_back;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_close;
      // Assigning to TextView means a view of an unrelated type under this id fails with
      // ClassCastException rather than the missing-view exception.
      TextView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_next;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.textViewWizardTitle;
      TextView textViewWizardTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewWizardTitle == null) {
        break missingId;
      }

      id = R.id.wizard_content;
      FrameLayout wizardContent = ViewBindings.findChildViewById(rootView, id);
      if (wizardContent == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ScrollView.
      return new DialogSettingsWizardBinding((ScrollView) rootView, buttonBack, buttonClose,
          buttonNext, textViewWizardTitle, wizardContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
