/*
 * Declares one method that injects dependencies into a given RootActivity.
 */
package com.cybozu.mobile.rw.view.foundation;

public interface RootActivity_GeneratedInjector {
  void injectRootActivity(RootActivity rootActivity);
}
