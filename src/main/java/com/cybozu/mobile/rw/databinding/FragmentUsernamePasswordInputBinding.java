/*
 * Binds the username and password input layout so callers reach its nine named child views through
 * final fields instead of calling findViewById themselves. The inflate overloads build the tree
 * from R.layout.fragment_username_password_input and pass it to bind. bind searches for each child
 * in a fixed order and builds the binding only when every search succeeds. If one fails, it throws
 * a NullPointerException naming that view's resource, and nothing is kept.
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
import com.cybozu.mobile.rw.view.HtmlTextView;

/**
 * The two EditText fields are the live input widgets, so text read from them reflects whatever the
 * user has typed at that moment.
 */
public final class FragmentUsernamePasswordInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HtmlTextView usernamePasswordInputAgreementHtml;

  @NonNull
  public final TextView usernamePasswordInputDomain;

  @NonNull
  public final TextView usernamePasswordInputEnterYourLoginNameAndPassword;

  @NonNull
  public final ImageView usernamePasswordInputHeader;

  @NonNull
  public final Button usernamePasswordInputLogin;

  @NonNull
  public final EditText usernamePasswordInputPasswordInput;

  @NonNull
  public final TextView usernamePasswordInputPasswordLabel;

  @NonNull
  public final EditText usernamePasswordInputUsernameInput;

  @NonNull
  public final TextView usernamePasswordInputUsernameLabel;

  /**
   * Takes the root and views in the order bind found them; no argument is checked here.
   */
  private FragmentUsernamePasswordInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull HtmlTextView usernamePasswordInputAgreementHtml,
      @NonNull TextView usernamePasswordInputDomain,
      @NonNull TextView usernamePasswordInputEnterYourLoginNameAndPassword,
      @NonNull ImageView usernamePasswordInputHeader, @NonNull Button usernamePasswordInputLogin,
      @NonNull EditText usernamePasswordInputPasswordInput,
      @NonNull TextView usernamePasswordInputPasswordLabel,
      @NonNull EditText usernamePasswordInputUsernameInput,
      @NonNull TextView usernamePasswordInputUsernameLabel) {
    this.rootView = rootView;
    this.usernamePasswordInputAgreementHtml = usernamePasswordInputAgreementHtml;
    this.usernamePasswordInputDomain = usernamePasswordInputDomain;
    this.usernamePasswordInputEnterYourLoginNameAndPassword = usernamePasswordInputEnterYourLoginNameAndPassword;
    this.usernamePasswordInputHeader = usernamePasswordInputHeader;
    this.usernamePasswordInputLogin = usernamePasswordInputLogin;
    this.usernamePasswordInputPasswordInput = usernamePasswordInputPasswordInput;
    this.usernamePasswordInputPasswordLabel = usernamePasswordInputPasswordLabel;
    this.usernamePasswordInputUsernameInput = usernamePasswordInputUsernameInput;
    this.usernamePasswordInputUsernameLabel = usernamePasswordInputUsernameLabel;
  }

  /**
   * Returns the same root that bind cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the root is returned
   * detached and its root-level layout attributes have no parent to be applied against.
   */
  @NonNull
  public static FragmentUsernamePasswordInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater and calling addView afterwards lets parent size the root without
   * attaching it unless asked; with attachToParent true and parent null, addView throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentUsernamePasswordInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_username_password_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree, but rootView must be a ConstraintLayout because the return
   * casts it.
   */
  @NonNull
  public static FragmentUsernamePasswordInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed check breaks here to the code after the block; the return inside is the only
    // way out on success.
    missingId: {
      id = R.id.username_password_input_agreement_html;
      // Assigning the generic result to HtmlTextView adds a cast, so a view with this id of
      // another type throws ClassCastException instead of the missing-view error.
      HtmlTextView usernamePasswordInputAgreementHtml = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputAgreementHtml == null) {
        break missingId;
      }

      id = R.id.username_password_input_domain;
      // If the agreement view exists but this one does not, id stays
      // R.id.username_password_input_domain and the error names
      // package:id/username_password_input_domain; later views are not checked.
      TextView usernamePasswordInputDomain = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputDomain == null) {
        break missingId;
      }

      id = R.id.username_password_input_enter_your_login_name_and_password;
      TextView usernamePasswordInputEnterYourLoginNameAndPassword = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputEnterYourLoginNameAndPassword == null) {
        break missingId;
      }

      id = R.id.username_password_input_header;
      ImageView usernamePasswordInputHeader = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputHeader == null) {
        break missingId;
      }

      id = R.id.username_password_input_login;
      Button usernamePasswordInputLogin = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputLogin == null) {
        break missingId;
      }

      id = R.id.username_password_input_password_input;
      EditText usernamePasswordInputPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputPasswordInput == null) {
        break missingId;
      }

      id = R.id.username_password_input_password_label;
      TextView usernamePasswordInputPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputPasswordLabel == null) {
        break missingId;
      }

      id = R.id.username_password_input_username_input;
      EditText usernamePasswordInputUsernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputUsernameInput == null) {
        break missingId;
      }

      id = R.id.username_password_input_username_label;
      TextView usernamePasswordInputUsernameLabel = ViewBindings.findChildViewById(rootView, id);
      if (usernamePasswordInputUsernameLabel == null) {
        break missingId;
      }

      // All nine lookups succeeded, so each argument is non-null.
      return new FragmentUsernamePasswordInputBinding((ConstraintLayout) rootView,
          usernamePasswordInputAgreementHtml, usernamePasswordInputDomain,
          usernamePasswordInputEnterYourLoginNameAndPassword, usernamePasswordInputHeader,
          usernamePasswordInputLogin, usernamePasswordInputPasswordInput,
          usernamePasswordInputPasswordLabel, usernamePasswordInputUsernameInput,
          usernamePasswordInputUsernameLabel);
    }
    // Converts the int id saved before the break into its package:type/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
