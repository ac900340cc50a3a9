/*
 * Binds the fragment_browser layout: bind looks up a progress indicator, a toolbar and a container
 * for a web view under a ConstraintLayout root and stores them in final fields. The inflate
 * overloads inflate the layout and pass its root to bind. A missing child ends binding with a
 * NullPointerException instead of a partly filled binding.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybozu.mobile.rw.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearProgressIndicator browserProgressbar;

  @NonNull
  public final Toolbar browserToolbar;

  @NonNull
  public final FrameLayout browserWebviewContainer;

  private FragmentBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearProgressIndicator browserProgressbar,
      @NonNull Toolbar browserToolbar, @NonNull FrameLayout browserWebviewContainer) {
    this.rootView = rootView;
    this.browserProgressbar = browserProgressbar;
    this.browserToolbar = browserToolbar;
    this.browserWebviewContainer = browserWebviewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens by addView after inflation, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before every lookup, so leaving the block early carries the ID of the child that
    // was not found; lookups run in this fixed order.
    missingId: {
      id = R.id.browser_progressbar;
      LinearProgressIndicator browserProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (browserProgressbar == null) {
        break missingId;
      }

      id = R.id.browser_toolbar;
      Toolbar browserToolbar = ViewBindings.findChildViewById(rootView, id);
      if (browserToolbar == null) {
        break missingId;
      }

      id = R.id.browser_webview_container;
      FrameLayout browserWebviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (browserWebviewContainer == null) {
        break missingId;
      }

      return new FragmentBrowserBinding((ConstraintLayout) rootView, browserProgressbar,
          browserToolbar, browserWebviewContainer);
    }
    // Example: with no browser_toolbar child, id is R.id.browser_toolbar here and the message ends
    // with its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
