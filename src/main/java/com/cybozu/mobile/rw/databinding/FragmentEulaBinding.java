/*
 * Binds the fragment_eula layout, giving typed access to its text body and toolbar under a
 * ConstraintLayout root. The inflate overloads inflate the layout and hand the root to bind, which
 * either finds both children or throws a NullPointerException naming the first one absent.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybozu.mobile.rw.R;

public final class FragmentEulaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eulaBody;

  @NonNull
  public final Toolbar eulaToolbar;

  private FragmentEulaBinding(@NonNull ConstraintLayout rootView, @NonNull TextView eulaBody,
      @NonNull Toolbar eulaToolbar) {
    this.rootView = rootView;
    this.eulaBody = eulaBody;
    this.eulaToolbar = eulaToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent adds the view only after inflation and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEulaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // eula_body is checked before eula_toolbar, so when both are missing the error names
    // eula_body.
    missingId: {
      id = R.id.eula_body;
      TextView eulaBody = ViewBindings.findChildViewById(rootView, id);
      if (eulaBody == null) {
        break missingId;
      }

      id = R.id.eula_toolbar;
      Toolbar eulaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (eulaToolbar == null) {
        break missingId;
      }

      // The root is cast without a check; a root of another type throws ClassCastException.
      return new FragmentEulaBinding((ConstraintLayout) rootView, eulaBody, eulaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
