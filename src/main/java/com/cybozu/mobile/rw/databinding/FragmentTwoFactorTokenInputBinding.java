/*
 * Binds the two-factor token input layout: after inflation, bind locates six child views by id in
 * a set order and keeps them in final fields next to the ConstraintLayout root. A lookup that
 * fails stops bind at once and raises a NullPointerException carrying the resource name of that
 * view, so no partly filled binding is ever built.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybozu.mobile.rw.R;

/**
 * Holds only view references; nothing here reads or writes the token or the domain text.
 */
public final class FragmentTwoFactorTokenInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView twoFactorTokenInputDomain;

  @NonNull
  public final TextView twoFactorTokenInputDomainMessage;

  @NonNull
  public final ImageView twoFactorTokenInputHeader;

  @NonNull
  public final Button twoFactorTokenInputNextButton;

  @NonNull
  public final EditText twoFactorTokenInputTokenInput;

  @NonNull
  public final TextView twoFactorTokenInputTokenLabel;

  /**
   * Only bind calls this, after every argument has been checked non-null.
   */
  private FragmentTwoFactorTokenInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView twoFactorTokenInputDomain,
      @NonNull TextView twoFactorTokenInputDomainMessage,
      @NonNull ImageView twoFactorTokenInputHeader, @NonNull Button twoFactorTokenInputNextButton,
      @NonNull EditText twoFactorTokenInputTokenInput,
      @NonNull TextView twoFactorTokenInputTokenLabel) {
    this.rootView = rootView;
    this.twoFactorTokenInputDomain = twoFactorTokenInputDomain;
    this.twoFactorTokenInputDomainMessage = twoFactorTokenInputDomainMessage;
    this.twoFactorTokenInputHeader = twoFactorTokenInputHeader;
    this.twoFactorTokenInputNextButton = twoFactorTokenInputNextButton;
    this.twoFactorTokenInputTokenInput = twoFactorTokenInputTokenInput;
    this.twoFactorTokenInputTokenLabel = twoFactorTokenInputTokenLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the new root detached with no parent layout params; the caller attaches it.
   */
  @NonNull
  public static FragmentTwoFactorTokenInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is split out: the inflater uses parent only for layout params, and addView runs
   * afterwards when asked, which needs a non-null parent.
   */
  @NonNull
  public static FragmentTwoFactorTokenInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_two_factor_token_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing view in declaration order is the one reported, even if later views are
   * missing too.
   */
  @NonNull
  public static FragmentTwoFactorTokenInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from this block bypasses the return and lands on the throw, with id left at the
    // failed lookup.
    missingId: {
      id = R.id.two_factor_token_input_domain;
      TextView twoFactorTokenInputDomain = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputDomain == null) {
        break missingId;
      }

      id = R.id.two_factor_token_input_domain_message;
      TextView twoFactorTokenInputDomainMessage = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputDomainMessage == null) {
        break missingId;
      }

      id = R.id.two_factor_token_input_header;
      ImageView twoFactorTokenInputHeader = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputHeader == null) {
        break missingId;
      }

      id = R.id.two_factor_token_input_next_button;
      Button twoFactorTokenInputNextButton = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputNextButton == null) {
        break missingId;
      }

      id = R.id.two_factor_token_input_token_input;
      // A view with this id that is not an EditText makes the cast on assignment throw
      // ClassCastException rather than reach the null check.
      EditText twoFactorTokenInputTokenInput = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputTokenInput == null) {
        break missingId;
      }

      id = R.id.two_factor_token_input_token_label;
      TextView twoFactorTokenInputTokenLabel = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorTokenInputTokenLabel == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the cast requires rootView to be a
      // ConstraintLayout.
      return new FragmentTwoFactorTokenInputBinding((ConstraintLayout) rootView,
          twoFactorTokenInputDomain, twoFactorTokenInputDomainMessage, twoFactorTokenInputHeader,
          twoFactorTokenInputNextButton, twoFactorTokenInputTokenInput, twoFactorTokenInputTokenLabel);
    }
    // For example, a missing next button leaves id at R.id.two_factor_token_input_next_button, and
    // the message ends with its name in package:id/two_factor_token_input_next_button form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
