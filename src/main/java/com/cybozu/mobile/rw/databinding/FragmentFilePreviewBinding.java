/*
 * Binds the fragment_file_preview layout: bind resolves ten child views under a ConstraintLayout
 * root and stores them in final fields. They cover progress, an image area hosted in a
 * ComposeView, error and download-failure messages, save and view buttons, and a constraint Group.
 * The inflate overloads inflate the layout and hand its root to bind. Any missing child aborts
 * with a NullPointerException, so an instance always has every field set.
 */
package com.cybozu.mobile.rw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybozu.mobile.rw.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentFilePreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group applies its visibility to all the views it references, so toggling it
   * shows or hides them together.
   */
  @NonNull
  public final Group filePreviewCannotPreviewGroup;

  @NonNull
  public final ImageView filePreviewErrorIcon;

  @NonNull
  public final TextView filePreviewErrorLabel;

  @NonNull
  public final ImageView filePreviewFileDownloadFailureIcon;

  @NonNull
  public final TextView filePreviewFileDownloadFailureMessage;

  @NonNull
  public final TextView filePreviewFileDownloadFailureTitle;

  /**
   * Its type is ComposeView, so its content is set through Compose rather than as an ImageView
   * drawable.
   */
  @NonNull
  public final ComposeView filePreviewImageView;

  /**
   * Material linear progress bar, resolved like the other children and never null once bind
   * returns.
   */
  @NonNull
  public final LinearProgressIndicator filePreviewProgressIndicator;

  @NonNull
  public final Button filePreviewSaveButton;

  @NonNull
  public final Button filePreviewViewButton;

  private FragmentFilePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group filePreviewCannotPreviewGroup, @NonNull ImageView filePreviewErrorIcon,
      @NonNull TextView filePreviewErrorLabel,
      @NonNull ImageView filePreviewFileDownloadFailureIcon,
      @NonNull TextView filePreviewFileDownloadFailureMessage,
      @NonNull TextView filePreviewFileDownloadFailureTitle,
      @NonNull ComposeView filePreviewImageView,
      @NonNull LinearProgressIndicator filePreviewProgressIndicator,
      @NonNull Button filePreviewSaveButton, @NonNull Button filePreviewViewButton) {
    this.rootView = rootView;
    this.filePreviewCannotPreviewGroup = filePreviewCannotPreviewGroup;
    this.filePreviewErrorIcon = filePreviewErrorIcon;
    this.filePreviewErrorLabel = filePreviewErrorLabel;
    this.filePreviewFileDownloadFailureIcon = filePreviewFileDownloadFailureIcon;
    this.filePreviewFileDownloadFailureMessage = filePreviewFileDownloadFailureMessage;
    this.filePreviewFileDownloadFailureTitle = filePreviewFileDownloadFailureTitle;
    this.filePreviewImageView = filePreviewImageView;
    this.filePreviewProgressIndicator = filePreviewProgressIndicator;
    this.filePreviewSaveButton = filePreviewSaveButton;
    this.filePreviewViewButton = filePreviewViewButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done with addView after inflation, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_file_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilePreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are checked in declaration order, and id is reassigned before each lookup so a
    // break leaves it on the missing child. For example, if only filePreview_save_button is
    // absent, the first eight lookups succeed and the exception names filePreview_save_button.
    missingId: {
      id = R.id.filePreview_cannot_preview_group;
      Group filePreviewCannotPreviewGroup = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewCannotPreviewGroup == null) {
        break missingId;
      }

      id = R.id.filePreview_error_icon;
      ImageView filePreviewErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewErrorIcon == null) {
        break missingId;
      }

      id = R.id.filePreview_error_label;
      TextView filePreviewErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewErrorLabel == null) {
        break missingId;
      }

      id = R.id.filePreview_file_download_failure_icon;
      ImageView filePreviewFileDownloadFailureIcon = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewFileDownloadFailureIcon == null) {
        break missingId;
      }

      id = R.id.filePreview_file_download_failure_message;
      TextView filePreviewFileDownloadFailureMessage = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewFileDownloadFailureMessage == null) {
        break missingId;
      }

      id = R.id.filePreview_file_download_failure_title;
      TextView filePreviewFileDownloadFailureTitle = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewFileDownloadFailureTitle == null) {
        break missingId;
      }

      id = R.id.filePreview_image_view;
      ComposeView filePreviewImageView = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewImageView == null) {
        break missingId;
      }

      id = R.id.filePreview_progress_indicator;
      LinearProgressIndicator filePreviewProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewProgressIndicator == null) {
        break missingId;
      }

      id = R.id.filePreview_save_button;
      Button filePreviewSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewSaveButton == null) {
        break missingId;
      }

      id = R.id.filePreview_view_button;
      Button filePreviewViewButton = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewViewButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the root is cast without a check, so a root
      // of another type throws ClassCastException.
      return new FragmentFilePreviewBinding((ConstraintLayout) rootView,
          filePreviewCannotPreviewGroup, filePreviewErrorIcon, filePreviewErrorLabel,
          filePreviewFileDownloadFailureIcon, filePreviewFileDownloadFailureMessage,
          filePreviewFileDownloadFailureTitle, filePreviewImageView, filePreviewProgressIndicator,
          filePreviewSaveButton, filePreviewViewButton);
    }
    // getResourceName gives the missing ID in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
