/*
 * Declares one method through which a FilePageFragment receives its injected members.
 */
package com.cybozu.mobile.rw.view.filepreview;

public interface FilePageFragment_GeneratedInjector {
  void injectFilePageFragment(FilePageFragment filePageFragment);
}
