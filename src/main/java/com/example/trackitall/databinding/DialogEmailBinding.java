/*
 * Binds the dialog_email layout, whose root is a CardView, to fourteen typed child fields: four
 * buttons, three text inputs, a WebView, an ImageView, two labels and three containers. inflate
 * builds the tree and defers to bind. bind looks up each child once in a fixed order and either
 * constructs the holder or throws, naming the first view it could not find. The resulting object
 * only stores references and keeps no other state.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class DialogEmailBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout attachmentLayout;

  @NonNull
  public final TextView attachmentTextView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOpenPdf;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final Button buttonSign;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final LinearLayout emailFieldsContainer;

  @NonNull
  public final LinearLayout emailToggleHeader;

  @NonNull
  public final ImageView emailToggleIcon;

  @NonNull
  public final TextView emailToggleTitle;

  @NonNull
  public final EditText messageEditText;

  /**
   * Bound like any other child: bind only finds it and neither configures it nor loads content
   * into it.
   */
  @NonNull
  public final WebView pdfWebView;

  @NonNull
  public final EditText subjectEditText;

  /**
   * Private: instances come only from bind, which has already rejected null for each of the
   * fifteen arguments.
   */
  private DialogEmailBinding(@NonNull CardView rootView, @NonNull LinearLayout attachmentLayout,
      @NonNull TextView attachmentTextView, @NonNull Button buttonCancel,
      @NonNull Button buttonOpenPdf, @NonNull Button buttonSend, @NonNull Button buttonSign,
      @NonNull EditText emailEditText, @NonNull LinearLayout emailFieldsContainer,
      @NonNull LinearLayout emailToggleHeader, @NonNull ImageView emailToggleIcon,
      @NonNull TextView emailToggleTitle, @NonNull EditText messageEditText,
      @NonNull WebView pdfWebView, @NonNull EditText subjectEditText) {
    this.rootView = rootView;
    this.attachmentLayout = attachmentLayout;
    this.attachmentTextView = attachmentTextView;
    this.buttonCancel = buttonCancel;
    this.buttonOpenPdf = buttonOpenPdf;
    this.buttonSend = buttonSend;
    this.buttonSign = buttonSign;
    this.emailEditText = emailEditText;
    this.emailFieldsContainer = emailFieldsContainer;
    this.emailToggleHeader = emailToggleHeader;
    this.emailToggleIcon = emailToggleIcon;
    this.emailToggleTitle = emailToggleTitle;
    this.messageEditText = messageEditText;
    this.pdfWebView = pdfWebView;
    this.subjectEditText = subjectEditText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so layout_ attributes on
    // the root tag have nothing to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater; the root is added below by hand, so the bind
    // call that follows runs the same way in both cases.
    View root = inflater.inflate(R.layout.dialog_email, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump straight to the shared throw below, with id
    // still holding that lookup's resource id.
    missingId: {
      id = R.id.attachmentLayout;
      // findChildViewById searches below rootView, so the root CardView itself can never satisfy
      // one of these ids.
      LinearLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = R.id.attachmentTextView;
      TextView attachmentTextView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentTextView == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOpenPdf;
      Button buttonOpenPdf = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenPdf == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.buttonSign;
      Button buttonSign = ViewBindings.findChildViewById(rootView, id);
      if (buttonSign == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailFieldsContainer;
      LinearLayout emailFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailFieldsContainer == null) {
        break missingId;
      }

      id = R.id.emailToggleHeader;
      LinearLayout emailToggleHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailToggleHeader == null) {
        break missingId;
      }

      id = R.id.emailToggleIcon;
      ImageView emailToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (emailToggleIcon == null) {
        break missingId;
      }

      id = R.id.emailToggleTitle;
      TextView emailToggleTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailToggleTitle == null) {
        break missingId;
      }

      id = R.id.messageEditText;
      EditText messageEditText = ViewBindings.findChildViewById(rootView, id);
      if (messageEditText == null) {
        break missingId;
      }

      id = R.id.pdfWebView;
      WebView pdfWebView = ViewBindings.findChildViewById(rootView, id);
      if (pdfWebView == null) {
        break missingId;
      }

      id = R.id.subjectEditText;
      EditText subjectEditText = ViewBindings.findChildViewById(rootView, id);
      if (subjectEditText == null) {
        break missingId;
      }

      // ClassCastException follows here if the view handed to bind is not a CardView.
      return new DialogEmailBinding((CardView) rootView, attachmentLayout, attachmentTextView,
          buttonCancel, buttonOpenPdf, buttonSend, buttonSign, emailEditText, emailFieldsContainer,
          emailToggleHeader, emailToggleIcon, emailToggleTitle, messageEditText, pdfWebView,
          subjectEditText);
    }
    // Example: with every view present except buttonSign, the block breaks at that check and the
    // message ends with the resource name for R.id.buttonSign, of the form package:id/buttonSign.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
