/*
 * Wraps the view tree of the subdomain input layout in an object whose final fields point straight
 * at its eleven named child views, so callers skip repeated id lookups. Either inflate overload
 * builds the tree and hands it to bind, which finds each child by id in a fixed order. It either
 * returns a complete binding or throws naming the first child it could not find. The binding holds
 * no state beyond these references, all set once in the private constructor.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybozu.mobile.rw.R;
import com.cybozu.mobile.rw.view.HtmlTextView;

/**
 * Instances come only from bind, so every public field is non-null once an instance exists.
 */
public final class FragmentSubdomainInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView subdomainInputDomainLabel;

  @NonNull
  public final ImageView subdomainInputHeader;

  @NonNull
  public final HtmlTextView subdomainInputLicense;

  @NonNull
  public final View subdomainInputLine;

  @NonNull
  public final Button subdomainInputNext;

  @NonNull
  public final TextView subdomainInputSchemaLabel;

  @NonNull
  public final TextView subdomainInputSecureAccessDescriptionBody;

  @NonNull
  public final TextView subdomainInputSecureAccessDescriptionTitle;

  @NonNull
  public final EditText subdomainInputSubdomain;

  @NonNull
  public final TextView subdomainInputTitle;

  @NonNull
  public final Switch subdomainInputType;

  /**
   * Stores the root and the views found by bind; it does no checks of its own, and bind has
   * already proved each argument non-null.
   */
  private FragmentSubdomainInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView subdomainInputDomainLabel, @NonNull ImageView subdomainInputHeader,
      @NonNull HtmlTextView subdomainInputLicense, @NonNull View subdomainInputLine,
      @NonNull Button subdomainInputNext, @NonNull TextView subdomainInputSchemaLabel,
      @NonNull TextView subdomainInputSecureAccessDescriptionBody,
      @NonNull TextView subdomainInputSecureAccessDescriptionTitle,
      @NonNull EditText subdomainInputSubdomain, @NonNull TextView subdomainInputTitle,
      @NonNull Switch subdomainInputType) {
    this.rootView = rootView;
    this.subdomainInputDomainLabel = subdomainInputDomainLabel;
    this.subdomainInputHeader = subdomainInputHeader;
    this.subdomainInputLicense = subdomainInputLicense;
    this.subdomainInputLine = subdomainInputLine;
    this.subdomainInputNext = subdomainInputNext;
    this.subdomainInputSchemaLabel = subdomainInputSchemaLabel;
    this.subdomainInputSecureAccessDescriptionBody = subdomainInputSecureAccessDescriptionBody;
    this.subdomainInputSecureAccessDescriptionTitle = subdomainInputSecureAccessDescriptionTitle;
    this.subdomainInputSubdomain = subdomainInputSubdomain;
    this.subdomainInputTitle = subdomainInputTitle;
    this.subdomainInputType = subdomainInputType;
  }

  /**
   * Returns the ConstraintLayout that bind received, the top of the tree the fields point into.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; the caller must add it somewhere.
   */
  @NonNull
  public static FragmentSubdomainInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so the parent only supplies layout params, and
   * attaching is done here with addView instead. When attachToParent is true, parent must be
   * non-null or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentSubdomainInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_subdomain_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child under rootView, which must be a ConstraintLayout or the cast in the return
   * throws ClassCastException.
   */
  @NonNull
  public static FragmentSubdomainInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error code
    // below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.subdomain_input_domain_label;
      TextView subdomainInputDomainLabel = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputDomainLabel == null) {
        break missingId;
      }

      id = R.id.subdomain_input_header;
      // If the domain label was found but no header exists, the break leaves id at
      // R.id.subdomain_input_header and the thrown message ends with its resource name in the form
      // package:id/subdomain_input_header.
      ImageView subdomainInputHeader = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputHeader == null) {
        break missingId;
      }

      id = R.id.subdomain_input_license;
      // The found view must really be an HtmlTextView; the generic return is cast on assignment,
      // so a plain TextView with this id would throw ClassCastException.
      HtmlTextView subdomainInputLicense = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputLicense == null) {
        break missingId;
      }

      id = R.id.subdomain_input_line;
      View subdomainInputLine = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputLine == null) {
        break missingId;
      }

      id = R.id.subdomain_input_next;
      Button subdomainInputNext = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputNext == null) {
        break missingId;
      }

      id = R.id.subdomain_input_schema_label;
      TextView subdomainInputSchemaLabel = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputSchemaLabel == null) {
        break missingId;
      }

      id = R.id.subdomain_input_secure_access_description_body;
      TextView subdomainInputSecureAccessDescriptionBody = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputSecureAccessDescriptionBody == null) {
        break missingId;
      }

      id = R.id.subdomain_input_secure_access_description_title;
      TextView subdomainInputSecureAccessDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputSecureAccessDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.subdomain_input_subdomain;
      EditText subdomainInputSubdomain = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputSubdomain == null) {
        break missingId;
      }

      id = R.id.subdomain_input_title;
      TextView subdomainInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputTitle == null) {
        break missingId;
      }

      id = R.id.subdomain_input_type;
      Switch subdomainInputType = ViewBindings.findChildViewById(rootView, id);
      if (subdomainInputType == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root itself is cast rather than
      // searched.
      return new FragmentSubdomainInputBinding((ConstraintLayout) rootView, subdomainInputDomainLabel,
          subdomainInputHeader, subdomainInputLicense, subdomainInputLine, subdomainInputNext,
          subdomainInputSchemaLabel, subdomainInputSecureAccessDescriptionBody,
          subdomainInputSecureAccessDescriptionTitle, subdomainInputSubdomain, subdomainInputTitle,
          subdomainInputType);
    }
    // Turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
