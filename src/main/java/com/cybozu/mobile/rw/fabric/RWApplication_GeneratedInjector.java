/*
 * Declares one injection method that takes the application instance whose members are to be filled
 * in.
 */
package com.cybozu.mobile.rw.fabric;

public interface RWApplication_GeneratedInjector {
  void injectRWApplication(RWApplication rWApplication);
}
