/*
 * Binds the fragment_import_certificate layout: bind resolves a header image, hint, domain and
 * instruction texts, a password label, a password EditText and a next button under a
 * ConstraintLayout root. The inflate overloads inflate the layout and pass its root to bind. bind
 * either fills all seven final fields or throws a NullPointerException naming the first child not
 * found.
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

public final class FragmentImportCertificateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView importCertificateHintMessage;

  @NonNull
  public final TextView importCertificateInputDomain;

  @NonNull
  public final TextView importCertificateInputEnterYourLoginNameAndPassword;

  /**
   * Typed as ImageView, unlike the other header-area texts, so set it with an image rather than a
   * string.
   */
  @NonNull
  public final ImageView importCertificateInputHeader;

  @NonNull
  public final TextView importCertificateInputPasswordLabel;

  @NonNull
  public final Button importCertificateNextButton;

  /**
   * The only editable view in this binding; typed as EditText, so entered text is read from here.
   */
  @NonNull
  public final EditText importCertificatePassword;

  private FragmentImportCertificateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView importCertificateHintMessage,
      @NonNull TextView importCertificateInputDomain,
      @NonNull TextView importCertificateInputEnterYourLoginNameAndPassword,
      @NonNull ImageView importCertificateInputHeader,
      @NonNull TextView importCertificateInputPasswordLabel,
      @NonNull Button importCertificateNextButton, @NonNull EditText importCertificatePassword) {
    this.rootView = rootView;
    this.importCertificateHintMessage = importCertificateHintMessage;
    this.importCertificateInputDomain = importCertificateInputDomain;
    this.importCertificateInputEnterYourLoginNameAndPassword = importCertificateInputEnterYourLoginNameAndPassword;
    this.importCertificateInputHeader = importCertificateInputHeader;
    this.importCertificateInputPasswordLabel = importCertificateInputPasswordLabel;
    this.importCertificateNextButton = importCertificateNextButton;
    this.importCertificatePassword = importCertificatePassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportCertificateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportCertificateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens by addView after inflation, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_import_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportCertificateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and since id is set before each one, leaving the block carries
    // the ID that failed. For example, without import_certificate_password, the six earlier
    // lookups succeed, the seventh returns null, and the message ends with the resource name for
    // import_certificate_password.
    missingId: {
      id = R.id.import_certificate_hint_message;
      TextView importCertificateHintMessage = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateHintMessage == null) {
        break missingId;
      }

      id = R.id.import_certificate_input_domain;
      TextView importCertificateInputDomain = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateInputDomain == null) {
        break missingId;
      }

      id = R.id.import_certificate_input_enter_your_login_name_and_password;
      TextView importCertificateInputEnterYourLoginNameAndPassword = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateInputEnterYourLoginNameAndPassword == null) {
        break missingId;
      }

      id = R.id.import_certificate_input_header;
      ImageView importCertificateInputHeader = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateInputHeader == null) {
        break missingId;
      }

      id = R.id.import_certificate_input_password_label;
      TextView importCertificateInputPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateInputPasswordLabel == null) {
        break missingId;
      }

      id = R.id.import_certificate_next_button;
      Button importCertificateNextButton = ViewBindings.findChildViewById(rootView, id);
      if (importCertificateNextButton == null) {
        break missingId;
      }

      id = R.id.import_certificate_password;
      EditText importCertificatePassword = ViewBindings.findChildViewById(rootView, id);
      if (importCertificatePassword == null) {
        break missingId;
      }

      // All seven children were found; the unchecked cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new FragmentImportCertificateBinding((ConstraintLayout) rootView,
          importCertificateHintMessage, importCertificateInputDomain,
          importCertificateInputEnterYourLoginNameAndPassword, importCertificateInputHeader,
          importCertificateInputPasswordLabel, importCertificateNextButton,
          importCertificatePassword);
    }
    // getResourceName returns the missing ID in package:type/entry form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
