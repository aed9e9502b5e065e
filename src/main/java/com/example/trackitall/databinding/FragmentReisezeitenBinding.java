/*
 * Binds the fragment_reisezeiten layout: a LinearLayout root with an add-travel-time button,
 * header and description texts, three month buttons with their container, a previous-reports
 * container and label, a RecyclerView and a submit button. Callers inflate through either inflate
 * method, both of which hand the new view to bind, or call bind directly on a view they already
 * hold. bind checks eleven required ids in a fixed order and builds the object only when all of
 * them are present, so every public field stays non-null. Otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class FragmentReisezeitenBinding implements ViewBinding {
  /**
   * Private root; getRoot returns it with the LinearLayout type rather than as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAddTravelTime;

  @NonNull
  public final TextView descriptionTravelTimes;

  @NonNull
  public final TextView headerTravelTimes;

  @NonNull
  public final Button monthButton1;

  @NonNull
  public final Button monthButton2;

  @NonNull
  public final Button monthButton3;

  @NonNull
  public final LinearLayout monthButtonsContainer;

  @NonNull
  public final LinearLayout previousReportsContainer;

  @NonNull
  public final RecyclerView recyclerViewTravelTimes;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView textPreviousReports;

  private FragmentReisezeitenBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonAddTravelTime, @NonNull TextView descriptionTravelTimes,
      @NonNull TextView headerTravelTimes, @NonNull Button monthButton1,
      @NonNull Button monthButton2, @NonNull Button monthButton3,
      @NonNull LinearLayout monthButtonsContainer, @NonNull LinearLayout previousReportsContainer,
      @NonNull RecyclerView recyclerViewTravelTimes, @NonNull Button submitButton,
      @NonNull TextView textPreviousReports) {
    this.rootView = rootView;
    this.buttonAddTravelTime = buttonAddTravelTime;
    this.descriptionTravelTimes = descriptionTravelTimes;
    this.headerTravelTimes = headerTravelTimes;
    this.monthButton1 = monthButton1;
    this.monthButton2 = monthButton2;
    this.monthButton3 = monthButton3;
    this.monthButtonsContainer = monthButtonsContainer;
    this.previousReportsContainer = previousReportsContainer;
    this.recyclerViewTravelTimes = recyclerViewTravelTimes;
    this.submitButton = submitButton;
    this.textPreviousReports = textPreviousReports;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReisezeitenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attach; the caller is then responsible for
    // adding the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReisezeitenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the return value the layout root rather than the parent, while
    // parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_reisezeiten, parent, false);
    // An attachToParent value of true with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReisezeitenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A break from this labeled block skips the return and falls through to the error path with id
    // still set to the id that failed, so each id assignment must stay before its lookup.
    missingId: {
      id = R.id.buttonAddTravelTime;
      Button buttonAddTravelTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddTravelTime == null) {
        break missingId;
      }

      id = R.id.descriptionTravelTimes;
      TextView descriptionTravelTimes = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTravelTimes == null) {
        break missingId;
      }

      id = R.id.headerTravelTimes;
      TextView headerTravelTimes = ViewBindings.findChildViewById(rootView, id);
      if (headerTravelTimes == null) {
        break missingId;
      }

      // Ids such as monthButton1 that also appear in fragment_reisekosten are looked up only below
      // this rootView, so a view with the same id in another hierarchy is never picked up.
      id = R.id.monthButton1;
      Button monthButton1 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton1 == null) {
        break missingId;
      }

      id = R.id.monthButton2;
      Button monthButton2 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton2 == null) {
        break missingId;
      }

      id = R.id.monthButton3;
      Button monthButton3 = ViewBindings.findChildViewById(rootView, id);
      if (monthButton3 == null) {
        break missingId;
      }

      id = R.id.monthButtonsContainer;
      LinearLayout monthButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (monthButtonsContainer == null) {
        break missingId;
      }

      id = R.id.previousReportsContainer;
      LinearLayout previousReportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (previousReportsContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewTravelTimes;
      RecyclerView recyclerViewTravelTimes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTravelTimes == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.textPreviousReports;
      TextView textPreviousReports = ViewBindings.findChildViewById(rootView, id);
      if (textPreviousReports == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all eleven lookups; a root of another type
      // fails here with ClassCastException.
      return new FragmentReisezeitenBinding((LinearLayout) rootView, buttonAddTravelTime,
          descriptionTravelTimes, headerTravelTimes, monthButton1, monthButton2, monthButton3,
          monthButtonsContainer, previousReportsContainer, recyclerViewTravelTimes, submitButton,
          textPreviousReports);
    }
    // Example: a layout without submitButton passes the first nine lookups and breaks with id =
    // R.id.submitButton, so the message ends in id/submitButton and textPreviousReports is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
