/*
 * Declares one method that injects dependencies into a given FilePreviewFragment.
 */
package com.cybozu.mobile.rw.view.filepreview;

public interface FilePreviewFragment_GeneratedInjector {
  void injectFilePreviewFragment(FilePreviewFragment filePreviewFragment);
}
