/*
 * Binds the activity_root layout, whose root is a ConstraintLayout exposed both through getRoot
 * and as the activityRoot field; no child views are looked up.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cybozu.mobile.rw.R;

public final class ActivityRootBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activityRoot;

  private ActivityRootBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityRoot) {
    this.rootView = rootView;
    this.activityRoot = activityRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the parent only supplies layout params; when attachToParent is
    // true the view is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRootBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the bound view, so a root that is not a ConstraintLayout throws
    // ClassCastException here.
    ConstraintLayout activityRoot = (ConstraintLayout) rootView;

    return new ActivityRootBinding((ConstraintLayout) rootView, activityRoot);
  }
}
