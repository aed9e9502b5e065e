/*
 * Gives typed access to the fragment_zaehler_erfassung views: three buttons, a count label and a
 * RecyclerView under a LinearLayout root. inflate creates the tree and passes it to bind. bind
 * resolves all five children in field order and stops at the first one that is absent. Only a
 * complete set reaches the private constructor, so every field of a returned instance is non-null
 * and never reassigned.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.trackitall.R;

public final class FragmentZaehlerErfassungBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final Button btnManuell;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final TextView textZaehlerCount;

  @NonNull
  public final RecyclerView zaehlerRecyclerView;

  /**
   * Private, so the only way to an instance is through bind, after every argument has been
   * checked.
   */
  private FragmentZaehlerErfassungBinding(@NonNull LinearLayout rootView, @NonNull Button btnExport,
      @NonNull Button btnManuell, @NonNull Button btnScan, @NonNull TextView textZaehlerCount,
      @NonNull RecyclerView zaehlerRecyclerView) {
    this.rootView = rootView;
    this.btnExport = btnExport;
    this.btnManuell = btnManuell;
    this.btnScan = btnScan;
    this.textZaehlerCount = textZaehlerCount;
    this.zaehlerRecyclerView = zaehlerRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZaehlerErfassungBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZaehlerErfassungBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is always passed to the inflater. When the caller asks for attachment,
    // addView below does it, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_zaehler_erfassung, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZaehlerErfassungBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its ID before searching. A null result breaks out of this block and
    // skips the return, so if btnScan is absent, id equals R.id.btnScan when the message is built.
    missingId: {
      id = R.id.btnExport;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnManuell;
      Button btnManuell = ViewBindings.findChildViewById(rootView, id);
      if (btnManuell == null) {
        break missingId;
      }

      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.textZaehlerCount;
      TextView textZaehlerCount = ViewBindings.findChildViewById(rootView, id);
      if (textZaehlerCount == null) {
        break missingId;
      }

      id = R.id.zaehlerRecyclerView;
      RecyclerView zaehlerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (zaehlerRecyclerView == null) {
        break missingId;
      }

      // The root is cast rather than looked up. If the layout's top view is not a LinearLayout,
      // this throws ClassCastException instead of the missing-view error.
      return new FragmentZaehlerErfassungBinding((LinearLayout) rootView, btnExport, btnManuell,
          btnScan, textZaehlerCount, zaehlerRecyclerView);
    }
    // Converts the numeric ID into a readable package:id/name string so the exception names the
    // exact absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
