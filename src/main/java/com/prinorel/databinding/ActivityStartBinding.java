/*
 * Holds typed references to the views of the activity_start layout: an error layout, a loading
 * indicator and a retry text view under a RelativeLayout root. Both inflate overloads end in bind.
 * bind finds each child by id in the order layoutError, loading, tvRetry and stops at the first
 * one that is absent.
 */
package com.prinorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.prinorel.official.vnjun88.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivityStartBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final TextView tvRetry;

  public ActivityStartBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout layoutError, @NonNull AVLoadingIndicatorView loading,
      @NonNull TextView tvRetry) {
    this.rootView = rootView;
    this.layoutError = layoutError;
    this.loading = loading;
    this.tvRetry = tvRetry;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation. It is added to parent only when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.loading;
      AVLoadingIndicatorView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.tvRetry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose root is another type fails here with
      // a ClassCastException.
      return new ActivityStartBinding((RelativeLayout) rootView, layoutError, loading, tvRetry);
    }
    // Reached only through a break. getResourceName turns the missing id into its full resource
    // name, so a missing tvRetry is reported by that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
